// Stand-in for Create's FluidTankBlock: only what this mod uses.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FluidTankBlock extends Block implements EntityBlock {

    public FluidTankBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Always a plain tank; Create's block can also be creative.
        return new FluidTankBlockEntity(AllBlockEntityTypes.FLUID_TANK.get(), pos, state);
    }
}
