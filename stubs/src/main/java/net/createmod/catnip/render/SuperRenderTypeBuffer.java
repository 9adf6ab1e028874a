// Stand-in for Catnip's SuperRenderTypeBuffer: only what this mod uses.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/** Buffers in three phases (early, default, late) that are drawn together. */
public interface SuperRenderTypeBuffer extends MultiBufferSource {
    VertexConsumer getEarlyBuffer(RenderType renderType);

    @Override
    VertexConsumer getBuffer(RenderType renderType);

    VertexConsumer getLateBuffer(RenderType renderType);

    void draw();

    void draw(RenderType renderType);
}
