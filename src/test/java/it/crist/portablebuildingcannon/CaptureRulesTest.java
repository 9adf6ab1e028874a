/*
 * Runs relocation captures on the server through ArmInput presses and a RelocationNamePayload, and
 * checks each way a capture is refused, cancelled or ended. Every case starts from locked: a stone
 * floor, a plank with a second block east of it, and a Relocation arm with an empty copper crate
 * whose selection is locked on the two blocks. name then makes the naming press and sends the
 * name, which launches the empty crate. settled checks the end state: no running task, no
 * projectile, no crate in the inventory, and the block count packed in the arm's crate.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.entity.PackageProjectile;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.network.RelocationNamePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** What stops a relocation capture before, during and after the empty crate's flight. */
class CaptureRulesTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final BlockPos PLANK = new BlockPos(0, 61, 0);
    private static final BlockPos SECOND = new BlockPos(1, 61, 0);
    private static final BlockState PLANKS = Blocks.OAK_PLANKS.defaultBlockState();

    /** A stone floor, a plank with the given block east of it, and a relocation arm with the two locked as its selection. */
    private static GameHost locked(BlockState second) {
        // Only the common mod class starts, since these rules are checked on the server.
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, -2), new BlockPos(4, 60, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        host.placeBlock(PLANK, PLANKS);
        host.placeBlock(SECOND, second);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.RELOCATION));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 20));
        host.hold(MAIN, arm);
        // The first press sets a corner, the second locks the selection on both blocks.
        ArmInput.press(host, PLANK, Direction.NORTH, false);
        ArmInput.press(host, SECOND, Direction.NORTH, false);
        return host;
    }

    /** The naming press and the name: the empty crate is then in flight. */
    private static void name(GameHost host) {
        ArmInput.press(host, SECOND, Direction.NORTH, false);
        // The name is sent directly as a payload, as the prompt's confirm button would send it.
        PacketDistributor.sendToServer(new RelocationNamePayload(MAIN, "pair"));
        host.tick();
    }

    private static String lastMessage(GameHost host) {
        return host.player().clientMessages().getLast().message().getString();
    }

    private static ItemStack crate(GameHost host) {
        return PortableBuildingCannonItem.selectedSchematic(host.player().getMainHandItem());
    }

    private static List<PackageProjectile> projectiles(GameHost host) {
        // Searches a box reaching 16 blocks around the plank for crates in flight.
        return host.level().getEntitiesOfClass(PackageProjectile.class, new AABB(PLANK).inflate(16));
    }

    /** Nothing runs or flies, no crate was handed out, and the arm's crate holds the given block count. */
    private static void settled(GameHost host, int packed) {
        assertFalse(CannonServerEvents.isBusy(host.player()));
        assertTrue(projectiles(host).isEmpty());
        assertEquals(0, host.player().getInventory().countItem(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get()));
        assertEquals(packed, PackedStructure.blockCount(crate(host)));
    }

    @Test
    void theNamingPressRefusesAnEmptyOnlyIgnoredOrOversizedSelection() {
        // Air leaves nothing to capture; bedrock is counted as ignored, two of them here.
        for (BlockState left : List.of(Blocks.AIR.defaultBlockState(), Blocks.BEDROCK.defaultBlockState())) {
            GameHost host = locked(PLANKS);
            host.placeBlock(PLANK, left);
            host.placeBlock(SECOND, left);
            ArmInput.press(host, SECOND, Direction.NORTH, false);
            assertEquals(left.isAir() ? "Nothing to capture in the selection" : "The selection only holds ignored blocks (2)",
                    lastMessage(host));
        }
        // A secondary press clears the locked selection; a corner aimed at a solid top lies above it.
        GameHost host = locked(PLANKS);
        // The secondary use (true) clears a locked selection.
        ArmInput.use(host, MAIN, true);
        assertEquals("Relocation selection cleared", lastMessage(host));
        host.placeBlock(PLANK, Blocks.AIR.defaultBlockState());
        // Aiming at the solid top of the block below puts the corner at 0, 61, 0, one block above
        // it.
        ArmInput.press(host, PLANK.below(), Direction.UP, false);
        assertEquals("First corner set at 0, 61, 0", lastMessage(host));

        // A selection over 129 planks is too large for the crate.
        BlockPos end = new BlockPos(128, 61, 0);
        for (BlockPos pos : BlockPos.betweenClosed(PLANK, end)) {
            host.placeBlock(pos, PLANKS);
        }
        // The first press sets the second corner and the next is the naming press, which refuses.
        ArmInput.press(host, end, Direction.NORTH, false);
        ArmInput.press(host, end, Direction.NORTH, false);
        assertEquals("Too many blocks for this Machine Crate (capacity 128)", lastMessage(host));

    }

    @Test
    void aCaptureInFlightIsCancelledBySecondaryUseByLosingTheArmOrAtLogout() {
        // Cause 0 is a secondary use, 1 the arm leaving the hand for a tick, and 2 a logout.
        for (int cause = 0; cause < 3; cause++) {
            GameHost host = locked(PLANKS);
            ItemStack arm = host.player().getMainHandItem();
            name(host);
            assertEquals(1, projectiles(host).size(), () -> host.player().clientMessages().toString());
            if (cause == 0) {
                ArmInput.use(host, MAIN, true);
            } else if (cause == 1) {
                host.hold(MAIN, ItemStack.EMPTY);
                // The tick with an empty hand lets the server see the arm gone; putting it back
                // does not resume the capture.
                host.tick();
                host.hold(MAIN, arm);
            } else {
                host.logout();
            }
            // After a logout no message is checked.
            if (cause < 2) {
                assertEquals("Capture cancelled", lastMessage(host));
            }
            settled(host, 0);
            // Nothing was taken from the world: the plank is still in place.
            assertTrue(host.level().getBlockState(PLANK).is(Blocks.OAK_PLANKS));
        }
    }

    @Test
    void protectionIsAskedAtNamingAndProtectionStorageAndContentsAgainAtLanding() {
        String protectedMessage = "Part of the selection is protected or not loaded";
        // Per step: refused at naming, refused at landing after protection starts, a vault too
        // full, and blocks gone by landing; ".*" matches any block name.
        String[] messages = {protectedMessage, protectedMessage, "Cannot relocate: .* at 1, 61, 0 contains too many items",
                "Nothing to capture in the selection"};
        for (int step = 0; step < messages.length; step++) {
            GameHost host = locked(step == 2 ? AllBlocks.ITEM_VAULT.get().defaultBlockState() : PLANKS);
            AtomicBoolean protect = new AtomicBoolean(step == 0);
            // Break events are cancelled while this step's flag is set, which makes the selection
            // count as protected.
            NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> event.setCanceled(protect.get()));
            name(host);
            // Step 0 is refused at naming, so no crate flies.
            assertEquals(step == 0 ? 0 : 1, projectiles(host).size());
            // What changes while the crate flies.
            protect.set(step == 1);
            if (step == 2) {
                ((ItemVaultBlockEntity) host.level().getBlockEntity(SECOND)).getInventoryOfBlock().setStackInSlot(0, new ItemStack(Items.DIRT, 5));
            } else if (step == 3) {
                host.placeBlock(PLANK, Blocks.AIR.defaultBlockState());
                host.placeBlock(SECOND, Blocks.AIR.defaultBlockState());
            }
            // Up to 100 ticks for the flight to end.
            for (int i = 0; i < 100 && CannonServerEvents.isBusy(host.player()); i++) {
                host.tick();
            }
            assertTrue(lastMessage(host).matches(messages[step]), lastMessage(host));
            settled(host, 0);
            // The plank remains in every step except the last, where the test removed it.
            assertEquals(step < 3, host.level().getBlockState(PLANK).is(Blocks.OAK_PLANKS));
        }
    }

    @Test
    void ignoredBlocksAreReportedAndTheReturningCrateEndsOnSecondaryUseLogoutOrLoss() {
        for (int cause = 0; cause < 3; cause++) {
            GameHost host = locked(Blocks.BEDROCK.defaultBlockState());
            name(host);
            // The bedrock is reported as ignored and only the plank is captured.
            assertEquals("Capturing 1 blocks (1 ignored)", lastMessage(host));
            // Ticks until the plank is taken from the world, which is when the capture completes.
            for (int i = 0; i < 100 && !host.level().getBlockState(PLANK).isAir(); i++) {
                host.tick();
            }
            assertEquals("Captured pair: 1 blocks, 1 ignored", lastMessage(host));
            assertTrue(host.level().getBlockState(SECOND).is(Blocks.BEDROCK));
            // The full crate is still returning, so the task is still running.
            assertTrue(CannonServerEvents.isBusy(host.player()));
            if (cause == 0) {
                ArmInput.use(host, MAIN, true);
                assertEquals("pair returned to the Builder Arm", lastMessage(host));
            } else if (cause == 1) {
                host.logout();
            } else {
                // Discarding the projectile simulates the crate being lost in flight.
                projectiles(host).forEach(PackageProjectile::discard);
                host.tick();
            }
            // The arm's crate ends with the captured plank: one block.
            settled(host, 1);
        }
    }
}
