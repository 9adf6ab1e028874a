// Stand-in for Create's SchematicPrinter: only what this mod uses.
package com.simibubi.create.content.schematics;

import com.simibubi.create.Create;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Prints schematics block by block. Only its ordering rule is used here. */
public final class SchematicPrinter {
    /** Blocks that hang on or stand on others; data may add to it (data/create/tags/block/brittle.json). */
    public static final TagKey<Block> BRITTLE = TagKey.create(Registries.BLOCK, Create.asResource("brittle"));

    private SchematicPrinter() {
    }

    /** Whether the block needs its neighbours in place first, so it is printed after the others. */
    public static boolean shouldDeferBlock(BlockState state) {
        return state.getBlock() instanceof DoorBlock || state.is(BRITTLE);
    }
}
