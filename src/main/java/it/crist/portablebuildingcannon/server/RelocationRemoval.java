package it.crist.portablebuildingcannon.server;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.BlockSnapshot;

/**
 * Removes source blocks without leaving drops behind: containers are cleared
 * before their blocks change, and any item entities spawned by the removal are
 * discarded afterwards.
 */
public final class RelocationRemoval {

    /**
     * Flags for every removal setBlock call here; rollbacks restore with Block.UPDATE_ALL instead.
     */
    private static final int REMOVE_FLAGS = 50;

    private RelocationRemoval() {
    }

    /**
     * Returns true for air without touching anything. Returns false if the block could not be
     * replaced, after restoring it and discarding any drops.
     */
    public static boolean removeOne(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos).isAir()) return true;

        // Captured before the container is cleared, so a rollback starts from the block as it was.
        BlockSnapshot rollback = BlockSnapshot.create(level.dimension(), level, pos, Block.UPDATE_ALL);
        // The block's cube grown by 0.25 on every side, 1.5 blocks wide.
        AABB dropArea = new AABB(pos).inflate(0.25D);
        Set<UUID> preexistingDrops = new HashSet<>();

        // Only item entities absent from this set are discarded afterwards.
        level.getEntitiesOfClass(ItemEntity.class, dropArea).forEach(item -> preexistingDrops.add(item.getUUID()));

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof Clearable clearable) {
            clearable.clearContent();
            blockEntity.setChanged();
        }

        boolean updated = level.setBlock(pos, Blocks.AIR.defaultBlockState(), REMOVE_FLAGS);
        // REMOVE_FLAGS send no neighbour updates, so a removed block notifies its neighbours here.
        if (updated) level.updateNeighborsAt(pos, Blocks.AIR);
        // Runs even when setBlock failed, before the rollback, and after the neighbour update so
        // drops it causes are caught too.
        discardNewDrops(level, dropArea, preexistingDrops);

        if (!updated) {
            rollback.restore(Block.UPDATE_ALL);
        }
        return updated;
    }

    public static boolean remove(ServerLevel level, List<BlockPos> positions) {
        return remove(level, positions, List.of());
    }

    /**
     * Removes all positions and discards the captured entities; if any block
     * cannot be removed, the previous blocks are restored.
     */
    public static boolean remove(ServerLevel level, List<BlockPos> positions, List<UUID> capturedEntityIds) {
        return removeInternal(level, positions, capturedEntityIds, true);
    }

    /**
     * Same as {@link #remove(ServerLevel, List, List)} but without restoring
     * the blocks on failure.
     */
    public static boolean removeCaptured(ServerLevel level, List<BlockPos> positions, List<UUID> capturedEntityIds) {
        return removeInternal(level, positions, capturedEntityIds, false);
    }

    private static boolean removeInternal(
        ServerLevel level,
        List<BlockPos> positions,
        List<UUID> capturedEntityIds,
        boolean createRollbackSnapshots
    ) {
        // Also guards removalArea, which reads the first position.
        if (positions.isEmpty()) return true;

        AABB dropArea = removalArea(positions);
        Set<UUID> preexistingDrops = new HashSet<>();
        level.getEntitiesOfClass(ItemEntity.class, dropArea).forEach(item -> preexistingDrops.add(item.getUUID()));

        // Taken before any container is cleared.
        List<BlockSnapshot> rollback = createRollbackSnapshots
            ? positions.stream()
                .map(pos -> BlockSnapshot.create(level.dimension(), level, pos, Block.UPDATE_ALL))
                .toList()
            : List.of();

        // Empty all containers first so their contents are not dropped when the blocks go.
        for (BlockPos position : positions) {
            BlockEntity blockEntity = level.getBlockEntity(position);
            if (blockEntity instanceof Clearable clearable) {
                clearable.clearContent();
                blockEntity.setChanged();
            }
        }

        for (BlockPos pos : positions) {
            // Positions already air are skipped, not treated as failures.
            if (!level.getBlockState(pos).isAir()
                && !level.setBlock(pos, Blocks.AIR.defaultBlockState(), REMOVE_FLAGS)) {
                discardNewDrops(level, dropArea, preexistingDrops);
                // Earlier positions are already air at this point; the snapshots bring them back.
                if (createRollbackSnapshots) {
                    restore(rollback);
                }
                return false;
            }
        }

        // Captured entities are discarded only once every block is gone; on failure they stay.
        for (UUID entityId : capturedEntityIds) {
            Entity entity = level.getEntity(entityId);
            if (entity != null) entity.discard();
        }
        // Neighbours are notified only once every block has been removed.
        for (BlockPos pos : positions) {
            level.updateNeighborsAt(pos, Blocks.AIR);
        }

        // Runs after the neighbour updates, so drops they cause inside dropArea are caught too.
        discardNewDrops(level, dropArea, preexistingDrops);
        return true;
    }

    /**
     * Precondition: positions is not empty. Example: (0,0,0) and (3,1,0) give 0..4, 0..2, 0..1,
     * grown by 2 to -2..6, -2..4, -2..3.
     */
    private static AABB removalArea(List<BlockPos> positions) {
        BlockPos first = positions.getFirst();
        int minX = first.getX(), minY = first.getY(), minZ = first.getZ();
        int maxX = minX, maxY = minY, maxZ = minZ;
        for (BlockPos pos : positions) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        return new AABB(minX, minY, minZ, maxX + 1.0D, maxY + 1.0D, maxZ + 1.0D).inflate(2.0D);
    }

    /**
     * Discards every item entity in the area not recorded beforehand, whatever its source.
     */
    private static void discardNewDrops(ServerLevel level, AABB dropArea, Set<UUID> preexistingDrops) {
        level.getEntitiesOfClass(
            ItemEntity.class,
            dropArea,
            item -> !preexistingDrops.contains(item.getUUID())
        ).forEach(Entity::discard);
    }

    private static void restore(List<BlockSnapshot> rollback) {
        // Restores in reverse order of capture.
        for (int index = rollback.size() - 1; index >= 0; --index) {
            rollback.get(index).restore(Block.UPDATE_ALL);
        }
    }
}
