/*
 * Runs four game tests on an empty template. Each builds a small scene in the helper's relative
 * coordinates and checks one mod rule through its public helpers. The structure test captures
 * three blocks into a copper package and plans them twice. The relocation test resolves two boxes
 * over a door, a stone and a bed. The inventory test fills a shulker box for a mock player, and
 * the damage test sets items on a bare block projectile. Each ends with succeed, which is reached
 * only if no assertion has thrown.
 */
package it.crist.portablebuildingcannon.gametest;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.InventoryScanner;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.RelocationSelectionResolver;
import it.crist.portablebuildingcannon.entity.BlockProjectile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.gametest.GameTestHolder;

/** Game tests for the mod's rules that run on their own, without a player using the cannon. */
@GameTestHolder(PortableBuildingCannon.MOD_ID)
public final class PortableBuildingCannonGameTests {
    private PortableBuildingCannonGameTests() {
    }

    /** A captured structure is planned at a new anchor, rotated or not, and placed back entry by entry. */
    @GameTest(template = "empty")
    public static void packedStructureCapturesAndPlacesBack(GameTestHelper helper) {
        // Facing east gives the rotation check a direction to turn: a clockwise quarter turn makes
        // east into south.
        BlockState stairs = Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(2, 1, 1), Blocks.OAK_PLANKS);
        helper.setBlock(new BlockPos(1, 2, 1), stairs);
        // The corners (2,2,1) and (1,1,1) make a 2 by 2 by 1 box holding the three placed blocks
        // and one air cell, and the asserted count of 3 shows the air cell is not counted.
        PackedStructure.CaptureResult captured = PackedStructure.capture(helper.getLevel(),
                helper.absolutePos(new BlockPos(2, 2, 1)), helper.absolutePos(new BlockPos(1, 1, 1)), 64);
        helper.assertTrue(captured.success(), "capture failed: " + captured.problem());
        helper.assertValueEqual(captured.count(), 3, "captured block count");
        ItemStack crate = new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get());
        // fill writes the payload into the crate stack; structureId then reads the id that each
        // later remove call is given.
        PackedStructure.fill(crate, captured.payload());
        UUID id = PackedStructure.structureId(crate);

        PackedStructure.Plan rotated = PackedStructure.plan(crate, helper.getLevel(), helper.absolutePos(new BlockPos(5, 1, 1)), Rotation.CLOCKWISE_90);
        // Unrotated, the footprint is 2 along x and 1 along z; a quarter turn swaps those, so the
        // depth becomes 2.
        helper.assertValueEqual(rotated.size().getZ(), 2, "rotated footprint depth");
        helper.assertTrue(rotated.entries().stream().anyMatch(entry -> entry.state()
                == stairs.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)), "rotated stairs should face south");

        // Anchored at (1,1,4) with no rotation, each entry lands at its captured position shifted
        // 3 along z, which the three block checks below rely on.
        PackedStructure.Plan plan = PackedStructure.plan(crate, helper.getLevel(), helper.absolutePos(new BlockPos(1, 1, 4)), Rotation.NONE);
        helper.assertValueEqual(plan.entries().size(), 3, "planned entries");
        for (PackedStructure.Entry entry : plan.entries()) {
            // The test places each planned state itself, then requires remove to report success
            // for that entry's local position under the crate's id.
            helper.getLevel().setBlock(entry.position(), entry.state(), Block.UPDATE_ALL);
            helper.assertTrue(PackedStructure.remove(crate, entry.localPosition(), id), "could not remove " + entry.localPosition());
        }
        helper.assertValueEqual(helper.getBlockState(new BlockPos(1, 1, 4)), Blocks.STONE.defaultBlockState(), "block at 1,1,4");
        helper.assertValueEqual(helper.getBlockState(new BlockPos(2, 1, 4)), Blocks.OAK_PLANKS.defaultBlockState(), "block at 2,1,4");
        helper.assertValueEqual(helper.getBlockState(new BlockPos(1, 2, 4)), stairs, "block at 1,2,4");
        // Three placements and three removals must leave the package reading as not filled.
        helper.assertFalse(PackedStructure.isFilled(crate), "the package should be empty once every entry is placed");
        helper.succeed();
    }

    /** A door and a bed are stored whole, or both halves are left behind when the box cuts them. */
    @GameTest(template = "empty")
    public static void relocationSelectionKeepsDoorAndBedWhole(GameTestHelper helper) {
        // The door halves stack on y at x 1 and the bed runs from foot to head along z at x 3, so
        // a one-block-tall box at z 1 cuts both of them.
        BlockState door = Blocks.OAK_DOOR.defaultBlockState();
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        helper.setBlock(new BlockPos(1, 1, 1), door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        helper.setBlock(new BlockPos(1, 2, 1), door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));
        helper.setBlock(new BlockPos(2, 1, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(3, 1, 1), bed.setValue(BlockStateProperties.BED_PART, BedPart.FOOT));
        helper.setBlock(new BlockPos(3, 1, 2), bed.setValue(BlockStateProperties.BED_PART, BedPart.HEAD));

        // The box from (1,1,1) to (3,2,2) holds both door halves, the stone and both bed halves:
        // five blocks, none ignored.
        RelocationSelectionResolver.Resolved whole = RelocationSelectionResolver.resolve(helper.getLevel(),
                helper.absolutePos(new BlockPos(1, 1, 1)), helper.absolutePos(new BlockPos(3, 2, 2)));
        helper.assertValueEqual(whole.logicalBlockCount(), 5, "stored blocks for a box around door and bed");
        helper.assertValueEqual(whole.ignoredBlockCount(), 0, "ignored blocks for a box around door and bed");

        // The box from (1,1,1) to (3,1,1) holds the lower door half, the stone and the bed foot;
        // the two cut halves are ignored and only the stone is stored.
        RelocationSelectionResolver.Resolved cut = RelocationSelectionResolver.resolve(helper.getLevel(),
                helper.absolutePos(new BlockPos(1, 1, 1)), helper.absolutePos(new BlockPos(3, 1, 1)));
        helper.assertValueEqual(cut.storedPositions(), List.of(helper.absolutePos(new BlockPos(2, 1, 1))), "stored positions when the box cuts door and bed");
        helper.assertValueEqual(cut.ignoredBlockCount(), 2, "ignored halves");
        helper.succeed();
    }

    /** Container contents count as owned, flat counts skip them, and pulls take only from inside them. */
    @GameTest(template = "empty")
    public static void inventoryScannerLooksInsideContainers(GameTestHelper helper) {
        // The box holds 20 stone and 5 dirt, and 3 loose stone sit next to it in the inventory.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.STONE, 20), new ItemStack(Items.DIRT, 5))));
        player.getInventory().add(box);
        player.getInventory().add(new ItemStack(Items.STONE, 3));

        Map<Item, Integer> owned = InventoryScanner.ownedCounts(player);
        // 23 is the 20 inside the box plus the 3 loose ones; the box itself counts once.
        helper.assertValueEqual(owned.get(Items.STONE), 23, "owned stone");
        helper.assertValueEqual(owned.get(Items.DIRT), 5, "owned dirt");
        helper.assertValueEqual(owned.get(Items.SHULKER_BOX), 1, "owned shulker boxes");
        // The flat count sees only the 3 loose stone, not the box contents.
        helper.assertValueEqual(InventoryScanner.flatCount(player, Items.STONE), 3, "flat stone");
        // Asking for 30 yields 20, all the box held; the loose 3 are left alone, so flat and owned
        // stone are both 3 afterwards.
        helper.assertValueEqual(InventoryScanner.pullFromNested(player, new ItemStack(Items.STONE), 30), 20, "stone pulled from the box");
        helper.assertValueEqual(InventoryScanner.flatCount(player, Items.STONE), 3, "flat stone after the pull");
        helper.assertValueEqual(InventoryScanner.ownedCounts(player).get(Items.STONE), 3, "owned stone after the pull");
        helper.succeed();
    }

    /** Impact damage grows with the fired block's hardness and stops at the maximum. */
    @GameTest(template = "empty")
    public static void blockProjectileDamageFollowsHardness(GameTestHelper helper) {
        BlockProjectile projectile = new BlockProjectile(PortableBuildingCannon.BLOCK_PROJECTILE.get(), helper.getLevel());
        // Dirt, hardness 0.5, yields 3 damage; obsidian, hardness 50, yields exactly MAX_DAMAGE,
        // showing the cap.
        projectile.setItem(new ItemStack(Items.DIRT));
        helper.assertValueEqual(projectile.impactDamage(), 3.0F, "damage of dirt (hardness 0.5)");
        projectile.setItem(new ItemStack(Blocks.OBSIDIAN));
        helper.assertValueEqual(projectile.impactDamage(), BlockProjectile.MAX_DAMAGE, "damage of obsidian (hardness 50)");
        helper.succeed();
    }
}
