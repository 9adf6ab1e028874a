package it.crist.portablebuildingcannon.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Purely visual projectile carrying one Building Package. It has no
 * block payload and never executes game or structure logic.
 */
public final class PackageProjectile extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
        SynchedEntityData.defineId(PackageProjectile.class, EntityDataSerializers.ITEM_STACK);
    /**
     * 400 ticks is twenty seconds.
     */
    private static final int MAX_LIFETIME_TICKS = 400;

    public PackageProjectile(EntityType<? extends PackageProjectile> type, Level level) {
        super(type, level);
        // With noPhysics, move() ignores block collision, so the package flies through terrain.
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    /** Stores only a copied, visual package representation. */
    public void setItem(ItemStack stack) {
        // The stack is copied at a count of one, so later changes to the caller's stack do not
        // alter the synced visual.
        getEntityData().set(DATA_ITEM, stack.copyWithCount(1));
    }

    /** Returns the package visual shared from the server to clients. */
    public ItemStack getItem() {
        return getEntityData().get(DATA_ITEM);
    }

    @Override
    public void tick() {
        super.tick();
        // Motion and expiry run only on the server. Clients follow through normal entity position
        // syncing.
        if (!level().isClientSide) {
            Vec3 motion = getDeltaMovement();
            // Very small motion is skipped to avoid pointless move calls.
            if (motion.lengthSqr() > 1.0E-7) {
                move(MoverType.SELF, motion);
            }
            if (tickCount > MAX_LIFETIME_TICKS) {
                discard();
            }
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Nothing is persisted.
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Nothing is persisted.
    }
}
