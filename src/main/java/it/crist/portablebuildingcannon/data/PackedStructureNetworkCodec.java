/*
 * Sends a structure's CustomData over the network as a length-prefixed byte array of compressed
 * NBT, with size caps on both sides. The encoder compresses networkPreviewData first and, when
 * that is larger than MAX_COMPRESSED_BYTES, compresses compactPreviewData instead. The decoder
 * reads the array under the same length cap and inflates it within a decompressed-size budget.
 */
package it.crist.portablebuildingcannon.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.component.CustomData;

public final class PackedStructureNetworkCodec {
    /**
     * 1 MiB (1,048,576 bytes), used both by encode's fallback check and by decode's readByteArray
     * limit.
     */
    public static final int MAX_COMPRESSED_BYTES = 1024 * 1024;
    /**
     * A 64 MiB budget handed to NbtAccounter, so readCompressed fails on an array that inflates
     * past it instead of building the tag.
     */
    private static final long MAX_DECOMPRESSED_BYTES = 64L * 1024L * 1024L;

    public static final StreamCodec<RegistryFriendlyByteBuf, CustomData> STREAM_CODEC =
            StreamCodec.of(PackedStructureNetworkCodec::encode, PackedStructureNetworkCodec::decode);

    private PackedStructureNetworkCodec() {
    }

    private static void encode(RegistryFriendlyByteBuf buffer, CustomData data) {
        byte[] compressed = compress(PackedStructure.networkPreviewData(data).getUnsafe());
        if (compressed.length > MAX_COMPRESSED_BYTES) {
            compressed = compress(PackedStructure.compactPreviewData(data).getUnsafe());
        }
        buffer.writeByteArray(compressed);
    }

    private static CustomData decode(RegistryFriendlyByteBuf buffer) {
        // readByteArray throws when the length prefix is larger than the cap, before the array is
        // allocated.
        byte[] compressed = buffer.readByteArray(MAX_COMPRESSED_BYTES);
        try {
            CompoundTag tag = NbtIo.readCompressed(
                    new ByteArrayInputStream(compressed),
                    NbtAccounter.create(MAX_DECOMPRESSED_BYTES));
            return CustomData.of(tag);
        } catch (IOException exception) {
            // I/O failures become an unchecked exception, because StreamCodec's encode and decode
            // functions cannot throw IOException.
            throw new IllegalStateException("Unable to decode packed structure network data", exception);
        }
    }

    private static byte[] compress(CompoundTag tag) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            NbtIo.writeCompressed(tag, output);
            return output.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to encode packed structure network data", exception);
        }
    }
}
