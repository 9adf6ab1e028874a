// Stand-in for The One Probe's IItemStyle: only what this mod uses.
package mcjty.theoneprobe.api;

/** The box an item is drawn in. */
public final class IItemStyle {
    private int width = 20;
    private int height = 20;

    public IItemStyle copy() {
        return new IItemStyle().bounds(width, height);
    }

    public IItemStyle bounds(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
