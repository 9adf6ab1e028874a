// Stand-in for Minecraft's Level: only what this mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * A level over a {@link LevelStorage}: blocks, block entities and entities. Sounds, level events
 * and game events are recorded, not played.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;
    private static final int MAX_HORIZONTAL = 30_000_000;

    public final boolean isClientSide;
    /**
     * Seeded with 0, unlike the game's unseeded level random, so explosion drops and other rolls
     * repeat from run to run.
     */
    public final RandomSource random = RandomSource.create(0L);
    protected final LevelStorage storage;
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final List<RecordedEvent> recordedEvents = new ArrayList<>();
    @Nullable
    private DamageSources damageSources;

    protected Level(LevelStorage storage, boolean isClientSide) {
        this.storage = storage;
        this.isClientSide = isClientSide;
    }

    public LevelStorage storage() {
        return storage;
    }

    /**
     * Always the overworld key, whatever the level; the game returns the level's own dimension.
     */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RegistryAccess registryAccess() {
        return storage.registryAccess;
    }

    @Override
    public long getGameTime() {
        return storage.gameTime;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess());
        }
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return storage.worldBorder;
    }

    // ---- bounds ----

    public int getMinBuildHeight() {
        // Fixed to the overworld's range rather than read from the dimension type as in the game.
        return MIN_BUILD_HEIGHT;
    }

    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -MAX_HORIZONTAL && pos.getX() < MAX_HORIZONTAL
                && pos.getZ() >= -MAX_HORIZONTAL && pos.getZ() < MAX_HORIZONTAL;
    }

    /** Every chunk of the stand-in world is loaded. */
    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        // Always true, where the game answers whether that chunk is loaded.
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Unstored positions read as plain air, including those outside the build height, where
        // the game gives void air.
        BlockState state = storage.blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = storage.blockEntities.get(pos);
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    /**
     * Sets the state and keeps the block entity in step: a block entity whose block goes away is
     * removed, and a new EntityBlock state gets a fresh one from newBlockEntity. Returns whether
     * anything changed (false outside the world or when the state is already there).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Only the UPDATE_MOVE_BY_PISTON bit of flags is read; no neighbour or shape updates and
        // no client sends happen, unlike the game.
        if (!isInWorldBounds(pos)) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            storage.blocks.remove(key);
        } else {
            storage.blocks.put(key, state);
        }
        // As in the game, onRemove runs while the old block entity is still there.
        old.onRemove(this, key, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        BlockEntity existing = storage.blockEntities.get(key);
        if (existing != null && (!state.is(old.getBlock()) || !existing.getType().isValid(state))) {
            existing.setRemoved();
            storage.blockEntities.remove(key);
            existing = null;
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (existing != null) {
                existing.setBlockState(state);
            } else {
                BlockEntity created = entityBlock.newBlockEntity(key, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            }
        }
        state.onPlace(this, key, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Where the position holds a fluid, its own state is set again, which changes nothing and
        // returns false; the game replaces the block with the fluid's block.
        return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState()
                : getBlockState(pos), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks the block as a player or explosion would, optionally dropping its loot. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), entity,
                    net.minecraft.world.item.ItemStack.EMPTY);
        }
        levelEvent(2001, pos, Block.getId(state));
        // Always air, even where the block held a fluid, which the game would leave behind; no
        // BLOCK_DESTROY game event is recorded, unlike the game.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos key = blockEntity.getBlockPos().immutable();
        if (!blockEntity.getType().isValid(getBlockState(key))) {
            return;
        }
        BlockEntity previous = storage.blockEntities.put(key, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = storage.blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** No stand-in block reacts to its neighbours, so there is nothing to notify. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    /** Clients read the shared storage, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * True when no entity that blocks building (players, mobs) stands in the block's space.
     * Blocks without collision never count as obstructed.
     */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        if (!state.blocksMotion()) {
            return true;
        }
        // Tests the whole cube, not the block's collision shape as the game does, so a slab counts
        // as obstructed by an entity standing in its empty half.
        AABB space = new AABB(pos);
        for (Entity entity : storage.entities) {
            if (!entity.isRemoved() && entity.blocksBuilding && entity.getBoundingBox().intersects(space)) {
                return false;
            }
        }
        return true;
    }

    // ---- ray casts ----

    /**
     * Walks the blocks the ray passes through, in order, and stops at the first one the context
     * says stops it, treating it as a full cube. A ray starting inside such a block hits it from
     * inside; a ray that meets nothing misses at its end point.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.POSITIVE_INFINITY : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.POSITIVE_INFINITY : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.POSITIVE_INFINITY : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        Direction face = null;
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (context.stopsAt(getBlockState(pos))) {
                return face == null
                        ? new BlockHitResult(from, nearest(delta).getOpposite(), pos, true)
                        : new BlockHitResult(from.add(delta.scale(t)), face, pos, false);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, nearest(delta), BlockPos.containing(to.x, to.y, to.z));
    }

    /** The direction closest to the vector (its largest component wins). */
    private static Direction nearest(Vec3 vector) {
        double ax = Math.abs(vector.x);
        double ay = Math.abs(vector.y);
        double az = Math.abs(vector.z);
        if (ax >= ay && ax >= az) {
            return vector.x >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return vector.y >= 0 ? Direction.UP : Direction.DOWN;
        }
        return vector.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----

    /** Adds the entity; false when it was removed already or one with its UUID is present. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) {
            return false;
        }
        for (Entity present : storage.entities) {
            if (present.getUUID().equals(entity.getUUID())) {
                return false;
            }
        }
        storage.entities.add(entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : storage.entities) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    /** Every entity that is not removed, in the order it was added. */
    public List<Entity> getAllEntities() {
        return storage.entities.stream().filter(entity -> !entity.isRemoved()).toList();
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, entity -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : storage.entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area)
                    && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : storage.entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    // ---- capabilities (NeoForge) ----

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable BlockState state,
            @Nullable BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    // ---- explosions ----

    /**
     * A plain explosion: every breakable block within the radius whose blast resistance the
     * remaining power (radius - 0.75 * distance) overcomes is removed; TNT-style explosions drop
     * each removed block with chance 1 / radius. Entities are not hurt by the stand-in.
     */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius,
            ExplosionInteraction interaction) {
        List<BlockPos> toBlow = new ArrayList<>();
        if (interaction != ExplosionInteraction.NONE && !isClientSide) {
            int reach = (int) Math.ceil(radius);
            BlockPos center = BlockPos.containing(x, y, z);
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-reach, -reach, -reach),
                    center.offset(reach, reach, reach))) {
                BlockState state = getBlockState(pos);
                double distance = Math.sqrt(Vec3.atCenterOf(pos).distanceToSqr(x, y, z));
                if (state.isAir() || distance > radius || state.getDestroySpeed(this, pos) < 0.0F) {
                    continue;
                }
                double power = radius - distance * 0.75;
                if ((state.getBlock().getExplosionResistance() + 0.3F) * 0.3F < power) {
                    toBlow.add(pos.immutable());
                }
            }
            for (BlockPos pos : toBlow) {
                boolean drop = interaction == ExplosionInteraction.TNT && random.nextFloat() < 1.0F / radius;
                destroyBlock(pos, drop, source);
            }
        }
        // Pitch is fixed at 1.0; the game varies the explosion's pitch at random.
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4.0F, 1.0F);
        return new Explosion(source, x, y, z, radius, toBlow);
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }

    // ---- recorded effects ----

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch) {
        playSound(player, x, y, z, sound.value(), source, volume, pitch);
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
        recordedEvents.add(new RecordedEvent("level_event:" + type, Vec3.atCenterOf(pos), null));
    }

    public void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {
        recordedEvents.add(new RecordedEvent("game_event", position, context));
    }

    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
        gameEvent(event, Vec3.atCenterOf(pos), context);
    }

    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) {
        gameEvent(event, pos, GameEvent.Context.of(entity));
    }

    /** Every sound played in this level so far. */
    public List<PlayedSound> playedSounds() {
        return Collections.unmodifiableList(playedSounds);
    }

    /** Every level event and game event so far. */
    public List<RecordedEvent> recordedEvents() {
        return Collections.unmodifiableList(recordedEvents);
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z,
            float volume, float pitch) {
    }

    public record RecordedEvent(String kind, Vec3 position, @Nullable GameEvent.Context context) {
    }
}
