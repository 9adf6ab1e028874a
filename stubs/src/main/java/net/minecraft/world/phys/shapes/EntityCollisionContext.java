// Stand-in for Minecraft's EntityCollisionContext: only what this mod uses.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    @Nullable
    private final Entity entity;

    protected EntityCollisionContext(@Nullable Entity entity) {
        this.entity = entity;
    }

    /** The entity the collision is asked for, or null for an empty context. */
    @Nullable
    public Entity getEntity() {
        return entity;
    }
}
