/*
 * After a schematic table screen is built, swaps the item it renders for the portable cannon when
 * its menu is the portable variant; other tables keep their own item.
 */
package it.crist.portablebuildingcannon.mixin.client;

import com.simibubi.create.content.schematics.table.SchematicTableMenu;
import com.simibubi.create.content.schematics.table.SchematicTableScreen;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SchematicTableScreen.class, remap = false)
public abstract class SchematicTableScreenMixin {
    @Shadow @Final @Mutable private ItemStack renderedItem;

    /**
     * At the end of the constructor the final field has already been assigned, so this assignment
     * replaces the value set there.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void portableBuildingCannon$useCannonIllustration(
            SchematicTableMenu menu, Inventory inventory, Component title, CallbackInfo callback) {
        if (menu instanceof PortableSchematicTableMenu) {
            renderedItem = new ItemStack(PortableBuildingCannon.CANNON.get());
        }
    }
}
