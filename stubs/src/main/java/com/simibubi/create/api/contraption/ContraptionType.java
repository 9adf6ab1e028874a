// Stand-in for Create's ContraptionType: only what this mod uses.
package com.simibubi.create.api.contraption;

import java.util.function.Supplier;

import com.simibubi.create.api.registry.CreateBuiltInRegistries;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A kind of contraption, registered in CreateBuiltInRegistries.CONTRAPTION_TYPE; holder carries its key. */
public final class ContraptionType {
    public final Supplier<? extends Contraption> factory;
    public final Holder.Reference<ContraptionType> holder;

    private ContraptionType(ResourceLocation id, Supplier<? extends Contraption> factory) {
        this.factory = factory;
        this.holder = new Holder.Reference<>(ResourceKey.create(CreateBuiltInRegistries.CONTRAPTION_TYPE_KEY, id), this);
    }

    public static ContraptionType register(ResourceLocation id, Supplier<? extends Contraption> factory) {
        return Registry.register(CreateBuiltInRegistries.CONTRAPTION_TYPE, id, new ContraptionType(id, factory));
    }
}
