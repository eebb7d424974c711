// Stand-in for Minecraft's AudioStream.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface AudioStream extends Closeable {
    /**
     * Lacks Minecraft's getFormat method.
     */
    ByteBuffer read(int size) throws IOException;
}
