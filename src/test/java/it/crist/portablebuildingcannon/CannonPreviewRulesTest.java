/*
 * Checks the client outlines that preview a build. A surface arm aimed at a 3x3 stone top shows
 * its planned blocks under the key create_builder_arm_valid, and a running job keeps that same
 * outline. In Relocation mode with an empty package the key is shown until the easter egg
 * component is set, after which the outliner holds no outlines at all.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CannonPreviewRulesTest {
    @Test
    void aRunningSurfaceJobKeepsShowingItsLastOutlineAndTheSecretGunShowsNone() {
        // The helper gives an arm with default settings and no stored schematic.
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT, null);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-1, 63, -1), new BlockPos(1, 63, 1))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        CannonFueling.setAmmo(host.player().getMainHandItem(), new ItemStack(Items.GUNPOWDER, 5));
        host.give(new ItemStack(Items.STONE, 64));
        host.aimAt(new BlockPos(0, 63, 0), Direction.UP);
        // Two ticks let the client work out the preview before it is read.
        host.tick(2);
        Map<Object, Outline> shown = Outliner.getInstance().getOutlines();
        var planned = shown.get("create_builder_arm_valid").cluster;
        // The 3x3 stone top gives 9 planned positions.
        assertEquals(9, planned.size());
        // Pressing use for one tick and releasing starts a job that keeps running afterwards.
        host.client().pressUse();
        host.tick();
        host.client().releaseUse();
        host.tick();
        assertTrue(host.player().getMainHandItem().has(PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get()));
        // While the job runs, the outline still holds exactly the blocks planned before it
        // started.
        assertEquals(planned, shown.get("create_builder_arm_valid").cluster);
        // Waits up to 400 ticks for the job to end so the next part starts with the arm idle.
        for (int i = 0; i < 400 && CannonServerEvents.isBusy(host.player()); i++) host.tick();
        // The secret gun in Relocation shows no preview where an empty package outlines its target.
        ItemStack arm = host.player().getMainHandItem();
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.RELOCATION));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())));
        host.tick();
        assertTrue(shown.containsKey("create_builder_arm_valid"));
        arm.set(PortableBuildingCannon.EASTER_EGG_ACTIVE.get(), true);
        host.tick();
        // The whole outline map must be empty, not only this key.
        assertTrue(shown.isEmpty(), shown.keySet()::toString);
        host.logout();
    }
}
