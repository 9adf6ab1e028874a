// Stand-in for Create's SchematicTableScreen: only what this mod uses.
package com.simibubi.create.content.schematics.table;

import java.util.List;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.CreateClient;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;

import net.createmod.catnip.gui.element.GuiGameElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The table panel with its title and illustration (renderedItem) above the player's inventory:
 * the file chosen (by scrolling) from schematics/, with an upload button, or while uploading the
 * file's name and progress.
 */
public class SchematicTableScreen extends AbstractSimiContainerScreen<SchematicTableMenu> {
    private static final AllGuiTextures BACKGROUND = AllGuiTextures.SCHEMATIC_TABLE;
    private final ItemStack renderedItem = AllBlocks.SCHEMATIC_TABLE.asStack();
    private List<String> availableSchematics = List.of();
    private int selected;

    public SchematicTableScreen(SchematicTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        setWindowSize(BACKGROUND.getWidth(), BACKGROUND.getHeight() + 4 + AllGuiTextures.PLAYER_INVENTORY.getHeight());
        super.init();
        availableSchematics = CreateClient.SCHEMATIC_SENDER.getAvailableSchematics();
        addRenderableWidget(new IconButton(leftPos + 172, topPos + 24, AllIcons.I_CONFIRM).withCallback(this::upload));
    }

    /** The chosen file goes up while a schematic waits in the input and the output is free. */
    private void upload() {
        if (menu.canWrite() && !menu.contentHolder.isUploading && !availableSchematics.isEmpty()) {
            CreateClient.SCHEMATIC_SENDER.startNewUpload(availableSchematics.get(selected));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling anywhere on this screen moves the selection one entry per notch, clamped to
        // the list, whereas Create selects through a scroll input that reacts only over its own
        // area.
        selected = Math.clamp(selected - (long) Math.signum(scrollY), 0, Math.max(0, availableSchematics.size() - 1));
        return true;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        BACKGROUND.render(graphics, leftPos, topPos);
        graphics.drawCenteredString(font, title, leftPos + BACKGROUND.getWidth() / 2, topPos + 4, 0x505050);
        SchematicTableBlockEntity table = menu.contentHolder;
        if (table.isUploading) {
            graphics.drawString(font, table.uploadingSchematic, leftPos + 30, topPos + 20, 0xFFFFFF);
            // Progress shows as a whole-number percentage here, whereas Create draws a progress
            // bar.
            graphics.drawString(font, (int) (table.uploadingProgress * 100) + "%", leftPos + 30, topPos + 32, 0xFFFFFF);
        } else if (!availableSchematics.isEmpty()) {
            graphics.drawString(font, availableSchematics.get(selected), leftPos + 30, topPos + 26, 0xFFFFFF);
        }
        GuiGameElement.of(renderedItem).at(leftPos + BACKGROUND.getWidth(), topPos + BACKGROUND.getHeight() - 40, -200)
                .scale(3).render(graphics);
        renderPlayerInventory(graphics, leftPos + 30, topPos + BACKGROUND.getHeight() + 4);
    }
}
