// Stand-in for Create's CustomRenderedItems: only what this mod uses.
package com.simibubi.create.foundation.item.render;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;

/** The items whose models Create swaps for a custom-rendered one. */
public final class CustomRenderedItems {
    private static final Set<Item> ITEMS = new HashSet<>();

    private CustomRenderedItems() {
    }

    public static void register(Item item) {
        ITEMS.add(item);
    }
}
