// Stand-in for The One Probe's IElement: only what this mod uses.
package mcjty.theoneprobe.api;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface IElement {
    void render(GuiGraphics graphics, int x, int y);

    int getWidth();

    int getHeight();

    void toBytes(RegistryFriendlyByteBuf buffer);

    ResourceLocation getID();
}
