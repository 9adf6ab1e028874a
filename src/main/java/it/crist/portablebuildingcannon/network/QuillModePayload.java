/*
 * Sets the builder-arm mode flag on a Create schematic-and-quill and announces the chosen mode on
 * the action bar. The target is the quill in the main hand if there is one. Otherwise it is the
 * quill stored as the selected schematic inside a held cannon. The mode is kept as the
 * QUILL_BUILDER_MODE component: present and true for builder mode, removed for cannon mode. The
 * codec is a single boolean.
 */
package it.crist.portablebuildingcannon.network;

import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record QuillModePayload(boolean builderArmMode) implements CustomPacketPayload {
    public static final Type<QuillModePayload> TYPE = new Type<>(PortableBuildingCannon.id("quill_mode"));
    public static final StreamCodec<RegistryFriendlyByteBuf, QuillModePayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, QuillModePayload::builderArmMode, QuillModePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(QuillModePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // A quill held directly in the main hand takes priority over any quill stored in a
            // cannon.
            ItemStack quill = player.getMainHandItem();
            if (AllItems.SCHEMATIC_AND_QUILL.isIn(quill)) {
                setMode(quill, payload.builderArmMode());
                player.displayClientMessage(Component.translatable(payload.builderArmMode()
                        ? "message.portable_building_cannon.quill_mode_builder"
                        : "message.portable_building_cannon.quill_mode_cannon"), true);
                return;
            }

            // Hands are tried in enum order, MAIN_HAND then OFF_HAND. A cannon in the main hand
            // therefore wins, and the loop stops after the first update. If no cannon holds a
            // quill, nothing changes and no message is shown.
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack cannon = player.getItemInHand(hand);
                if (!cannon.is(PortableBuildingCannon.CANNON.get())) {
                    continue;
                }
                ItemStack stored = PortableBuildingCannonItem.selectedSchematic(cannon);
                if (AllItems.SCHEMATIC_AND_QUILL.isIn(stored)) {
                    // The quill is edited on a copy and written back into the cannon's
                    // STORED_SCHEMATIC component. That set call is what saves the new mode on the
                    // cannon.
                    ItemStack updatedQuill = stored.copy();
                    setMode(updatedQuill, payload.builderArmMode());
                    cannon.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(updatedQuill));
                    player.displayClientMessage(Component.translatable(payload.builderArmMode()
                            ? "message.portable_building_cannon.quill_mode_builder"
                            : "message.portable_building_cannon.quill_mode_cannon"), true);
                    return;
                }
            }
        });
    }

    /**
     * Cannon mode removes the component instead of storing false. This leaves the quill in the
     * same state as one that was never switched.
     */
    public static void setMode(ItemStack quill, boolean builderArmMode) {
        if (builderArmMode) {
            quill.set(PortableBuildingCannon.QUILL_BUILDER_MODE.get(), true);
        } else {
            quill.remove(PortableBuildingCannon.QUILL_BUILDER_MODE.get());
        }
    }
}
