// Stand-in for Create's AllCreativeModeTabs: only what this mod uses.
package com.simibubi.create;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Create's creative tabs; the base tab's key is "create:base". */
public final class AllCreativeModeTabs {
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> BASE_CREATIVE_TAB =
            DeferredHolder.create(Registries.CREATIVE_MODE_TAB, Create.asResource("base"));

    private AllCreativeModeTabs() {
    }

    /** Forces creation of the holders above (done by Create.bootstrap). */
    static void register() {
    }
}
