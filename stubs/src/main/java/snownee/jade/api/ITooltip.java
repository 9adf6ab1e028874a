// Stand-in for Jade's ITooltip: only what this mod uses.
package snownee.jade.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.ui.IElement;

public interface ITooltip {
    void add(Component component, ResourceLocation tag);

    void add(IElement element);

    /** Replaces the lines tagged with the given id. */
    void replace(ResourceLocation tag, Component component);
}
