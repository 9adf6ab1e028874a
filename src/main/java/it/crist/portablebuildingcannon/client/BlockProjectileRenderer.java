/*
 * Draws a flying block projectile as a small, shrunken block that tumbles about two axes. Items
 * that are not block items draw no model, only what the base renderer adds.
 */
package it.crist.portablebuildingcannon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.crist.portablebuildingcannon.entity.BlockProjectile;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public final class BlockProjectileRenderer extends EntityRenderer<BlockProjectile> {
    /**
     * Fraction of a full block used for the drawn model.
     */
    private static final float BLOCK_SCALE = 0.58F;

    private final BlockRenderDispatcher blockRenderer;

    public BlockProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.getBlockRenderDispatcher();
        this.shadowRadius = 0.2F;
    }

    @Override
    public void render(BlockProjectile entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        ItemStack stack = entity.getItem();
        // Only a BlockItem has a block model to draw.
        if (stack.getItem() instanceof BlockItem blockItem) {
            // Ticks plus the partial tick give smooth motion; after 20 ticks the Y spin has
            // reached 440 degrees and the X spin 260 degrees.
            float time = entity.tickCount + partialTick;
            poseStack.pushPose();
            // Lifts the model 0.18 blocks above the entity origin.
            poseStack.translate(0.0, 0.18D, 0.0D);
            poseStack.mulPose(Axis.YP.rotationDegrees(time * 22.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(time * 13.0F));
            poseStack.scale(BLOCK_SCALE, BLOCK_SCALE, BLOCK_SCALE);
            // renderSingleBlock draws from the 0..1 corner, so shifting by half a block after
            // scaling puts the block's centre on the rotation point.
            poseStack.translate(-0.5D, -0.5D, -0.5D);
            // Uses the block's default state, so the drawn model ignores any placement properties.
            blockRenderer.renderSingleBlock(blockItem.getBlock().defaultBlockState(), poseStack, buffers, packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
        super.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BlockProjectile entity) {
        // Points at the block atlas because the model is drawn with block textures.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
