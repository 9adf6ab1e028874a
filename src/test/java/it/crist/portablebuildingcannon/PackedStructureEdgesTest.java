/*
 * Exercises PackedStructure's edge cases on a small machine. The cases are capture limits that
 * count hung item frames, and stripping a kinetic shaft's running state while its preview still
 * builds a block entity. They also cover removing entries by structure id and relocation index,
 * rewriting saved block positions under a rotation, and the volume cap on a locked selection box.
 * Two tests build their world through machine(), so every count they assert assumes its shaft,
 * plank and two frames.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import it.crist.portablebuildingcannon.data.PackedStructure;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class PackedStructureEdgesTest {
    private static final BlockPos SHAFT = new BlockPos(0, 61, 0);

    /** A spinning shaft, a plank beside it and two frames hung in the box (0, 61, 0)..(1, 61, 1). */
    private static GameHost machine() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        host.placeBlock(SHAFT, AllBlocks.SHAFT.getDefaultState());
        host.placeBlock(SHAFT.east(), Blocks.OAK_PLANKS.defaultBlockState());
        KineticBlockEntity shaft = (KineticBlockEntity) host.level().getBlockEntity(SHAFT);
        // Gives the shaft a speed, a network and a source, so the capture has running state to
        // drop; the first test expects none of it in the packed data.
        shaft.setSpeed(32);
        shaft.setNetwork(7L);
        shaft.setSource(SHAFT.below());
        // The frames hang at (0, 61, 1) and (1, 61, 1), the two air cells of the 2 by 1 by 2 box,
        // so the box holds two blocks and two entities.
        for (BlockPos pos : List.of(SHAFT.south(), SHAFT.south().east())) {
            ItemFrame frame = EntityType.ITEM_FRAME.create(host.level());
            frame.setPosition(pos);
            frame.setDirection(Direction.SOUTH);
            host.level().addFreshEntity(frame);
        }
        return host;
    }

    @Test
    void hungFramesCountAgainstTheLimitAndAPackedMachineKeepsNoRunningStateYetPreviewsItsBlockEntity() {
        GameHost host = machine();
        BlockPos corner = SHAFT.south().east();
        // Two blocks plus two frames make 4, one over a limit of 3; with a limit of 4 the capture
        // succeeds and counts the frames as entries.
        assertEquals(PackedStructure.Problem.TOO_MANY_BLOCKS, PackedStructure.capture(host.level(), SHAFT, corner, 3).problem());
        PackedStructure.CaptureResult captured = PackedStructure.capture(host.level(), SHAFT, corner, 4);
        assertEquals(4, captured.count());
        ItemStack crate = new ItemStack(PortableBuildingCannon.IRON_BUILDING_PACKAGE.get());
        PackedStructure.fill(crate, captured.payload());
        // Takes block entry 0 of the template as the shaft's; list type 10 means compound tags.
        CompoundTag shaftData = captured.payload().getCompound("Template").getList("blocks", 10).getCompound(0).getCompound("nbt");
        assertFalse(shaftData.isEmpty());
        for (String key : List.of("Speed", "Source", "Network", "NeedsSpeedUpdate")) {
            assertFalse(shaftData.contains(key), key);
        }

        // Planned at (20, 61, 0) with a quarter turn; only the shaft carries block entity data, so
        // the filter picks its entry.
        PackedStructure.Plan plan = PackedStructure.plan(crate, host.level(), new BlockPos(20, 61, 0), Rotation.CLOCKWISE_90);
        PackedStructure.Entry shaftEntry = plan.entries().stream().filter(e -> e.blockEntityData() != null).findFirst().orElseThrow();
        var preview = PackedStructure.previewLevel(host.level(), plan);
        assertInstanceOf(KineticBlockEntity.class, preview.getBlockEntity(shaftEntry.position()));
        // The preview builds the shaft's block entity from the stripped data, so the block shows
        // but reads speed 0.
        assertEquals(0, ((KineticBlockEntity) preview.getBlockEntity(shaftEntry.position())).getSpeed());
    }

    @Test
    void framesAreUnpackedByTheirOwnIndexAndTheLastEntryEmptiesTheCrate() {
        GameHost host = machine();
        ItemStack crate = new ItemStack(PortableBuildingCannon.IRON_BUILDING_PACKAGE.get());
        PackedStructure.fill(crate, PackedStructure.capture(host.level(), SHAFT, SHAFT.south().east(), 4).payload());
        UUID id = PackedStructure.structureId(crate);
        // A mismatched structure id removes nothing and returns false; with the right id frame 1
        // goes, and asking again returns false because it is already gone.
        assertFalse(PackedStructure.removeAll(crate, List.of(), List.of(1), UUID.randomUUID()));
        assertTrue(PackedStructure.removeAll(crate, List.of(), List.of(1), id));
        assertFalse(PackedStructure.removeAll(crate, List.of(), List.of(1), id));
        // The block count includes frames: 2 blocks plus 2 frames make 4, less the removed frame,
        // which gives 3.
        assertEquals(3, PackedStructure.blockCount(crate));
        // Entity entries are addressed by their own index, and after removing 1 the plan lists
        // only index 0.
        assertEquals(List.of(0), PackedStructure.plan(crate, host.level(), BlockPos.ZERO, Rotation.NONE).entities().stream()
                .map(PackedStructure.EntityEntry::index).toList());

        // Block positions here are relative to the box's minimum corner, so (0, 0, 0) is the shaft
        // and (1, 0, 0) the plank; removing both and the last frame empties the crate.
        assertTrue(PackedStructure.removeAll(crate, List.of(BlockPos.ZERO, new BlockPos(1, 0, 0)), List.of(0), id));
        assertFalse(PackedStructure.isFilled(crate));
    }

    /**
     * Builds the x/y/z compound form of a saved position; the transform test also uses int arrays
     * and packed longs.
     */
    private static CompoundTag xyz(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        return tag;
    }

    private static int[] triple(BlockPos pos) {
        return new int[]{pos.getX(), pos.getY(), pos.getZ()};
    }

    @Test
    void savedPositionsInsideTheBoxFollowTheTurnAndThoseOutsideAreDropped() {
        BlockPos origin = new BlockPos(10, 64, 10);
        // Origin (10, 64, 10) with size (3, 2, 5) covers x 10..12, y 64..65 and z 10..14, so
        // inside is the far corner and outside sits one step past it on x.
        Vec3i size = new Vec3i(3, 2, 5);
        StructureTransform turn = new StructureTransform(new BlockPos(100, 0, 0), Direction.Axis.Y, Rotation.CLOCKWISE_90, Mirror.NONE);
        BlockPos inside = new BlockPos(12, 65, 14);
        BlockPos outside = new BlockPos(13, 64, 10);
        CompoundTag data = xyz(inside);
        data.putIntArray("ControllerPos", triple(inside));
        data.putIntArray("TargetPos", triple(outside));
        data.putLong("SourcePos", inside.asLong());
        data.put("Controller", xyz(inside));
        data.put("Target", xyz(outside));
        data.put("Stored", xyz(outside));
        data.putIntArray("PosInMB", triple(inside));
        ListTag positions = new ListTag();
        positions.add(xyz(outside));
        positions.add(xyz(inside));
        data.put("Positions", positions);

        PackedStructure.transformSavedPositions(data, origin, size, turn);
        // Inside positions under the top-level x/y/z, ControllerPos, SourcePos, Controller and the
        // Positions list move with the turn. The outside values under TargetPos and Target are
        // removed, along with the outside list element. Stored keeps its outside value, and
        // PosInMB keeps its inside value unturned.
        CompoundTag expected = xyz(turn.apply(inside));
        expected.putIntArray("ControllerPos", triple(turn.apply(inside)));
        expected.putLong("SourcePos", turn.apply(inside).asLong());
        expected.put("Controller", xyz(turn.apply(inside)));
        expected.put("Stored", xyz(outside));
        expected.putIntArray("PosInMB", triple(inside));
        ListTag moved = new ListTag();
        moved.add(xyz(turn.apply(inside)));
        expected.put("Positions", moved);
        assertEquals(expected, data);
    }

    @Test
    void aLockedBoxIsNotResizedPastTheVolumeCap() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        PackedStructure.setSelection(arm, host.level(), BlockPos.ZERO);
        PackedStructure.lockSelection(arm, new BlockPos(15, 255, 15), Direction.UP);
        assertEquals(PackedStructure.MAX_SELECTION_VOLUME, PackedStructure.selection(arm).volume());
        // Neither resize may push the volume past the cap: the NORTH step leaves it at the cap,
        // and after the UP step the top sits at y 254.
        PackedStructure.resizeSelection(arm, Direction.NORTH, -1);
        assertEquals(PackedStructure.MAX_SELECTION_VOLUME, PackedStructure.selection(arm).volume());
        PackedStructure.resizeSelection(arm, Direction.UP, 1);
        assertEquals(new BlockPos(15, 254, 15), PackedStructure.selection(arm).max());
    }
}
