// Stand-in for Minecraft's ItemFrame: only what this mod uses.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends HangingEntity {
    private ItemStack item = ItemStack.EMPTY;
    private int rotation;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        item = stack.copyWithCount(1);
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!item.isEmpty()) {
            // Minecraft's ItemFrame also saves ItemDropChance, Facing, Invisible and Fixed; this
            // stub writes only the item and its rotation.
            tag.put("Item", item.save(level() == null ? null : level().registryAccess()));
            tag.putByte("ItemRotation", (byte) rotation);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        item = tag.contains("Item") ? ItemStack.parseOptional(level() == null ? null : level().registryAccess(),
                tag.getCompound("Item")) : ItemStack.EMPTY;
        rotation = tag.getByte("ItemRotation");
    }
}
