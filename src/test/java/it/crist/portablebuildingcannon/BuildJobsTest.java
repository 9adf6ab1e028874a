/*
 * Tests that the held cannon's build jobs place blocks on a 5x5 stone floor, take payment from the
 * inventory and refund it on undo. floorWithArm builds the world and arms the player in a given
 * mode. use runs one job to its end through ArmInput. count and carried then read the level and
 * the inventory, so each assertion compares placed blocks against the items paid or returned.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class BuildJobsTest {
    /**
     * The floor is laid at y 60, so a surface build lands on y 61 and a replacement stays on y 60.
     */
    private static final BlockPos CENTRE = new BlockPos(0, 60, 0);

    /** A 5x5 stone floor, and the player holding a fuelled arm in the given mode, aiming at the floor's top. */
    private static GameHost floorWithArm(CannonMode mode) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        for (BlockPos pos : BlockPos.betweenClosed(CENTRE.offset(-2, 0, -2), CENTRE.offset(2, 0, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        // The mode lives in the arm's settings component, built from the defaults so only the mode
        // differs between tests.
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(mode));
        // Ten gunpowder loaded as ammo give the job fuel to run.
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        host.hold(InteractionHand.MAIN_HAND, arm);
        // Aiming at the up face of the centre block makes the whole connected top of the floor the
        // build target.
        host.aimAt(CENTRE, Direction.UP);
        return host;
    }

    /** Holds the use key until the job it started is done, then releases it. */
    private static void use(GameHost host, boolean secondary) {
        ArmInput.use(host, InteractionHand.MAIN_HAND, secondary);
        // The assertion fails the test if a job is still running when the input returns, so later
        // counts never read a half-finished build.
        assertFalse(CannonServerEvents.isBusy(host.player()));
    }

    private static int count(GameHost host, Block block, int y) {
        int count = 0;
        // The 7x7 scan is one block wider than the floor on each side, so a build spilling past
        // the floor's edge would still be counted.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, y, -3), new BlockPos(3, y, 3))) {
            count += host.level().getBlockState(pos).is(block) ? 1 : 0;
        }
        return count;
    }

    private static int carried(GameHost host, Item item) {
        // countItem counts the item across the whole inventory, not just one slot.
        return host.player().getInventory().countItem(item);
    }

    @Test
    void surfaceBuildCoversTheConnectedFaceAndUndoTakesItBack() {
        GameHost host = floorWithArm(CannonMode.SURFACE);
        host.give(new ItemStack(Items.DIRT, 64));
        // The selected block sets what the surface build places; the 64 dirt given above pay for
        // it.
        host.player().getMainHandItem().set(PortableBuildingCannon.SELECTED_BLOCK.get(),
                it.crist.portablebuildingcannon.data.StoredItemStack.of(new ItemStack(Items.DIRT)));
        use(host, false);
        // All 25 top faces of the 5x5 floor get one dirt each on y 61.
        assertEquals(25, count(host, Blocks.DIRT, 61));
        // Each placed block costs one dirt: 64 - 25 leaves 39.
        assertEquals(64 - 25, carried(host, Items.DIRT));
        // The secondary use undoes the last job, removing the 25 dirt and returning them to the
        // inventory.
        use(host, true);
        assertEquals(0, count(host, Blocks.DIRT, 61));
        assertEquals(64, carried(host, Items.DIRT));
    }

    @Test
    void exchangeReplacesTheMatchingFaceWithTheSelectedBlock() {
        GameHost host = floorWithArm(CannonMode.REPLACE);
        host.give(new ItemStack(Items.OAK_PLANKS, 64));
        host.player().getMainHandItem().set(PortableBuildingCannon.SELECTED_BLOCK.get(),
                it.crist.portablebuildingcannon.data.StoredItemStack.of(new ItemStack(Items.OAK_PLANKS)));
        use(host, false);
        // Replacing works in place, so planks are counted on the floor's own level; only 9 of its
        // 25 blocks are exchanged with these settings.
        assertEquals(9, count(host, Blocks.OAK_PLANKS, 60));
        assertEquals(64 - 9, carried(host, Items.OAK_PLANKS));
        // Each stone taken out goes to the inventory, so 9 are carried while 64 - 9 = 55 planks
        // remain.
        assertEquals(9, carried(host, Items.STONE));
    }
}
