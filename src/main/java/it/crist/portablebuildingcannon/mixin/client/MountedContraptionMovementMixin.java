/*
 * Applies the same check to mounted contraptions: package blocks get their movement answer from
 * the package policy, and every other block runs the original method unchanged.
 */
package it.crist.portablebuildingcannon.mixin.client;

import com.simibubi.create.content.contraptions.mounted.MountedContraption;

import it.crist.portablebuildingcannon.item.PackageContraptionPolicy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MountedContraption.class, remap = false)
public abstract class MountedContraptionMovementMixin {
    @Inject(method = "movementAllowed", at = @At("HEAD"), cancellable = true)
    private void portableBuildingCannon$rejectCartAssemblerPackage(
            BlockState state, Level level, BlockPos position,
            CallbackInfoReturnable<Boolean> callback) {
        if (PackageContraptionPolicy.isPackageBlock(state)) {
            // The return value ends the original method at once, so its own rules never see
            // package blocks. The double cast reaches the mounted contraption this mixin is
            // applied to.
            callback.setReturnValue(PackageContraptionPolicy.mayMove((MountedContraption) (Object) this));
        }
    }
}
