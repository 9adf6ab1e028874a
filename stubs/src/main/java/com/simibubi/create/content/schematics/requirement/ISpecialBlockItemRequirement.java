// Stand-in for Create's ISpecialBlockItemRequirement: only what this mod uses.
package com.simibubi.create.content.schematics.requirement;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that says itself which items placing it takes. */
public interface ISpecialBlockItemRequirement {
    ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity);
}
