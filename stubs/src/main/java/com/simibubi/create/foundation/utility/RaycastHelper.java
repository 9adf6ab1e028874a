// Stand-in for Create's RaycastHelper: only what this mod uses.
package com.simibubi.create.foundation.utility;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class RaycastHelper {
    /** The first block hit along the player's look, up to range blocks from the eyes. */
    public static BlockHitResult rayTraceRange(Level level, Player player, double range) {
        Vec3 origin = player.getEyePosition(1.0F);
        Vec3 target = origin.add(player.getLookAngle().scale(range));
        return level.clip(new ClipContext(origin, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    /**
     * Walks the blocks along the player's look, after the one the eyes are in, up to range blocks,
     * and stops at the first the predicate accepts; its facing is the face the ray entered by.
     */
    public static PredicateTraceResult rayTraceUntil(Player player, double range, Predicate<BlockPos> predicate) {
        Vec3 from = player.getEyePosition(1.0F);
        Vec3 delta = player.getLookAngle().scale(range);
        double[] start = {from.x, from.y, from.z};
        double[] step = {delta.x, delta.y, delta.z};
        int[] cell = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            tDelta[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / step[axis]);
            tMax[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY
                    : tDelta[axis] * (step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis]);
        }
        while (true) {
            int axis = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
            if (tMax[axis] > 1.0) {
                return new PredicateTraceResult();
            }
            tMax[axis] += tDelta[axis];
            cell[axis] += step[axis] > 0 ? 1 : -1;
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (predicate.test(pos)) {
                return new PredicateTraceResult(pos, Direction.fromAxisAndDirection(Direction.Axis.values()[axis],
                        step[axis] > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE));
            }
        }
    }

    public static class PredicateTraceResult {
        private final BlockPos pos;
        private final Direction facing;

        public PredicateTraceResult(BlockPos pos, Direction facing) {
            this.pos = pos;
            this.facing = facing;
        }

        public PredicateTraceResult() {
            this(null, null);
        }

        public Direction getFacing() {
            return facing;
        }

        public boolean missed() {
            return pos == null;
        }
    }
}
