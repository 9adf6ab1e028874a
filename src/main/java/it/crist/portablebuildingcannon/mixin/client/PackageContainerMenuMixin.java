/*
 * Intercepts every container menu click before it runs. When the storage policy rejects the click,
 * the player is notified and the click is dropped entirely, so no slot changes.
 */
package it.crist.portablebuildingcannon.mixin.client;

import it.crist.portablebuildingcannon.item.PackageStoragePolicy;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class PackageContainerMenuMixin {
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void portableBuildingCannon$rejectExternalPackageSlot(
            int slotId, int button, ClickType clickType, Player player,
            CallbackInfo callback) {
        if (PackageStoragePolicy.shouldRejectMenuClick(
                (AbstractContainerMenu) (Object) this, slotId, button, clickType, player)
        ) {
            // The player is told before the click is cancelled; cancelling skips the whole
            // original clicked method.
            PackageStoragePolicy.notifyRejected(player);
            callback.cancel();
        }
    }
}
