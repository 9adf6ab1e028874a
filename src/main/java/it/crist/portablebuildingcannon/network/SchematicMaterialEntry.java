/*
 * One row of a schematic material list: an item template of count one with required and owned
 * amounts, both floored at zero.
 */
package it.crist.portablebuildingcannon.network;

import net.minecraft.world.item.ItemStack;

public record SchematicMaterialEntry(ItemStack stack, int required, int owned) {
    public SchematicMaterialEntry(ItemStack stack, int required) {
        this(stack, required, 0);
    }

    public SchematicMaterialEntry {
        // Amounts live only in required and owned.
        stack = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        required = Math.max(0, required);
        owned = Math.max(0, owned);
    }
}
