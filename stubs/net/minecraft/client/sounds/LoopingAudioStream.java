// Stand-in for Minecraft's LoopingAudioStream: opens the stream through its provider.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class LoopingAudioStream implements AudioStream {
    private final AudioStream stream;

    public LoopingAudioStream(AudioStreamProvider provider, InputStream inputStream) throws IOException {
        this.stream = provider.create(inputStream);
    }

    @Override
    public ByteBuffer read(int size) throws IOException { return stream.read(size); }

    @Override
    public void close() throws IOException { stream.close(); }

    @FunctionalInterface
    public interface AudioStreamProvider {
        AudioStream create(InputStream inputStream) throws IOException;
    }
}
