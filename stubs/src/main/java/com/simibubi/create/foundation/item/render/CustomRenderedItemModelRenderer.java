// Stand-in for Create's CustomRenderedItemModelRenderer: only what this mod uses.
package com.simibubi.create.foundation.item.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Create's extends BlockEntityWithoutLevelRenderer; this stub does not.
 */
public abstract class CustomRenderedItemModelRenderer {
    protected abstract void render(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer,
            ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay);
}
