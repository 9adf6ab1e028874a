// Stand-in for Catnip's FontHelper: only what this mod uses.
package net.createmod.catnip.lang;

import net.minecraft.network.chat.Style;

public final class FontHelper {

    private FontHelper() {
    }

    public static Style styleFromColor(int rgb) {
        return Style.EMPTY.withColor(rgb);
    }

    /** The two styles of Create's tooltips: body text and highlighted words. */
    public record Palette(Style primary, Style highlight) {
        public static final Palette STANDARD_CREATE = new Palette(styleFromColor(0xC9974C), styleFromColor(0xF1DD79));
        public static final Palette GRAY = new Palette(styleFromColor(0xAAAAAA), styleFromColor(0xFFFFFF));
    }
}
