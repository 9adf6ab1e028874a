// Stand-in for Minecraft's ThrowableItemProjectile: only what this mod uses.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown item: each tick it looks for a block (ray cast) or entity (boxes) on its path, hits
 * it, then moves, slows by 1% and falls by its gravity.
 */
public abstract class ThrowableItemProjectile extends Projectile {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM_STACK =
            SynchedEntityData.defineId(ThrowableItemProjectile.class, EntityDataSerializers.ITEM_STACK);

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyePosition().y - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    protected abstract Item getDefaultItem();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM_STACK, new ItemStack(getDefaultItem()));
    }

    public void setItem(ItemStack stack) {
        getEntityData().set(DATA_ITEM_STACK, stack.copyWithCount(1));
    }

    public ItemStack getItem() {
        return getEntityData().get(DATA_ITEM_STACK);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        HitResult hit = findHit(position(), position().add(motion));
        if (hit != null) {
            onHit(hit);
        }
        double x = getX() + motion.x;
        double y = getY() + motion.y;
        double z = getZ() + motion.z;
        // Drag is always 0.99 here, whereas Minecraft uses 0.8 while the projectile is in water.
        setDeltaMovement(motion.scale(0.99).add(0.0, -getGravity(), 0.0));
        // Rotation is never turned to follow the new motion here, unlike Minecraft, which updates
        // it each tick.
        setPos(x, y, z);
    }

    private HitResult findHit(Vec3 from, Vec3 to) {
        HitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? to : blockHit.getLocation();
        AABB sweep = new AABB(Math.min(from.x, end.x), Math.min(from.y, end.y), Math.min(from.z, end.z),
                Math.max(from.x, end.x), Math.max(from.y, end.y), Math.max(from.z, end.z)).inflate(1.0);
        List<Entity> candidates = level().getEntities(this, sweep, this::canHitEntity);
        Entity nearest = null;
        double nearestT = Double.MAX_VALUE;
        for (Entity candidate : candidates) {
            double t = segmentEntry(candidate.getBoundingBox().inflate(0.3), from, end);
            if (t >= 0.0 && t < nearestT) {
                nearestT = t;
                nearest = candidate;
            }
        }
        if (nearest != null) {
            return new EntityHitResult(nearest, from.add(end.subtract(from).scale(nearestT)));
        }
        return blockHit.getType() == HitResult.Type.MISS ? null : blockHit;
    }

    /** Fraction of the segment at which it enters the box, 0 when it starts inside, -1 if never. */
    private static double segmentEntry(AABB box, Vec3 from, Vec3 to) {
        double enter = 0.0;
        double exit = 1.0;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return -1.0;
                }
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis];
            double t2 = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) {
                return -1.0;
            }
        }
        return enter;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!getItem().isEmpty()) {
            tag.put("Item", getItem().save(level() == null ? null : level().registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Item")) {
            setItem(ItemStack.parseOptional(level() == null ? null : level().registryAccess(), tag.getCompound("Item")));
        }
    }
}
