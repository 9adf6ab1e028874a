/*
 * Routes every buffer request through a lazily built copy of the requested render type, so
 * vertices land in the shared Create buffer under a ghost layer. Each distinct RenderType object
 * maps to one copy, cached by identity and named with a running number. The copy reuses the
 * original setup and then switches on blending, a less-or-equal depth test without depth writes,
 * and a shader alpha. Its teardown resets the color and depth mask before clearing the original
 * state.
 */
package it.crist.portablebuildingcannon.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.createmod.catnip.render.DefaultSuperRenderTypeBuffer;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;

import org.lwjgl.opengl.GL11;

/**
 * Wraps the shared buffer and sends each render type to a see-through twin. After the depth pass
 * of PreviewDepthBuffer, only the nearest ghost faces pass the depth test, so inner faces stay
 * hidden.
 */
final class TransparentPreviewBuffer implements SuperRenderTypeBuffer {
    private static final TransparentPreviewBuffer INSTANCE = new TransparentPreviewBuffer();
    private static final float ALPHA = 0.6F;

    private final SuperRenderTypeBuffer delegate = DefaultSuperRenderTypeBuffer.getInstance();
    /**
     * Keys are compared by identity, so equal-looking types that are different objects get
     * separate copies; entries are never removed.
     */
    private final Map<RenderType, RenderType> ghostLayers = new IdentityHashMap<>();
    /**
     * Incremented only in createGhostLayer, so copies are numbered 0, 1, 2 in order of first
     * request.
     */
    private int nextLayerId;

    private TransparentPreviewBuffer() {
    }

    static TransparentPreviewBuffer getInstance() {
        return INSTANCE;
    }

    @Override
    public VertexConsumer getEarlyBuffer(RenderType renderType) {
        return delegate.getEarlyBuffer(ghostLayer(renderType));
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return delegate.getBuffer(ghostLayer(renderType));
    }

    @Override
    public VertexConsumer getLateBuffer(RenderType renderType) {
        return delegate.getLateBuffer(ghostLayer(renderType));
    }

    @Override
    public void draw() {
        // Flushing everything needs no mapping, because the ghost layers live in the delegate's
        // own buffers.
        delegate.draw();
    }

    @Override
    public void draw(RenderType renderType) {
        delegate.draw(ghostLayer(renderType));
    }

    private RenderType ghostLayer(RenderType requested) {
        // computeIfAbsent builds a copy on the first request and returns the cached one
        // afterwards, so draw(renderType) flushes the same layer its vertices were written to.
        return ghostLayers.computeIfAbsent(requested, this::createGhostLayer);
    }

    // Same layer as requested, blended at ALPHA, tested against the depth pass but not writing it.
    private RenderType createGhostLayer(RenderType requested) {
        return new RenderType(
                "portable_building_cannon_preview_ghost_" + nextLayerId++,
                requested.format(),
                requested.mode(),
                requested.bufferSize(),
                requested.affectsCrumbling(),
                true,
                () -> {
                    requested.setupRenderState();
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.enableDepthTest();
                    // LEQUAL lets faces at exactly the depth written by the earlier depth pass
                    // through, while faces behind them fail.
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                    RenderSystem.depthMask(false);
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, ALPHA);
                },
                () -> {
                    // The color is reset first so later draws are not left at 0.6 alpha.
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                    RenderSystem.depthMask(true);
                    requested.clearRenderState();
                    RenderSystem.disableBlend();
                }
        ) {
        };
    }
}
