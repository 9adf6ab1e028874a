/*
 * Tooltip part that reserves a fixed 132 by 92 area and fills it with a rotating structure preview
 * of the crate, with the backing panel turned on.
 */
package it.crist.portablebuildingcannon.client;

import it.crist.portablebuildingcannon.data.BuildingPackageTooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

public final class BuildingPackageClientTooltip implements ClientTooltipComponent {
    private static final int WIDTH = 132;
    private static final int HEIGHT = 92;

    private final BuildingPackageTooltip tooltip;

    public BuildingPackageClientTooltip(BuildingPackageTooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public int getHeight() {
        // Four extra pixels leave a gap below the preview before the next tooltip line.
        return HEIGHT + 4;
    }

    @Override
    public int getWidth(Font font) {
        return WIDTH;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        BuildingPackagePreviewRenderer.render(tooltip.crate(), graphics, x, y, WIDTH, HEIGHT, true);
    }
}
