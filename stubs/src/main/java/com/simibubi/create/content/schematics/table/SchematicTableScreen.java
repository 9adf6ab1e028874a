// Stand-in for Create's SchematicTableScreen: only what this mod uses.
package com.simibubi.create.content.schematics.table;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;

import net.createmod.catnip.gui.element.GuiGameElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** The table panel with its title and illustration (renderedItem) above the player's inventory. */
public class SchematicTableScreen extends AbstractSimiContainerScreen<SchematicTableMenu> {
    private static final AllGuiTextures BACKGROUND = AllGuiTextures.SCHEMATIC_TABLE;
    private final ItemStack renderedItem = AllBlocks.SCHEMATIC_TABLE.asStack();

    public SchematicTableScreen(SchematicTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        setWindowSize(BACKGROUND.getWidth(), BACKGROUND.getHeight() + 4 + AllGuiTextures.PLAYER_INVENTORY.getHeight());
        super.init();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        BACKGROUND.render(graphics, leftPos, topPos);
        graphics.drawCenteredString(font, title, leftPos + BACKGROUND.getWidth() / 2, topPos + 4, 0x505050);
        GuiGameElement.of(renderedItem).at(leftPos + BACKGROUND.getWidth(), topPos + BACKGROUND.getHeight() - 40, -200)
                .scale(3).render(graphics);
        renderPlayerInventory(graphics, leftPos + 30, topPos + BACKGROUND.getHeight() + 4);
    }
}
