// Stand-in for Minecraft's DamageSources: only what this mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic", null, null);

    /**
     * Ignores the registries; Minecraft builds sources from them.
     */
    public DamageSources(RegistryAccess registries) {
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource thrown(Entity projectile, Entity thrower) {
        return new DamageSource("thrown", projectile, thrower);
    }
}
