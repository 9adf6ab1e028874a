// Stand-in for Create's SchematicPromptScreen: only what this mod uses.
package com.simibubi.create.content.schematics.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.CreateClient;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.utility.CreateLang;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;

/** The prompt asking a name for the schematic the Schematic and Quill selected; Enter saves the region under the typed name. */
public class SchematicPromptScreen extends net.minecraft.client.gui.screens.Screen {
    private static final AllGuiTextures BACKGROUND = AllGuiTextures.SCHEMATIC_PROMPT;
    private EditBox nameField;

    public SchematicPromptScreen() {
        super(CreateLang.translate("schematicAndQuill.title").component());
    }

    @Override
    protected void init() {
        int x = (width - BACKGROUND.getWidth()) / 2;
        int y = (height - BACKGROUND.getHeight()) / 2;
        nameField = addRenderableWidget(new EditBox(font, x + 49, y + 26, 131, 10, title));
        nameField.setMaxLength(35);
        setInitialFocus(nameField);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Enter confirms in this stub, unlike Create's prompt, which also has buttons to
        // confirm or abort.
        if (keyCode != InputConstants.KEY_RETURN) {
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        CreateClient.SCHEMATIC_AND_QUILL_HANDLER.saveSchematic(nameField.getValue());
        onClose();
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = (width - BACKGROUND.getWidth()) / 2;
        int y = (height - BACKGROUND.getHeight()) / 2;
        BACKGROUND.render(graphics, x, y);
        graphics.drawCenteredString(font, title, width / 2, y + 4, 0x505050);
    }
}
