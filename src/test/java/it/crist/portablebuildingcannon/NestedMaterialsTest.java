/*
 * Tests that a surface build draws blocks from shulker boxes the player carries as well as from
 * loose items, and that undo puts them back where they came from. box() builds a 27-slot shulker
 * box holding one stack. content() reads the count in one slot of the box found at an inventory
 * slot, and gives 0 for an item with no container.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.crist.portablebuildingcannon.server.CannonFueling;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class NestedMaterialsTest {
    /** A shulker box holding the stack in the given slot. */
    private static ItemStack box(int slot, ItemStack content) {
        List<ItemStack> items = new ArrayList<>();
        // Fills all 27 slots, with EMPTY everywhere except the chosen one, so the box's slot
        // numbers match the given index.
        for (int i = 0; i < 27; i++) {
            items.add(i == slot ? content : ItemStack.EMPTY);
        }
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        return box;
    }

    private static int content(GameHost host, int inventorySlot, int boxSlot) {
        return host.player().getInventory().getItem(inventorySlot)
                .getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).getStackInSlot(boxSlot).getCount();
    }

    @Test
    void aSurfaceBuildTakesItsBlocksFromTheShulkerBoxesThePlayerCarriesAndUndoPutsThemBack() {
        GameHost host = FuelTest.floor(0, box(2, new ItemStack(Items.STONE, 30)), box(4, new ItemStack(Items.DIRT, 10)),
                new ItemStack(Items.DIRT, 3));
        // A powder stock of 1000 so that fuel never limits the build.
        CannonFueling.setPowder(host.player().getMainHandItem(), 1000);
        FuelTest.use(host, false);
        // The 13 placed dirt are the 10 from the box plus the 3 loose ones, while the stone box in
        // inventory slot 1 keeps all 30.
        assertEquals(13, FuelTest.dirtPlaced(host));
        assertEquals(30, content(host, 1, 2));
        assertEquals(0, content(host, 2, 4));
        assertEquals(0, host.player().getInventory().countItem(Items.DIRT));
        // Undo removes the 13 dirt, returning 10 to the box in inventory slot 2 and 3 to the loose
        // stack.
        FuelTest.use(host, true);
        assertEquals(0, FuelTest.dirtPlaced(host));
        assertEquals(10, content(host, 2, 4));
        assertEquals(3, host.player().getInventory().countItem(Items.DIRT));
    }
}
