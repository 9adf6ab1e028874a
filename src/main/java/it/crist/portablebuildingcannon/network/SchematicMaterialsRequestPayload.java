/*
 * Asks the server for a schematic material list under a request id chosen by the client. On the
 * server thread, the source byte picks which SchematicMaterialRequestService method runs:
 * sendMaterialsForMenu, sendMaterialsForHeldCannon, or sendMaterials for SOURCE_OFFHAND and any
 * unrecognized byte. The request id is passed through unchanged to the chosen method along with
 * the player.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.server.SchematicMaterialRequestService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SchematicMaterialsRequestPayload(int requestId, byte source) implements CustomPacketPayload {
    /**
     * These codes are the wire values of source. Only SOURCE_MENU and SOURCE_HELD are matched
     * explicitly in handle.
     */
    public static final byte SOURCE_OFFHAND = 0;
    public static final byte SOURCE_MENU = 1;
    public static final byte SOURCE_HELD = 2;
    public static final Type<SchematicMaterialsRequestPayload> TYPE = new Type<>(PortableBuildingCannon.id("schematic_materials_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicMaterialsRequestPayload> STREAM_CODEC = StreamCodec.of(
            SchematicMaterialsRequestPayload::encode, SchematicMaterialsRequestPayload::decode);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SchematicMaterialsRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                switch (payload.source()) {
                    case SOURCE_MENU -> SchematicMaterialRequestService.sendMaterialsForMenu(player, payload.requestId());
                    case SOURCE_HELD -> SchematicMaterialRequestService.sendMaterialsForHeldCannon(player, payload.requestId());
                    // SOURCE_OFFHAND and every unknown source byte land here.
                    default -> SchematicMaterialRequestService.sendMaterials(player, payload.requestId());
                }
            }
        });
    }

    private static SchematicMaterialsRequestPayload decode(RegistryFriendlyByteBuf buffer) {
        // The source byte is not range-checked here, so an unexpected value reaches handle and
        // takes the default branch.
        return new SchematicMaterialsRequestPayload(buffer.readVarInt(), buffer.readByte());
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SchematicMaterialsRequestPayload payload) {
        buffer.writeVarInt(payload.requestId());
        buffer.writeByte(payload.source());
    }
}
