// Stand-in for Create's AbstractSimpleShaftBlock: only what this mod uses.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A shaft-like block along AXIS, carrying a kinetic block entity. */
public abstract class AbstractSimpleShaftBlock extends RotatedPillarKineticBlock implements EntityBlock {

    protected AbstractSimpleShaftBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KineticBlockEntity(AllBlockEntityTypes.BRACKETED_KINETIC.get(), pos, state);
    }
}
