// Stand-in for Create's ItemVaultBlockEntity: only what this mod uses.
package com.simibubi.create.content.logistics.vault;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** An item vault block: its own slots, and a controller that leads the vault multiblock it belongs to. */
public class ItemVaultBlockEntity extends SmartBlockEntity {
    /**
     * Fixed here; Create takes the number of slots per vault block from its server config.
     */
    public static final int SLOTS_PER_BLOCK = 20;

    protected BlockPos controller;
    protected final ItemStackHandler inventory;

    public ItemVaultBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        inventory = new ItemStackHandler(SLOTS_PER_BLOCK) {
            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
    }

    public boolean isController() {
        return controller == null || controller.equals(getBlockPos());
    }

    public BlockPos getController() {
        return isController() ? getBlockPos() : controller;
    }

    public void setController(BlockPos controller) {
        this.controller = controller == null ? null : controller.immutable();
        notifyUpdate();
    }

    public ItemVaultBlockEntity getControllerBE() {
        if (isController() || getLevel() == null) return this;
        BlockEntity blockEntity = getLevel().getBlockEntity(controller);
        return blockEntity instanceof ItemVaultBlockEntity vault ? vault : null;
    }

    /** The slots of this one block. */
    public ItemStackHandler getInventoryOfBlock() {
        return inventory;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Create also saves the controller's vault size, length and axis; this stub saves only the
        // controller link and this block's slots.
        if (!isController()) tag.put("Controller", NbtUtils.writeBlockPos(controller));
        if (!clientPacket) tag.put("Inventory", saveInventory(inventory, registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        controller = tag.contains("Controller") ? NbtUtils.readBlockPos(tag, "Controller").orElse(null) : null;
        if (!clientPacket && tag.contains("Inventory")) loadInventory(inventory, tag.getCompound("Inventory"), registries);
    }
}
