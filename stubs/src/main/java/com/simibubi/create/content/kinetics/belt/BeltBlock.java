// Stand-in for Create's BeltBlock: only what this mod uses.
package com.simibubi.create.content.kinetics.belt;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.schematics.requirement.ISpecialBlockItemRequirement;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** One segment of a belt. A chain runs from its START segment to its END segment along the facing. */
public class BeltBlock extends Block implements EntityBlock, ISpecialBlockItemRequirement {
    public static final DirectionProperty HORIZONTAL_FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<BeltSlope> SLOPE = EnumProperty.create("slope", BeltSlope.class);
    public static final EnumProperty<BeltPart> PART = EnumProperty.create("part", BeltPart.class);
    public static final BooleanProperty CASING = BooleanProperty.create("casing");

    public BeltBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(HORIZONTAL_FACING, Direction.NORTH)
                .setValue(SLOPE, BeltSlope.HORIZONTAL)
                .setValue(PART, BeltPart.START)
                .setValue(CASING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HORIZONTAL_FACING, SLOPE, PART, CASING);
        super.createBlockStateDefinition(builder);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BeltBlockEntity(AllBlockEntityTypes.BELT.get(), pos, state);
    }

    /**
     * The position of the next segment after pos, towards the END when forward, towards the START
     * otherwise; null when this segment already is that end of the chain.
     */
    public static BlockPos nextSegmentPosition(BlockState state, BlockPos pos, boolean forward) {
        BeltPart part = state.getValue(PART);
        if (forward && part == BeltPart.END || !forward && part == BeltPart.START) return null;
        Direction facing = state.getValue(HORIZONTAL_FACING);
        BeltSlope slope = state.getValue(SLOPE);
        int sign = forward ? 1 : -1;
        if (slope == BeltSlope.VERTICAL) {
            // A vertical belt climbs when it faces a positive direction.
            int up = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? sign : -sign;
            return pos.above(up);
        }
        BlockPos next = pos.relative(facing, sign);
        if (slope == BeltSlope.UPWARD) return next.above(sign);
        if (slope == BeltSlope.DOWNWARD) return next.below(sign);
        return next;
    }

    /** Both ends sit on a shaft, and the start segment also carries the belt itself. */
    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        List<ItemStack> required = new ArrayList<>();
        BeltPart part = state.getValue(PART);
        if (part != BeltPart.MIDDLE) required.add(AllBlocks.SHAFT.asStack());
        if (part == BeltPart.START) required.add(AllItems.BELT_CONNECTOR.asStack());
        if (required.isEmpty()) return ItemRequirement.NONE;
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, required);
    }
}
