/*
 * Asks the server to shift the cannon's virtual placement one step along a face direction. This
 * only happens while that placement is locked. The codec sends only the sign of delta in one byte,
 * so any magnitude collapses to -1, 0 or 1. For example, a delta of 7 travels as 1. The face
 * ordinal is clamped into the six-value Direction range when decoding.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.item.CannonVirtualPlacement;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlacementMovePayload(InteractionHand hand, int delta, Direction face) implements CustomPacketPayload {
    public static final Type<PlacementMovePayload> TYPE = new Type<>(PortableBuildingCannon.id("placement_move"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlacementMovePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                        buffer.writeVarInt(payload.hand().ordinal());
                        buffer.writeByte(Integer.signum(payload.delta()));
                        buffer.writeVarInt(payload.face().ordinal());
                    },
                    buffer -> new PlacementMovePayload(
                            InteractionHand.values()[Math.clamp(buffer.readVarInt(), 0, InteractionHand.values().length - 1)],
                            buffer.readByte(),
                            Direction.values()[Math.clamp(buffer.readVarInt(), 0, Direction.values().length - 1)]));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PlacementMovePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            ItemStack tool = player.getItemInHand(payload.hand());
            // The lock test is the only gate before moving, since no separate item-type check is
            // made here. CannonVirtualPlacement.moveIfClear then decides whether the target spot
            // is free.
            if (!CannonVirtualPlacement.isLocked(tool, player.level())) {
                return;
            }
            CannonVirtualPlacement.moveIfClear(player, tool, payload.face(), payload.delta());
        });
    }
}
