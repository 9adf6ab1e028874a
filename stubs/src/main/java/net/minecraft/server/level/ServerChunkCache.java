// Stand-in for Minecraft's ServerChunkCache: only what this mod uses.
package net.minecraft.server.level;

/** The server's chunk source; the stand-in world has every chunk loaded, so only the chunk map is kept. */
public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(level);
    }
}
