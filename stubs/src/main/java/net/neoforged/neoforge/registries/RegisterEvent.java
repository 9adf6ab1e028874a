// Stand-in for NeoForge's RegisterEvent: only what this mod uses.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once per registry, in registry order; listeners add their entries to that registry. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key == registryKey ? (Registry<T>) registry : null;
    }

    /**
     * Registers the supplied value when this event is for the given registry; otherwise does
     * nothing. The game registries live as long as the JVM, so an id an earlier game in this JVM
     * already registered is kept and the supplier is not run again.
     */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (key == registryKey && !registry.containsKey(name)) {
            Registry.register((Registry<T>) registry, name, valueSupplier.get());
        }
    }

    /** Builds the event for the registry the game holds under the key. */
    public static RegisterEvent forKey(ResourceKey<? extends Registry<?>> key) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        Registry<?> registry = BuiltInRegistries.registry((ResourceKey) key);
        if (registry == null) {
            throw new IllegalArgumentException("No registry for " + key.location());
        }
        return new RegisterEvent(key, registry);
    }
}
