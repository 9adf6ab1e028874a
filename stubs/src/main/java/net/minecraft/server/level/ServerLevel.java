// Stand-in for Minecraft's ServerLevel: only what this mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelStorage;

/** The server side of the world: it owns the tick and answers entity lookups by UUID. */
public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<SentParticles> sentParticles = new ArrayList<>();
    @Nullable
    private final MinecraftServer server;

    public ServerLevel(@Nullable MinecraftServer server, LevelStorage storage) {
        super(storage, false);
        this.server = server;
    }

    public ServerLevel(LevelStorage storage) {
        this(null, storage);
    }

    public ServerLevel(RegistryAccess registryAccess) {
        this(new LevelStorage(registryAccess));
    }

    /** The server this level runs in; null for a level the host made without one. */
    @Nullable
    public MinecraftServer getServer() {
        return server;
    }

    /**
     * One game tick: the game time advances, then every entity that is not a player and not
     * removed gets tick() (Entity.baseTick counts tickCount); removed entities are dropped
     * afterwards. Players are ticked by their connection (the host).
     */
    public void tick() {
        storage.gameTimeTick();
        for (Entity entity : List.copyOf(getAllEntities())) {
            if (entity.isRemoved() || entity instanceof Player) {
                continue;
            }
            entity.tick();
        }
        storage.purgeRemovedEntities();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** Adds a player that joined; players are entities of the level like any other. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Inside the world border; the stand-in server has no spawn protection. */
    @Override
    public boolean mayInteract(Player player, BlockPos pos) {
        return getWorldBorder().isWithinBounds(pos);
    }

    /** Records the particles; returns how many players would have been sent them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        sentParticles.add(new SentParticles(type, x, y, z, count, xOffset, yOffset, zOffset, speed));
        return players().size();
    }

    public List<SentParticles> sentParticles() {
        return Collections.unmodifiableList(sentParticles);
    }

    public record SentParticles(ParticleOptions type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
    }
}
