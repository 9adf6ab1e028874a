// Stand-in for Catnip's SchematicLevel: only what this mod uses.
package net.createmod.catnip.levelWrappers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelStorage;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A level of its own over a block map, for schematics and previews. Blocks are kept relative to
 * the anchor (getAllPositions answers those local positions) while every getter and setter takes
 * world positions. Nothing here touches the original level, which only lends its registries.
 */
public class SchematicLevel extends Level {
    public final BlockPos anchor;
    protected final Level original;
    protected final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected BoundingBox bounds;

    public SchematicLevel(Level original) {
        this(BlockPos.ZERO, original);
    }

    public SchematicLevel(BlockPos anchor, Level original) {
        super(new LevelStorage(original.registryAccess()), original.isClientSide);
        this.anchor = anchor.immutable();
        this.original = original;
    }

    public Level getLevel() {
        return original;
    }

    @Override
    public RegistryAccess registryAccess() {
        return original.registryAccess();
    }

    /** The box the blocks cover, in local positions; a single block at the origin while empty. */
    public BoundingBox getBounds() {
        return bounds == null ? new BoundingBox(BlockPos.ZERO) : bounds;
    }

    public void setBounds(BoundingBox bounds) {
        this.bounds = bounds;
    }

    /** The local positions (relative to the anchor) of every block set, in the order they were set. */
    public Set<BlockPos> getAllPositions() {
        return Collections.unmodifiableSet(blocks.keySet());
    }

    public Collection<BlockEntity> getBlockEntities() {
        return Collections.unmodifiableCollection(blockEntities.values());
    }

    public List<Entity> getEntityList() {
        return Collections.unmodifiableList(entities);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.subtract(anchor));
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.subtract(anchor));
    }

    /**
     * Stores the state (air removes it), grows the bounds, and gives an EntityBlock state a fresh
     * block entity bound to this level. No block reacts to the change.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos local = pos.subtract(anchor).immutable();
        BlockState old = getBlockState(pos);
        if (state.isAir()) {
            blocks.remove(local);
            blockEntities.remove(local);
            return !old.isAir();
        }
        blocks.put(local, state);
        bounds = bounds == null ? new BoundingBox(local) : bounds.encapsulate(local);
        BlockEntity existing = blockEntities.get(local);
        if (existing != null && existing.getType().isValid(state) && old.getBlock() == state.getBlock()) {
            existing.setBlockState(state);
        } else {
            blockEntities.remove(local);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(local, created);
                }
            }
        }
        return old != state;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }
}
