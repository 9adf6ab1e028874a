package it.crist.portablebuildingcannon.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Draws a label that fits a given width, shrinking it when it is wider. */
public final class GuiTextFitting {
    private GuiTextFitting() {
    }

    public static void draw(GuiGraphics graphics, Font font, Component text, int x, int y, int maxWidth,
            int color, boolean shadow) {
        // Text is only ever scaled down: a 120-px label in 92 px scales to about 0.77. The minimum
        // width of 1 avoids dividing by zero for empty text.
        int textWidth = Math.max(1, font.width(text));
        float scale = Math.min(1.0F, (float) maxWidth / textWidth);
        graphics.pose().pushPose();
        // Translating first keeps the top-left corner at (x, y) after scaling.
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, 0, 0, color, shadow);
        graphics.pose().popPose();
    }
}
