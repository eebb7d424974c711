// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with the game's typed reads and writes.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;

/**
 * Reading before flip throws NullPointerException, since in is set only there; Minecraft's
 * Netty-backed buffer needs no flip.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    /** Switches from writing to reading what was written. */
    public FriendlyByteBuf flip() {
        in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return this;
    }

    private interface Write { void run() throws IOException; }
    private interface Read<T> { T run() throws IOException; }

    private FriendlyByteBuf write(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private <T> T read(Read<T> read) {
        try {
            return read.run();
        } catch (IOException e) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
    }

    public FriendlyByteBuf writeInt(int value) { return write(() -> out.writeInt(value)); }
    public FriendlyByteBuf writeByte(int value) { return write(() -> out.writeByte(value)); }
    public FriendlyByteBuf writeFloat(float value) { return write(() -> out.writeFloat(value)); }
    public FriendlyByteBuf writeDouble(double value) { return write(() -> out.writeDouble(value)); }
    public FriendlyByteBuf writeBoolean(boolean value) { return write(() -> out.writeBoolean(value)); }

    public FriendlyByteBuf writeUtf(String value) {
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        // The length is a four-byte int here; Minecraft writes a VarInt and rejects strings over
        // its length limit.
        writeInt(utf.length);
        return write(() -> out.write(utf));
    }

    public <T> void writeCollection(Collection<T> collection, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
        // The count is a four-byte int, not Minecraft's VarInt.
        writeInt(collection.size());
        for (T element : collection) encoder.encode(this, element);
    }

    public int readInt() { return read(in::readInt); }
    public byte readByte() { return read(in::readByte); }
    public float readFloat() { return read(in::readFloat); }
    public double readDouble() { return read(in::readDouble); }
    public boolean readBoolean() { return read(in::readBoolean); }

    public String readUtf() {
        int length = readInt();
        return new String(read(() -> in.readNBytes(length)), StandardCharsets.UTF_8);
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> decoder) {
        int size = readInt();
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(decoder.decode(this));
        return list;
    }
}
