// Stand-in for Registrate's ItemEntry (as Create's AllItems exposes it): only what this mod uses.
package com.simibubi.create.foundation.data;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A registered item, registered under its id in BuiltInRegistries.ITEM. */
public final class ItemEntry<T extends Item> implements Supplier<T> {
    private final ResourceLocation id;
    private final T item;

    public ItemEntry(ResourceLocation id, T item) {
        this.id = id;
        this.item = item;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        return item;
    }

    public Item asItem() {
        return item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public boolean isIn(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.is(item);
    }

    public ItemStack asStack() {
        return new ItemStack(item);
    }

    public ItemStack asStack(int count) {
        return new ItemStack(item, count);
    }
}
