/*
 * Keeps a crate's item data on the placed block. When the block is placed from an item, the item
 * stack is copied into its block entity. Breaking the block or using pick-block hands that stored
 * stack back, so the packed contents survive placement and removal. The block draws as a normal
 * model and implements Create's wrench interface.
 */
package it.crist.portablebuildingcannon.block;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import it.crist.portablebuildingcannon.block.entity.BuildingPackageBlockEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public final class BuildingPackageBlock extends Block implements EntityBlock, IWrenchable {
    public BuildingPackageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BuildingPackageBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a BuildingPackageBlockEntity receives the stack; if no such entity exists at this
        // position, the block stays plain and placement still succeeds.
        if (level.getBlockEntity(pos) instanceof BuildingPackageBlockEntity crate) {
            crate.setStoredStack(stack);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // The block entity is an optional loot parameter, so it can be absent when drops are
        // computed; then a plain block item drops instead of the stored crate.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (blockEntity instanceof BuildingPackageBlockEntity crate) {
            // getStoredStack always returns a one-item stack, so a broken crate drops exactly one
            // copy.
            return List.of(crate.getStoredStack());
        }
        return List.of(new ItemStack(this));
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block returns the stored crate with its data, not a bare block item.
        if (level.getBlockEntity(pos) instanceof BuildingPackageBlockEntity crate) {
            return crate.getStoredStack();
        }
        return super.getCloneItemStack(level, pos, state);
    }
}
