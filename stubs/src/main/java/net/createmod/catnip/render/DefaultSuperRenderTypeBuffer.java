// Stand-in for Catnip's DefaultSuperRenderTypeBuffer: only what this mod uses.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

/**
 * The shared buffer. No vertices are kept, but the layers asked for are: drawing one runs its
 * render state setup and clear, as drawing its vertices would.
 */
public class DefaultSuperRenderTypeBuffer implements SuperRenderTypeBuffer {
    private static final DefaultSuperRenderTypeBuffer INSTANCE = new DefaultSuperRenderTypeBuffer();
    private static final VertexConsumer DISCARD = new VertexConsumer() {
    };

    private final Set<RenderType> pending = new LinkedHashSet<>();
    private final List<RenderType> drawn = new ArrayList<>();

    public static DefaultSuperRenderTypeBuffer getInstance() {
        return INSTANCE;
    }

    /** Stand-in record: every layer drawn so far, oldest first. */
    public List<RenderType> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    @Override
    public VertexConsumer getEarlyBuffer(RenderType renderType) {
        return getBuffer(renderType);
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        pending.add(renderType);
        return DISCARD;
    }

    @Override
    public VertexConsumer getLateBuffer(RenderType renderType) {
        return getBuffer(renderType);
    }

    @Override
    public void draw() {
        List.copyOf(pending).forEach(this::draw);
    }

    @Override
    public void draw(RenderType renderType) {
        if (pending.remove(renderType)) {
            drawn.add(renderType);
            renderType.setupRenderState();
            renderType.clearRenderState();
        }
    }
}
