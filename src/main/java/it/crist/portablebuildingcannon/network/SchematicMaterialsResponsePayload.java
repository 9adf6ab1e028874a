/*
 * Carries one chunk of a material list from the server to the client: request id, success flag,
 * chunk index, chunk count and up to MAX_ENTRIES_PER_CHUNK entries. Encode and decode enforce the
 * same bounds: a count between 1 and MAX_CHUNKS, an index below the count, and an entry count
 * within the cap. On the client each chunk is queued onto the main thread and passed to
 * SchematicMaterialsClientState.accept, which rebuilds the list by index.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SchematicMaterialsResponsePayload(
        int requestId,
        boolean success,
        int chunkIndex,
        int chunkCount,
        List<SchematicMaterialEntry> entries
) implements CustomPacketPayload {
    public static final int MAX_ENTRIES_PER_CHUNK = 64;
    /**
     * Together with MAX_ENTRIES_PER_CHUNK, this caps one response at 64 × 256 = 16384 entries.
     */
    public static final int MAX_CHUNKS = 256;
    public static final Type<SchematicMaterialsResponsePayload> TYPE = new Type<>(PortableBuildingCannon.id("schematic_materials_response"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicMaterialsResponsePayload> STREAM_CODEC = StreamCodec.of(
            SchematicMaterialsResponsePayload::encode, SchematicMaterialsResponsePayload::decode);

    /**
     * Entries are held as an unmodifiable list, and List.copyOf also rejects null elements.
     */
    public SchematicMaterialsResponsePayload { entries = List.copyOf(entries); }

    private static void encode(RegistryFriendlyByteBuf buffer, SchematicMaterialsResponsePayload payload) {
        if (payload.chunkCount() < 1 || payload.chunkCount() > MAX_CHUNKS
                || payload.chunkIndex() < 0 || payload.chunkIndex() >= payload.chunkCount()
                || payload.entries().size() > MAX_ENTRIES_PER_CHUNK) {
            // Inconsistent or oversized chunks are refused before anything is written, so the
            // sender must split longer lists across chunks itself.
            throw new IllegalArgumentException("Invalid Schematic material chunk");
        }
        buffer.writeVarInt(payload.requestId());
        buffer.writeBoolean(payload.success());
        buffer.writeVarInt(payload.chunkIndex());
        buffer.writeVarInt(payload.chunkCount());
        // The entry count goes first so decode knows how many stack, required and owned triples
        // follow.
        buffer.writeVarInt(payload.entries().size());
        for (SchematicMaterialEntry entry : payload.entries()) {
            ItemStack.STREAM_CODEC.encode(buffer, entry.stack());
            buffer.writeVarInt(entry.required());
            buffer.writeVarInt(entry.owned());
        }
    }

    private static SchematicMaterialsResponsePayload decode(RegistryFriendlyByteBuf buffer) {
        int requestId = buffer.readVarInt();
        boolean success = buffer.readBoolean();
        int chunkIndex = buffer.readVarInt();
        int chunkCount = buffer.readVarInt();
        int size = buffer.readVarInt();
        // The bounds are checked before the list is allocated, so a bad size cannot request a huge
        // ArrayList, and chunkIndex is known to be valid when the client state indexes with it.
        if (chunkCount < 1 || chunkCount > MAX_CHUNKS
                || chunkIndex < 0 || chunkIndex >= chunkCount
                || size < 0 || size > MAX_ENTRIES_PER_CHUNK) {
            throw new IllegalArgumentException("Invalid Schematic material chunk");
        }
        List<SchematicMaterialEntry> entries = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // Arguments are evaluated left to right, which reads stack, required and owned in the
            // same order encode wrote them. The entry constructor then floors any negative amount
            // at zero.
            entries.add(new SchematicMaterialEntry(ItemStack.STREAM_CODEC.decode(buffer), buffer.readVarInt(), buffer.readVarInt()));
        }
        return new SchematicMaterialsResponsePayload(requestId, success, chunkIndex, chunkCount, entries);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SchematicMaterialsResponsePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> SchematicMaterialsClientState.accept(payload));
    }
}
