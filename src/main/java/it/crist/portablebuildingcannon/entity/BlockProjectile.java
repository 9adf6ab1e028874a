package it.crist.portablebuildingcannon.entity;

import it.crist.portablebuildingcannon.PortableBuildingCannon;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Simple physical block projectile fired by the Portable Building Cannon.
 */
public final class BlockProjectile extends ThrowableItemProjectile {
    /** Base impact damage for the projectile body itself. */
    public static final float BASE_DAMAGE = 2.0F;
    /** Extra impact damage per unit of fired block hardness. */
    public static final float DAMAGE_PER_HARDNESS = 2.0F;
    /** Upper bound for impact damage. */
    public static final float MAX_DAMAGE = 30.0F;
    /** Minimum knockback before block hardness scales it up. */
    public static final float BASE_KNOCKBACK = 0.35F;
    /** Upper bound for impact knockback. */
    public static final float MAX_KNOCKBACK = 3.5F;
    /**
     * 100 ticks is five seconds at the normal 20 ticks per second.
     */
    private static final int MAX_LIFETIME_TICKS = 100;

    /** Creates a block projectile from Minecraft's entity registry. */
    public BlockProjectile(EntityType<? extends BlockProjectile> entityType, Level level) {
        super(entityType, level);
    }

    /** Creates a block projectile owned by the cannon's user. */
    public BlockProjectile(Level level, LivingEntity owner) {
        super(PortableBuildingCannon.BLOCK_PROJECTILE.get(), owner, level);
    }

    /** Chooses the block item used when no explicit projectile stack is supplied. */
    @Override
    protected Item getDefaultItem() {
        return Blocks.STONE.asItem();
    }

    /** Drops stale projectiles so missed shots cannot live forever. */
    @Override
    public void tick() {
        super.tick();
        // Only the server removes the projectile. Clients drop their copy when the removal is
        // synced, so they never diverge by discarding early.
        if (!level().isClientSide && tickCount > MAX_LIFETIME_TICKS) {
            discard();
        }
    }

    /** Uses a light gravity for a flat launch arc. */
    @Override
    protected double getDefaultGravity() {
        return 0.012;
    }

    /**
     * Applies the projectile's block-specific direct-entity impact after vanilla
     * resolves the hit.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (result.getEntity() instanceof Mob mob) {
            applyImpactDamage(mob);
        }
    }

    /**
     * Applies all of the projectile's block-specific mob impact effects:
     * material-weighted damage, horizontal knockback, and material status
     * effects. Returns whether the damage was applied.
     */
    public boolean applyImpactDamage(Mob mob) {
        boolean damaged = mob.hurt(damageSources().thrown(this, getOwner()), impactDamage());
        applyImpactKnockback(mob);
        applyBlockEffect(mob);
        return damaged;
    }

    /** Derives impact damage from block hardness; unbreakable blocks deal the maximum. */
    public float impactDamage() {
        float hardness = blockHardness();
        // A negative destroy speed marks an unbreakable block, such as bedrock at -1. Without this
        // branch the formula below would fall to the minimum instead.
        if (hardness < 0.0F) {
            return MAX_DAMAGE;
        }
        // Stone (1.5) gives 2 + 1.5 * 2 = 5. Obsidian (50) gives 102 and is clamped to 30. The
        // lower bound only matters if the hardness is negative.
        return Mth.clamp(BASE_DAMAGE + hardness * DAMAGE_PER_HARDNESS, BASE_DAMAGE, MAX_DAMAGE);
    }

    /**
     * Derives a bounded impulse from material hardness, with slime remaining an
     * intentionally exaggerated squash-and-bounce material.
     */
    public float impactKnockback() {
        float hardness = blockHardness();
        // Indestructible materials should read as heavier than ordinary full cubes.
        float normalized = hardness < 0.0F ? 64.0F : Math.max(0.0F, hardness);
        // Stone gives 0.35 + sqrt(1.5) * 0.4, about 0.84. Unbreakable blocks give 0.35 + 8 * 0.4 =
        // 3.55, which the clamp cuts to 3.5.
        float knockback = BASE_KNOCKBACK + Mth.sqrt(normalized) * 0.4F;
        if (firedBlock() == Blocks.SLIME_BLOCK) {
            // Slime has hardness 0, so it gets 0.35 * 1.75, about 0.61, before the clamp.
            knockback *= 1.75F;
        }
        return Mth.clamp(knockback, BASE_KNOCKBACK, MAX_KNOCKBACK);
    }

