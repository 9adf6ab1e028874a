/*
 * Shows the Create schematic table screen under a fixed translatable title, ignoring the title
 * passed in. It adds a back button beside the panel. The button closes this screen and sends the
 * server an OpenConfigPayload for the hand judged to hold the cannon.
 */
package it.crist.portablebuildingcannon.client;

import com.simibubi.create.content.schematics.table.SchematicTableScreen;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableMenu;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PortableSchematicTableScreen extends SchematicTableScreen {
    private IconButton backButton;

    public PortableSchematicTableScreen(PortableSchematicTableMenu menu, Inventory inventory, Component ignoredTitle) {
        super(menu, inventory, Component.translatable("gui.portable_building_cannon.portable_schematic_table"));
    }

    @Override
    protected void init() {
        super.init();
        // X sits 22 pixels left of the panel but never below 2, so the button stays on screen when
        // the panel is near the left edge; Y is 58 below the panel top.
        backButton = new IconButton(Math.max(2, leftPos - 22), topPos + 58, AllIcons.I_CONFIG_BACK);
        backButton.setToolTip(Component.translatable("gui.portable_building_cannon.back_to_cannon"));
        backButton.withCallback(this::returnToCannon);
        addRenderableWidget(backButton);
    }

    private void returnToCannon() {
        // Without a client or player there is no hand to report, so nothing is sent.
        if (minecraft == null || minecraft.player == null) {return;}
        // The main hand is chosen only if it holds the cannon item; otherwise the off hand is sent
        // even if it holds something else.
        var hand = minecraft.player.getMainHandItem().is(PortableBuildingCannon.CANNON.get())
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        onClose();
        PacketDistributor.sendToServer(new OpenConfigPayload(hand));
    }
}
