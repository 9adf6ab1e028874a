// Stand-in for Create's BeltConnectorItem: only what this mod uses.
package com.simibubi.create.content.kinetics.belt.item;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.simpleRelays.AbstractSimpleShaftBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The belt item. Its static createBelts lays a belt chain between two shafts. */
public class BeltConnectorItem extends BlockItem {

    public BeltConnectorItem(Properties properties) {
        super(AllBlocks.BELT.get(), properties);
    }

    /**
     * Lays belt segments from start (START) to end (END) on a straight or 45-degree line. Segments
     * sitting on a shaft in the middle become pulleys; a vertical shaft at either end turns the belt
     * on its side. If any position cannot hold a belt, the segments already laid are removed again.
     */
    public static void createBelts(Level level, BlockPos start, BlockPos end) {
        BlockPos diff = end.subtract(start);
        int length = Math.max(Math.abs(diff.getX()), Math.max(Math.abs(diff.getY()), Math.abs(diff.getZ())));
        if (!isStraightOrDiagonal(diff, length)) return;

        BlockPos step = length == 0 ? BlockPos.ZERO
                : new BlockPos(Integer.signum(diff.getX()), Integer.signum(diff.getY()), Integer.signum(diff.getZ()));
        BeltSlope slope = slopeOf(diff);
        Direction facing = facingOf(level, start, diff);

        List<BlockPos> chain = new ArrayList<>();
        for (int index = 0; index <= length; index++) {
            chain.add(start.offset(step.getX() * index, step.getY() * index, step.getZ() * index));
        }
        for (BlockPos pos : chain) {
            BlockState existing = level.getBlockState(pos);
            if (isShaft(existing) && existing.getValue(AbstractSimpleShaftBlock.AXIS) == Direction.Axis.Y) {
                slope = BeltSlope.SIDEWAYS;
            }
        }

        boolean failed = false;
        List<BlockPos> placed = new ArrayList<>();
        for (BlockPos pos : chain) {
            BlockState existing = level.getBlockState(pos);
            if (existing.getDestroySpeed(level, pos) < 0) {
                failed = true;
                break;
            }
            BeltPart part = pos.equals(start) ? BeltPart.START : pos.equals(end) ? BeltPart.END : BeltPart.MIDDLE;
            if (part == BeltPart.MIDDLE && isShaft(existing)) part = BeltPart.PULLEY;
            BlockState belt = AllBlocks.BELT.getDefaultState()
                    .setValue(BeltBlock.SLOPE, slope)
                    .setValue(BeltBlock.PART, part)
                    .setValue(BeltBlock.HORIZONTAL_FACING, facing);
            level.setBlock(pos, belt, 3);
            placed.add(pos.immutable());
        }
        if (failed) {
            for (BlockPos pos : placed) {
                if (AllBlocks.BELT.has(level.getBlockState(pos))) level.removeBlock(pos, false);
            }
            return;
        }
        // The START segment controls the chain; every segment learns its index.
        for (int index = 0; index < placed.size(); index++) {
            if (level.getBlockEntity(placed.get(index)) instanceof BeltBlockEntity segment) {
                segment.setController(start);
                segment.index = index;
                segment.beltLength = index == 0 ? placed.size() : 0;
                segment.setChanged();
            }
        }
    }

    private static boolean isShaft(BlockState state) {
        return state.getBlock() instanceof AbstractSimpleShaftBlock;
    }

    private static boolean isStraightOrDiagonal(BlockPos diff, int length) {
        int x = Math.abs(diff.getX());
        int y = Math.abs(diff.getY());
        int z = Math.abs(diff.getZ());
        if (x != 0 && z != 0) return false;
        return (x == 0 || x == length) && (y == 0 || y == length) && (z == 0 || z == length);
    }

    private static BeltSlope slopeOf(BlockPos diff) {
        if (diff.getY() == 0) return BeltSlope.HORIZONTAL;
        if (diff.getX() == 0 && diff.getZ() == 0) return BeltSlope.VERTICAL;
        return diff.getY() > 0 ? BeltSlope.UPWARD : BeltSlope.DOWNWARD;
    }

    /**
     * Horizontal belts face from start towards end. A vertical belt faces across the start shaft's
     * axis, positive when it climbs.
     */
    private static Direction facingOf(Level level, BlockPos start, BlockPos diff) {
        if (diff.getX() != 0) return diff.getX() > 0 ? Direction.EAST : Direction.WEST;
        if (diff.getZ() != 0) return diff.getZ() > 0 ? Direction.SOUTH : Direction.NORTH;
        BlockState shaft = level.getBlockState(start);
        Direction.Axis shaftAxis = isShaft(shaft) ? shaft.getValue(AbstractSimpleShaftBlock.AXIS) : Direction.Axis.X;
        Direction.Axis beltAxis = shaftAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        Direction.AxisDirection sign = diff.getY() >= 0 ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE;
        return Direction.fromAxisAndDirection(beltAxis, sign);
    }
}
