/*
 * Shows a short-lived exchange-mode indicator near the crosshair: show stores the mode and a
 * deadline, and onRenderGui draws a green button with a material icon until then.
 */
package it.crist.portablebuildingcannon.client;

import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class ExchangeModeHud {
    private static final long DISPLAY_NANOS = 1_500_000_000L;
    /**
     * Deadline in System.nanoTime units.
     */
    private static long visibleUntil;
    private static boolean matchingOnly = true;

    private ExchangeModeHud() {}

    public static void show(boolean nextMatchingOnly) {
        matchingOnly = nextMatchingOnly;
        // Each call restarts the 1.5 second window, so repeated toggles keep it visible.
        visibleUntil = System.nanoTime() + DISPLAY_NANOS;
    }

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (System.nanoTime() >= visibleUntil || minecraft.player == null
                || minecraft.options.hideGui || minecraft.screen != null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        // Offsets right of and below screen centre, e.g. a 480x270 GUI gives (252, 145).
        int x = graphics.guiWidth() / 2 + 12;
        int y = graphics.guiHeight() / 2 + 10;
        // Background goes first so the icon, drawn one pixel inset, lands on top.
        AllGuiTextures.BUTTON_GREEN.render(graphics, x, y);
        (matchingOnly ? AllIcons.I_FOLLOW_MATERIAL : AllIcons.I_REPLACE_ANY)
                .render(graphics, x + 1, y + 1);
    }
}
