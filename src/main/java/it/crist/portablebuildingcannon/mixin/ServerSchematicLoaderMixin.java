package it.crist.portablebuildingcannon.mixin;

import com.simibubi.create.content.schematics.ServerSchematicLoader;
import com.simibubi.create.content.schematics.table.SchematicTableBlockEntity;

import it.crist.portablebuildingcannon.menu.PortableSchematicTableBlockEntity;
import it.crist.portablebuildingcannon.server.PortableSchematicTableSessions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerSchematicLoader.class, remap = false)
public abstract class ServerSchematicLoaderMixin {
    /**
     * A portable table is never placed in the level, so Create's lookup of the upload's table
     * misses it; the player's session answers for its virtual position instead.
     */
    @Inject(method = "getTable", at = @At("HEAD"), cancellable = true)
    private void portableBuildingCannon$findPortableTable(
            Level level, BlockPos position, CallbackInfoReturnable<SchematicTableBlockEntity> callback) {
        PortableSchematicTableBlockEntity table = PortableSchematicTableSessions.find(level, position);
        if (table != null) {
            callback.setReturnValue(table);
        }
    }

    /**
     * Before it hands a finished upload to the table, Create checks that the block at the table's
     * position is its schematic table; a portable table's virtual position holds no block, so the
     * session's table answers with its own state there.
     */
    @Redirect(method = "handleFinishedUpload", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private BlockState portableBuildingCannon$portableTableState(Level level, BlockPos position) {
        PortableSchematicTableBlockEntity table = PortableSchematicTableSessions.find(level, position);
        return table != null ? table.getBlockState() : level.getBlockState(position);
    }
}
