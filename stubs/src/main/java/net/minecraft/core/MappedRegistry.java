// Stand-in for Minecraft's MappedRegistry: only what this mod uses. Keeps registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation location) {
        return byLocation.get(location);
    }

    @Override
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(location -> ResourceKey.create(key, location));
    }

    @Override
    public boolean containsKey(ResourceLocation location) {
        return byLocation.containsKey(location);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return byLocation.keySet();
    }

    @Override
    public Stream<T> stream() {
        return byLocation.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byLocation.values().iterator();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        return getResourceKey(value).<Holder<T>>map(resourceKey -> new Holder.Reference<>(resourceKey, value))
                .orElseGet(() -> Holder.direct(value));
    }

    /**
     * Nothing here ever freezes the registry, so additions are taken at any time, whereas the
     * game's MappedRegistry refuses new entries once it is frozen after startup.
     */
    @Override
    public void add(ResourceLocation location, T value) {
        if (byLocation.containsKey(location)) {
            throw new IllegalStateException("Adding duplicate key '" + location + "' to registry " + key.location());
        }
        byLocation.put(location, value);
        byValue.put(value, location);
    }
}
