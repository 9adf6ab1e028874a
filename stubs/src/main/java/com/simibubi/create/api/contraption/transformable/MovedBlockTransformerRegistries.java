// Stand-in for Create's MovedBlockTransformerRegistries: only what this mod uses.
package com.simibubi.create.api.contraption.transformable;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Transformers other mods register for block entities that must change when a structure moves. */
public final class MovedBlockTransformerRegistries {
    public static final SimpleRegistry<BlockEntityType<?>, BlockEntityTransformer> BLOCK_ENTITY_TRANSFORMERS =
            SimpleRegistry.create();

    private MovedBlockTransformerRegistries() {
    }

    @FunctionalInterface
    public interface BlockEntityTransformer {
        void transform(BlockEntity blockEntity, StructureTransform transform);
    }
}
