// Stand-in for Minecraft's ItemAttributeModifiers: only what this mod uses.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

/** The stand-in has no attributes; only the tooltip flag is kept. */
public record ItemAttributeModifiers(boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(true);
    public static final Codec<ItemAttributeModifiers> CODEC = Codec.BOOL.xmap(ItemAttributeModifiers::new, ItemAttributeModifiers::showInTooltip);

    public ItemAttributeModifiers withTooltip(boolean showInTooltip) {
        return new ItemAttributeModifiers(showInTooltip);
    }
}
