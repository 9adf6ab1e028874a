// Stand-in for Create's CreateClient: only what this mod uses.
package com.simibubi.create;

import com.simibubi.create.content.schematics.client.ClientSchematicLoader;
import com.simibubi.create.content.schematics.client.SchematicAndQuillHandler;

public class CreateClient {
    public static final SchematicAndQuillHandler SCHEMATIC_AND_QUILL_HANDLER = new SchematicAndQuillHandler();
    public static final ClientSchematicLoader SCHEMATIC_SENDER = new ClientSchematicLoader();
}
