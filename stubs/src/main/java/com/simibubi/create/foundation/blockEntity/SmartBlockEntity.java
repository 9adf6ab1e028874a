// Stand-in for Create's SmartBlockEntity: only what this mod uses.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Create's block-entity base: saving, loading and the client sync tag all go through one
 * write/read pair, with clientPacket telling a sync tag from a save.
 */
public abstract class SmartBlockEntity extends BlockEntity implements IPartialSafeNBT {

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Writes this block entity's data; clientPacket is true for the sync tag sent to clients. */
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    }

    /** Reads what write wrote. */
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return writeClient(new CompoundTag(), registries);
    }

    public CompoundTag writeClient(CompoundTag tag, HolderLookup.Provider registries) {
        write(tag, registries, true);
        return tag;
    }

    public void readClient(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, true);
    }

    /**
     * The data safe to copy into a schematic. Create's safe settings live on block-entity
     * behaviours, which the stand-in has none of, so nothing is written.
     */
    @Override
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** Writes the position and the sync tag, the extra data a menu of this block entity opens with. */
    public void sendToMenu(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(getBlockPos());
        buffer.writeNbt(getUpdateTag(buffer.registryAccess()));
    }

    /**
     * Marks the data for clients. Client and server share one block storage here, so there is no
     * packet to send.
     */
    public void sendData() {
    }

    public void notifyUpdate() {
        setChanged();
        sendData();
    }

    /** Saves an item handler as NeoForge does: {Items: [{Slot, stack...}], Size}. */
    protected static CompoundTag saveInventory(ItemStackHandler inventory, HolderLookup.Provider registries) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            CompoundTag item = new CompoundTag();
            item.putInt("Slot", slot);
            items.add(stack.save(registries, item));
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Items", items);
        tag.putInt("Size", inventory.getSlots());
        return tag;
    }

    /** Reads what saveInventory wrote; slots not listed become empty. */
    protected static void loadInventory(ItemStackHandler inventory, CompoundTag tag, HolderLookup.Provider registries) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) inventory.setStackInSlot(slot, ItemStack.EMPTY);
        ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int index = 0; index < items.size(); index++) {
            CompoundTag item = items.getCompound(index);
            int slot = item.getInt("Slot");
            if (slot >= 0 && slot < inventory.getSlots()) inventory.setStackInSlot(slot, ItemStack.parseOptional(registries, item));
        }
    }
}
