/*
 * Tells the receiving side to start or extend the pulse animation for one hand. The codec carries
 * only the hand ordinal, which is clamped into range on decode. The handler queues
 * PlacementPulseAnimationState.trigger on the main thread.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlacementPulsePayload(InteractionHand hand) implements CustomPacketPayload {
    public static final Type<PlacementPulsePayload> TYPE = new Type<>(PortableBuildingCannon.id("placement_pulse"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlacementPulsePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> buffer.writeVarInt(payload.hand().ordinal()),
                    buffer -> new PlacementPulsePayload(
                            InteractionHand.values()[Math.clamp(buffer.readVarInt(), 0, InteractionHand.values().length - 1)]));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PlacementPulsePayload payload, IPayloadContext context) {
        // Unlike the server-bound payloads, no player check is made here. The timing uses the
        // receiver's own nanoTime clock.
        context.enqueueWork(() -> PlacementPulseAnimationState.trigger(payload.hand()));
    }
}
