// Stand-in for Jade's IElementHelper: only what this mod uses.
package snownee.jade.api.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;

public interface IElementHelper {
    IElement item(ItemStack stack);

    /** Item elements draw their stack in a 16x16 box. */
    static IElementHelper get() {
        return stack -> new Element() {
            @Override
            public Vec2 getSize() {
                return new Vec2(16, 16);
            }

            @Override
            public void render(GuiGraphics graphics, float x, float y, float maxX, float maxY) {
                graphics.renderItem(stack, Math.round(x), Math.round(y));
            }
        };
    }
}
