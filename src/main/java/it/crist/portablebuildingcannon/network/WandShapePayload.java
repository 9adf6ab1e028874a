/*
 * Applies a client's wand-shape choice to the cannon in the given hand, on the server. The codec
 * clamps both ordinals on decode. handle runs on the server thread and accepts the change only
 * while the cannon is in SURFACE or REPLACE mode and the resolved shape is unlocked. It then
 * stores the new shape and hollow flag in the settings component and tells the player.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.data.WandShapePoint;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: the shape picked for the wand is written into the cannon's persisted settings.
 */
public record WandShapePayload(InteractionHand hand, WandShape shape, boolean hollow) implements CustomPacketPayload {

    public static final Type<WandShapePayload> TYPE = new Type<>(PortableBuildingCannon.id("wand_shape"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WandShapePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.hand().ordinal());
                // The shape goes out as its ordinal and is clamped on read, so an unknown ordinal
                // selects the last WandShape instead of failing.
                buf.writeVarInt(payload.shape().ordinal());
                buf.writeBoolean(payload.hollow());
            },
            buf -> new WandShapePayload(
                    InteractionHand.values()[Math.clamp(buf.readVarInt(), 0, InteractionHand.values().length - 1)],
                    WandShape.values()[Math.clamp(buf.readVarInt(), 0, WandShape.values().length - 1)],
                    buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(WandShapePayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            ItemStack stack = player.getItemInHand(msg.hand());
            if (!stack.is(PortableBuildingCannon.CANNON.get())) {
                return; // only a held cannon is changed
            }
            // A cannon without the settings component is treated as CannonSettings.DEFAULT, and
            // that mode decides whether the request is honoured.
            CannonSettings settings = stack.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
            CannonMode mode = settings.mode();
            if (mode != CannonMode.SURFACE && mode != CannonMode.REPLACE) {
                return; // only these two modes host the wand
            }
            // The requested shape is passed through fallbackFor with the current mode, and the
            // unlock check below applies to that result, not to the shape the client sent.
            WandShape shape = msg.shape().fallbackFor(mode);
            if (!CannonUpgrades.of(stack).isUnlocked(shape)) {
                return; // locked shapes cannot be selected
            }
            // The hollow flag is written even when the shape stays the same, so this payload can
            // also toggle hollow on its own.
            CannonSettings updated = settings.withShape(shape).withHollow(msg.hollow());
            if (updated.shape() != settings.shape()) {
                // a shape change invalidates any in-progress corner pick
                WandShapePoint.clear(stack);
            }
            stack.set(PortableBuildingCannon.SETTINGS.get(), updated);
            player.displayClientMessage(Component.translatable(
                    "message.portable_building_cannon.wand_shape_changed", shape.displayName()), true);
        });
    }
}
