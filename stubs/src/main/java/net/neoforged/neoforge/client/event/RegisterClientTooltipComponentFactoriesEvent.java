// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent: only what this mod uses.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Binds each tooltip data class to the factory of the client component that draws it. */
public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    private final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> factories =
            new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type,
            Function<? super T, ? extends ClientTooltipComponent> factory) {
        factories.put(type, (Function<TooltipComponent, ClientTooltipComponent>) (Function<?, ?>) factory);
    }

    /** Stand-in record: the factories registered, by tooltip data class. */
    public Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> factories() {
        return Collections.unmodifiableMap(factories);
    }
}
