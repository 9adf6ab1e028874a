// Stand-in for Minecraft's RenderSystem: only what this mod uses.
package com.mojang.blaze3d.systems;

/** GL state calls; there is no GL context here, so they change nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthFunc(int function) {}
    public static void depthMask(boolean write) {}
    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableCull() {}
    public static void setShaderColor(float red, float green, float blue, float alpha) {}
}
