// Stand-in for Minecraft's GameEvent: only what this mod uses.
package net.minecraft.world.level.gameevent;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** A vibration-style game event; the stand-in level records them and nothing listens. */
public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_DESTROY = register();
    public static final Holder<GameEvent> BLOCK_PLACE = register();
    public static final Holder<GameEvent> ENTITY_PLACE = register();

    /**
     * Events here are direct holders with radius 16 and no registry name, unlike Minecraft, which
     * registers each one.
     */
    private static Holder<GameEvent> register() {
        return Holder.direct(new GameEvent(16));
    }

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity sourceEntity) {
            return new Context(sourceEntity, null);
        }

        public static Context of(@Nullable BlockState affectedState) {
            return new Context(null, affectedState);
        }

        public static Context of(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
            return new Context(sourceEntity, affectedState);
        }
    }
}
