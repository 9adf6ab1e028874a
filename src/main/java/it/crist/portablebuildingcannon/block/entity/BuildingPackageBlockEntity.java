/*
 * Holds the single crate item stack behind a placed package block and reports it back in
 * normalised form. Any stored stack that is not a package is treated as the block's own item.
 * Saves write that normalised stack, while client sync sends a preview copy of it. The name shown
 * for the block comes from the stored stack.
 */
package it.crist.portablebuildingcannon.block.entity;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Nameable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BuildingPackageBlockEntity extends BlockEntity implements Nameable {
    /**
     * NBT key used both for saving and for the client update tag.
     */
    private static final String STORED_STACK = "StoredCrate";

    /**
     * Empty until the block is placed or loaded; getStoredStack substitutes a plain block item
     * while this is not a package.
     */
    private ItemStack storedStack = ItemStack.EMPTY;

    public BuildingPackageBlockEntity(BlockPos pos, BlockState blockState) {
        super(PortableBuildingCannon.BUILDING_PACKAGE_BLOCK_ENTITY.get(), pos, blockState);
    }

    public ItemStack getStoredStack() {
        if (BuildingPackageItem.isPackage(storedStack)) {
            // copyWithCount returns a new stack, so callers that edit the result do not change the
            // stored one.
            return storedStack.copyWithCount(1);
        }
        return new ItemStack(getBlockState().getBlock());
    }

    public void setStoredStack(ItemStack stack) {
        // Stores a count of one even when a larger stack was placed; stacks that are not packages
        // are replaced by the block's own item.
        storedStack = BuildingPackageItem.isPackage(stack) ? stack.copyWithCount(1) : new ItemStack(getBlockState().getBlock());
        setChanged();
        // Only the server pushes an update, which makes clients request getUpdateTag; if the level
        // is not set yet, the change stays local.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public Component getName() {
        return getStoredStack().getHoverName();
    }

    @Override
    public Component getCustomName() {
        // Null when the crate has no CUSTOM_NAME component.
        return getStoredStack().get(DataComponents.CUSTOM_NAME);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing or non-compound entry leaves the stack empty, which getStoredStack then
        // reports as the plain block.
        storedStack = tag.contains(STORED_STACK, CompoundTag.TAG_COMPOUND)
                ? ItemStack.parseOptional(registries, tag.getCompound(STORED_STACK))
                : ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Writes the normalised stack, so a save holds either a one-count crate or the block's
        // item.
        tag.put(STORED_STACK, getStoredStack().saveOptional(registries));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Clients receive the stack passed through PackedStructure.previewCopy instead of the
        // saved stack, so the synced tag can differ from the saved one.
        tag.put(STORED_STACK, PackedStructure.previewCopy(getStoredStack()).saveOptional(registries));
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so clients get the preview copy.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
