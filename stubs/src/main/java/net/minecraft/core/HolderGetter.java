// Stand-in for Minecraft's HolderGetter: only what this mod uses.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderGetter<T> {
    Optional<T> get(ResourceLocation location);
}
