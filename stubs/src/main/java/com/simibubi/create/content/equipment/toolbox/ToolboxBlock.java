// Stand-in for Create's ToolboxBlock: only what this mod uses.
package com.simibubi.create.content.equipment.toolbox;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ToolboxBlock extends Block implements EntityBlock {

    public ToolboxBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Takes no dye colour, unlike Create's toolbox block, which has one.
        return new ToolboxBlockEntity(AllBlockEntityTypes.TOOLBOX.get(), pos, state);
    }
}
