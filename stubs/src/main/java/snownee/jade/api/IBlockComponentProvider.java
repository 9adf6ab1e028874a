// Stand-in for Jade's IBlockComponentProvider: only what this mod uses.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElement;

public interface IBlockComponentProvider extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);

    /** The icon to show; null keeps the current one. */
    default IElement getIcon(BlockAccessor accessor, IPluginConfig config, IElement currentIcon) {
        return null;
    }
}
