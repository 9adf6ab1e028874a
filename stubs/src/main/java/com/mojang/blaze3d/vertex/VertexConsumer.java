// Stand-in for Minecraft's VertexConsumer: only what this mod uses.
package com.mojang.blaze3d.vertex;

/** A sink for vertices; nothing in this mod writes vertices itself. */
public interface VertexConsumer {
}
