// Stand-in for EMI's Bounds: only what this mod uses.
package dev.emi.emi.api.widget;

public record Bounds(int x, int y, int width, int height) {
}
