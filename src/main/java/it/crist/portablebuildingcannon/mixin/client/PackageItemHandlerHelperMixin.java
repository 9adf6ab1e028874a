/*
 * Checks both NeoForge item handler helper insert methods at their start and hands a rejected
 * stack back whole, which stops the storage policy's disallowed package insertions.
 */
package it.crist.portablebuildingcannon.mixin.client;

import it.crist.portablebuildingcannon.item.PackageStoragePolicy;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemHandlerHelper.class, remap = false)
public abstract class PackageItemHandlerHelperMixin {
    @Inject(method = {"insertItem", "insertItemStacked"}, at = @At("HEAD"), cancellable = true)
    private static void portableBuildingCannon$rejectGenericExternalInsertion(
            IItemHandler handler, ItemStack stack, boolean simulate,
            CallbackInfoReturnable<ItemStack> callback) {
        // Null or empty inputs go on to the original method untouched.
        if (handler == null || stack == null || stack.isEmpty()) {
            return;
        }
        if (PackageStoragePolicy.rejectsHandlerInsertion(handler, stack)) {
            // Returning the full stack as the remainder reports that nothing was inserted, whether
            // the call was simulated or not.
            callback.setReturnValue(stack);
        }
    }
}
