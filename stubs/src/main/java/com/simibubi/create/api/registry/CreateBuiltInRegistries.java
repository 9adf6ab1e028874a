// Stand-in for Create's CreateBuiltInRegistries: only what this mod uses.
package com.simibubi.create.api.registry;

import com.simibubi.create.Create;
import com.simibubi.create.api.contraption.ContraptionType;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class CreateBuiltInRegistries {
    public static final ResourceKey<Registry<ContraptionType>> CONTRAPTION_TYPE_KEY =
            ResourceKey.createRegistryKey(Create.asResource("contraption_type"));
    public static final Registry<ContraptionType> CONTRAPTION_TYPE = new MappedRegistry<>(CONTRAPTION_TYPE_KEY);

    private CreateBuiltInRegistries() {
    }
}
