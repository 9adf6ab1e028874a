// Stand-in for Minecraft's Explosion: only what this mod uses.
package net.minecraft.world.level;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/** The result of Level.explode: where it went off, how strong, and which blocks it removed. */
public class Explosion {
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow;

    public Explosion(@Nullable Entity source, double x, double y, double z, float radius, List<BlockPos> toBlow) {
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.toBlow = List.copyOf(toBlow);
    }

    @Nullable
    public Entity getDirectSourceEntity() { return source; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public float radius() { return radius; }
    public List<BlockPos> getToBlow() { return toBlow; }
}
