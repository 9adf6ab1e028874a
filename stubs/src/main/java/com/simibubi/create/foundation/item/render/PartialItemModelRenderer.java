// Stand-in for Create's PartialItemModelRenderer: only what this mod uses.
package com.simibubi.create.foundation.item.render;

import net.minecraft.client.resources.model.BakedModel;

/** Draws parts of an item's model; no models are baked here, so it draws nothing. */
public class PartialItemModelRenderer {
    public void render(BakedModel model, int light) {
    }

    public void renderSolidGlowing(BakedModel model, int light) {
    }
}
