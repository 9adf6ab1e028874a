/*
 * Fixes the pixel positions and sizes of the cannon menu's panels and controls, and checks them
 * once when the class loads. The static initializer runs isValid, which treats each of nine
 * controls as an 18-pixel square and rejects any square that leaves the 212×128 config panel or
 * overlaps another. A failure throws and stops the class from loading, so a bad edit to these
 * constants shows up on first use. Derived constants place the inventory 4 pixels below the config
 * panel and, when the materials pane is open, shift the config panel right by the pane width.
 */
package it.crist.portablebuildingcannon.menu;

import java.util.List;

/** Single source of truth for every custom GUI layer in the 212×128 panel. */
public final class CannonMenuLayout {
    public static final int WINDOW_WIDTH = 212;
    public static final int CONFIG_HEIGHT = 128;
    public static final int INVENTORY_WIDTH = 176;
    public static final int INVENTORY_HEIGHT = 108;
    public static final int INVENTORY_X = 18;
    /**
     * The inventory starts 4 pixels under the config panel: 128 + 4 = 132.
     */
    public static final int INVENTORY_Y = CONFIG_HEIGHT + 4;
    /**
     * Total height is 128 + 4 + 108 = 240; the materials pane sits beside the config panel and
     * adds no height.
     */
    public static final int WINDOW_HEIGHT = CONFIG_HEIGHT + 4 + INVENTORY_HEIGHT;

    /** Materials pane: 6 + 82 grid + 2 + 8 scroll + 6. */
    public static final int MATERIALS_PANEL_WIDTH = 104;
    public static final int MATERIALS_PANEL_HEIGHT = CONFIG_HEIGHT;
    public static final int MATERIALS_PANEL_X = 0;
    public static final int MATERIALS_PANEL_Y = 0;
    /** Full window when the side panel is open: materials + config. */
    public static final int WINDOW_WIDTH_WITH_MATERIALS =
            MATERIALS_PANEL_WIDTH + WINDOW_WIDTH;
    /** Config panel origin when materials are shown (directly after the pane). */
    public static final int CONFIG_PANEL_OFFSET_X = MATERIALS_PANEL_WIDTH;

    public static final int MATERIALS_INNER_PADDING = 6;
    public static final int MATERIALS_ICON_SIZE = 16;
    public static final int MATERIALS_ROW_HEIGHT = 18;
    public static final int MATERIALS_COLUMNS = 4;
    public static final int MATERIALS_SCROLLBAR_GAP = 2;
    public static final int MATERIALS_SCROLLBAR_WIDTH = 8;
    public static final int MATERIALS_GRID_WIDTH = 82;
    /**
     * The scroll track starts after the padding, grid and gap: 6 + 82 + 2 = 90, which leaves 8 for
     * the bar and 6 of padding inside the 104-pixel pane.
     */
    public static final int MATERIALS_SCROLL_TRACK_X =
            MATERIALS_INNER_PADDING + MATERIALS_GRID_WIDTH + MATERIALS_SCROLLBAR_GAP;
    public static final int MATERIALS_SCROLL_TRACK_TOP = 33;
    public static final int MATERIALS_SCROLL_TRACK_BOTTOM = 122;

    public static final int FILTER_X = 20;
    public static final int FILTER_Y = 48;
    public static final int STRUCTURE_X = 168;
    public static final int STRUCTURE_Y = 48;
    public static final int AMMO_X = 12;
    public static final int AMMO_Y = 106;
    public static final int MODE_Y = 48;
    /**
     * The four mode buttons are 22 pixels apart, so each 18-pixel square leaves a 4-pixel gap, for
     * example 55..73 and then 77..95.
     */
    public static final int[] MODE_X = {55, 77, 99, 121};
    public static final int CLEAR_X = 188;
    public static final int CLEAR_Y = 78;
    public static final int CONFIRM_X = 182;
    public static final int CONFIRM_Y = 106;
    public static final int PLAYER_SLOTS_X = 26;
    /**
     * Player slots begin 18 pixels into the inventory area, at 132 + 18 = 150.
     */
    public static final int PLAYER_SLOTS_Y = INVENTORY_Y + 18;
    public static final int CONTROL_SIZE = 18;

    static {
        if (!isValid()) {
            throw new IllegalStateException("Portable Building Cannon GUI controls overlap or leave the panel");
        }
    }

    private CannonMenuLayout() {
    }

    /**
     * Only the nine controls listed here are checked; the inventory, player-slot and materials
     * constants are not.
     */
    public static boolean isValid() {
        List<Region> controls = List.of(
                region(FILTER_X, FILTER_Y),
                region(MODE_X[0], MODE_Y),
                region(MODE_X[1], MODE_Y),
                region(MODE_X[2], MODE_Y),
                region(MODE_X[3], MODE_Y),
                region(CLEAR_X, CLEAR_Y),
                region(STRUCTURE_X, STRUCTURE_Y),
                region(AMMO_X, AMMO_Y),
                region(CONFIRM_X, CONFIRM_Y)
        );
        for (int first = 0; first < controls.size(); first++) {
            Region current = controls.get(first);
            // Right and bottom edges are exclusive, so CLEAR at x 188 ends at 206 and fits inside
            // the width of 212.
            if (current.x < 0 || current.y < 0 || current.right() > WINDOW_WIDTH
                    || current.bottom() > CONFIG_HEIGHT) {
                return false;
            }
            // Starting the inner loop after the outer index compares each pair exactly once.
            for (int second = first + 1; second < controls.size(); second++) {
                if (current.overlaps(controls.get(second))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Region region(int x, int y) {
        return new Region(x, y, CONTROL_SIZE, CONTROL_SIZE);
    }

    private record Region(int x, int y, int width, int height) {
        private int right() {
            return x + width;
        }

        private int bottom() {
            return y + height;
        }

        private boolean overlaps(Region other) {
            // The comparisons are strict, so squares that only share an edge, such as x 0..18 and
            // x 18..36, do not count as overlapping.
            return x < other.right() && right() > other.x
                    && y < other.bottom() && bottom() > other.y;
        }
    }
}
