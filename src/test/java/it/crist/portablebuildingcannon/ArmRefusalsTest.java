/*
 * Checks that the arm turns down invalid requests with a chat message and leaves the level
 * unchanged. Each test gets a fresh host with stone under an oak plank at (0, 61, 0) and a
 * main-hand arm set to one mode and loaded with twenty gunpowder. The replace test presses through
 * ArmInput, while the relocation test sends name payloads directly and ticks once after each.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.network.RelocationNamePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** What the arm refuses before any job starts. */
class ArmRefusalsTest {
    /**
     * Each test ends by confirming that this plank is still oak planks.
     */
    private static final BlockPos PLANK = new BlockPos(0, 61, 0);

    private static GameHost arm(CannonMode mode) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        host.placeBlock(PLANK.below(), Blocks.STONE.defaultBlockState());
        host.placeBlock(PLANK, Blocks.OAK_PLANKS.defaultBlockState());
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(mode));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 20));
        host.hold(InteractionHand.MAIN_HAND, arm);
        return host;
    }

    private static String lastMessage(GameHost host) {
        return host.player().clientMessages().getLast().message().getString();
    }

    @Test
    void replaceNeedsAChosenBlockAndABuildNeedsThatBlockCarried() {
        GameHost host = arm(CannonMode.REPLACE);
        // The first press is refused because no block has been chosen; once dirt is chosen, none
        // has been given to the player, so the build is refused for missing material.
        ArmInput.press(host, PLANK, Direction.UP, false);
        assertEquals("Choose a block to place first", lastMessage(host));
        host.player().getMainHandItem().set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.DIRT)));
        ArmInput.press(host, PLANK, Direction.UP, false);
        assertTrue(lastMessage(host).matches("Missing material: .*dirt"), lastMessage(host));
        assertTrue(host.level().getBlockState(PLANK).is(Blocks.OAK_PLANKS));
    }

    @Test
    void aRelocationNameMustNotBeBlankAndIsRefusedOnceTheArmLeftRelocation() {
        GameHost host = arm(CannonMode.RELOCATION);
        ItemStack arm = host.player().getMainHandItem();
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())));
        // Setting and locking a selection on the plank means the name payloads below are judged on
        // the name and the mode.
        PackedStructure.setSelection(arm, host.level(), PLANK);
        PackedStructure.lockSelection(arm, PLANK, Direction.NORTH);
        // A name made only of spaces counts as blank.
        PacketDistributor.sendToServer(new RelocationNamePayload(InteractionHand.MAIN_HAND, "  "));
        host.tick();
        assertEquals("Enter a name for the structure", lastMessage(host));
        // Leaving relocation for surface mode makes even a valid name be refused with the
        // invalid-contents message, and no job starts.
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.SURFACE));
        PacketDistributor.sendToServer(new RelocationNamePayload(InteractionHand.MAIN_HAND, "plank"));
        host.tick();
        assertEquals("This Machine Crate's contents are not valid", lastMessage(host));
        assertTrue(host.level().getBlockState(PLANK).is(Blocks.OAK_PLANKS));
        assertFalse(CannonServerEvents.isBusy(host.player()));
    }
}
