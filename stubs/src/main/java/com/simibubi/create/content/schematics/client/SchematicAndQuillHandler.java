// Stand-in for Create's SchematicAndQuillHandler: only what this mod uses.
package com.simibubi.create.content.schematics.client;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** The quill's selection: two corners, the aimed block and face, and the aiming range. */
public class SchematicAndQuillHandler {
    public BlockPos firstPos;
    public BlockPos secondPos;
    private BlockPos selectedPos;
    private Direction selectedFace;
    private int range = 10;
}
