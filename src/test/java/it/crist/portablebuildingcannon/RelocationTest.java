/*
 * Runs a full relocation through the game host. An arm in Relocation mode, loaded with an empty
 * copper building package and 20 gunpowder, packs two oak planks standing on a stone floor into
 * the crate. It then unloads them onto the same floor ten blocks away. Server work is driven by
 * ticking until CannonServerEvents reports the player idle, and the crate's state is read back
 * from the held arm through selectedSchematic after each phase.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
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

class RelocationTest {
    /**
     * Every press in this test passes false as the last ArmInput argument.
     */
    private static void press(GameHost host, BlockPos pos, Direction face) {
        ArmInput.press(host, pos, face, false);
    }

    private static ItemStack crate(GameHost host) {
        return PortableBuildingCannonItem.selectedSchematic(host.player().getMainHandItem());
    }

    @Test
    void aStructureIsPackedIntoTheCrateAndPlacedElsewhere() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // A 15 by 5 stone floor at y 60 spanning x -2 to 12, so both the planks at x 0 and 1 and
        // the target at x 10 stand on it.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, -2), new BlockPos(12, 60, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        host.placeBlock(new BlockPos(0, 61, 0), Blocks.OAK_PLANKS.defaultBlockState());
        host.placeBlock(new BlockPos(1, 61, 0), Blocks.OAK_PLANKS.defaultBlockState());
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.RELOCATION));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 20));
        host.hold(InteractionHand.MAIN_HAND, arm);

        // Three presses on the plank blocks come before the name is sent; the test checks only the
        // outcome after ticking, not the effect of each press.
        press(host, new BlockPos(0, 61, 0), Direction.NORTH);
        press(host, new BlockPos(1, 61, 0), Direction.NORTH);
        press(host, new BlockPos(1, 61, 0), Direction.NORTH);
        PacketDistributor.sendToServer(new RelocationNamePayload(InteractionHand.MAIN_HAND, "pair"));
        // The i == 0 term forces one tick even if isBusy is false beforehand. After that, ticking
        // continues while the server is busy, and the 400-tick cap ends the loop so a job that
        // never finishes fails the asserts instead of hanging.
        for (int i = 0; i < 400 && (i == 0 || CannonServerEvents.isBusy(host.player())); i++) {
            host.tick();
        }
        assertTrue(PackedStructure.isFilled(crate(host)), () -> host.player().clientMessages().toString());
        assertTrue(host.level().getBlockState(new BlockPos(0, 61, 0)).isAir());
        assertTrue(host.level().getBlockState(new BlockPos(1, 61, 0)).isAir());
        // The floor under the planks stays stone: packing took only the two planks.
        assertTrue(host.level().getBlockState(new BlockPos(0, 60, 0)).is(Blocks.STONE));

        press(host, new BlockPos(10, 60, 0), Direction.UP);
        press(host, new BlockPos(10, 60, 0), Direction.UP);
        assertFalse(PackedStructure.isFilled(crate(host)), () -> host.player().clientMessages().toString());
        int planks = 0;
        // Counts planks in an 11 by 3 by 7 box around the target, so the test does not depend on
        // the exact offset or rotation of the placed pair; exactly 2 means none were lost or
        // duplicated.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(5, 61, -3), new BlockPos(15, 63, 3))) {
            planks += host.level().getBlockState(pos).is(Blocks.OAK_PLANKS) ? 1 : 0;
        }
        assertEquals(2, planks);
    }
}
