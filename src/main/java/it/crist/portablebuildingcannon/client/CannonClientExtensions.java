/*
 * Custom first-person renderer for the cannon item. It registers the item with Create's
 * custom-rendered items. It replaces the normal hand transform with a fixed forward hold while the
 * item is in use, while the hand is suppressed, or during a placement pulse, and adds a recoil
 * offset that rises and falls over the pulse. In every other case it returns false and leaves the
 * default hand motion.
 */
package it.crist.portablebuildingcannon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModelRenderer;
import com.simibubi.create.foundation.item.render.CustomRenderedItems;
import com.simibubi.create.foundation.item.render.SimpleCustomRenderer;

import it.crist.portablebuildingcannon.network.PlacementPulseAnimationState;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CannonClientExtensions extends SimpleCustomRenderer {
    private CannonClientExtensions(CustomRenderedItemModelRenderer renderer) {
        super(renderer);
    }

    public static CannonClientExtensions create(Item item, CustomRenderedItemModelRenderer renderer) {
        // Registers the item with Create before the extension is built.
        CustomRenderedItems.register(item);
        return new CannonClientExtensions(renderer);
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemInHand, float partialTick, float equipProcess, float swingProcess) {
        InteractionHand hand = heldHand(player, arm, itemInHand);
        // Use counts only when the item being used matches this exact stack, components included.
        boolean useActive = player.isUsingItem() && ItemStack.isSameItemSameComponents(player.getUseItem(), itemInHand);
        // A single time sample keeps isActive and progress consistent with each other.
        long nanos = System.nanoTime();
        boolean placementPulse = hand != null && PlacementPulseAnimationState.isActive(hand, nanos);
        // Returning false keeps the default bob and swing transform.
        if (hand == null || (!useActive && !CannonHandAnimationState.isSuppressed(hand) && !placementPulse)) {
            return false;
        }

        // Mirrors the sideways offset for the left arm.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        float pulse = 0.0F;
        if (placementPulse) {
            // The square root brings the peak early: progress 0.25 gives sqrt 0.5 and sin of half
            // pi, so the pulse reaches 1 a quarter of the way in.
            pulse = Mth.sin(Mth.sqrt(PlacementPulseAnimationState.progress(hand, nanos)) * Mth.PI);
        }
        // At a pulse of 1 the item moves inward, up and back toward the view: x 0.535, y -0.485, z
        // -0.56.
        poseStack.translate(side * (0.56F - pulse * 0.025F), -0.52F + pulse * 0.035F, -0.72F + pulse * 0.16F);
        poseStack.mulPose(Axis.XP.rotationDegrees(-pulse * 8.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * pulse * 2.5F));
        return true;
    }

    /**
     * Maps the drawn arm to a hand through the player's main arm and checks that it holds this
     * stack; otherwise it tries the other hand, and returns null if neither hand holds an equal
     * stack.
     */
    private static InteractionHand heldHand(LocalPlayer player, HumanoidArm renderedArm, ItemStack renderedStack) {
        InteractionHand renderedHand = renderedArm == player.getMainArm()
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        if (ItemStack.isSameItemSameComponents(player.getItemInHand(renderedHand), renderedStack)) {
            return renderedHand;
        }

        InteractionHand otherHand = renderedHand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        return ItemStack.isSameItemSameComponents(player.getItemInHand(otherHand), renderedStack)
                ? otherHand
                : null;
    }
}
