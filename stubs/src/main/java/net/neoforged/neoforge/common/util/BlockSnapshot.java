// Stand-in for NeoForge's BlockSnapshot: only what this mod uses.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block state and block-entity data at one position, captured so they can be put back. */
public final class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final LevelAccessor level;
    private final BlockPos pos;
    private final int flags;
    private final BlockState state;
    private final CompoundTag nbt;

    private BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, BlockState state, CompoundTag nbt, int flags) {
        this.dim = dim;
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.nbt = nbt;
        this.flags = flags;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        return create(dim, level, pos, 3);
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, int flags) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        CompoundTag nbt = blockEntity == null ? null : blockEntity.saveWithFullMetadata(level.registryAccess());
        return new BlockSnapshot(dim, level, pos, level.getBlockState(pos), nbt, flags);
    }

    public ResourceKey<Level> getDimension() {
        return dim;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getFlags() {
        return flags;
    }

    public BlockState getState() {
        return state;
    }

    public CompoundTag getTag() {
        return nbt;
    }

    public boolean restore() {
        return restore(flags);
    }

    public boolean restore(int flags) {
        return restoreToLocation(level, pos, flags);
    }

    /** Sets the captured state back and reloads the captured block-entity data into the new block entity. */
    public boolean restoreToLocation(LevelAccessor target, BlockPos at, int flags) {
        target.setBlock(at, state, flags);
        if (nbt != null) {
            BlockEntity blockEntity = target.getBlockEntity(at);
            if (blockEntity != null) {
                blockEntity.loadWithComponents(nbt, target.registryAccess());
                blockEntity.setChanged();
            }
        }
        // The result of setBlock is not checked, so this returns true every time, whereas
        // NeoForge's restoreToLocation returns false when setting the block fails.
        return true;
    }
}
