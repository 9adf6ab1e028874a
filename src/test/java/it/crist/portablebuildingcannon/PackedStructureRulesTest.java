/*
 * Tests how a relocation arm unpacks crates and which crate data survives. A quarter-turned build
 * must keep multi-block parts, a hung frame, and a vault's item and controller link. A crate over
 * its tier capacity is refused until the capacity multiplier rises, preview copies keep only
 * positions, states and Material data, and an aimless press locks a placement at the arm's range.
 * Three tests capture a source world into a crate, hand it to a fresh host through armWithCrate,
 * and drive the arm with press or pressWithoutAiming.
 */
package it.crist.portablebuildingcannon;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.BED_PART;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.CHEST_TYPE;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;
import it.crist.portablebuildingcannon.item.CannonVirtualPlacement;
import it.crist.portablebuildingcannon.item.CannonVirtualPlacement.Placement;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class PackedStructureRulesTest {
    /**
     * Casts to the typed config value and sets it in the static SPEC; nothing in this class sets
     * it back afterwards.
     */
    @SuppressWarnings("unchecked")
    static <T> void set(String path, T value) {
        ((ModConfigSpec.ConfigValue<T>) PortableBuildingCannonConfig.SPEC.getValues().get(path)).set(value);
    }

    /** A fuelled arm in relocation mode holding the crate. */
    static GameHost armWithCrate(ItemStack crate, Rotation rotation) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // The stone at (10, 60, 0) is the block each press aims at; its top face gives the anchor
        // (10, 61, 0) used below.
        host.placeBlock(at(10, 60, 0), Blocks.STONE.defaultBlockState());
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        // Stores the rotation by ordinal, so NONE is kept as 0 and CLOCKWISE_90 as 1.
        arm.set(PortableBuildingCannon.SETTINGS.get(), new CannonSettings(CannonMode.RELOCATION, 1, rotation.ordinal()));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(crate));
        // Loads twenty gunpowder as the arm's ammo before it is handed to the player.
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 20));
        host.hold(InteractionHand.MAIN_HAND, arm);
        return host;
    }

    /** Aims, holds use until the job it started is done, then releases. */
    static void press(GameHost host, BlockPos pos, Direction face) {
        ArmInput.press(host, pos, face, false);
    }

    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    @Test
    void aStructurePlacedQuarterTurnedKeepsEveryPartJoinedItsFrameHungAndTheVaultItsItemAndController() {
        GameHost source = new GameHost().start(PortableBuildingCannon.class);
        BlockState door = Blocks.OAK_DOOR.defaultBlockState().setValue(HORIZONTAL_FACING, Direction.EAST);
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(HORIZONTAL_FACING, Direction.SOUTH);
        source.placeBlock(at(0, 61, 0), Blocks.OAK_STAIRS.defaultBlockState().setValue(HORIZONTAL_FACING, Direction.EAST));
        source.placeBlock(at(1, 61, 0), door);
        source.placeBlock(at(1, 62, 0), door.setValue(DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));
        source.placeBlock(at(2, 61, 0), bed);
        source.placeBlock(at(2, 61, 1), bed.setValue(BED_PART, BedPart.HEAD));
        source.placeBlock(at(0, 61, 1), Blocks.OAK_LOG.defaultBlockState().setValue(AXIS, Direction.Axis.X));
        source.placeBlock(at(3, 61, 0), Blocks.CHEST.defaultBlockState().setValue(CHEST_TYPE, ChestType.LEFT));
        source.placeBlock(at(4, 61, 0), Blocks.CHEST.defaultBlockState().setValue(CHEST_TYPE, ChestType.RIGHT));
        source.placeBlock(at(0, 61, 2), AllBlocks.ITEM_VAULT.get().defaultBlockState());
        source.placeBlock(at(1, 61, 2), AllBlocks.ITEM_VAULT.get().defaultBlockState());
        ((ItemVaultBlockEntity) source.level().getBlockEntity(at(0, 61, 2))).getInventoryOfBlock().setStackInSlot(0, new ItemStack(Items.DIRT));
        ((ItemVaultBlockEntity) source.level().getBlockEntity(at(1, 61, 2))).setController(at(0, 61, 2));
        ItemFrame frame = EntityType.ITEM_FRAME.create(source.level());
        frame.setPosition(at(1, 61, 1));
        frame.setDirection(Direction.EAST);
        frame.setItem(new ItemStack(Items.DIRT));
        source.level().addFreshEntity(frame);
        ItemStack crate = new ItemStack(PortableBuildingCannon.NETHERITE_BUILDING_PACKAGE.get());
        PackedStructure.fill(crate, PackedStructure.capture(source.level(), at(0, 61, 0), at(4, 62, 2), 1024).payload());
        // Ten placed blocks (stairs, two door halves, two bed parts, the log, two chest halves and
        // two vault blocks) plus the one frame.
        assertEquals(10 + 1, PackedStructure.blockCount(crate));

        GameHost host = armWithCrate(crate, Rotation.CLOCKWISE_90);
        // Two presses on the same face; the checks below expect the structure to be built after
        // the second.
        press(host, at(10, 60, 0), Direction.UP);
        press(host, at(10, 60, 0), Direction.UP);
        // A quarter turn puts the footprint's minimum corner on the anchor (10, 61, 0): x' = 12 - z, z' = x.
        for (BlockPos pos : BlockPos.betweenClosed(at(0, 61, 0), at(4, 62, 2))) {
            BlockPos placed = at(12 - pos.getZ(), pos.getY(), pos.getX());
            // Every cell of the 5 by 2 by 3 box is checked, air included. assertSame holds because
            // block states are shared instances, and rotate turns facing and axis properties: the
            // east-facing stairs at (0, 61, 0) must land at (12, 61, 0) facing south.
            assertSame(source.level().getBlockState(pos).rotate(Rotation.CLOCKWISE_90), host.level().getBlockState(placed),
                    () -> pos + " -> " + placed + " " + host.player().clientMessages());
        }
        // The frame at (1, 61, 1) maps to (11, 61, 1), and its EAST facing turns to SOUTH.
        List<ItemFrame> frames = host.level().getEntitiesOfClass(ItemFrame.class, new AABB(at(11, 61, 1)));
        assertEquals(List.of(Direction.SOUTH), frames.stream().map(ItemFrame::getDirection).toList());
        assertTrue(frames.getFirst().getItem().is(Items.DIRT));
        // The vault blocks at (0, 61, 2) and (1, 61, 2) map to (10, 61, 0) and (10, 61, 1); the
        // stored dirt follows, and the link must now name (10, 61, 0).
        assertTrue(((ItemVaultBlockEntity) host.level().getBlockEntity(at(10, 61, 0))).getInventoryOfBlock().getStackInSlot(0).is(Items.DIRT));
        assertEquals(at(10, 61, 0), ((ItemVaultBlockEntity) host.level().getBlockEntity(at(10, 61, 1))).getController());
    }

    @Test
    void aCrateHoldingMoreThanItsTierCapacityIsRefusedUntilTheMultiplierRaisesIt() {
        GameHost source = new GameHost().start(PortableBuildingCannon.class);
        List<BlockPos> row = new ArrayList<>();
        for (int i = 0; i < 129; i++) {
            // 129 planks along x from -64 to 64, one more than the copper tier's 128.
            row.add(at(i - 64, 70, 8));
            source.placeBlock(row.get(i), Blocks.OAK_PLANKS.defaultBlockState());
        }
        // A limit of 128 refuses 129 blocks; the crate is then filled under a limit of 1024, so it
        // holds more than its tier allows.
        assertEquals(PackedStructure.Problem.TOO_MANY_BLOCKS, PackedStructure.capture(source.level(), row, 128).problem());
        ItemStack crate = new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get());
        PackedStructure.fill(crate, PackedStructure.capture(source.level(), row, 1024).payload());
        GameHost host = armWithCrate(crate, Rotation.NONE);
        assertEquals(128, BuildingPackageItem.capacity(crate));
        press(host, at(10, 60, 0), Direction.UP);
        // After the two presses the build is refused with the invalid-contents message instead of
        // placing anything.
        press(host, at(10, 60, 0), Direction.UP);
        assertEquals("This Machine Crate's contents are not valid", host.player().clientMessages().getLast().message().getString());
        set("buildingPackages.capacityMultiplier", 2);
        // Doubling the multiplier lifts capacity to 256, so one further press unpacks the crate
        // and leaves the arm's stored crate empty.
        assertEquals(256, BuildingPackageItem.capacity(crate));
        press(host, at(10, 60, 0), Direction.UP);
        assertFalse(PackedStructure.isFilled(PortableBuildingCannonItem.selectedSchematic(host.player().getMainHandItem())),
                () -> host.player().clientMessages().toString());
    }

    @Test
    void previewDataKeepsOnlyPositionsStatesAndCopycatDataAndIsCompactedOnlyPast256() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        host.placeBlock(at(0, 61, 0), AllBlocks.ITEM_VAULT.get().defaultBlockState());
        host.placeBlock(at(1, 61, 0), AllBlocks.ITEM_VAULT.get().defaultBlockState());
        CompoundTag payload = PackedStructure.capture(host.level(), at(0, 61, 0), at(1, 61, 0), 10).payload();
        // Adds an empty Material tag to the second vault's data; it is the only block entity data
        // the preview copy must keep.
        payload.getCompound("Template").getList("blocks", 10).getCompound(1).getCompound("nbt").put("Material", new CompoundTag());
        ItemStack crate = new ItemStack(PortableBuildingCannon.IRON_BUILDING_PACKAGE.get());
        PackedStructure.fill(crate, payload);
        CompoundTag preview = PackedStructure.previewCopy(crate).get(PortableBuildingCannon.PACKED_STRUCTURE.get()).copyTag();
        ListTag blocks = preview.getCompound("Template").getList("blocks", 10);
        assertEquals(List.of(false, true), List.of(blocks.getCompound(0).contains("nbt"), blocks.getCompound(1).contains("nbt")));

        CustomData data = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        // At two blocks the data is under the 256 threshold, so networkPreviewData returns the
        // very same object.
        assertSame(data, PackedStructure.networkPreviewData(data));
        // 257 crosses the threshold, and the compacted form drops entry 0's block entity data too.
        payload.putInt("BlockCount", 257);
        assertFalse(PackedStructure.networkPreviewData(CustomData.of(payload)).copyTag().getCompound("Template")
                .getList("blocks", 10).getCompound(0).contains("nbt"));
    }

    private static void pressWithoutAiming(GameHost host) {
        // Sends a use with the last flag set and no aimed block, lets 200 ticks pass for the job,
        // then sends it cleared and ticks once to handle the release.
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, true));
        host.tick(200);
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, false));
        host.tick();
    }

    @Test
    void aRelocationPressIntoTheAirLocksAtTheArmsRangeFacingThePlayerAndTheNextPressBuildsThere() {
        GameHost source = new GameHost().start(PortableBuildingCannon.class);
        source.placeBlock(BlockPos.ZERO, Blocks.OAK_PLANKS.defaultBlockState());
        ItemStack crate = new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get());
        PackedStructure.fill(crate, PackedStructure.capture(source.level(), List.of(BlockPos.ZERO), 128).payload());
        GameHost host = armWithCrate(crate, Rotation.NONE);
        ItemStack arm = host.player().getMainHandItem();
        // Eyes at 70.5 looking east into open air.
        host.player().setPos(0.5, 70.5 - host.player().getEyeHeight(), 0.5);
        host.player().setYRot(-90.0F);
        host.player().setXRot(0.0F);
        pressWithoutAiming(host);
        // The lock lands at (12, 70, 0), at the arm's range east along the gaze, and faces WEST
        // back toward the player.
        assertEquals(new Placement(host.level().dimension().location(), at(12, 70, 0), Direction.WEST),
                CannonVirtualPlacement.placement(arm));
        pressWithoutAiming(host);
        // The second aimless press builds at the locked spot and clears the lock.
        assertTrue(host.level().getBlockState(at(12, 70, 0)).is(Blocks.OAK_PLANKS), () -> host.player().clientMessages().toString());
        assertFalse(CannonVirtualPlacement.isLocked(arm, host.level()));
    }
}
