// Stand-in for Create's AllGuiTextures: only what this mod uses.
package com.simibubi.create.foundation.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** GUI textures; rendering one blits its texture, which GuiGraphics records. */
public enum AllGuiTextures {
    BUTTON(18, 18),
    BUTTON_GREEN(18, 18),
    SCHEMATIC_PROMPT(186, 76),
    SCHEMATIC_TABLE(214, 83),
    PLAYER_INVENTORY(176, 108);

    public final ResourceLocation location;
    private final int width;
    private final int height;

    AllGuiTextures(int width, int height) {
        this.location = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/" + name().toLowerCase() + ".png");
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(location, x, y, 0, 0, width, height, width, height);
    }
}
