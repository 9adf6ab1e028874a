// Stand-in for Minecraft's NbtIo: only what this mod uses. Reads and writes the binary NBT format, gzip-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(stream))) {
            write(tag, output);
        }
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(input, accounter);
        }
    }

    public static void write(CompoundTag tag, java.io.DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        if (input.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) readTag(Tag.TAG_COMPOUND, input, accounter);
    }

    /**
     * Nesting depth is not limited here, so deeply nested input recurses until the stack
     * overflows; Minecraft stops past 512 levels. The byte charges are bare payload sizes, while
     * Minecraft charges larger per-tag estimates, so the same data uses less quota here.
     */
    static Tag readTag(int type, DataInput input, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE -> { accounter.accountBytes(1); return ByteTag.valueOf(input.readByte()); }
            case Tag.TAG_SHORT -> { accounter.accountBytes(2); return ShortTag.valueOf(input.readShort()); }
            case Tag.TAG_INT -> { accounter.accountBytes(4); return IntTag.valueOf(input.readInt()); }
            case Tag.TAG_LONG -> { accounter.accountBytes(8); return LongTag.valueOf(input.readLong()); }
            case Tag.TAG_FLOAT -> { accounter.accountBytes(4); return FloatTag.valueOf(input.readFloat()); }
            case Tag.TAG_DOUBLE -> { accounter.accountBytes(8); return DoubleTag.valueOf(input.readDouble()); }
            case Tag.TAG_STRING -> {
                String value = input.readUTF();
                accounter.accountBytes(2L * value.length());
                return StringTag.valueOf(value);
            }
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] data = new byte[input.readInt()];
                accounter.accountBytes(data.length);
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY -> {
                int length = input.readInt();
                accounter.accountBytes(4L * length);
                int[] data = new int[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY -> {
                int length = input.readInt();
                accounter.accountBytes(8L * length);
                long[] data = new long[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readLong();
                }
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                int elementType = input.readByte();
                int length = input.readInt();
                accounter.accountBytes(4L * length);
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) {
                    list.add(readTag(elementType, input, accounter));
                }
                return list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                int childType;
                while ((childType = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    accounter.accountBytes(2L * key.length() + 4);
                    compound.put(key, readTag(childType, input, accounter));
                }
                return compound;
            }
            default -> throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
