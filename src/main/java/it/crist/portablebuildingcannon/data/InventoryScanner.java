/*
 * Counts and pulls items across the player's inventory and the contents of container items found
 * through the item-handler capability. ownedCounts and count walk each top-level slot recursively.
 * Each top-level slot gets a fresh visited map, and descend stops the walk at MAX_DEPTH or at a
 * handler already seen. flatCount reads only top-level slots. pullFromNested takes matching items
 * only from the contents of top-level container items, never from the top-level slots themselves.
 */
package it.crist.portablebuildingcannon.data;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public final class InventoryScanner {
    /**
     * Top-level stacks are at depth 0, and descend refuses to open a handler at depth 8 or more.
     * Stacks down to depth 8 are therefore counted, but the contents of a container at depth 8 are
     * not.
     */
    private static final int MAX_DEPTH = 8;

    private InventoryScanner() {}

    /**
     * Counts every stack found, including the container items themselves, keyed by item. Missing
     * keys read as 0 through the map's default return value.
     */
    public static Map<Item, Integer> ownedCounts(Player player) {
        Object2IntOpenHashMap<Item> counts = new Object2IntOpenHashMap<>();
        counts.defaultReturnValue(0);
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            accumulate(counts, inv.getItem(i), new IdentityHashMap<>(), 0);
        }
        return counts;
    }

    public static int count(Player player, Item target) {
        if (target == null) return 0;
        int total = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            total += count(inv.getItem(i), target, new IdentityHashMap<>(), 0);
        }
        return total;
    }

    /**
     * Looks only at the player's own slots and ignores anything stored inside carried containers.
     */
    public static int flatCount(Player player, Item target) {
        if (target == null) return 0;
        int total = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.getItem() == target) total += s.getCount();
        }
        return total;
    }

    /**
     * Extracts up to count items that match filter in both item and components, stopping once
     * enough is taken. Returns how many were actually removed. Only direct contents of carried
     * containers are searched, one level deep. Bad arguments return 0.
     */
    public static int pullFromNested(Player player, ItemStack filter, int count) {
        if (count <= 0 || filter == null || filter.isEmpty() || player == null) return 0;
        int remaining = count;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack container = inv.getItem(i);
            IItemHandler handler = nestedHandler(container);
            if (handler == null) continue;
            remaining -= pullFromHandler(handler, filter, remaining);
        }
        return count - remaining;
    }

    /**
     * Returns how many of want were taken from this handler. extractItem may yield fewer than
     * asked, so the actual extracted count is what gets subtracted.
     */
    private static int pullFromHandler(IItemHandler handler, ItemStack filter, int want) {
        int remaining = want;
        for (int slot = 0; slot < handler.getSlots() && remaining > 0; slot++) {
            ItemStack stored = handler.getStackInSlot(slot);
            if (stored.isEmpty() || !ItemStack.isSameItemSameComponents(stored, filter)) continue;
            ItemStack extracted = handler.extractItem(slot, remaining, false);
            if (!extracted.isEmpty()) remaining -= extracted.getCount();
        }
        return want - remaining;
    }

    private static void accumulate(Object2IntOpenHashMap<Item> counts, ItemStack stack,
                                   IdentityHashMap<IItemHandler, Boolean> visited, int depth) {
        if (stack.isEmpty()) return;
        // The stack is counted before its contents, so a container item adds to its own item's
        // tally as well as its contents'.
        counts.addTo(stack.getItem(), stack.getCount());
        IItemHandler handler = nestedHandler(stack);
        if (handler == null || !descend(handler, visited, depth)) return;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            accumulate(counts, handler.getStackInSlot(slot), visited, depth + 1);
        }
    }

    private static int count(ItemStack stack, Item target, IdentityHashMap<IItemHandler, Boolean> visited, int depth) {
        if (stack.isEmpty()) return 0;
        // The stack's own count applies only when its item is exactly target. Its nested contents
        // are searched whatever its item is.
        int own = stack.getItem() == target ? stack.getCount() : 0;
        IItemHandler handler = nestedHandler(stack);
        if (handler == null || !descend(handler, visited, depth)) return own;
        int nested = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            nested += count(handler.getStackInSlot(slot), target, visited, depth + 1);
        }
        return own + nested;
    }

    private static IItemHandler nestedHandler(ItemStack stack) {
        return stack.isEmpty() ? null : stack.getCapability(Capabilities.ItemHandler.ITEM);
    }

    // Guards against cycles and overly deep nesting of container items
    private static boolean descend(IItemHandler handler, IdentityHashMap<IItemHandler, Boolean> visited, int depth) {
        // Marks the handler as visited before returning true, so a handler that contains itself is
        // opened only once per walk.
        if (depth >= MAX_DEPTH || visited.containsKey(handler)) return false;
        visited.put(handler, Boolean.TRUE);
        return true;
    }
}
