// Stand-in for NeoForge's IItemHandler: only what this mod uses.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** A slotted item inventory: insert returns the remainder, extract returns what was taken. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
