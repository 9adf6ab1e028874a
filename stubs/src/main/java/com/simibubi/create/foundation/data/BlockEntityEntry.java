// Stand-in for Registrate's BlockEntityEntry (as Create's AllBlockEntityTypes exposes it): only what this mod uses.
package com.simibubi.create.foundation.data;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A registered block-entity type, registered under its id in BuiltInRegistries.BLOCK_ENTITY_TYPE. */
public final class BlockEntityEntry<T extends BlockEntity> implements Supplier<BlockEntityType<T>> {
    private final ResourceLocation id;
    private final BlockEntityType<T> type;

    public BlockEntityEntry(ResourceLocation id, BlockEntityType<T> type) {
        this.id = id;
        this.type = type;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public BlockEntityType<T> get() {
        return type;
    }

    public boolean is(BlockEntity blockEntity) {
        return blockEntity != null && blockEntity.getType() == type;
    }
}
