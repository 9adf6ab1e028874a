// Stand-in for Catnip's VecHelper: only what this mod uses.
package net.createmod.catnip.math;

import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;

public class VecHelper {
    public static Vec3 getCenterOf(Vec3i pos) {
        return Vec3.atCenterOf(pos);
    }
}
