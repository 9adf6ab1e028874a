// Stand-in for Minecraft's OverlayTexture: only what this mod uses.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt tint and no white flash, packed. */
    public static final int NO_OVERLAY = 10 << 16;
}
