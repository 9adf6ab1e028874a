/*
 * Targets Create's stock keeper request screen by name; @Pseudo lets loading continue if that
 * class is missing.
 */
package it.crist.portablebuildingcannon.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com.simibubi.create.content.logistics.stockTicker.StockKeeperRequestScreen",
        remap = false)
public abstract class StockKeeperSchematicSlotMixin {
}
