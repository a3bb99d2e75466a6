package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Stand-in for Minecraft's RegistryFriendlyByteBuf: a growing byte buffer with the reads and writes the codecs use. */
public class RegistryFriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public void writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("read past the written bytes");
        return data[readerIndex++];
    }

    public void writeBoolean(boolean b) { writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    /**
     * No five-byte limit here; the real buffer rejects a longer VarInt.
     */
    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public void writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
    }

    /**
     * No maximum string length is checked here, unlike the real buffer.
     */
    public String readUtf() {
        int n = readVarInt();
        if (readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("string longer than the buffer");
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        return s;
    }
}
