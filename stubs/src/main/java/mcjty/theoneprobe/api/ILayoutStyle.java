// Stand-in for The One Probe's ILayoutStyle: only what this mod uses.
package mcjty.theoneprobe.api;

/** Spacing and alignment of a nested panel. */
public final class ILayoutStyle {
    private int spacing = -1;
    private ElementAlignment alignment = ElementAlignment.ALIGN_TOPLEFT;

    public ILayoutStyle copy() {
        return new ILayoutStyle().spacing(spacing).alignment(alignment);
    }

    public ILayoutStyle spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public ILayoutStyle alignment(ElementAlignment alignment) {
        this.alignment = alignment;
        return this;
    }
}
