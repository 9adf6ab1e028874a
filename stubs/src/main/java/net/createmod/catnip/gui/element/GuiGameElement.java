// Stand-in for Catnip's GuiGameElement: only what this mod uses.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** Draws an item on a GUI at a position and scale; here the item is recorded by GuiGraphics. */
public class GuiGameElement {
    public static GuiRenderBuilder of(ItemStack stack) {
        return new GuiRenderBuilder(stack);
    }

    public static class GuiRenderBuilder {
        private final ItemStack stack;
        private double x;
        private double y;
        private double z;
        private double scale = 1;

        GuiRenderBuilder(ItemStack stack) {
            this.stack = stack;
        }

        public GuiRenderBuilder at(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public GuiRenderBuilder scale(double scale) {
            this.scale = scale;
            return this;
        }

        public void render(GuiGraphics graphics) {
            graphics.pose().pushPose();
            graphics.pose().translate(x, y, z);
            graphics.pose().scale((float) scale, (float) scale, (float) scale);
            graphics.renderItem(stack, 0, 0);
            graphics.pose().popPose();
        }
    }
}
