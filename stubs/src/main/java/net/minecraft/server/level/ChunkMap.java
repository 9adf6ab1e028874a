// Stand-in for Minecraft's ChunkMap: only what this mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** Answers which players track a chunk: those within the view distance of it. */
public class ChunkMap {
    public static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Players whose chunk lies within VIEW_DISTANCE chunks (or exactly on that edge, if boundaryOnly). */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        List<ServerPlayer> tracking = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            int dx = Math.abs(((int) Math.floor(player.getX()) >> 4) - pos.x);
            int dz = Math.abs(((int) Math.floor(player.getZ()) >> 4) - pos.z);
            int distance = Math.max(dx, dz);
            if (boundaryOnly ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE) {
                tracking.add(player);
            }
        }
        return tracking;
    }
}
