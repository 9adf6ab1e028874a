/*
 * Drives build jobs with raw use payloads and ticks so a job can be caught part-way through. It
 * checks how each job ends: the stop message, the blocks, items and fuel left, what undo restores,
 * whether the player is still busy and whether the arm keeps its running-job flag. armIn sets up
 * two stone floors and a loaded arm. crateArm turns that arm into a launcher for a filled crate
 * aimed at the second floor.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.entity.PackageProjectile;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** How build jobs end: released, cancelled, refused while busy; creative and off-hand builds. */
class JobLifecycleTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final InteractionHand OFF = InteractionHand.OFF_HAND;
    private static final BlockPos CENTRE = new BlockPos(0, 60, 0);
    /**
     * TARGET is used as an offset: the second floor is CENTRE shifted 10 along x, at (10,60,0).
     */
    private static final BlockPos TARGET = new BlockPos(10, 0, 0);

    /** 5x5 stone floors around CENTRE and TARGET, and an arm in the hand with 64 dirt to build from, aimed at CENTRE's top. */
    private static GameHost armIn(InteractionHand hand, CannonMode mode) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, -2), new BlockPos(2, 60, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
            // Each floor cell is copied to the second floor by the same offset.
            host.placeBlock(pos.offset(TARGET), Blocks.STONE.defaultBlockState());
        }
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(mode));
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.DIRT)));
        // Ten gunpowder give enough fuel for all 25 cells at 2 units each.
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        host.hold(hand, arm);
        host.give(new ItemStack(Items.DIRT, 64));
        host.aimAt(CENTRE, Direction.UP);
        return host;
    }

    private static void send(InteractionHand hand, boolean secondary, boolean pressed) {
        // pressed true starts holding use for that hand and pressed false releases it; the tests
        // tick afterwards so the server can act.
        PacketDistributor.sendToServer(new CannonUsePayload(hand, secondary, pressed));
    }

    private static int count(GameHost host, Block block) {
        int count = 0;
        // Counts the block in the three layers above the floor, one cell past its edge on each
        // side.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, 61, -3), new BlockPos(3, 63, 3))) {
            count += host.level().getBlockState(pos).is(block) ? 1 : 0;
        }
        return count;
    }

    private static void dropDirt(GameHost host) {
        // Clears every slot 0 to 35 that holds dirt, leaving the arm with no materials.
        for (int slot = 0; slot < 36; slot++) {
            if (host.player().getInventory().getItem(slot).is(Items.DIRT)) {
                host.player().getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    /** Loads the held arm with a filled crate (stone and plank) aimed at TARGET's floor. */
    private static ItemStack crateArm(GameHost host) {
        ItemStack arm = host.player().getMainHandItem();
        // The crate is set as the arm's schematic only; it never enters the inventory.
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(MixinPolicyTest.filledCrate(host)));
        host.aimAt(CENTRE.offset(TARGET), Direction.UP);
        return arm;
    }

    private static String lastMessage(GameHost host) {
        return host.player().clientMessages().getLast().message().getString();
    }

    private static boolean flagged(ItemStack arm) {
        return arm.has(PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get());
    }

    /**
     * Each stop reason halts the job part-way, and the blocks already placed become one undo
     * entry.
     */
    @Test
    void aBuildStoppedMidwayLeavesItsProgressAsTheUndoEntry() {
        // Each reason gets its trigger below; null means cancelling with a secondary press
        // instead.
        String[] reasons = {"Use key released", "Building cancelled", "Missing materials: 1 x " + new ItemStack(Items.DIRT).getHoverName().getString(),
                "Out of fuel: load Gunpowder or Fire Charges", null};
        for (String reason : reasons) {
            GameHost host = armIn(MAIN, CannonMode.SURFACE);
            ItemStack arm = host.player().getMainHandItem();
            send(MAIN, false, true);
            // Six ticks stop the job part-way, with some but not all 25 cells built.
            host.tick(6);
            int built = count(host, Blocks.DIRT);
            assertTrue(built > 0 && built < 25);
            if (reason == null) {
                // A secondary press while the job runs cancels it and undoes its progress at once.
                send(MAIN, false, false);
                send(MAIN, true, true);
                host.tick();
                send(MAIN, true, false);
                host.tick();
                assertEquals("Undid " + built + " blocks", lastMessage(host));
            } else {
                if (reason.startsWith("Use")) {
                    send(MAIN, false, false);
                } else if (reason.startsWith("Building")) {
                    // Emptying the hand takes the arm away, which cancels the job.
                    host.hold(MAIN, ItemStack.EMPTY);
                } else if (reason.startsWith("Missing")) {
                    dropDirt(host);
                } else {
                    // Both the ammo and the tank are emptied so no fuel is left.
                    CannonFueling.setAmmo(arm, ItemStack.EMPTY);
                    CannonFueling.setPowder(arm, 0);
                }
                host.tick();
                // The message gives the blocks built, the count left out of 25 and the reason.
                assertEquals("Stopped after " + built + " blocks (" + (25 - built) + " left): " + reason, lastMessage(host));
                // The arm goes back into the hand and use is released before the undo.
                host.hold(MAIN, arm);
                send(MAIN, false, false);
                host.tick();
                assertEquals(built, count(host, Blocks.DIRT));
                ArmInput.use(host, MAIN, true);
                assertEquals("Undid " + built + " blocks", lastMessage(host));
            }
            assertFalse(CannonServerEvents.isBusy(host.player()));
            assertEquals(0, count(host, Blocks.DIRT));
            // Undo returns placed dirt to the inventory. After the Missing-materials stop the
            // inventory had been emptied, so only the built blocks come back; in every other case
            // all 64 are there again.
            assertEquals(reason != null && reason.startsWith("Missing") ? built : 64, host.player().getInventory().countItem(Items.DIRT));
        }
    }

    @Test
    void aBuildWhoseEveryPlacementIsVetoedEndsWithNothingBuilt() {
        GameHost host = armIn(MAIN, CannonMode.SURFACE);
        // Cancelling every place event makes each placement fail.
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent event) -> event.setCanceled(true));
        ArmInput.use(host, MAIN, false);
        assertEquals("Nothing to build here", lastMessage(host));
        assertEquals(0, count(host, Blocks.DIRT));
        // No dirt is taken for placements that never happened.
        assertEquals(64, host.player().getInventory().countItem(Items.DIRT));
    }

    @Test
    void creativeBuildsNeedNeitherMaterialsNorFuel() {
        GameHost host = armIn(MAIN, CannonMode.SURFACE);
        host.player().setGameMode(GameType.CREATIVE);
        // Ammo and dirt are both removed, since creative mode needs neither.
        CannonFueling.setAmmo(host.player().getMainHandItem(), ItemStack.EMPTY);
        dropDirt(host);
        ArmInput.use(host, MAIN, false);
        assertEquals(25, count(host, Blocks.DIRT));
        assertEquals(0, host.player().getInventory().countItem(Items.DIRT));
        ArmInput.use(host, MAIN, true);
        assertEquals("Undid 25 blocks", lastMessage(host));
        assertEquals(0, count(host, Blocks.DIRT));
    }

    @Test
    void anArmInTheOffHandBuildsAndOnlyItCarriesTheRunningJobFlag() {
        GameHost host = armIn(OFF, CannonMode.SURFACE);
        ItemStack arm = host.player().getOffhandItem();
        ItemStack spare = arm.copy();
        // A copy flagged as running sits in slot 5; once the job starts only the off-hand arm may
        // carry the flag.
        spare.set(PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get(), true);
        host.player().getInventory().setItem(5, spare);
        send(OFF, false, true);
        host.tick(2);
        // A release of the other hand does not stop the job.
        send(MAIN, false, false);
        host.tick();
        // The job is still running after the main hand's release.
        assertTrue(CannonServerEvents.isBusy(host.player()));
        assertTrue(flagged(arm));
        assertFalse(flagged(spare));
        // Using the off hand again runs the build until the floor is covered, taking all 25 dirt
        // from the inventory, and the flag is gone once it ends.
        ArmInput.use(host, OFF, false);
        assertEquals(25, count(host, Blocks.DIRT));
        assertEquals(64 - 25, host.player().getInventory().countItem(Items.DIRT));
        assertFalse(flagged(arm));
        ArmInput.use(host, OFF, true);
        assertEquals("Undid 25 blocks", lastMessage(host));
    }

    @Test
    void whileACrateIsInFlightPressesAndTheMenuAreRefusedAndASecondaryPressCancelsTheLaunch() {
        GameHost host = armIn(MAIN, CannonMode.RELOCATION);
        ItemStack arm = crateArm(host);
        // Each pass presses, releases and then moves the player, and only the first launch goes
        // through.
        for (int press = 0; press < 3; press++) {
            send(MAIN, false, true);
            host.tick();
            send(MAIN, false, false);
            host.tick();
            // Launched from 9 blocks away, the crate still flies at the third press.
            host.player().setPos(10.5, 61, 9);
        }
        AABB around = new AABB(CENTRE).inflate(32);
        // Only one crate flies after three presses: the later ones were refused while it was in
        // flight.
        assertEquals(1, host.level().getEntitiesOfClass(PackageProjectile.class, around).size());
        assertEquals("Machine Crate launched", lastMessage(host));
        PacketDistributor.sendToServer(new OpenConfigPayload(MAIN));
        host.tick();
        // Opening the menu is refused too, and the arm keeps its flag.
        assertEquals("The Builder Arm is busy", lastMessage(host));
        assertTrue(flagged(arm));

        ArmInput.use(host, MAIN, true);
        assertEquals("Launch cancelled", lastMessage(host));
        assertFalse(CannonServerEvents.isBusy(host.player()));
        assertTrue(host.level().getEntitiesOfClass(PackageProjectile.class, around).isEmpty());
        // Cancelling brings the crate's contents back onto the arm, drops no crate into the
        // inventory and builds nothing at the target.
        assertTrue(PackedStructure.isFilled(PortableBuildingCannonItem.selectedSchematic(arm)));
        assertFalse(flagged(arm));
        assertEquals(0, host.player().getInventory().countItem(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get()));
        assertTrue(host.level().getBlockState(new BlockPos(11, 61, 0)).isAir());
    }
}
