/*
 * Asks the server to open the cannon's configuration screen for the item in the given hand. The
 * handler runs on the main thread and needs a ServerPlayer. It also checks that the stack in that
 * hand really is the cannon before handing the player, hand and stack to
 * PortableBuildingCannonItem.openConfiguration.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenConfigPayload(InteractionHand hand) implements CustomPacketPayload {
    public static final Type<OpenConfigPayload> TYPE = new Type<>(PortableBuildingCannon.id("open_config"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenConfigPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> buffer.writeVarInt(payload.hand().ordinal()),
                    buffer -> new OpenConfigPayload(
                            InteractionHand.values()[Math.clamp(buffer.readVarInt(), 0, InteractionHand.values().length - 1)]));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenConfigPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // The stack is looked up again on the server rather than trusted from the packet. A
            // player who switched items after sending the request therefore gets nothing opened.
            ItemStack stack = player.getItemInHand(payload.hand());
            if (!stack.is(PortableBuildingCannon.CANNON.get())) {
                return;
            }

            PortableBuildingCannonItem.openConfiguration(player, payload.hand(), stack);
        });
    }
}
