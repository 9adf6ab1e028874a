// Stand-in for Create's TransformableBlockEntity: only what this mod uses.
package com.simibubi.create.api.contraption.transformable;

import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity that updates its own data when its structure is moved. */
public interface TransformableBlockEntity {
    void transform(BlockEntity blockEntity, StructureTransform transform);
}
