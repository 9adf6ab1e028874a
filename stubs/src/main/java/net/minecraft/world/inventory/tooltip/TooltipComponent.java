// Stand-in for Minecraft's TooltipComponent: only what this mod uses.
package net.minecraft.world.inventory.tooltip;

/** Marker for data an item hands to the tooltip renderer. */
public interface TooltipComponent {
}
