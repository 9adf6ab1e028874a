/*
 * Shows a naming prompt for a relocation crate and sends the chosen name to the server. The
 * constructor sizes the panel from its background texture and takes the crate stack from the menu.
 * init lays out the name box and the two buttons relative to leftPos/topPos. Each container tick
 * enables confirm only while the trimmed text is non-empty. Confirming sends the menu's hand and
 * the name as a packet and then closes the container. Rendering draws the crate twice, at normal
 * size in the panel and enlarged beside it, and the enlarged copy has its own hover tooltip.
 */
package it.crist.portablebuildingcannon.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import it.crist.portablebuildingcannon.menu.RelocationNameMenu;
import it.crist.portablebuildingcannon.network.RelocationNamePayload;

import net.createmod.catnip.gui.element.GuiGameElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class RelocationNameScreen extends AbstractContainerScreen<RelocationNameMenu> {
    private static final AllGuiTextures BACKGROUND = AllGuiTextures.SCHEMATIC_PROMPT;
    private static final int TITLE_COLOR = 0x505050;

    private final ItemStack crate;
    private EditBox nameBox;
    private IconButton confirmButton;

    public RelocationNameScreen(RelocationNameMenu menu, Inventory inventory, Component label) {
        super(menu, inventory, label);
        this.imageWidth = BACKGROUND.getWidth();
        this.imageHeight = BACKGROUND.getHeight();
        this.inventoryLabelY = 10_000;
        // The stack is captured once here, so every later render and the prefilled name use this
        // instance.
        crate = menu.crate();
    }

    @Override
    protected void init() {
        super.init();
        nameBox = new EditBox(font, leftPos + 49, topPos + 28, 131, 10,
                Component.translatable("gui.portable_building_cannon.relocation_name"));
        // -1 is opaque white in ARGB, so the text stays white whether the box is editable or not.
        nameBox.setTextColor(-1);
        nameBox.setTextColorUneditable(-1);
        nameBox.setBordered(false);
        // Caps what the player can enter at 48 characters before it is trimmed and sent.
        nameBox.setMaxLength(48);
        // Prefills only a custom name. An unnamed crate starts with an empty box, which keeps
        // confirm disabled until something is typed.
        if (crate.has(DataComponents.CUSTOM_NAME))
            nameBox.setValue(crate.getHoverName().getString());
        addRenderableWidget(nameBox);
        setInitialFocus(nameBox);

        IconButton cancel = new IconButton(leftPos + 7, topPos + 55, AllIcons.I_TRASH);
        cancel.withCallback(this::onClose);
        cancel.setToolTip(Component.translatable("gui.portable_building_cannon.relocation_cancel"));
        addRenderableWidget(cancel);

        confirmButton = new IconButton(leftPos + 158, topPos + 55, AllIcons.I_CONFIRM);
        confirmButton.withCallback(this::confirm);
        confirmButton.setToolTip(Component.translatable("gui.portable_building_cannon.relocation_confirm"));
        addRenderableWidget(confirmButton);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Re-evaluated each tick, so the button can lag typing by one tick. confirm() repeats the
        // emptiness check, so Enter on blank text still sends nothing.
        confirmButton.active = nameBox != null && !nameBox.getValue().trim().isEmpty();
    }

    private void confirm() {
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) return;
        // The name is sent already trimmed. Closing through the player, not just the screen, also
        // tells the server the container was closed.
        PacketDistributor.sendToServer(new RelocationNamePayload(menu.hand(), name));
        minecraft.player.closeContainer();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Both Enter keys are consumed even when confirm() returns early on an empty name.
        if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
            confirm();
            return true;
        }
        // Swallows the inventory key so typing that letter into the box does not close the screen,
        // which the base container screen would otherwise do.
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode))
            return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        BACKGROUND.render(graphics, leftPos, topPos);
        if (!crate.isEmpty()) {
            // Draws the crate inside the panel next to the name box.
            GuiGameElement.of(crate).at(leftPos + 22, topPos + 24, 0).render(graphics);
            // Draws a 3x enlarged copy just past the panel's right edge at z -200, behind later
            // GUI layers.
            GuiGameElement.of(crate).scale(3).at(leftPos + imageWidth + 6, topPos + imageHeight - 38, -200).render(graphics);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are panel-relative. For example, a 200 px panel and a 60 px title give
        // x = (200 - 8 - 60) / 2 = 66.
        int centered = (imageWidth - 8 - font.width(title)) / 2;
        graphics.drawString(font, title, centered, 4, TITLE_COLOR, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and renderBg first.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        // The hover box sits to the right of the panel, 58 px wide, from 58 px above its bottom to
        // 4 px below, near the enlarged crate drawn in renderBg.
        if (!crate.isEmpty()
                && mouseX >= leftPos + imageWidth && mouseX <= leftPos + imageWidth + 58
                && mouseY >= topPos + imageHeight - 58 && mouseY <= topPos + imageHeight + 4)
            graphics.renderTooltip(font, crate.getHoverName(), mouseX, mouseY);
    }
}
