/*
 * Draws the held cannon item from its base model plus a spinning cog, a barrel and a brief muzzle
 * flash. Render first checks whether the local player holds this exact stack. If a placement pulse
 * is active for that hand, its progress becomes a backward recoil offset and an extra cog turn.
 * The cog spins faster the fuller the powder load is, and the barrel is driven from the same
 * unwrapped angle. Every helper pushes and pops the pose stack around its own transforms, so no
 * part's rotation leaks into the next.
 */
package it.crist.portablebuildingcannon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModel;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModelRenderer;
import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.network.PlacementPulseAnimationState;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class PortableBuildingCannonItemRenderer extends CustomRenderedItemModelRenderer {
    private static final PartialModel COG = PartialModel.of(PortableBuildingCannon.id("item/portable_building_cannon/cog"));
    private static final PartialModel CANNON = PartialModel.of(PortableBuildingCannon.id("item/portable_building_cannon/cannon"));
    private static final PartialModel MUZZLE_FLASH = PartialModel.of(PortableBuildingCannon.id("item/portable_building_cannon/muzzle_flash"));
    /**
     * Y of the axis every rotating part turns around; the helpers move to it, rotate about Z, and
     * for the barrel and flash move back.
     */
    private static final float ROTATION_PIVOT_Y = -0.125f;
    private static final float COG_CENTER_Z = -0.203125f;
    private static final float COG_SCALE = 0.44f;

    @Override
    protected void render(
            ItemStack stack,
            CustomRenderedItemModel model,
            PartialItemModelRenderer renderer,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light,
            int overlay
    ) {
        var player = Minecraft.getInstance().player;
        // Null when there is no local player or neither hand holds a stack matching this one by
        // item and components, which switches the shot animation off.
        var hand = heldHand(player, stack);
        long now = System.nanoTime();
        var animating = hand != null && PlacementPulseAnimationState.isActive(hand, now);
        float shotProgress = animating ? PlacementPulseAnimationState.progress(hand, now) : 0.0f;
        // sin(sqrt(p)·π)·0.08 jumps back early and returns to zero at the end: p=0.25 gives sqrt
        // 0.5, sin(π/2)=1, the full 0.08; p=0 and p=1 give 0.
        float recoil = animating ? Mth.sin(Mth.sqrt(shotProgress) * Mth.PI) * 0.08f : 0.0f;

        // This outer pose carries the recoil shift for every part drawn until the final pop.
        poseStack.pushPose();
        poseStack.translate(0, 0, recoil);
        renderer.render(model.getOriginalModel(), light);
        float renderTime = AnimationTickHolder.getRenderTime();
        // Fill fraction of powder over capacity, clamped to 0..1 so an overfull stack cannot push
        // cog speed past 5.
        float loadedAmount = Mth.clamp((float) PortableBuildingCannonItem.powderAmount(stack)
                / CannonFueling.capacity(stack), 0f, 1f);
        // Empty gives 1.5 per unit of render time, half full 1.5+1.75=3.25, full 5.
        float cogSpeed = 1.5f + loadedAmount * 3.5f;
        float idleCogSpin = renderTime * -cogSpeed;
        // A shot adds one extra negative full turn as progress runs from 0 to 1.
        float cogSpin = idleCogSpin + shotProgress * -360f;
        // Java's % keeps the sign, so the drawn cog angle stays within (-360, 360).
        float renderCogSpin = cogSpin % 360f;
        renderCog(renderer, poseStack, light, renderCogSpin);

        poseStack.pushPose();
        // Nested translate adds to the outer one, so the barrel and flash move back 1.45 times as
        // far as the body and cog.
        poseStack.translate(0, 0, recoil * 0.45f);
        // Uses the unwrapped cogSpin, reversed and scaled by 1.5 before the remainder: cogSpin
        // -100 gives 150 degrees.
        float barrelSpin = -cogSpin * 1.5f % 360f;
        renderRotated(renderer, CANNON, poseStack, light, barrelSpin);
        // The flash shows only during the first 34% of a shot.
        if (animating && shotProgress < 0.34f) {
            renderRotatedGlowing(renderer, MUZZLE_FLASH, poseStack, barrelSpin);
        }
        poseStack.popPose();

        poseStack.popPose();
    }

    /**
     * Main hand is checked first, so it wins when both hands hold matching stacks.
     */
    private static InteractionHand heldHand(LocalPlayer player, ItemStack stack) {
        if (player == null) return null;
        if (ItemStack.isSameItemSameComponents(player.getMainHandItem(), stack)) return InteractionHand.MAIN_HAND;
        if (ItemStack.isSameItemSameComponents(player.getOffhandItem(), stack)) return InteractionHand.OFF_HAND;
        return null;
    }

    private static void renderRotated(PartialItemModelRenderer renderer, PartialModel partial, PoseStack poseStack, int light, float angle) {
        poseStack.pushPose();
        poseStack.translate(0, ROTATION_PIVOT_Y, 0);
        poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
        poseStack.translate(0, -ROTATION_PIVOT_Y, 0);
        renderer.render(partial.get(), light);
        poseStack.popPose();
    }

    /**
     * Unlike renderRotated, the cog stays at the pivot and COG_CENTER_Z after turning. It is then
     * tipped 90 degrees about X and scaled last, so scaling does not move its center.
     */
    private static void renderCog(PartialItemModelRenderer renderer, PoseStack poseStack, int light, float angle) {
        poseStack.pushPose();
        poseStack.translate(0, ROTATION_PIVOT_Y, COG_CENTER_Z);
        poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
        poseStack.mulPose(Axis.XP.rotationDegrees(90));
        poseStack.scale(COG_SCALE, COG_SCALE, COG_SCALE);
        renderer.render(COG.get(), light);
        poseStack.popPose();
    }

    /**
     * Same pivot rotation as renderRotated, but drawn full-bright whatever the world light is.
     */
    private static void renderRotatedGlowing(PartialItemModelRenderer renderer, PartialModel partial, PoseStack poseStack, float angle) {
        poseStack.pushPose();
        poseStack.translate(0, ROTATION_PIVOT_Y, 0);
        poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
        poseStack.translate(0, -ROTATION_PIVOT_Y, 0);
        renderer.renderSolidGlowing(partial.get(), LightTexture.FULL_BRIGHT);
        poseStack.popPose();
    }
}
