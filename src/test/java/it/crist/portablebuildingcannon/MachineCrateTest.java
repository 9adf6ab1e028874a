/*
 * Tests the placed building-package crate. It is placed by a right click. It keeps its packed
 * structure for pick block and when a pickaxe breaks it, and it drops nothing when broken without
 * one. It also tests the slowness that carried filled crates give the player. placed() starts a
 * fresh host, lays a stone floor and right-clicks the held crate onto it. drops() collects every
 * item entity in the level, so the break results can be counted.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class MachineCrateTest {
    private static final BlockPos FLOOR = new BlockPos(5, 60, 5);
    /**
     * The crate lands in the block above the clicked floor top.
     */
    private static final BlockPos CRATE = FLOOR.above();

    /** Places the held crate on the floor by a right click, as the player does. */
    private static GameHost placed(ItemStack crate) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        host.placeBlock(FLOOR, Blocks.STONE.defaultBlockState());
        host.hold(InteractionHand.MAIN_HAND, crate);
        host.aimAt(FLOOR, Direction.UP);
        host.tick();
        // Use is held for one tick so that exactly one right click is handled.
        host.client().pressUse();
        host.tick();
        host.client().releaseUse();
        return host;
    }

    private static List<ItemStack> drops(GameHost host) {
        // Every item entity in the host's level, read as its item stack.
        return host.level().getAllEntities().stream()
                .filter(entity -> entity instanceof ItemEntity).map(entity -> ((ItemEntity) entity).getItem()).toList();
    }

    @Test
    void aPlacedCrateKeepsItsStructureForPickBlockAndAPickaxeBreak() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // This first host only captures a filled crate, because placed() starts another host. The
        // copy is placed so that the original stays unchanged for the comparisons.
        ItemStack crate = MixinPolicyTest.filledCrate(host);
        host = placed(crate.copy());
        assertTrue(host.level().getBlockState(CRATE).is(PortableBuildingCannon.COPPER_BUILDING_PACKAGE_BLOCK.get()));
        // Placing used up the single crate, so the hand is empty.
        assertTrue(host.player().getMainHandItem().isEmpty());

        // Pick block is asked with a hit at the centre of the crate's top face.
        ItemStack picked = host.level().getBlockState(CRATE).getCloneItemStack(
                new BlockHitResult(Vec3.atCenterOf(CRATE), Direction.UP, CRATE, false), host.level(), CRATE, host.player());
        assertTrue(ItemStack.isSameItemSameComponents(crate, picked));
        // The picked item still holds the two blocks captured by filledCrate.
        assertEquals(2, PackedStructure.blockCount(picked));

        host.hold(InteractionHand.MAIN_HAND, new ItemStack(Items.NETHERITE_PICKAXE));
        host.player().gameMode.destroyBlock(CRATE);
        assertTrue(host.level().getBlockState(CRATE).isAir());
        // A netherite pickaxe break leaves exactly one drop, matching the crate's item and
        // components.
        assertEquals(1, drops(host).size());
        assertTrue(ItemStack.isSameItemSameComponents(crate, drops(host).get(0)));
    }

    @Test
    void aCrateBrokenWithoutAPickaxeDropsNothing() {
        GameHost host = placed(new ItemStack(PortableBuildingCannon.GOLD_BUILDING_PACKAGE.get(), 2));
        // One of the two crates in the stack was placed and one remains.
        assertEquals(1, host.player().getMainHandItem().getCount());
        // Gunpowder is not a pickaxe, so breaking the crate with it must leave no item entity
        // behind.
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(Items.GUNPOWDER));
        host.player().gameMode.destroyBlock(CRATE);
        assertTrue(host.level().getBlockState(CRATE).isAir());
        assertTrue(drops(host).isEmpty());
    }

    @Test
    void carriedFilledCratesSlowThePlayerByTheirLargestLoad() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        List<BlockPos> row = new ArrayList<>();
        // 129 stone blocks in a row along x from 0 to 128 at y 70.
        for (int i = 0; i < 129; i++) {
            row.add(new BlockPos(i, 70, 0));
            host.placeBlock(row.get(i), Blocks.STONE.defaultBlockState());
        }
        ItemStack small = new ItemStack(PortableBuildingCannon.NETHERITE_BUILDING_PACKAGE.get());
        // The small crate captures the first 128 blocks and the large one all 129. Both use the
        // same 1024 argument, so the loads differ by exactly one block.
        PackedStructure.fill(small, PackedStructure.capture(host.level(), row.subList(0, 128), 1024).payload());
        ItemStack large = new ItemStack(PortableBuildingCannon.NETHERITE_BUILDING_PACKAGE.get());
        PackedStructure.fill(large, PackedStructure.capture(host.level(), row, 1024).payload());

        // An empty brass crate weighs nothing and gives no slowness.
        host.give(new ItemStack(PortableBuildingCannon.BRASS_BUILDING_PACKAGE.get()));
        host.tick(20);
        assertFalse(host.player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        host.give(small);
        host.tick(20);
        // With 128 blocks the amplifier is 0.
        assertEquals(0, host.player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(large));
        host.give(arm);
        host.tick(20);
        // A 129-block crate stored inside an arm raises it to 1, so a crate held in an arm counts
        // too, and the largest carried load sets the level.
        assertEquals(1, host.player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());

        host.player().getInventory().clearContent();
        // Once the inventory is emptied, the effect is gone within 40 ticks.
        host.tick(40);
        assertNull(host.player().getEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }
}
