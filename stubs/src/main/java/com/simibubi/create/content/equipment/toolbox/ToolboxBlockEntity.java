// Stand-in for Create's ToolboxBlockEntity: only what this mod uses.
package com.simibubi.create.content.equipment.toolbox;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A placed toolbox: its compartments' items are saved with it. */
public class ToolboxBlockEntity extends SmartBlockEntity {
    /**
     * Eight plain slots here; Create's toolbox has several stacks per compartment, each
     * compartment one item kind.
     */
    public final ItemStackHandler inventory = new ItemStackHandler(8);

    public ToolboxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Inventory", saveInventory(inventory, registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (tag.contains("Inventory")) loadInventory(inventory, tag.getCompound("Inventory"), registries);
    }
}
