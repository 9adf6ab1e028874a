// Stand-in for Create's MountedContraption: only what this mod uses.
package com.simibubi.create.content.contraptions.mounted;

import com.simibubi.create.AllContraptionTypes;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A contraption carried by a minecart (cart assembler). */
public class MountedContraption extends Contraption {

    public MountedContraption() {
    }

    @Override
    public ContraptionType getType() {
        return AllContraptionTypes.MOUNTED;
    }

    @Override
    protected boolean movementAllowed(BlockState state, Level world, BlockPos pos) {
        return super.movementAllowed(state, world, pos);
    }
}
