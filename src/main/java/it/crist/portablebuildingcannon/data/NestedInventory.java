/*
 * Presents the player's inventory plus the slots of every container item in it as one Container,
 * for code that walks slots by index, such as nugget payment. The layout is captured when of is
 * called: flat slots come first, then each carrier's slots in the order the carriers were found.
 * Reads go through getItem, and the only writes are extract and shrink. setItem, removeItem,
 * removeItemNoUpdate and clearContent do nothing. An extract from a carrier writes the carrier
 * stack back into its player slot so the change is picked up.
 */
package it.crist.portablebuildingcannon.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public final class NestedInventory implements Container {
    private final Container flat;
    /**
     * Parallel lists indexed together: carrier handler, the player slot it sits in, and the stack
     * it came from.
     */
    private final List<IItemHandler> carriers = new ArrayList<>();
    private final List<Integer> carrierSlots = new ArrayList<>();
    private final List<ItemStack> carrierStacks = new ArrayList<>();
    private final int flatSize;
    /**
     * Fixed at construction from each carrier's slot count at that moment.
     */
    private final int totalSize;

    private NestedInventory(Container flat, List<IItemHandler> carriers,
                            List<Integer> carrierSlots, List<ItemStack> carrierStacks) {
        this.flat = flat;
        this.carriers.addAll(carriers);
        this.carrierSlots.addAll(carrierSlots);
        this.carrierStacks.addAll(carrierStacks);
        this.flatSize = flat.getContainerSize();
        int nested = 0;
        for (IItemHandler h : carriers) nested += h.getSlots();
        this.totalSize = flatSize + nested;
    }

    public static NestedInventory of(Player player) {
        Container flat = player.getInventory();
        List<IItemHandler> carriers = new ArrayList<>();
        List<Integer> carrierSlots = new ArrayList<>();
        List<ItemStack> carrierStacks = new ArrayList<>();
        for (int i = 0; i < flat.getContainerSize(); i++) {
            ItemStack s = flat.getItem(i);
            if (s.isEmpty()) continue;
            IItemHandler h = s.getCapability(Capabilities.ItemHandler.ITEM);
            // Only non-empty container items with at least one slot become carriers. Their own
            // contents are not scanned, so nesting is one level deep.
            if (h != null && h.getSlots() > 0) {
                carriers.add(h);
                carrierSlots.add(i);
                carrierStacks.add(s);
            }
        }
        return new NestedInventory(flat, carriers, carrierSlots, carrierStacks);
    }

    @Override
    public int getContainerSize() {
        return totalSize;
    }

    @Override
    public boolean isEmpty() {
        // Walks every flat and nested slot, so it reports empty only if all carried containers are
        // empty too.
        for (int i = 0; i < totalSize; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= totalSize) return ItemStack.EMPTY;
        if (slot < flatSize) return flat.getItem(slot);
        // Maps a combined index to a carrier slot by subtracting each carrier's size in turn. For
        // example, with 41 flat slots and carriers of 27 and 9 slots, index 70 becomes 29, skips
        // the first carrier and lands on slot 2 of the second.
        int i = slot - flatSize;
        for (IItemHandler h : carriers) {
            int size = h.getSlots();
            if (i < size) return h.getStackInSlot(i);
            i -= size;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ItemStack.EMPTY;
    }

    /**
     * Only flat slots can be shrunk; indices in carrier ranges and non-positive amounts are
     * ignored.
     */
    public void shrink(int slot, int amount) {
        if (slot < 0 || slot >= flatSize || amount <= 0) return;
        ItemStack stack = flat.getItem(slot);
        if (stack.isEmpty()) return;
        stack.shrink(amount);
        flat.setChanged();
    }

    public ItemStack extract(int slot, int amount) {
        return extract(slot, amount, false);
    }

    public ItemStack extract(int slot, int amount, boolean simulate) {
        if (slot < 0 || slot >= totalSize || amount <= 0) return ItemStack.EMPTY;
        if (slot < flatSize) {
            ItemStack existing = flat.getItem(slot);
            // A flat-slot simulation reports a copy of the existing stack capped at amount,
            // without asking the container whether removal would succeed.
            if (simulate) return existing.copyWithCount(Math.min(amount, existing.getCount()));
            ItemStack taken = flat.removeItem(slot, amount);
            if (!taken.isEmpty()) flat.setChanged();
            return taken;
        }
        int i = slot - flatSize;
        for (int idx = 0; idx < carriers.size(); idx++) {
            IItemHandler h = carriers.get(idx);
            int size = h.getSlots();
            if (i < size) {
                ItemStack out = h.extractItem(i, amount, simulate);
                if (!simulate && !out.isEmpty()) {
                    // Write the carrier stack back so the player inventory picks up its changed contents
                    flat.setItem(carrierSlots.get(idx), carrierStacks.get(idx));
                    flat.setChanged();
                }
                // Carrier extraction returns whatever the handler gives, which may be fewer items
                // than requested or an empty stack.
                return out;
            }
            i -= size;
        }
        return ItemStack.EMPTY;
    }

    /**
     * True only for indices backed by the player's own inventory rather than a carried container.
     */
    public boolean isFlat(int slot) {
        return slot >= 0 && slot < flatSize;
    }

    @Override
    public void setChanged() {
        flat.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return flat.stillValid(player);
    }

    @Override
    public void clearContent() {
    }
}
