// Stand-in for Minecraft's EditBox: only what this mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A one-line text field; typing appends at the end, Backspace removes the last character. */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setTextColor(int color) { textColor = color; }

    public void setTextColorUneditable(int color) { textColorUneditable = color; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Unlike the game, the section sign is accepted here and editing depends on active; the
        // game rejects the section sign and uses a separate editable flag.
        if (!isFocused() || !active || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        setValue(value + codePoint);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (isFocused() && active && keyCode == KEY_BACKSPACE) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.length() - 1);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int inset = bordered ? 4 : 0;
        graphics.drawString(font, value, getX() + inset, getY() + (bordered ? (height - 8) / 2 : 0),
                active ? textColor : textColorUneditable);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
