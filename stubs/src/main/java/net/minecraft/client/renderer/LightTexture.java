// Stand-in for Minecraft's LightTexture: only what this mod uses.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Block light 15 and sky light 15, packed. */
    public static final int FULL_BRIGHT = 15 << 4 | 15 << 20;
}
