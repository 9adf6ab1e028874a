// Stand-in for Create's IPartialSafeNBT: only what this mod uses.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A block entity that can write the part of its data that is safe to copy into a schematic. */
public interface IPartialSafeNBT {
    void writeSafe(CompoundTag tag, HolderLookup.Provider registries);
}
