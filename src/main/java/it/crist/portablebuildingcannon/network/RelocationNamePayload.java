/*
 * Sends a relocation name chosen on the client, with the hand holding the tool, to the server,
 * which passes both to CannonServerEvents.confirmRelocation on the server thread. On the wire the
 * hand is a varint ordinal and the name is a UTF string capped at MAX_NAME_LENGTH.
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

public record RelocationNamePayload(InteractionHand hand, String name) implements CustomPacketPayload {
    /**
     * Both writeUtf and readUtf use this cap, so changing it changes the wire limit on both sides,
     * and a longer name makes encoding or decoding throw.
     */
    public static final int MAX_NAME_LENGTH = 48;
    public static final Type<RelocationNamePayload> TYPE = new Type<>(PortableBuildingCannon.id("relocation_name"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RelocationNamePayload> STREAM_CODEC = StreamCodec.of(
            RelocationNamePayload::encode,
            RelocationNamePayload::decode
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RelocationNamePayload payload, IPayloadContext context) {
        // The work is queued because the network thread must not touch player or world state. The
        // instanceof check drops the payload when the context has no server player.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                CannonServerEvents.confirmRelocation(player, payload.hand(), payload.name());
            }
        });
    }

    private static RelocationNamePayload decode(RegistryFriendlyByteBuf buffer) {
        // Clamping turns an out-of-range ordinal into the nearest valid hand instead of throwing.
        // For example, 5 maps to the last hand and -1 maps to the first.
        InteractionHand hand = InteractionHand.values()[Math.clamp(buffer.readVarInt(), 0, InteractionHand.values().length - 1)];
        return new RelocationNamePayload(hand, buffer.readUtf(MAX_NAME_LENGTH));
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RelocationNamePayload payload) {
        buffer.writeVarInt(payload.hand().ordinal());
        buffer.writeUtf(payload.name(), MAX_NAME_LENGTH);
    }
}
