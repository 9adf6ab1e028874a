// Stand-in for Minecraft's ItemContainerContents: only what this mod uses.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.world.item.ItemStack;

/** The immutable slots of a container item (a shulker box); slots past the stored ones read as empty. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    public static final Codec<ItemContainerContents> CODEC =
            ItemStack.OPTIONAL_CODEC.listOf().xmap(ItemContainerContents::fromItems, contents -> contents.items);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        // Keeps every stack, trailing empty ones included, so getSlots is the list's length; the
        // game's version drops the empty stacks after the last filled slot.
        return new ItemContainerContents(items.stream().map(ItemStack::copy).toList());
    }

    public int getSlots() {
        return items.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int slot = 0; slot < items.size(); slot++) {
            if (!ItemStack.matches(items.get(slot), contents.items.get(slot))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return items.stream().mapToInt(ItemStack::hashItemAndComponents).sum() + items.size();
    }
}
