/*
 * Checks a building crate's tooltip by rendering it into a fresh GuiGraphics and reading back the
 * strings it recorded. An empty copper crate shows its capacity line. A filled crate instead shows
 * a block count out of the same capacity, and it also adds draw calls to the shared render buffer
 * for its packed preview.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;

import net.createmod.catnip.render.DefaultSuperRenderTypeBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CrateTooltipTest {
    /**
     * Renders the stack's tooltip at a fixed screen spot into a new GuiGraphics built with no
     * buffer source, and returns it so the caller can read what was recorded.
     */
    private static GuiGraphics hover(ItemStack stack) {
        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics(minecraft, null);
        graphics.renderTooltip(minecraft.font, stack, 10, 10);
        return graphics;
    }

    @Test
    void aFilledCratesTooltipCountsItsBlocksAndDrawsThePackedPreview() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        ItemStack empty = new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get());
        List<String> emptyLines = hover(empty).recordedStrings();
        assertTrue(emptyLines.contains("Capacity: 128 blocks"), emptyLines::toString);

        // The shared buffer's draw count is taken just before the filled crate is hovered, so any
        // growth afterwards is put down to that tooltip's preview.
        int drawnBefore = DefaultSuperRenderTypeBuffer.getInstance().drawn().size();
        List<String> filledLines = hover(MixinPolicyTest.filledCrate(host)).recordedStrings();
        // The filled crate holds two blocks, and its line replaces the capacity line rather than
        // adding to it.
        assertTrue(filledLines.contains("Blocks: 2 / 128"), filledLines::toString);
        assertFalse(filledLines.contains("Capacity: 128 blocks"));
        assertTrue(DefaultSuperRenderTypeBuffer.getInstance().drawn().size() > drawnBefore);
    }
}