    /** Returns whether this projectile is an explosive TNT block. */
    public boolean isExplosiveAmmunition() {
        return firedBlock() == Blocks.TNT;
    }

    /** Returns the destroy speed of the fired block, or 0 when there is none. */
    private float blockHardness() {
        Block block = firedBlock();
        // This is null when the carried item is not a BlockItem. Those projectiles then act as
        // hardness 0: 2 damage and base knockback.
        return block == null ? 0.0F
                : block.defaultBlockState().getDestroySpeed(level(), blockPosition());
    }

    /** Returns the block represented by the currently launched BlockItem, if any. */
    private Block firedBlock() {
        return getItem().getItem() instanceof BlockItem blockItem ? blockItem.getBlock() : null;
    }

    /** Pushes along the projectile's horizontal travel direction. */
    private void applyImpactKnockback(Mob mob) {
        Vec3 horizontal = getDeltaMovement().multiply(1.0, 0.0, 1.0);
        // A near-vertical shot has almost no horizontal speed. Normalizing it would blow up tiny
        // components, so horizontal knockback is skipped below a speed of about 0.001.
        if (horizontal.lengthSqr() > 1.0E-6) {
            Vec3 direction = horizontal.normalize();
            // Vanilla knockback pushes away from the given vector. Negating the direction pushes
            // the mob along the projectile's travel.
            mob.knockback(impactKnockback(), -direction.x, -direction.z);
        }
        if (firedBlock() == Blocks.SLIME_BLOCK) {
            mob.push(0.0, 0.65, 0.0);
            // This flags the velocity change so the upward bounce reaches clients.
            mob.hasImpulse = true;
        }
    }

    /** Applies a temporary material-specific effect to the struck Mob. */
    private void applyBlockEffect(Mob mob) {
        Block block = firedBlock();
        if (block == Blocks.MAGMA_BLOCK || block == Blocks.CAMPFIRE || block == Blocks.SOUL_CAMPFIRE) {
            mob.igniteForSeconds(6.0F);
        }
        // Durations are in ticks (100 = 5 s). Amplifier 1 is Slowness II.
        if (block == Blocks.HONEY_BLOCK || block == Blocks.SOUL_SAND || block == Blocks.SOUL_SOIL) {
            mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
        }
        if (block == Blocks.COBWEB) {
            // Cobweb is stronger and longer: Slowness IV for 6 s.
            mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 3));
        }
        if (block == Blocks.ICE || block == Blocks.PACKED_ICE
                || block == Blocks.BLUE_ICE || block == Blocks.SNOW_BLOCK) {
            mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
            // Taking the max keeps a longer freeze that is already running instead of shortening
            // it.
            mob.setTicksFrozen(Math.max(mob.getTicksFrozen(), 140));
        }
        if (block == Blocks.GLOWSTONE || block == Blocks.SEA_LANTERN
                || block == Blocks.SHROOMLIGHT) {
            mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 160, 0));
        }
        if (block == Blocks.WITHER_ROSE) {
            mob.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
        }
    }

    /** Explodes TNT or emits the material's impact effects, then removes the projectile. */
    @Override
    protected void onHit(HitResult result) {
        // The superclass routes entity hits to onHitEntity here, so damage and effects land before
        // the explosion or discard below.
        super.onHit(result);
        // Explosions, particles, sound and removal all run only on the server.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        if (isExplosiveAmmunition()) {
            // Power 4 with TNT interaction means the shot breaks blocks like a primed TNT.
            serverLevel.explode(this, getX(), getY(), getZ(), 4.0F, Level.ExplosionInteraction.TNT);
            discard();
            return;
        }

        // 10 item-texture particles spread 0.2 blocks on each axis.
        serverLevel.sendParticles(
            new ItemParticleOption(ParticleTypes.ITEM, getItem()),
            getX(), getY(), getZ(),
            10, 0.2, 0.2, 0.2, 0.08);
        Block block = firedBlock();
        serverLevel.playSound(
            null,
            blockPosition(),
            block == null ? SoundEvents.STONE_HIT
                : block.defaultBlockState().getSoundType(serverLevel, blockPosition(), getOwner()).getHitSound(),
            SoundSource.PLAYERS,
            0.6F,
            0.8F + random.nextFloat() * 0.25F);
        discard();
    }
}
