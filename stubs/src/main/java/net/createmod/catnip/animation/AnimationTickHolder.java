// Stand-in for Catnip's AnimationTickHolder: only what this mod uses.
package net.createmod.catnip.animation;

/** Counts client ticks; the host draws its frames on tick boundaries, so the partial tick is 0. */
public class AnimationTickHolder {
    private static int ticks;

    public static void reset() {
        ticks = 0;
    }

    public static void tick() {
        ticks++;
    }

    public static float getPartialTicks() {
        return 0.0F;
    }

    public static float getRenderTime() {
        return ticks + getPartialTicks();
    }
}
