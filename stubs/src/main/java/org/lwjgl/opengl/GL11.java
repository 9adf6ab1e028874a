// Stand-in for LWJGL's GL11: only what this mod uses.
package org.lwjgl.opengl;

public final class GL11 {
    public static final int GL_LEQUAL = 515;

    private GL11() {
    }
}
