// Stand-in for Create's IconButton: only what this mod uses.
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** An 18x18 button showing an icon (on a green frame when {@link #green}); a left click runs the callback. */
public class IconButton extends net.minecraft.client.gui.components.AbstractWidget {
    public boolean green;
    protected AllIcons icon;
    protected final List<Component> toolTip = new ArrayList<>();
    private Runnable callback;

    public IconButton(int x, int y, AllIcons icon) {
        this(x, y, 18, 18, icon);
    }

    public IconButton(int x, int y, int width, int height, AllIcons icon) {
        super(x, y, width, height, Component.empty());
        this.icon = icon;
    }

    public IconButton withCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public void setToolTip(Component text) {
        toolTip.clear();
        toolTip.add(text);
    }

    public List<Component> getToolTip() { return toolTip; }

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Only the plain or green frame is drawn, ignoring hover and active state, whereas Create
     * swaps in hovered, pressed and disabled frames.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        (green ? AllGuiTextures.BUTTON_GREEN : AllGuiTextures.BUTTON).render(graphics, getX(), getY());
        icon.render(graphics, getX() + 1, getY() + 1);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
