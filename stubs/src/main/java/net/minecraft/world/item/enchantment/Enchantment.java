// Stand-in for Minecraft's Enchantment: only what this mod uses.
package net.minecraft.world.item.enchantment;

/** Enchantments are data-driven; the mod only names them by key. */
public record Enchantment() {
}
