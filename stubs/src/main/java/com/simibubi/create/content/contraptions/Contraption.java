// Stand-in for Create's Contraption: only what this mod uses.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.contraption.ContraptionType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A structure that moves as one; each kind names its registered type. */
public abstract class Contraption {

    public abstract ContraptionType getType();

    /** Whether the block may be taken along when the contraption assembles: any but air and unbreakable blocks. */
    protected boolean movementAllowed(BlockState state, Level world, BlockPos pos) {
        return !state.isAir() && state.getDestroySpeed(world, pos) != -1.0F;
    }
}
