/*
 * Tests the arm's fuel: gunpowder moved into the menu's ammo slot becomes tank units, and each
 * Surface-mode placement spends a cost scaled by the efficiency upgrade. Undo refunds what was
 * spent, and a build with too little fuel is refused. floor sets up a 5x5 stone floor under an arm
 * that selects dirt and is aimed at the floor's top, and dirtPlaced counts dirt one layer above
 * it. use runs a whole build or undo through ArmInput and then checks the player is no longer
 * busy.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class FuelTest {
    private static final BlockPos CENTRE = new BlockPos(0, 60, 0);

    /** A 5x5 stone floor, the stacks carried, and an empty arm selecting dirt in Surface mode, aimed at the floor's top. */
    static GameHost floor(int efficiency, ItemStack... carried) {
        // The floor covers x and z -2..2 at y 60, 25 cells in all, so a complete Surface build
        // places 25 dirt.
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        for (BlockPos pos : BlockPos.betweenClosed(CENTRE.offset(-2, 0, -2), CENTRE.offset(2, 0, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.SURFACE));
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.DIRT)));
        arm.set(PortableBuildingCannon.CANNON_UPGRADES.get(),
                CannonUpgrades.DEFAULT.withStatLevel(CannonUpgrades.StatType.EFFICIENCY, efficiency));
        host.hold(InteractionHand.MAIN_HAND, arm);
        for (ItemStack stack : carried) {
            host.give(stack);
        }
        host.aimAt(CENTRE, Direction.UP);
        return host;
    }

    static void use(GameHost host, boolean secondary) {
        ArmInput.use(host, InteractionHand.MAIN_HAND, secondary);
        // Asserting the job has finished lets callers read results immediately after use returns.
        assertFalse(CannonServerEvents.isBusy(host.player()));
    }

    static int dirtPlaced(GameHost host) {
        int count = 0;
        // Scans a 7x7 square one block above the floor, one cell wider than the floor on each
        // side, so dirt placed past the edge would also be counted.
        for (BlockPos pos : BlockPos.betweenClosed(CENTRE.offset(-3, 1, -3), CENTRE.offset(3, 1, 3))) {
            count += host.level().getBlockState(pos).is(Blocks.DIRT) ? 1 : 0;
        }
        return count;
    }

    private static ItemStack arm(GameHost host) {
        return host.player().getMainHandItem();
    }

    @Test
    void gunpowderPutIntoTheAmmoSlotFillsTheTankThatTheBuildThenSpends() {
        GameHost host = floor(0, new ItemStack(Items.DIRT, 64), new ItemStack(Items.GUNPOWDER, 10));
        CannonMenuSlotsTest.reopen(host);
        CannonMenu menu = (CannonMenu) host.player().containerMenu;
        // Finds whichever menu slot shows the carried gunpowder instead of assuming its index.
        int powderSlot = menu.slots.stream().filter(slot -> slot.getItem().is(Items.GUNPOWDER)).findFirst().orElseThrow().index;
        // Two pickup clicks lift the stack onto the cursor and drop it into the ammo slot.
        CannonMenuSlotsTest.click(host, powderSlot, ClickType.PICKUP);
        CannonMenuSlotsTest.click(host, CannonMenu.AMMO_SLOT, ClickType.PICKUP);
        // The ten gunpowder turn into 1000 units at once, 100 per gunpowder.
        assertEquals(1000, menu.powderUnits());
        host.player().closeContainer();
        assertEquals(0, host.player().getInventory().countItem(Items.GUNPOWDER));
        assertEquals(1000, CannonFueling.powder(arm(host)));

        use(host, false);
        // All 25 floor cells get dirt.
        assertEquals(25, dirtPlaced(host));
        // Each block costs one unit times 1.5 at efficiency 0, rounded to 2.
        assertEquals(1000 - 50, CannonFueling.powder(arm(host)));
    }

    /**
     * At efficiency 0 each block costs 2 units; at efficiency 5 it costs 1.
     */
    @Test
    void theEfficiencyUpgradeScalesTheCostAndUndoRefundsWhatWasSpent() {
        GameHost host = floor(0, new ItemStack(Items.DIRT, 64));
        CannonFueling.setPowder(arm(host), 30);
        use(host, false);
        // At 2 units a block, 30 units stop the build after 15 of the 25 cells.
        assertEquals(15, dirtPlaced(host));
        assertEquals(0, CannonFueling.powder(arm(host)));
        use(host, true);
        assertEquals(0, dirtPlaced(host));
        // Undo gives back exactly the 30 units spent.
        assertEquals(30, CannonFueling.powder(arm(host)));

        host = floor(5, new ItemStack(Items.DIRT, 64));
        CannonFueling.setPowder(arm(host), 30);
        use(host, false);
        // At efficiency 5 a block costs 1 unit, so all 25 fit and 5 of the 30 remain.
        assertEquals(25, dirtPlaced(host));
        assertEquals(5, CannonFueling.powder(arm(host)));
        use(host, true);
    }

    @Test
    void aBuildWithoutFuelIsRefusedWithTheNoFuelMessage() {
        GameHost host = floor(0, new ItemStack(Items.DIRT, 64));
        CannonFueling.setPowder(arm(host), 1);
        // One unit is below the 2 that a single block costs, so nothing is placed and nothing is
        // spent.
        use(host, false);
        assertEquals(0, dirtPlaced(host));
        assertEquals("Out of fuel: load Gunpowder or Fire Charges",
                host.player().clientMessages().getLast().message().getString());
        assertEquals(1, CannonFueling.powder(arm(host)));
    }

    /**
     * The numbers here put the tank's cap at 8000 units, with 100 per gunpowder and 200 per fire
     * charge.
     */
    @Test
    void theTankTakesWholeItemsOnlyAndLegacyChargesMigrateIntoTheMagazine() {
        new GameHost().start(PortableBuildingCannon.class);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.FIRE_CHARGES.get(), 5);
        CannonFueling.setPowder(arm, 7850);
        // At 7850 a 200-unit fire charge would pass the 8000 cap, so reload takes none and returns
        // 0. The same call moves the legacy charge count into the ammo slot as fire charges.
        assertEquals(0, CannonFueling.reload(arm));
        assertNull(arm.get(PortableBuildingCannon.FIRE_CHARGES.get()));
        assertTrue(CannonFueling.ammo(arm).is(Items.FIRE_CHARGE));
        // Available fuel is the tank plus what the ammo stack is worth: 7850 + 5 × 200 = 8850.
        assertEquals(7850 + 5 * 200, CannonFueling.availableFuelAmount(arm));

        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 3));
        // One gunpowder fits (7850 + 100 = 7950), and a second would pass 8000, so one is taken
        // and two stay in the ammo slot.
        assertEquals(1, CannonFueling.reload(arm));
        assertEquals(7950, CannonFueling.powder(arm));
        assertEquals(2, CannonFueling.charges(arm));
        assertEquals(0, CannonFueling.addCharges(arm, 4));
        // The refund is capped by the tank's size; the cost multiplier does not apply to it.
        assertEquals(50, CannonFueling.refund(arm, 300));
        assertEquals(8000, CannonFueling.powder(arm));
        // One unit at efficiency 0 costs 1.5, counted as 2.
        assertEquals(2, CannonFueling.scaledCost(arm, 1));
    }
}
