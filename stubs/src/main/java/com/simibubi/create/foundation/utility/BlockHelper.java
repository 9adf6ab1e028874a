// Stand-in for Create's BlockHelper: only what this mod uses.
package com.simibubi.create.foundation.utility;

import java.util.Set;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.Create;
import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;
import com.simibubi.create.foundation.blockEntity.IPartialSafeNBT;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockHelper {
    /** Blocks whose whole block-entity data may be copied into schematics (data/create/tags/block/safe_nbt.json). */
    public static final TagKey<Block> SAFE_NBT = TagKey.create(Registries.BLOCK, Create.asResource("safe_nbt"));
    private static final Set<String> GROWTH_PROPERTIES = Set.of("age", "stage", "honey_level", "hatch");

    private BlockHelper() {
    }

    /** The state as freshly placed: growth stages (age, stage, honey, hatch) at their lowest, pistons retracted. */
    public static BlockState setZeroAge(BlockState state) {
        BlockState result = state;
        for (Property<?> property : state.getProperties()) {
            if (GROWTH_PROPERTIES.contains(property.getName())) result = lowest(result, property);
        }
        if (result.hasProperty(BlockStateProperties.EXTENDED)) result = result.setValue(BlockStateProperties.EXTENDED, false);
        return result;
    }

    private static <T extends Comparable<T>> BlockState lowest(BlockState state, Property<T> property) {
        T min = null;
        for (T value : property.getPossibleValues()) {
            if (min == null || value.compareTo(min) < 0) min = value;
        }
        return min == null ? state : state.setValue(property, min);
    }

    /**
     * The block-entity data a schematic may carry: everything for blocks tagged create:safe_nbt,
     * the safe part for Create's own block entities, nothing (null) for the rest.
     */
    public static CompoundTag prepareBlockEntityData(Level level, BlockState state, BlockEntity blockEntity) {
        if (blockEntity == null) return null;
        if (state.is(SAFE_NBT)) return blockEntity.saveWithFullMetadata(level.registryAccess());
        if (blockEntity instanceof IPartialSafeNBT safe) {
            CompoundTag data = new CompoundTag();
            safe.writeSafe(data, level.registryAccess());
            return data;
        }
        return null;
    }

    /**
     * Places a printed block without neighbour updates (pistons retracted), then loads the given
     * data into its block entity at the target position and lets the block finish its placement.
     */
    public static void placeSchematicBlock(Level level, BlockState state, BlockPos target, ItemStack stackToPlace,
            CompoundTag data) {
        if (state.hasProperty(BlockStateProperties.EXTENDED)) state = state.setValue(BlockStateProperties.EXTENDED, false);
        level.setBlock(target, state, AllBlocks.BELT.has(state) ? Block.UPDATE_CLIENTS
                : Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        if (data != null) {
            BlockEntity blockEntity = level.getBlockEntity(target);
            if (blockEntity != null) {
                data.putInt("x", target.getX());
                data.putInt("y", target.getY());
                data.putInt("z", target.getZ());
                if (blockEntity instanceof IMultiBlockEntityContainer multi && !multi.isController()) {
                    data.put("Controller", NbtUtils.writeBlockPos(multi.getController()));
                }
                blockEntity.loadWithComponents(data, level.registryAccess());
            }
        }
        try {
            state.getBlock().setPlacedBy(level, target, state, null, stackToPlace);
        } catch (RuntimeException exception) {
            Create.LOGGER.warn("Block {} failed to finish its placement at {}", state, target, exception);
        }
    }
}
