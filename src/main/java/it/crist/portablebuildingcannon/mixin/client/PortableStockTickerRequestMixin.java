/*
 * Targets a class named by string; @Pseudo lets loading continue when that class is absent.
 */
package it.crist.portablebuildingcannon.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "de.theidler.create_mobile_packages.items.portable_stock_ticker.StockCheckingItem", remap = false)
public abstract class PortableStockTickerRequestMixin {
}
