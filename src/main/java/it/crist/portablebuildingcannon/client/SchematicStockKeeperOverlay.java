/*
 * Draws an item icon in an 18 px cell with a coloured available/required marker. It clamps
 * required to at least 1 and available to between 0 and required, so 5 of 0 shows as "1/1" in
 * green. A 1 px line along the top and left edges plus the label colour show completeness. The
 * label is centred under the icon with a four-way dark outline.
 */
package it.crist.portablebuildingcannon.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** Availability marker drawn over an item icon with an available/required count. */
public final class SchematicStockKeeperOverlay {
    private static final int COMPLETE = 0xFF72DB78;
    private static final int MISSING = 0xFFFF6B63;
    private static final int TEXT_OUTLINE = 0xFF171717;

    private SchematicStockKeeperOverlay() {
    }

    public static void render(GuiGraphics graphics, Font font, ItemStack icon, int x, int y,
            int available, int required) {
        int safeRequired = Math.max(1, required);
        int safeAvailable = Math.max(0, Math.min(safeRequired, available));
        int color = safeAvailable >= safeRequired ? COMPLETE : MISSING;
        graphics.pose().pushPose();
        graphics.renderItem(icon, x + 1, y + 1);
        graphics.fill(x, y, x + 18, y + 1, color);
        graphics.fill(x, y, x + 1, y + 18, color);
        String label = safeAvailable + "/" + safeRequired;
        int labelWidth = Math.max(1, font.width(label));
        // Shrinks labels wider than about 24 px to fit 16 px. A 32 px label is drawn at 0.5.
        float scale = Math.min(0.65f, 16f / labelWidth);
        // z 300 keeps the label above the item rendered just before it.
        graphics.pose().translate(x + 9f, y + 12f, 300f);
        graphics.pose().scale(scale, scale, 1f);
        int labelX = -labelWidth / 2;
        graphics.drawString(font, label, labelX - 1, 0, TEXT_OUTLINE, false);
        graphics.drawString(font, label, labelX + 1, 0, TEXT_OUTLINE, false);
        graphics.drawString(font, label, labelX, -1, TEXT_OUTLINE, false);
        graphics.drawString(font, label, labelX, 1, TEXT_OUTLINE, false);
        graphics.drawString(font, label, labelX, 0, color, false);
        graphics.pose().popPose();
    }
}
