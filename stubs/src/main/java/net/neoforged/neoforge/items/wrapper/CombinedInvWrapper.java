// Stand-in for NeoForge's CombinedInvWrapper: only what this mod uses.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** Several handlers seen as one, their slots one after another. */
public class CombinedInvWrapper implements IItemHandlerModifiable {
    protected final IItemHandlerModifiable[] itemHandler;

    public CombinedInvWrapper(IItemHandlerModifiable... itemHandler) {
        this.itemHandler = itemHandler;
    }

    /**
     * Slot counts are summed again on every call, so a handler whose size changes later is
     * followed; NeoForge fixes the offsets once when the wrapper is built.
     */
    private int handlerIndex(int slot) {
        if (slot < 0) {
            return -1;
        }
        for (int i = 0; i < itemHandler.length; i++) {
            if (slot < itemHandler[i].getSlots()) {
                return i;
            }
            slot -= itemHandler[i].getSlots();
        }
        return -1;
    }

    private int localSlot(int index, int slot) {
        for (int i = 0; i < index; i++) {
            slot -= itemHandler[i].getSlots();
        }
        return slot;
    }

    @Override
    public int getSlots() {
        int total = 0;
        for (IItemHandlerModifiable handler : itemHandler) {
            total += handler.getSlots();
        }
        return total;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int index = handlerIndex(slot);
        return index < 0 ? ItemStack.EMPTY : itemHandler[index].getStackInSlot(localSlot(index, slot));
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int index = handlerIndex(slot);
        return index < 0 ? stack : itemHandler[index].insertItem(localSlot(index, slot), stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int index = handlerIndex(slot);
        return index < 0 ? ItemStack.EMPTY : itemHandler[index].extractItem(localSlot(index, slot), amount, simulate);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        int index = handlerIndex(slot);
        if (index >= 0) {
            itemHandler[index].setStackInSlot(localSlot(index, slot), stack);
        }
    }

    @Override
    public int getSlotLimit(int slot) {
        int index = handlerIndex(slot);
        return index < 0 ? 0 : itemHandler[index].getSlotLimit(localSlot(index, slot));
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int index = handlerIndex(slot);
        return index >= 0 && itemHandler[index].isItemValid(localSlot(index, slot), stack);
    }
}
