/*
 * Both callbacks get the live CannonScreen from EMI and read the panel state and the hovered stack
 * from it on each call; nothing is cached here.
 */
package it.crist.portablebuildingcannon.compat.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.EmiStackInteraction;
import dev.emi.emi.api.widget.Bounds;

import it.crist.portablebuildingcannon.client.CannonScreen;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** EMI integration for the cannon screen: keeps EMI out of the open materials panel and
 * exposes the hovered material stack to EMI. */
@OnlyIn(Dist.CLIENT)
@EmiEntrypoint
public final class PortableBuildingCannonEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        registry.addExclusionArea(CannonScreen.class, (screen, consumer) -> {
            if (screen.isMaterialsPanelOpen()) {
                Rect2i area = screen.getMaterialsPanelArea();
                // Copies the vanilla rectangle into EMI's Bounds field by field.
                consumer.accept(new Bounds(area.getX(), area.getY(), area.getWidth(), area.getHeight()));
            }
        });
        registry.addStackProvider(CannonScreen.class, (screen, x, y) -> {
            ItemStack stack = screen.getHoveredMaterialStack(x, y);
            // An empty stack means no material is under the cursor, so EMPTY tells EMI there is
            // nothing to act on at that point.
            if (!stack.isEmpty()) {
                return new EmiStackInteraction(EmiStack.of(stack));
            }
            return EmiStackInteraction.EMPTY;
        });
    }
}
