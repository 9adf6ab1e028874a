// Stand-in for EMI's EmiStack: only what this mod uses.
package dev.emi.emi.api.stack;

import net.minecraft.world.item.ItemStack;

/** An item stack as EMI shows it. */
public class EmiStack {
    private final ItemStack stack;

    private EmiStack(ItemStack stack) {
        this.stack = stack.copy();
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack);
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
