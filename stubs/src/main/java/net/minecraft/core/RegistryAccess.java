// Stand-in for Minecraft's RegistryAccess: only what this mod uses. Every lookup answers from the built-in registries.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };

    @Override
    @SuppressWarnings("unchecked")
    default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        // Only the registries that BuiltInRegistries creates are found, so the enchantment key
        // throws here, though the game's RegistryAccess also holds data-driven ones like
        // enchantments.
        Registry<T> registry = (Registry<T>) BuiltInRegistries.registry((ResourceKey) registryKey);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + registryKey);
        }
        return location -> Optional.ofNullable(registry.get(location));
    }

    @SuppressWarnings("unchecked")
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        Registry<E> registry = (Registry<E>) BuiltInRegistries.registry((ResourceKey) registryKey);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + registryKey);
        }
        return registry;
    }
}
