// Stand-in for Create's SimpleCustomRenderer: only what this mod uses.
package com.simibubi.create.foundation.item.render;

import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class SimpleCustomRenderer implements IClientItemExtensions {
    protected final CustomRenderedItemModelRenderer renderer;

    protected SimpleCustomRenderer(CustomRenderedItemModelRenderer renderer) {
        this.renderer = renderer;
    }
}
