// Stand-in for The One Probe's IProbeInfo: only what this mod uses.
package mcjty.theoneprobe.api;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A panel of probe elements; horizontal and vertical open nested panels. */
public interface IProbeInfo {
    ILayoutStyle defaultLayoutStyle();

    IItemStyle defaultItemStyle();

    IProbeInfo horizontal(ILayoutStyle style);

    IProbeInfo vertical(ILayoutStyle style);

    IProbeInfo item(ItemStack stack, IItemStyle style);

    IProbeInfo mcText(Component text);

    IProbeInfo element(IElement element);
}
