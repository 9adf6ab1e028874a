/*
 * Turns a client scroll into a one-step rotation change for the cannon in the given hand. The
 * server handler ignores anything that is not a cannon in SCHEMATIC or RELOCATION mode. Otherwise
 * it rotates the stored CannonSettings through adjust and shows the resulting rotation in degrees
 * in the action bar. adjust is public and writes the SETTINGS component back onto the stack, so
 * any caller goes through the same read, rotate and write path.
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

public record RotationScrollPayload(InteractionHand hand, int delta) implements CustomPacketPayload {
    public static final Type<RotationScrollPayload> TYPE = new Type<>(PortableBuildingCannon.id("rotation_scroll"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RotationScrollPayload> STREAM_CODEC = StreamCodec.of(
            RotationScrollPayload::encode,
            RotationScrollPayload::decode
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RotationScrollPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            ItemStack tool = player.getItemInHand(payload.hand());
            if (!tool.is(PortableBuildingCannon.CANNON.get())) return;
            CannonMode mode = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT).mode();
            // In other modes the scroll is dropped silently and the stack is left unchanged.
            if (mode != CannonMode.SCHEMATIC && mode != CannonMode.RELOCATION) return;
            CannonSettings updated = adjust(tool, payload.delta());
            player.displayClientMessage(Component.translatable(
                    "message.portable_building_cannon.rotation_changed",
                    updated.rotationDegrees()
            ), true);
        });
    }

    /**
     * Falls back to DEFAULT when the stack has no settings, so the first rotation creates the
     * component. The value returned by rotate is stored on the stack and also returned, so callers
     * can report rotationDegrees.
     */
    public static CannonSettings adjust(ItemStack tool, int delta) {
        CannonSettings current = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        CannonSettings updated = current.rotate(delta);
        tool.set(PortableBuildingCannon.SETTINGS.get(), updated);
        return updated;
    }

    private static RotationScrollPayload decode(RegistryFriendlyByteBuf buffer) {
        return new RotationScrollPayload(
                InteractionHand.values()[Math.clamp(buffer.readVarInt(), 0, InteractionHand.values().length - 1)],
                buffer.readByte()
        );
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RotationScrollPayload payload) {
        buffer.writeVarInt(payload.hand().ordinal());
        // Only the sign is sent. A delta of 4 becomes 1 and a delta of 0 stays 0.
        buffer.writeByte(Integer.signum(payload.delta()));
    }
}
