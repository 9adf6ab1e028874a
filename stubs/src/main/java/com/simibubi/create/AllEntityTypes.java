// Stand-in for Create's AllEntityTypes: only what this mod uses.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class AllEntityTypes {
    public static final EntityType<SuperGlueEntity> SUPER_GLUE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            Create.asResource("super_glue"),
            EntityType.Builder.<SuperGlueEntity>of(SuperGlueEntity::new, MobCategory.MISC).build("super_glue"));

    private AllEntityTypes() {
    }

    /** Forces registration of the types above (done by Create.bootstrap). */
    static void register() {
    }
}
