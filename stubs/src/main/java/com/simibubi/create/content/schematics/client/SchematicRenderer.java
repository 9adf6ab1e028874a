// Stand-in for Create's SchematicRenderer: only what this mod uses.
package com.simibubi.create.content.schematics.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;

/** Draws a schematic level's blocks; without models they go to the solid layer as no vertices. */
public class SchematicRenderer {
    private final SchematicLevel schematic;

    public SchematicRenderer(SchematicLevel schematic) {
        this.schematic = schematic;
    }

    public void render(PoseStack poseStack, SuperRenderTypeBuffer buffers) {
        if (!schematic.getAllPositions().isEmpty()) {
            buffers.getBuffer(RenderType.solid());
        }
    }
}
