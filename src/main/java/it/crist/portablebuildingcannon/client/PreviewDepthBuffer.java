/*
 * Wraps Create's shared render type buffer so geometry drawn through it writes depth but no
 * colour. Each requested render type maps to a derived one with the same format, mode, buffer size
 * and flags. The derived setup runs the original setup, then forces LEQUAL depth testing, depth
 * writes and a fully masked colour output. Derived types are cached in the one shared instance, so
 * each distinct requested type is built once and reused.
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

final class PreviewDepthBuffer implements SuperRenderTypeBuffer {
    private static final PreviewDepthBuffer INSTANCE = new PreviewDepthBuffer();

    private final SuperRenderTypeBuffer delegate = DefaultSuperRenderTypeBuffer.getInstance();
    /**
     * Keys compare by reference, so two equal but separate render type objects get separate depth
     * layers.
     */
    private final Map<RenderType, RenderType> depthLayers = new IdentityHashMap<>();
    /**
     * Makes each derived layer name unique; the first is suffixed 0, the next 1.
     */
    private int nextLayerId;

    private PreviewDepthBuffer() {
    }

    static PreviewDepthBuffer getInstance() {
        return INSTANCE;
    }

    @Override
    public VertexConsumer getEarlyBuffer(RenderType renderType) {
        return delegate.getEarlyBuffer(depthLayer(renderType));
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return delegate.getBuffer(depthLayer(renderType));
    }

    @Override
    public VertexConsumer getLateBuffer(RenderType renderType) {
        return delegate.getLateBuffer(depthLayer(renderType));
    }

    @Override
    public void draw() {
        // Flushes the whole shared delegate, not only the layers created here.
        delegate.draw();
    }

    @Override
    public void draw(RenderType renderType) {
        delegate.draw(depthLayer(renderType));
    }

    private RenderType depthLayer(RenderType requested) {
        return depthLayers.computeIfAbsent(requested, this::createDepthLayer);
    }

    // Same layer as requested, but only writes depth (color writes disabled).
    private RenderType createDepthLayer(RenderType requested) {
        String name = "portable_building_cannon_preview_depth_" + nextLayerId++;
        return new RenderType(
                name,
                requested.format(),
                requested.mode(),
                requested.bufferSize(),
                requested.affectsCrumbling(),
                requested.sortOnUpload(),
                () -> {
                    requested.setupRenderState();
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                    RenderSystem.depthMask(true);
                    RenderSystem.colorMask(false, false, false, false);
                },
                () -> {
                    // Colour writes are restored before the original teardown, so later passes
                    // draw colour again. Depth test is left on with LEQUAL afterwards.
                    RenderSystem.colorMask(true, true, true, true);
                    RenderSystem.depthMask(true);
                    requested.clearRenderState();
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                }
        ) {
        };
    }
}
