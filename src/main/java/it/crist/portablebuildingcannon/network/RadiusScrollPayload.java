/*
 * Changes the radius setting of the held cannon by one step in the scroll direction, then reports
 * the resulting diameter on the action bar. This applies only in REPLACE or SURFACE mode. The
 * codec sends only the sign of delta as a byte.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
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

public record RadiusScrollPayload(InteractionHand hand, int delta) implements CustomPacketPayload {
    public static final Type<RadiusScrollPayload> TYPE = new Type<>(PortableBuildingCannon.id("radius_scroll"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RadiusScrollPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                        buffer.writeVarInt(payload.hand().ordinal());
                        buffer.writeByte(Integer.signum(payload.delta()));
                    },
                    buffer -> new RadiusScrollPayload(
                            InteractionHand.values()[Math.clamp(buffer.readVarInt(), 0, InteractionHand.values().length - 1)],
                            buffer.readByte()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RadiusScrollPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            ItemStack tool = player.getItemInHand(payload.hand());
            if (!tool.is(PortableBuildingCannon.CANNON.get())) {
                return;
            }
            // The mode comes from the stored settings, or from CannonSettings.DEFAULT when the
            // cannon has no settings component.
            CannonMode mode = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT).mode();
            if (mode != CannonMode.REPLACE && mode != CannonMode.SURFACE) {
                return;
            }
            CannonSettings settings = adjust(tool, payload.delta());
            // The diameter is supplied as both format arguments of the translation.
            player.displayClientMessage(
                    Component.translatable(
                            "message.portable_building_cannon.radius_changed",
                            settings.diameter(),
                            settings.diameter()),
                    true);
        });
    }

    /**
     * Reads the current settings, falling back to DEFAULT. It then asks them for a new radius one
     * step in the direction of delta, bounded by the configured maximum. Finally it stores the
     * result on the stack and returns it, so the caller can report the new diameter.
     */
    public static CannonSettings adjust(ItemStack tool, int delta) {
        CannonSettings current = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        // signum normalizes delta here as well, so a direct caller passing -3 still moves only one
        // step, as -1.
        CannonSettings updated = current.adjustRadius(Integer.signum(delta), PortableBuildingCannonConfig.maxRadius());
        tool.set(PortableBuildingCannon.SETTINGS.get(), updated);
        return updated;
    }
}
