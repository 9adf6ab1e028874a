// Stand-in for Create's SchematicUploadPacket: only what this mod uses.
package com.simibubi.create.content.schematics.packet;

import com.simibubi.create.Create;
import com.simibubi.create.content.schematics.table.SchematicTableMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** One step of a schematic file's upload from the client: begin (name and size), write (the next bytes) or finish. */
public record SchematicUploadPacket(int code, String schematic, long size, byte[] data) implements CustomPacketPayload {
    public static final int BEGIN = 0;
    public static final int WRITE = 1;
    public static final int FINISH = 2;
    public static final Type<SchematicUploadPacket> TYPE = new Type<>(Create.asResource("upload_schematic"));
    /**
     * This stub writes every field for every packet, so even begin and finish packets carry a size
     * and a byte array, unlike Create, which writes the size only for begin and the data only for
     * write.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicUploadPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeVarInt(packet.code());
                buffer.writeUtf(packet.schematic());
                buffer.writeLong(packet.size());
                buffer.writeByteArray(packet.data());
            },
            buffer -> new SchematicUploadPacket(buffer.readVarInt(), buffer.readUtf(), buffer.readLong(), buffer.readByteArray()));

    public static SchematicUploadPacket begin(String schematic, long size) {
        return new SchematicUploadPacket(BEGIN, schematic, size, new byte[0]);
    }

    public static SchematicUploadPacket write(String schematic, byte[] data) {
        return new SchematicUploadPacket(WRITE, schematic, 0, data);
    }

    public static SchematicUploadPacket finish(String schematic) {
        return new SchematicUploadPacket(FINISH, schematic, 0, new byte[0]);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** On the server player: a new upload goes into the table whose menu the player has open. */
    public void handle(ServerPlayer player) {
        switch (code) {
            case BEGIN -> {
                if (player.containerMenu instanceof SchematicTableMenu menu) {
                    Create.SCHEMATIC_RECEIVER.handleNewUpload(player, schematic, size, menu.contentHolder.getBlockPos());
                }
            }
            case WRITE -> Create.SCHEMATIC_RECEIVER.handleWriteRequest(player, schematic, data);
            default -> Create.SCHEMATIC_RECEIVER.handleFinishedUpload(player, schematic);
        }
    }
}
