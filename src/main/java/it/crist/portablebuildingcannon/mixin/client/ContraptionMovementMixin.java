/*
 * Hooks the start of Create's contraption movement check. For package blocks, the answer comes
 * from the package policy for this contraption. All other blocks fall through to the normal check.
 */
package it.crist.portablebuildingcannon.mixin.client;

import com.simibubi.create.content.contraptions.Contraption;

import it.crist.portablebuildingcannon.item.PackageContraptionPolicy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Contraption.class, remap = false)
public abstract class ContraptionMovementMixin {
    @Inject(method = "movementAllowed", at = @At("HEAD"), cancellable = true)
    private void portableBuildingCannon$applyPackageTransportPolicy(
            BlockState state, Level level, BlockPos position,
            CallbackInfoReturnable<Boolean> callback) {
        if (PackageContraptionPolicy.isPackageBlock(state)) {
            // Setting the return value cancels the original method. The cast goes through Object
            // because the mixin class is not a Contraption at compile time.
            callback.setReturnValue(PackageContraptionPolicy.mayMove((Contraption) (Object) this));
        }
    }
}
