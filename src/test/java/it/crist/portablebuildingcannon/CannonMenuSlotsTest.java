/*
 * Tests which stacks the cannon menu's filter, schematic and ammo slots accept, and what the arm
 * stores as a result. open starts a fresh host, holds an arm in the given mode, gives the listed
 * stacks and opens the menu. reopen and click are also used by other tests. Each click or button
 * goes through the client's game mode and is followed by a tick, so the server's menu has acted
 * before the test reads the arm's components: selected block, stored schematic, mode and fuel.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.PackageStoragePolicy;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.PortableSchematicTableSessions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CannonMenuSlotsTest {
    /** Holds an arm in the given mode, carries the given stacks, and opens the arm's menu. */
    private static GameHost open(CannonMode mode, ItemStack... carried) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(mode));
        host.hold(InteractionHand.MAIN_HAND, arm);
        for (ItemStack stack : carried) {
            host.give(stack);
        }
        reopen(host);
        return host;
    }

    static void reopen(GameHost host) {
        // The server opens the menu when it handles the payload, and the tick lets that happen
        // before the test looks at containerMenu.
        PacketDistributor.sendToServer(new OpenConfigPayload(InteractionHand.MAIN_HAND));
        host.tick();
    }

    private static CannonMenu menu(GameHost host) {
        return (CannonMenu) host.player().containerMenu;
    }

    private static int slotOf(GameHost host, Item item) {
        // Only slots from PLAYER_SLOTS_START on belong to the inventory, so the search skips the
        // menu's own slots, which may show the same item.
        return menu(host).slots.stream().filter(slot -> slot.index >= CannonMenu.PLAYER_SLOTS_START && slot.getItem().is(item))
                .findFirst().orElseThrow().index;
    }

    /** Clicks a menu slot as the screen does: on the client menu, then on the server's. */
    static void click(GameHost host, int slot, ClickType type) {
        // Always button 0, a left click.
        host.client().minecraft().gameMode.handleInventoryMouseClick(menu(host).containerId, slot, 0, type, host.client().player());
        host.tick();
    }

    private static void button(GameHost host, int id) {
        // The button id reaches the server's menu; these tests pass mode ordinals and the clear
        // and table ids.
        host.client().minecraft().gameMode.handleInventoryButtonClick(menu(host).containerId, id);
        host.tick();
    }

    private static Item crate() {
        // The package is a block, so its item comes from the block's asItem.
        return PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get().asItem();
    }

    private static ItemStack arm(GameHost host) {
        return host.player().getMainHandItem();
    }

    private static boolean armHolds(GameHost host, Item item) {
        // A missing selection reads as StoredItemStack.EMPTY, whose copy matches no item.
        return arm(host).getOrDefault(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.EMPTY).copy().is(item);
    }

    private static CannonMode mode(GameHost host) {
        // A missing settings component reads as the defaults.
        return arm(host).getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT).mode();
    }

    @Test
    void aBlockClickedIntoTheFilterSlotBecomesTheArmsSelectedBlock() {
        GameHost host = open(CannonMode.SURFACE, new ItemStack(Items.DIRT, 64));
        click(host, slotOf(host, Items.DIRT), ClickType.PICKUP);
        click(host, CannonMenu.FILTER_SLOT, ClickType.PICKUP);
        // The filter records dirt as the selection but leaves all 64 on the cursor.
        assertEquals(64, menu(host).getCarried().getCount());
        assertTrue(armHolds(host, Items.DIRT));
        host.player().closeContainer();
        // Closing the menu returns the carried stack, so all 64 dirt are back in the inventory.
        assertEquals(64, host.player().getInventory().countItem(Items.DIRT));
    }

    @Test
    void theFilterTakesBlocksOnlyInSurfaceAndReplaceModesAndAnEmptyClickClearsIt() {
        GameHost host = open(CannonMode.SCHEMATIC, new ItemStack(Items.DIRT, 64), new ItemStack(crate()));
        // In Schematic mode a shift click of dirt does not set the filter.
        click(host, slotOf(host, Items.DIRT), ClickType.QUICK_MOVE);
        assertFalse(armHolds(host, Items.DIRT));
        // Mode buttons use the mode's ordinal as their id.
        button(host, CannonMode.REPLACE.ordinal());
        click(host, slotOf(host, Items.DIRT), ClickType.QUICK_MOVE);
        // In Replace mode the shift click selects dirt without taking any, so 64 remain.
        assertEquals(64, host.player().getInventory().countItem(Items.DIRT));
        assertTrue(armHolds(host, Items.DIRT));
        // Clicking the filter with an empty cursor clears the selection.
        click(host, CannonMenu.FILTER_SLOT, ClickType.PICKUP);
        assertFalse(armHolds(host, Items.DIRT));
        // A package is a block item, yet never a filter.
        click(host, slotOf(host, crate()), ClickType.PICKUP);
        click(host, CannonMenu.FILTER_SLOT, ClickType.PICKUP);
        assertFalse(armHolds(host, crate()));
        host.player().closeContainer();
    }

    @Test
    void aStructureInTheSchematicSlotIsKeptByTheArmAndPicksItsMode() {
        GameHost host = open(CannonMode.SURFACE, new ItemStack(crate()), new ItemStack(AllItems.SCHEMATIC.get()));
        // Shift-clicking the empty package stores it on the arm and switches the arm to
        // Relocation.
        click(host, slotOf(host, crate()), ClickType.QUICK_MOVE);
        assertEquals(CannonMode.RELOCATION, mode(host));
        assertTrue(arm(host).get(PortableBuildingCannon.STORED_SCHEMATIC.get()).copy().is(crate()));
        host.player().closeContainer();
        // Reopening shows the stored package again and the mode stays Relocation.
        reopen(host);
        assertTrue(menu(host).schematicStack().is(crate()));
        assertEquals(CannonMode.RELOCATION, mode(host));

        // Shift-clicking the package out removes the stored component entirely.
        click(host, CannonMenu.SCHEMATIC_SLOT, ClickType.QUICK_MOVE);
        assertNull(arm(host).get(PortableBuildingCannon.STORED_SCHEMATIC.get()));
        click(host, slotOf(host, AllItems.SCHEMATIC.get()), ClickType.PICKUP);
        // Placing a schematic in the slot switches the arm to Schematic mode, which stays after
        // closing.
        click(host, CannonMenu.SCHEMATIC_SLOT, ClickType.PICKUP);
        assertEquals(CannonMode.SCHEMATIC, mode(host));
        host.player().closeContainer();
        assertEquals(CannonMode.SCHEMATIC, mode(host));
        // The package taken out earlier is back in the inventory, exactly once.
        assertEquals(1, host.player().getInventory().countItem(crate()));
    }

    @Test
    void modeButtonsSwitchModeAndTheClearButtonDropsOnlyARelocationSelection() {
        GameHost host = open(CannonMode.RELOCATION);
        // Gives the arm a relocation selection at (1, 60, 1).
        PackedStructure.setSelection(arm(host), host.level(), new BlockPos(1, 60, 1));
        // The clear button removes the selection and tells the player so.
        button(host, CannonMenu.CLEAR_SELECTION_BUTTON_ID);
        assertNull(PackedStructure.selection(arm(host)));
        assertEquals("Relocation selection cleared", host.player().clientMessages().getLast().message().getString());

        PackedStructure.setSelection(arm(host), host.level(), new BlockPos(1, 60, 1));
        // Switching mode away from Relocation also drops the selection.
        button(host, CannonMode.SURFACE.ordinal());
        assertEquals(CannonMode.SURFACE, mode(host));
        assertNull(PackedStructure.selection(arm(host)));
        // The schematic table button also switches the arm to Schematic mode.
        button(host, CannonMenu.OPEN_SCHEMATIC_TABLE_BUTTON_ID);
        assertEquals(CannonMode.SCHEMATIC, mode(host));
        host.player().closeContainer();

        // A schematic and quill in the slot holds the arm in Schematic mode.
        arm(host).set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(new ItemStack(AllItems.SCHEMATIC_AND_QUILL.get())));
        reopen(host);
        // This mode button is ignored while the schematic and quill is stored.
        button(host, CannonMode.REPLACE.ordinal());
        host.player().closeContainer();
        assertEquals(CannonMode.SCHEMATIC, mode(host));
    }

    @Test
    void fuelMovesInAndOutOfTheAmmoSlotOnlyAsFarAsItFits() {
        GameHost host = open(CannonMode.SURFACE, new ItemStack(Items.GUNPOWDER, 64), new ItemStack(Items.FIRE_CHARGE, 64));
        // The tank is 1000 short of 8000.
        CannonFueling.setPowder(arm(host), 8000 - 1000);
        click(host, slotOf(host, Items.GUNPOWDER), ClickType.QUICK_MOVE);
        // Ten go into the tank, the rest wait in the magazine.
        assertEquals(8000, CannonFueling.powder(arm(host)));
        assertEquals(54, CannonFueling.charges(arm(host)));
        assertEquals(0, host.player().getInventory().countItem(Items.GUNPOWDER));
        // Fire charges are refused while gunpowder is loaded, so all 64 stay in the inventory.
        click(host, slotOf(host, Items.FIRE_CHARGE), ClickType.QUICK_MOVE);
        assertEquals(64, host.player().getInventory().countItem(Items.FIRE_CHARGE));
        // Shift-clicking the ammo slot returns the 54 charges and removes the fuel ammo component
        // from the arm.
        click(host, CannonMenu.AMMO_SLOT, ClickType.QUICK_MOVE);
        assertEquals(54, host.player().getInventory().countItem(Items.GUNPOWDER));
        assertTrue(menu(host).ammoInventory().getStackInSlot(0).isEmpty());
        assertNull(arm(host).get(PortableBuildingCannon.FUEL_AMMO.get()));
        host.player().closeContainer();
    }

    @Test
    void aFilledCrateGoesIntoTheArmThoughOtherStorageRefusesIt() {
        GameHost host = open(CannonMode.SURFACE);
        // The tick lets the open menu see the filled crate placed in slot 1.
        host.player().getInventory().setItem(1, MixinPolicyTest.filledCrate(host));
        host.tick();
        int crateSlot = slotOf(host, crate());
        // The storage policy lets a filled crate be shift-clicked into the cannon menu.
        assertFalse(PackageStoragePolicy.shouldRejectMenuClick(menu(host), crateSlot, 0, ClickType.QUICK_MOVE, host.player()));
        click(host, crateSlot, ClickType.QUICK_MOVE);
        // The crate lands in the schematic slot and switches the arm to Relocation.
        assertTrue(PackedStructure.isFilled(menu(host).schematicStack()));
        assertEquals(CannonMode.RELOCATION, mode(host));
        host.player().closeContainer();

        host.player().getInventory().setItem(1, MixinPolicyTest.filledCrate(host));
        // The portable schematic table counts as other storage, where the policy rejects the
        // filled crate.
        PortableSchematicTableSessions.open(host.player());
        AbstractContainerMenu table = host.player().containerMenu;
        int playerCrate = table.slots.stream().filter(slot -> slot.container == host.player().getInventory()
                && slot.getContainerSlot() == 1).findFirst().orElseThrow().index;
        assertTrue(PackageStoragePolicy.shouldRejectMenuClick(table, playerCrate, 0, ClickType.QUICK_MOVE, host.player()));
        // A swap with button 1 brings hotbar slot 1, the crate, into table slot 0 and is rejected;
        // button 2 names a slot without the crate and is allowed.
        assertTrue(PackageStoragePolicy.shouldRejectMenuClick(table, 0, 1, ClickType.SWAP, host.player()));
        assertFalse(PackageStoragePolicy.shouldRejectMenuClick(table, 0, 2, ClickType.SWAP, host.player()));
        PortableSchematicTableSessions.close(host.player());
    }
}
