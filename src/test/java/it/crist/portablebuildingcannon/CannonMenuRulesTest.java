/*
 * Tests the click rules of the cannon menu's fuel and filter slots. open readies a surface-mode
 * arm, puts a chosen stack in inventory slot 5 and opens the menu through
 * CannonMenuSlotsTest.reopen. click sends each click through the client's game mode, then ticks so
 * the server's menu applies it. slotOfInventory maps an inventory index to a menu slot index. The
 * tests track the loaded gunpowder count and the stack on the cursor after every click.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CannonMenuRulesTest {
    /** A surface arm with a full powder tank (so the fuel slot is not burnt), 60 gunpowder loaded and dirt selected, its menu open. */
    private static GameHost open(ItemStack carried) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.SURFACE));
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.DIRT)));
        CannonFueling.setPowder(arm, CannonFueling.capacity(arm));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 60));
        host.hold(InteractionHand.MAIN_HAND, arm);
        host.player().getInventory().setItem(5, carried);
        CannonMenuSlotsTest.reopen(host);
        return host;
    }

    private static CannonMenu menu(GameHost host) {
        return (CannonMenu) host.player().containerMenu;
    }

    private static void click(GameHost host, int slot, int button, ClickType type) {
        // Button 0 is a left click and 1 a right click, as in Minecraft menus; for a throw, 0
        // drops one item and 1 the stack.
        host.client().minecraft().gameMode.handleInventoryMouseClick(menu(host).containerId, slot, button, type, host.client().player());
        host.tick();
    }

    private static int slotOfInventory(GameHost host, int inventorySlot) {
        // Menu slot indices differ from inventory indices, so the slot is found by its container
        // and its position in that container.
        return menu(host).slots.stream().filter(slot -> slot.container == host.player().getInventory()
                && slot.getContainerSlot() == inventorySlot).findFirst().orElseThrow().index;
    }

    private static int loaded(GameHost host) {
        // Reads the ammo stored on the held arm rather than the menu slot, so it shows what the
        // arm actually keeps.
        return CannonFueling.ammo(host.player().getMainHandItem()).getCount();
    }

    @Test
    void theFuelSlotTakesCarriedFuelUpTo64AndHandsItOutByClick() {
        GameHost host = open(new ItemStack(Items.GUNPOWDER, 10));
        // Picks up the 10 gunpowder from slot 5.
        click(host, slotOfInventory(host, 5), 0, ClickType.PICKUP);
        click(host, CannonMenu.AMMO_SLOT, 0, ClickType.PICKUP);
        // 60 stored, 10 carried: 4 move and 6 stay carried.
        assertEquals(64, loaded(host));
        assertEquals(6, menu(host).getCarried().getCount());
        // Clicking the full slot while carrying the same fuel moves nothing: 64 stay loaded and 6
        // stay carried.
        click(host, CannonMenu.AMMO_SLOT, 0, ClickType.PICKUP);
        assertEquals(6, menu(host).getCarried().getCount());
        // Puts the 6 back into slot 5 so the cursor is empty for the next checks.
        click(host, slotOfInventory(host, 5), 0, ClickType.PICKUP);

        // Empty-handed: a right click takes one, a left click a stack; a right click puts one back.
        click(host, CannonMenu.AMMO_SLOT, 1, ClickType.PICKUP);
        assertEquals(1, menu(host).getCarried().getCount());
        // Taking one leaves 64 - 1 = 63 loaded.
        assertEquals(63, loaded(host));
        click(host, CannonMenu.AMMO_SLOT, 1, ClickType.PICKUP);
        assertEquals(64, loaded(host));
        assertTrue(menu(host).getCarried().isEmpty());
        click(host, CannonMenu.AMMO_SLOT, 0, ClickType.PICKUP);
        assertEquals(64, menu(host).getCarried().getCount());
        // A left click takes the whole 64, emptying the slot.
        assertEquals(0, loaded(host));
        click(host, CannonMenu.AMMO_SLOT, 0, ClickType.PICKUP);
        assertEquals(64, loaded(host));

        // Throwing drops one, or a stack with the other button; a different fuel is not mixed in.
        click(host, CannonMenu.AMMO_SLOT, 0, ClickType.THROW);
        // A throw with button 0 drops one: 64 - 1 = 63.
        assertEquals(63, loaded(host));
        host.player().getInventory().setItem(6, new ItemStack(Items.FIRE_CHARGE, 3));
        click(host, slotOfInventory(host, 6), 0, ClickType.PICKUP);
        // The fire charges are refused while gunpowder is loaded, so all 3 stay on the cursor.
        click(host, CannonMenu.AMMO_SLOT, 0, ClickType.PICKUP);
        assertEquals(3, menu(host).getCarried().getCount());
        click(host, slotOfInventory(host, 6), 0, ClickType.PICKUP);
        // Button 1 throws the whole remaining 63, emptying the slot.
        click(host, CannonMenu.AMMO_SLOT, 1, ClickType.THROW);
        assertEquals(0, loaded(host));
        host.player().closeContainer();
    }

    @Test
    void creativeClonesFilterAndFuelWhileThrowAndASwapOfTheHeldSlotDoNothing() {
        GameHost host = open(new ItemStack(Items.STONE, 3));
        // In survival neither a throw nor a middle-click clone on the filter puts anything on the
        // cursor.
        click(host, CannonMenu.FILTER_SLOT, 0, ClickType.THROW);
        click(host, CannonMenu.FILTER_SLOT, 0, ClickType.CLONE);
        assertTrue(menu(host).getCarried().isEmpty());
        // Hotbar key of the arm's own slot over a stack: nothing moves.
        int selected = host.player().getInventory().selected;
        // A swap whose button is the selected hotbar index targets the arm's own slot, so the menu
        // moves nothing.
        click(host, slotOfInventory(host, 5), selected, ClickType.SWAP);
        assertTrue(host.player().getMainHandItem().is(PortableBuildingCannon.CANNON.get()));
        assertTrue(host.player().getInventory().getItem(5).is(Items.STONE));

        host.player().setGameMode(GameType.CREATIVE);
        click(host, CannonMenu.FILTER_SLOT, 0, ClickType.CLONE);
        // In creative a clone of the filter yields a full stack of 64 of the selected block,
        // although the filter holds only a selection.
        assertTrue(menu(host).getCarried().is(Items.DIRT) && menu(host).getCarried().getCount() == 64);
        menu(host).setCarried(ItemStack.EMPTY);
        // Cloning the fuel slot gives 64 gunpowder without taking any of the 60 loaded.
        click(host, CannonMenu.AMMO_SLOT, 0, ClickType.CLONE);
        assertTrue(menu(host).getCarried().is(Items.GUNPOWDER) && menu(host).getCarried().getCount() == 64);
        assertEquals(60, loaded(host));
        // The cursor is cleared so nothing is carried when the menu closes.
        menu(host).setCarried(ItemStack.EMPTY);
        host.player().closeContainer();
    }
}
