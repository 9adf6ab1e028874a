/*
 * Drives builds and undos through ArmInput on a fuelled arm and checks when undo refuses and what
 * it reports. surfaceArm sets up a 5x5 stone floor, 64 dirt and an arm aimed at the floor's top.
 * use with secondary set to true is undo, and undo returns the newest chat message as its outcome.
 * The first test breaks, in turn, the built blocks, the hand holding the arm and the free
 * inventory space, restoring each before the next, so only one condition fails at a time. The
 * second registers a place-event listener that cancels one column and checks that the build and
 * the undo leave it out.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** When undo may take a build back, and a protection handler vetoing placements through the place event. */
class UndoRulesTest {
    /**
     * Floor level. The build lands at y 61, which dirt() scans over a 7x7 area, one block wider
     * than the floor on each side.
     */
    private static final BlockPos CENTRE = new BlockPos(0, 60, 0);

    /** A 5x5 stone floor, 64 dirt, and a fuelled surface arm building dirt, aimed at the floor's top. */
    private static GameHost surfaceArm() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        for (BlockPos pos : BlockPos.betweenClosed(CENTRE.offset(-2, 0, -2), CENTRE.offset(2, 0, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.DIRT)));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        host.hold(InteractionHand.MAIN_HAND, arm);
        host.give(new ItemStack(Items.DIRT, 64));
        host.aimAt(CENTRE, Direction.UP);
        return host;
    }

    private static void use(GameHost host, InteractionHand hand, boolean secondary) {
        ArmInput.use(host, hand, secondary);
    }

    private static String undo(GameHost host, InteractionHand hand) {
        // The undo's result is read back as the last client message, so each call is judged by its
        // text.
        use(host, hand, true);
        return host.player().clientMessages().getLast().message().getString();
    }

    /** Puts a copy of the stack in every slot but the arm's. */
    private static void fill(GameHost host, ItemStack stack) {
        // Covers every inventory slot. Skipping the slot that holds the arm keeps it in the hand,
        // so only the free space changes.
        for (int slot = 0; slot < host.player().getInventory().getContainerSize(); slot++) {
            if (!host.player().getInventory().getItem(slot).is(PortableBuildingCannon.CANNON.get())) {
                host.player().getInventory().setItem(slot, stack.copy());
            }
        }
    }

    private static int dirt(GameHost host) {
        int count = 0;
        // Counts dirt one layer above the floor, over an area wider than the 5x5 build.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, 61, -3), new BlockPos(3, 61, 3))) {
            count += host.level().getBlockState(pos).is(Blocks.DIRT) ? 1 : 0;
        }
        return count;
    }

    @Test
    void undoIsRefusedWhileTheBuildsBlocksArmOrReturnsNoLongerFit() {
        GameHost host = surfaceArm();
        // A surface build covers the whole 5x5 top, so 25 dirt.
        use(host, InteractionHand.MAIN_HAND, false);
        assertEquals(25, dirt(host));
        // The fuel is recorded here so the successful undo below can be shown to refund some of
        // it.
        int fuel = CannonFueling.availableFuelAmount(host.player().getMainHandItem());

        BlockPos changed = new BlockPos(1, 61, 1);
        // Replacing one built block makes undo refuse. The planks stay, and the other 24 dirt stay
        // too.
        host.placeBlock(changed, Blocks.OAK_PLANKS.defaultBlockState());
        assertEquals("Cannot undo: the blocks have changed since", undo(host, InteractionHand.MAIN_HAND));
        assertEquals(24, dirt(host));
        assertTrue(host.level().getBlockState(changed).is(Blocks.OAK_PLANKS));
        // Putting dirt back restores the build, so the next refusal comes from the hand change
        // alone.
        host.placeBlock(changed, Blocks.DIRT.defaultBlockState());

        // The build was made with the main hand: an arm in the other hand cannot undo it.
        ItemStack arm = host.player().getMainHandItem();
        host.hold(InteractionHand.OFF_HAND, arm);
        host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals("Cannot undo: the Builder Arm has changed", undo(host, InteractionHand.OFF_HAND));
        // The arm returns to the main hand before the inventory check, so that check is the only
        // one that fails.
        host.hold(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        host.hold(InteractionHand.MAIN_HAND, arm);

        // The spent dirt must fit back into the inventory.
        fill(host, new ItemStack(Items.STONE, 64));
        assertEquals("Cannot undo: your inventory has changed", undo(host, InteractionHand.MAIN_HAND));
        // A refused undo removes nothing: all 25 blocks are still there.
        assertEquals(25, dirt(host));

        // Emptying every other slot also drops the 39 leftover dirt, so the 25 counted afterwards
        // are exactly the returned blocks.
        fill(host, ItemStack.EMPTY);
        // A full undo takes back all 25 blocks, puts them in the inventory and refunds fuel.
        assertEquals("Undid 25 blocks", undo(host, InteractionHand.MAIN_HAND));
        assertEquals(0, dirt(host));
        assertEquals(25, host.player().getInventory().countItem(Items.DIRT));
        assertTrue(CannonFueling.availableFuelAmount(host.player().getMainHandItem()) > fuel);
        // The history held one build, so a second undo finds nothing.
        assertEquals("Nothing to undo", undo(host, InteractionHand.MAIN_HAND));
    }

    @Test
    void placementsAProtectionHandlerCancelsAreRolledBackAndCostNothing() {
        GameHost host = surfaceArm();
        // A claim over the column x = 1.
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent event) -> {
            if (event.getPos().getX() == 1) {
                event.setCanceled(true);
            }
        });
        // Five of the 25 cells sit at x 1 (z from -2 to 2), so 20 are placed and only 20 dirt
        // leave the inventory.
        use(host, InteractionHand.MAIN_HAND, false);
        assertEquals(20, dirt(host));
        assertEquals(64 - 20, host.player().getInventory().countItem(Items.DIRT));
        for (int z = -2; z <= 2; z++) {
            assertTrue(host.level().getBlockState(new BlockPos(1, 61, z)).isAir());
        }
        // Undo counts only the 20 placed blocks, not the cancelled ones.
        assertEquals("Undid 20 blocks", undo(host, InteractionHand.MAIN_HAND));
    }
}
