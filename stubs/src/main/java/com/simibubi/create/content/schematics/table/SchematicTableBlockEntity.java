// Stand-in for Create's SchematicTableBlockEntity: only what this mod uses.
package com.simibubi.create.content.schematics.table;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The schematic table: an input slot (an empty or written schematic) and an output slot, and the
 * state of the schematic file being uploaded into it.
 */
public class SchematicTableBlockEntity extends SmartBlockEntity {
    public SchematicTableInventory inventory;
    public boolean isUploading;
    public String uploadingSchematic;
    public float uploadingProgress;
    public boolean sendUpdate;

    public SchematicTableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        inventory = new SchematicTableInventory();
    }

    /** An upload of the named file starts: the input is taken, progress starts at zero. */
    public void startUpload(String schematic) {
        isUploading = true;
        uploadingProgress = 0;
        uploadingSchematic = schematic;
        sendUpdate = true;
        inventory.setStackInSlot(0, ItemStack.EMPTY);
    }

    public void finishUpload() {
        isUploading = false;
        uploadingProgress = 0;
        uploadingSchematic = null;
        sendUpdate = true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Inventory", saveInventory(inventory, registries));
        if (clientPacket && isUploading) {
            tag.putBoolean("Uploading", true);
            tag.putString("Schematic", uploadingSchematic == null ? "" : uploadingSchematic);
            tag.putFloat("Progress", uploadingProgress);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        loadInventory(inventory, tag.getCompound("Inventory"), registries);
        if (clientPacket) {
            isUploading = tag.getBoolean("Uploading");
            uploadingSchematic = isUploading ? tag.getString("Schematic") : null;
            uploadingProgress = isUploading ? tag.getFloat("Progress") : 0;
        }
    }

    /** Two slots: 0 input, 1 output. */
    public class SchematicTableInventory extends ItemStackHandler {
        public SchematicTableInventory() {
            super(2);
        }

        @Override
        protected void onContentsChanged(int slot) {
            super.onContentsChanged(slot);
            setChanged();
        }
    }
}
