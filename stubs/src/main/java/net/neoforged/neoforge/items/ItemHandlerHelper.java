// Stand-in for NeoForge's ItemHandlerHelper: only what this mod uses.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Offers the stack to each slot in order; returns what did not fit. */
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.isEmpty()) {
            return stack;
        }
        for (int slot = 0; slot < dest.getSlots(); slot++) {
            stack = dest.insertItem(slot, stack, simulate);
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }
        return stack;
    }

    /** Fills slots holding the same item first, then empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.isEmpty()) {
            return stack;
        }
        for (int slot = 0; slot < dest.getSlots() && !stack.isEmpty(); slot++) {
            if (ItemStack.isSameItemSameComponents(dest.getStackInSlot(slot), stack)) {
                stack = dest.insertItem(slot, stack, simulate);
            }
        }
        for (int slot = 0; slot < dest.getSlots() && !stack.isEmpty(); slot++) {
            if (dest.getStackInSlot(slot).isEmpty()) {
                stack = dest.insertItem(slot, stack, simulate);
            }
        }
        return stack;
    }
}
