// Stand-in for Create's ItemVaultBlock: only what this mod uses.
package com.simibubi.create.content.logistics.vault;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ItemVaultBlock extends Block implements EntityBlock {

    public ItemVaultBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ItemVaultBlockEntity(AllBlockEntityTypes.ITEM_VAULT.get(), pos, state);
    }

    /** A vault that is broken or replaced drops the items of its block. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // This stub only drops the block's items; Create also splits the vault multiblock when one
        // of its blocks is removed.
        if (!newState.is(this) && level.getBlockEntity(pos) instanceof ItemVaultBlockEntity vault) {
            for (int slot = 0; slot < vault.getInventoryOfBlock().getSlots(); slot++) {
                Block.popResource(level, pos, vault.getInventoryOfBlock().getStackInSlot(slot).copy());
            }
        }
    }
}
