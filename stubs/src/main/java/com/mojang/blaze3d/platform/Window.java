// Stand-in for Mojang's Window: only what this mod uses.
package com.mojang.blaze3d.platform;

/** No native window: a handle of 0 and a fixed 854x480 frame at GUI scale 2. */
public final class Window {
    public long getWindow() {
        return 0L;
    }

    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }
}
