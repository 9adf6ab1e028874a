// Stand-in for Create's LargeWaterWheelBlock: only what this mod uses.
package com.simibubi.create.content.kinetics.waterwheel;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The centre (master) of a 3x3 water wheel turning about AXIS; the eight blocks around it are
 * WaterWheelStructuralBlocks pointing at it.
 */
public class LargeWaterWheelBlock extends RotatedPillarKineticBlock implements EntityBlock {

    public LargeWaterWheelBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KineticBlockEntity(AllBlockEntityTypes.LARGE_WATER_WHEEL.get(), pos, state);
    }
}
