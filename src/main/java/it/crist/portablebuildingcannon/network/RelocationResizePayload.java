/*
 * Lets the client grow or shrink a relocation selection by one step per payload. The server
 * handler acts only when the item in the given hand is a cannon in RELOCATION mode whose selected
 * schematic is not filled and which has a selection. An unlocked selection has its range changed;
 * a locked one is resized along the sent face. The new range or size is then shown in the action
 * bar. Only the sign of delta and the face ordinal travel over the wire.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;

import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RelocationResizePayload(InteractionHand hand, int delta, Direction selectedFace) implements CustomPacketPayload {
    public static final Type<RelocationResizePayload> TYPE = new Type<>(PortableBuildingCannon.id("relocation_resize"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RelocationResizePayload> STREAM_CODEC = StreamCodec.of(
            RelocationResizePayload::encode,
            RelocationResizePayload::decode
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RelocationResizePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            ItemStack tool = player.getItemInHand(payload.hand());
            // When the stack has no SETTINGS component, DEFAULT is used, so the mode check works
            // on any stack.
            CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
            if (!tool.is(PortableBuildingCannon.CANNON.get())
                    || settings.mode() != CannonMode.RELOCATION
                    || PackedStructure.isFilled(PortableBuildingCannonItem.selectedSchematic(tool))) return;
            PackedStructure.Selection current = PackedStructure.selection(tool);
            if (current == null) return;
            PackedStructure.Selection selection;
            // An unlocked selection only changes its range; a locked one is resized along the chosen face.
            if (!current.locked()) {
                selection = PackedStructure.adjustSelectionRange(tool, payload.delta());
                player.displayClientMessage(Component.translatable("message.portable_building_cannon.relocation_range", selection.range()), true);
                return;
            }
            // selectedFace is null when the client sent -1 or an ordinal outside Direction, and it
            // is passed on as is.
            selection = PackedStructure.resizeSelection(tool, payload.selectedFace(), payload.delta());
            Vec3i size = selection.size();
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.relocation_resized", size.getX(), size.getY(), size.getZ()), true);
        });
    }

    private static RelocationResizePayload decode(RegistryFriendlyByteBuf buffer) {
        InteractionHand hand = InteractionHand.values()[Math.clamp(buffer.readVarInt(), 0, InteractionHand.values().length - 1)];
        // readByte is signed, so the -1, 0 or 1 written by encode comes back unchanged.
        int delta = buffer.readByte();
        int face = buffer.readByte();
        return new RelocationResizePayload(
                hand,
                delta,
                face >= 0 && face < Direction.values().length ? Direction.values()[face] : null
        );
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RelocationResizePayload payload) {
        buffer.writeVarInt(payload.hand().ordinal());
        // signum collapses any delta to a single step. A scroll delta of 3 is sent as 1 and -7 as
        // -1, so the server never sees a larger jump.
        buffer.writeByte(Integer.signum(payload.delta()));
        buffer.writeByte(payload.selectedFace() == null ? -1 : payload.selectedFace().ordinal());
    }
}
