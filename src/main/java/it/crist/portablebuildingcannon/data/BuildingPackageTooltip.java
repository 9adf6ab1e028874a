/*
 * Tooltip data for a building package; the compact constructor stores only a one-count copy of the
 * given stack.
 */
package it.crist.portablebuildingcannon.data;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public record BuildingPackageTooltip(ItemStack crate) implements TooltipComponent {
    public BuildingPackageTooltip {
        crate = crate.copyWithCount(1);
    }
}
