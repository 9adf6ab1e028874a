/*
 * Renders a package projectile by drawing the default state of its carried block item, lifted a
 * quarter block, spun about the vertical axis and shrunk to three quarters. The base entity
 * renderer then adds its own output on top.
 */
package it.crist.portablebuildingcannon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.crist.portablebuildingcannon.entity.PackageProjectile;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;

/** Draws the flying crate as its block, turning slowly about its center. */
public final class PackageProjectileRenderer extends EntityRenderer<PackageProjectile> {
    private static final float CRATE_SCALE = 0.75F;

    private final BlockRenderDispatcher blockRenderer;

    public PackageProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.getBlockRenderDispatcher();
        // The base renderer draws a shadow of this radius under the entity, a bit smaller than the
        // crate itself.
        this.shadowRadius = 0.3F;
    }

    @Override
    public void render(PackageProjectile entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Crates are block items; any other stack shows only the base renderer's output.
        if (entity.getItem().getItem() instanceof BlockItem crate) {
            poseStack.pushPose();
            poseStack.translate(0.0D, 0.25D, 0.0D);
            // Turns 12 degrees per tick, with partialTick smoothing between ticks; at tickCount 15
            // and partialTick 0.5 the crate has turned 186 degrees, one full turn every 30 ticks.
            poseStack.mulPose(Axis.YP.rotationDegrees((entity.tickCount + partialTick) * 12.0F));
            poseStack.scale(CRATE_SCALE, CRATE_SCALE, CRATE_SCALE);
            // The block model has its corner at the origin, so this centers it on the pivot;
            // applied after scaling, the shift is 0.375 in world units, keeping the 0.75 block
            // centered.
            poseStack.translate(-0.5D, -0.5D, -0.5D);
            blockRenderer.renderSingleBlock(crate.getBlock().defaultBlockState(), poseStack, buffers, packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
        super.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(PackageProjectile entity) {
        // The block atlas is returned because the crate is drawn from block models, not an entity
        // texture.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
