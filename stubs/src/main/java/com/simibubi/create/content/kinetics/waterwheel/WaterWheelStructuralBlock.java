// Stand-in for Create's WaterWheelStructuralBlock: only what this mod uses.
package com.simibubi.create.content.kinetics.waterwheel;

import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** One of the filler blocks of a large water wheel; FACING points towards its master (or the next filler). */
public class WaterWheelStructuralBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public WaterWheelStructuralBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
        super.createBlockStateDefinition(builder);
    }

    /** Follows FACING through filler blocks and returns the first position that is not one. */
    public static BlockPos getMaster(BlockGetter level, BlockPos pos, BlockState state) {
        BlockPos cursor = pos;
        BlockState cursorState = state;
        // A wheel is 3x3, so two steps reach the centre; the cap stops a loop of fillers.
        for (int steps = 0; steps < 8; steps++) {
            BlockPos target = cursor.relative(cursorState.getValue(FACING));
            BlockState targetState = level.getBlockState(target);
            if (!AllBlocks.WATER_WHEEL_STRUCTURAL.has(targetState)) return target;
            cursor = target;
            cursorState = targetState;
        }
        return cursor;
    }
}
