// Stand-in for Create's CreateClient: only what this mod uses.
package com.simibubi.create;

import com.simibubi.create.content.schematics.client.ClientSchematicLoader;
import com.simibubi.create.content.schematics.client.SchematicAndQuillHandler;

import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class CreateClient {
    public static final SchematicAndQuillHandler SCHEMATIC_AND_QUILL_HANDLER = new SchematicAndQuillHandler();
    public static final ClientSchematicLoader SCHEMATIC_SENDER = new ClientSchematicLoader();

    /** Create's client listeners on the game bus, added as the client starts (with no quill selection yet). */
    public static void startClient() {
        SCHEMATIC_AND_QUILL_HANDLER.discard();
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Pre.class, event -> SCHEMATIC_AND_QUILL_HANDLER.tick());
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> SCHEMATIC_SENDER.tick());
        NeoForge.EVENT_BUS.addListener(InputEvent.InteractionKeyMappingTriggered.class, event -> {
            if (event.isUseItem() && event.getHand() == InteractionHand.MAIN_HAND && SCHEMATIC_AND_QUILL_HANDLER.onUse()) {
                event.setCanceled(true);
            }
        });
    }
}
