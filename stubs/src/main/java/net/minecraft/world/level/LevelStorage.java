// Stand-in for Minecraft's level storage: the blocks, block entities and entities a server and a client level share.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

/**
 * Blocks (air where absent; keys are immutable positions), block entities, entities in the order
 * they were added, the world border, the game time and the registries. A client level built on
 * the same storage sees the server's blocks at once, as the game's sync would show them.
 */
public class LevelStorage {
    final Map<BlockPos, BlockState> blocks = new HashMap<>();
    final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();
    final WorldBorder worldBorder = new WorldBorder();
    final RegistryAccess registryAccess;
    long gameTime;

    /** Storage over the built-in registries. */
    public LevelStorage() {
        this(RegistryAccess.BUILT_IN);
    }

    public LevelStorage(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public void gameTimeTick() {
        gameTime++;
    }

    public void purgeRemovedEntities() {
        entities.removeIf(Entity::isRemoved);
    }

    /** Every non-air position, for tests and the host. */
    public Map<BlockPos, BlockState> blocks() {
        return java.util.Collections.unmodifiableMap(blocks);
    }
}
