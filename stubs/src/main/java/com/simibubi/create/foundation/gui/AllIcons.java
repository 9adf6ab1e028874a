// Stand-in for Create's AllIcons: only what this mod uses.
package com.simibubi.create.foundation.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** 16x16 icons; rendering one blits its texture, which GuiGraphics records. */
public class AllIcons {
    public static final AllIcons I_CONFIG_BACK = new AllIcons("config_back");
    public static final AllIcons I_CONFIRM = new AllIcons("confirm");
    public static final AllIcons I_FOLLOW_MATERIAL = new AllIcons("follow_material");
    public static final AllIcons I_PLACE = new AllIcons("place");
    public static final AllIcons I_REPLACE = new AllIcons("replace");
    public static final AllIcons I_REPLACE_ANY = new AllIcons("replace_any");
    public static final AllIcons I_SCHEMATIC = new AllIcons("schematic");
    public static final AllIcons I_SKIP_MISSING = new AllIcons("skip_missing");
    public static final AllIcons I_TOOLBOX = new AllIcons("toolbox");
    public static final AllIcons I_TRASH = new AllIcons("trash");

    public final ResourceLocation location;

    /**
     * Create cuts its icons from one shared atlas texture, but this stub gives each icon its own
     * file.
     */
    public AllIcons(String name) {
        this.location = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/icons/" + name + ".png");
    }

    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(location, x, y, 0, 0, 16, 16, 16, 16);
    }
}
