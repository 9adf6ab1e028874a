// Stand-in for Jade's JadeIds: only what this mod uses.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public final class JadeIds {
    /** Tags the tooltip line that names the object looked at. */
    public static final ResourceLocation CORE_OBJECT_NAME = ResourceLocation.fromNamespaceAndPath("jade", "object_name");

    private JadeIds() {
    }
}
