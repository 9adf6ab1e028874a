/*
 * Flips the exchangeMatchingOnly flag in the settings of the cannon held in the given hand. It
 * then shows the new state on the action bar. Nothing happens unless the item in that hand is the
 * cannon and its mode is REPLACE. As in the other payloads, the hand ordinal is clamped into range
 * when decoding.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ExchangeModePayload(InteractionHand hand) implements CustomPacketPayload {
    public static final Type<ExchangeModePayload> TYPE = new Type<>(PortableBuildingCannon.id("exchange_mode"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ExchangeModePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> buffer.writeVarInt(payload.hand().ordinal()),
                    buffer -> new ExchangeModePayload(
                            InteractionHand.values()[Math.clamp(buffer.readVarInt(), 0, InteractionHand.values().length - 1)]));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ExchangeModePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            ItemStack tool = player.getItemInHand(payload.hand());
            // Settings are read before the item check. A stack without the component falls back to
            // CannonSettings.DEFAULT, and a non-cannon stack is rejected on the next line anyway.
            CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
            if (!tool.is(PortableBuildingCannon.CANNON.get()) || settings.mode() != CannonMode.REPLACE) {
                return;
            }
            // matchingOnly holds the new, flipped exchangeMatchingOnly value, and true selects the
            // matching-only message.
            boolean matchingOnly = !settings.exchangeMatchingOnly();
            // The flipped value is written back as a whole new settings value on the held stack
            // itself. This is what makes the toggle persist on the item.
            tool.set(
                    PortableBuildingCannon.SETTINGS.get(),
                    settings.withExchangeMatchingOnly(matchingOnly));
            // The true argument sends the message to the action bar rather than to chat.
            player.displayClientMessage(
                    Component.translatable(
                            matchingOnly
                                    ? "message.portable_building_cannon.exchange_matching_only"
                                    : "message.portable_building_cannon.exchange_all_exposed"),
                    true);
        });
    }
}
