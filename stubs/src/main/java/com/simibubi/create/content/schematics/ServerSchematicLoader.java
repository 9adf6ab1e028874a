// Stand-in for Create's ServerSchematicLoader: only what this mod uses.
package com.simibubi.create.content.schematics;

import com.simibubi.create.content.schematics.table.SchematicTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Receives the schematic files players upload; an upload lands in the table this lookup finds. */
public class ServerSchematicLoader {
    /** The schematic table at the position in the level, or null. */
    protected SchematicTableBlockEntity getTable(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof SchematicTableBlockEntity table ? table : null;
    }
}
