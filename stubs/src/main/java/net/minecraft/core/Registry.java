// Stand-in for Minecraft's Registry: only what this mod uses.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation location);

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    boolean containsKey(ResourceLocation location);

    Set<ResourceLocation> keySet();

    Stream<T> stream();

    Holder<T> wrapAsHolder(T value);

    /** Adds the value under its id; an id already taken is refused, as the frozen game registries do. */
    void add(ResourceLocation location, T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation location, T value) {
        registry.add(location, value);
        return value;
    }
}
