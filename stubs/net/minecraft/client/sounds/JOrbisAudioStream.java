// Stand-in for Minecraft's JOrbisAudioStream: opens an Ogg stream (checks its capture pattern); no decoding, no audio device.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class JOrbisAudioStream implements AudioStream {
    private final InputStream input;

    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        byte[] capture = input.readNBytes(4);
        if (!Arrays.equals(capture, "OggS".getBytes(StandardCharsets.US_ASCII))) throw new IOException("Not an Ogg stream");
    }

    @Override
    public ByteBuffer read(int size) throws IOException {
        return ByteBuffer.wrap(input.readNBytes(size));
    }

    @Override
    public void close() throws IOException { input.close(); }
}
