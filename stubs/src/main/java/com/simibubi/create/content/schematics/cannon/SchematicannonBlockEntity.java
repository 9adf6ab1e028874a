// Stand-in for Create's SchematicannonBlockEntity: only what this mod uses.
package com.simibubi.create.content.schematics.cannon;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.simpleRelays.AbstractSimpleShaftBlock;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The schematicannon. Only its belt rule is used here. */
public class SchematicannonBlockEntity extends SmartBlockEntity {

    public SchematicannonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * A belt is printed from one end: the end segment that is last along the chain (the upper end
     * of a slope, the positive end of a flat or sideways belt) stays a belt and later spans the
     * whole chain; other ends and pulleys become the shaft they sit on, and middles become air.
     */
    public static BlockState stripBeltIfNotLast(BlockState state) {
        BeltPart part = state.getValue(BeltBlock.PART);
        if (part == BeltPart.MIDDLE) return Blocks.AIR.defaultBlockState();

        Direction facing = state.getValue(BeltBlock.HORIZONTAL_FACING);
        BeltSlope slope = state.getValue(BeltBlock.SLOPE);
        boolean positive = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        boolean last = switch (slope) {
            case UPWARD -> part == BeltPart.END;
            case DOWNWARD -> part == BeltPart.START;
            default -> positive ? part == BeltPart.END : part == BeltPart.START;
        };
        if (last) return state;

        Direction.Axis shaftAxis = slope == BeltSlope.SIDEWAYS ? Direction.Axis.Y : facing.getClockWise().getAxis();
        return AllBlocks.SHAFT.getDefaultState().setValue(AbstractSimpleShaftBlock.AXIS, shaftAxis);
    }
}
