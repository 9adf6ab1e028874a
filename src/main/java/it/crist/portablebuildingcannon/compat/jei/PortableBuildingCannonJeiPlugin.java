/*
 * Connects the cannon screen to JEI. When JEI is ready it hands over a runtime, which is kept in a
 * static field. A container handler registered for CannonScreen uses that runtime to turn the
 * hovered material stack into a clickable JEI ingredient covering that slot's area. The same
 * handler reports the materials panel as an extra GUI area while the panel is open. Until a
 * runtime arrives, ingredient lookups return empty.
 */
package it.crist.portablebuildingcannon.compat.jei;

import it.crist.portablebuildingcannon.client.CannonScreen;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
@JeiPlugin
public final class PortableBuildingCannonJeiPlugin implements IModPlugin {
    /**
     * Stays null until onRuntimeAvailable runs, which is why the handler checks it before every
     * lookup.
     */
    private static IJeiRuntime jeiRuntime;

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.tryParse("portable_building_cannon:jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        jeiRuntime = runtime;
    }

    public static void addBookmarks(List<ItemStack> stacks) {
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The handler is bound to CannonScreen only, so other screens get no hovered-ingredient or
        // extra-area reporting from it.
        registration.addGuiContainerHandler(CannonScreen.class, new CannonScreenJeiHandler());
    }

    private static final class CannonScreenJeiHandler implements IGuiContainerHandler<CannonScreen> {
        @Override
        public Optional<IClickableIngredient<?>> getClickableIngredientUnderMouse(CannonScreen screen, double mouseX,
                double mouseY) {
            ItemStack stack = screen.getHoveredMaterialStack(mouseX, mouseY);
            // An empty stack means no material slot is under the cursor. Without a runtime there
            // is no ingredient manager to build an ingredient from.
            if (stack.isEmpty() || jeiRuntime == null) {
                return Optional.empty();
            }
            // createTypedIngredient returns an Optional, so a stack JEI will not accept also ends
            // as empty rather than an error.
            return jeiRuntime.getIngredientManager()
                    .createTypedIngredient(VanillaTypes.ITEM_STACK, stack)
                    .map(typed -> (IClickableIngredient<?>) new IClickableIngredient<ItemStack>() {
                        @Override
                        public ITypedIngredient<ItemStack> getTypedIngredient() {
                            return typed;
                        }

                        @Override
                        public Rect2i getArea() {
                            // The area comes from the mouse position captured when the ingredient
                            // was looked up, not from the current cursor.
                            return screen.getHoveredMaterialSlotArea(mouseX, mouseY);
                        }
                    });
        }

        @Override
        public List<Rect2i> getGuiExtraAreas(CannonScreen screen) {
            // The panel rectangle is claimed only while the panel is open. When it is closed, an
            // empty list leaves JEI free to draw there.
            return screen.isMaterialsPanelOpen() ? List.of(screen.getMaterialsPanelArea()) : List.of();
        }
    }
}
