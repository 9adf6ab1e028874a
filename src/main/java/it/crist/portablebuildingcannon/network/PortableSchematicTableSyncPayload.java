/*
 * Pushes the upload state of a portable schematic table to the receiving player: whether an upload
 * is running, the schematic string and a progress float. The update is applied only when the
 * player's open menu is that table with the same container id.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PortableSchematicTableSyncPayload(int containerId, boolean uploading, String schematic, float progress)
        implements CustomPacketPayload {
    public static final Type<PortableSchematicTableSyncPayload> TYPE =
            new Type<>(PortableBuildingCannon.id("portable_schematic_table_sync"));
    /**
     * The schematic string is limited to 256 characters on both write and read. A longer string
     * makes writeUtf fail during encoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PortableSchematicTableSyncPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                        buffer.writeVarInt(payload.containerId());
                        buffer.writeBoolean(payload.uploading());
                        buffer.writeUtf(payload.schematic(), 256);
                        buffer.writeFloat(payload.progress());
                    },
                    buffer -> new PortableSchematicTableSyncPayload(
                            buffer.readVarInt(),
                            buffer.readBoolean(),
                            buffer.readUtf(256),
                            buffer.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PortableSchematicTableSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // containerMenu is whatever menu the player has open now. The id comparison drops
            // updates meant for a table menu that has since been closed or replaced.
            AbstractContainerMenu menu = context.player().containerMenu;
            if (menu instanceof PortableSchematicTableMenu portableMenu
                    && portableMenu.containerId == payload.containerId()) {
                portableMenu.syncUpload(payload.uploading(), payload.schematic(), payload.progress());
            }
        });
    }
}
