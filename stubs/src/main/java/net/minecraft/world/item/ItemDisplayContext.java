// Stand-in for Minecraft's ItemDisplayContext: only what this mod uses.
package net.minecraft.world.item;

/** Where an item is drawn; the mod only passes it through. */
public enum ItemDisplayContext {
}
