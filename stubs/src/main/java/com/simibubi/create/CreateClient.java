// Stand-in for Create's CreateClient: only what this mod uses.
package com.simibubi.create;

import com.simibubi.create.content.schematics.client.SchematicAndQuillHandler;

public class CreateClient {
    public static final SchematicAndQuillHandler SCHEMATIC_AND_QUILL_HANDLER = new SchematicAndQuillHandler();
}
