package it.crist.portablebuildingcannon.mixin;

import com.simibubi.create.content.schematics.ServerSchematicLoader;
import com.simibubi.create.content.schematics.table.SchematicTableBlockEntity;

import it.crist.portablebuildingcannon.menu.PortableSchematicTableBlockEntity;
import it.crist.portablebuildingcannon.server.PortableSchematicTableSessions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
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
}
