/*
 * Carries one cannon input event (which hand, whether it is the secondary action, and whether the
 * key was pressed or released) to the server. On the server the handler passes it to
 * CannonServerEvents.handleDedicatedUse. The codec writes the hand as a varint ordinal followed by
 * two booleans, and it reads them back in the same order.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CannonUsePayload(InteractionHand hand, boolean secondary, boolean pressed) implements CustomPacketPayload {
    public static final Type<CannonUsePayload> TYPE = new Type<>(PortableBuildingCannon.id("cannon_use"));
    /**
     * Decoding clamps the hand ordinal into the InteractionHand range, so a bad index maps to the
     * nearest hand instead of throwing. For example, 5 becomes 1 (OFF_HAND) and -3 becomes 0
     * (MAIN_HAND).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CannonUsePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                        buffer.writeVarInt(payload.hand().ordinal());
                        buffer.writeBoolean(payload.secondary());
                        buffer.writeBoolean(payload.pressed());
                    },
                    buffer -> new CannonUsePayload(
                            InteractionHand.values()[Math.clamp(buffer.readVarInt(), 0, InteractionHand.values().length - 1)],
                            buffer.readBoolean(),
                            buffer.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The work is queued so that it runs on the main game thread rather than the network thread.
     * It is dropped when the context's player is not a ServerPlayer.
     */
    public static void handle(CannonUsePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                CannonServerEvents.handleDedicatedUse(player, payload.hand(), payload.secondary(), payload.pressed());
            }
        });
    }
}
