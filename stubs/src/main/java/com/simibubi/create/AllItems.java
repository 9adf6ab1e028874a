// Stand-in for Create's AllItems: only what this mod uses.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.belt.item.BeltConnectorItem;
import com.simibubi.create.foundation.data.ItemEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Create's items, registered under "create:". */
public final class AllItems {
    /**
     * In this stub the schematic items are plain Items, while Create gives each of them its own
     * item class with its own use behaviour.
     */
    public static final ItemEntry<Item> EMPTY_SCHEMATIC = item("empty_schematic", new Item(new Item.Properties().stacksTo(1)));
    public static final ItemEntry<Item> SCHEMATIC_AND_QUILL = item("schematic_and_quill", new Item(new Item.Properties().stacksTo(1)));
    public static final ItemEntry<Item> SCHEMATIC = item("schematic", new Item(new Item.Properties().stacksTo(1)));
    public static final ItemEntry<Item> EXP_NUGGET = item("experience_nugget", new Item(new Item.Properties()));
    public static final ItemEntry<BeltConnectorItem> BELT_CONNECTOR = item("belt_connector", new BeltConnectorItem(new Item.Properties()));

    private AllItems() {
    }

    /** Forces registration of the items above (done by Create.bootstrap). */
    static void register() {
    }

    private static <T extends Item> ItemEntry<T> item(String name, T item) {
        ResourceLocation id = Create.asResource(name);
        return new ItemEntry<>(id, Registry.register(BuiltInRegistries.ITEM, id, item));
    }
}
