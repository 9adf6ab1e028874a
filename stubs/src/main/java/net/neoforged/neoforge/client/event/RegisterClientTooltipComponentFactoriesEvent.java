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
    /** The factories of the running game, which the tooltips drawn look up. */
    private static Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> active = Map.of();

    private final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> factories =
            new LinkedHashMap<>();

    public RegisterClientTooltipComponentFactoriesEvent() {
        active = factories;
    }

    /** The client component drawing this tooltip data, from the factory registered for its class. */
    public static ClientTooltipComponent create(TooltipComponent data) {
        Function<TooltipComponent, ClientTooltipComponent> factory = active.get(data.getClass());
        if (factory == null) {
            throw new IllegalArgumentException("Unknown TooltipComponent " + data);
        }
        return factory.apply(data);
    }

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
