/*
 * Turns an inclusive min..max box into three position sets: blocks to store, positions to clear,
 * and positions left in place. A first pass splits each non-air cell by the caller's predicate and
 * maps water wheel structural blocks to their master. Later passes work on snapshot copies of the
 * shared sets. They widen large water wheels to their 3x3 members, then drop or complete vanilla
 * two-block pairs and Create vaults, tanks and belts so that none of them is split. Each set is
 * returned as a list sorted bottom layer first.
 */
package it.crist.portablebuildingcannon.data;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.waterwheel.LargeWaterWheelBlock;
import com.simibubi.create.content.kinetics.waterwheel.WaterWheelStructuralBlock;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Expands a raw selected region into the complete set of world positions the
 * move operation owns. Create multiblocks cannot be split by a selection box.
 */
public final class RelocationSelectionResolver {
    /**
     * Orders by Y, then Z, then X, so (9,0,9) sorts before (0,1,0) and lower layers come first.
     */
    private static final Comparator<BlockPos> POSITION_ORDER = Comparator
            .comparingInt(BlockPos::getY)
            .thenComparingInt(BlockPos::getZ)
            .thenComparingInt(BlockPos::getX);

    private RelocationSelectionResolver() {
    }

    public static Resolved resolve(BlockGetter level, BlockPos min, BlockPos max) {
        // Convenience overload whose predicate accepts every position.
        return resolve(level, min, max, pos -> true);
    }

    public static Resolved resolve(BlockGetter level, BlockPos min, BlockPos max,
            Predicate<BlockPos> included) {
        // The sets drop positions that several passes reach more than once; the final order comes
        // from sorted(), not from insertion order.
        Set<BlockPos> stored = new LinkedHashSet<>();
        Set<BlockPos> removed = new LinkedHashSet<>();
        Set<BlockPos> ignored = new LinkedHashSet<>();

        for (BlockPos cursor : BlockPos.betweenClosed(min, max)) {
            // betweenClosed reuses one mutable cursor, so each position is copied before it is
            // kept in a set or passed on.
            BlockPos pos = cursor.immutable();
            BlockState state = level.getBlockState(pos);
            // Air ends up in none of the three sets.
            if (state.isAir()) {
                continue;
            }
            if (!included.test(pos)) {
                ignored.add(pos);
                continue;
            }

            // A structural block is never stored itself; its master is taken in instead, or the
            // structural block is ignored.
            if (AllBlocks.WATER_WHEEL_STRUCTURAL.has(state)) {
                addWaterWheelMaster(level, pos, state, included, stored, removed, ignored);
            } else {
                stored.add(pos);
                removed.add(pos);
            }
        }

        // Selected large water wheels also remove their structural members.
        for (BlockPos pos : List.copyOf(stored)) {
            BlockState state = level.getBlockState(pos);
            // Members of a directly selected wheel are only added to removed, so the wheel still
            // counts as one logical block.
            if (AllBlocks.LARGE_WATER_WHEEL.has(state)) {
                addLargeWaterWheelMembers(level, pos, state, removed);
            }
        }

        // Vanilla two-block blocks are kept whole or ignored entirely.
        enforceAtomicVanillaPairs(level, min, max, included, stored, removed, ignored);
        // Create vaults, fluid tanks, and belts are kept whole or ignored entirely.
        enforceAtomicCreateMultiblocks(level, min, max, included, stored, removed, ignored);

        // removalPositions can list more than storedPositions, for example a wheel's structural
        // members.
        return new Resolved(sorted(stored), sorted(removed), sorted(ignored));
    }

    private static void enforceAtomicVanillaPairs(BlockGetter level, BlockPos min, BlockPos max,
            Predicate<BlockPos> included, Set<BlockPos> stored, Set<BlockPos> removed,
            Set<BlockPos> ignored) {
        // Iterates a snapshot because the loop both adds partners to stored and takes positions
        // out of it.
        for (BlockPos pos : List.copyOf(stored)) {
            BlockState state = level.getBlockState(pos);
            BlockPos companion = companionPosition(pos, state);
            if (companion == null) {
                continue;
            }
            BlockState companionState = level.getBlockState(companion);
            // The pair is kept only when the partner lies in the box, passes the predicate and is
            // the same block. For example, a lower door half on max's Y layer has its upper half
            // one block above the box, so the lower half is moved to ignored.
            boolean complete = inside(companion, min, max)
                    && included.test(companion)
                    && companionState.is(state.getBlock());
            if (!complete) {
                ignore(pos, stored, removed, ignored);
                continue;
            }
            // Adding the partner changes nothing when the first pass already stored it.
            stored.add(companion.immutable());
            removed.add(companion.immutable());
        }
    }

    /**
     * Returns the other half of a two-part block, or null for any other block. A LOWER half pairs
     * with the block above and an UPPER half with the block below. A bed FOOT pairs one step along
     * its facing and a HEAD one step against it. A non-single chest pairs toward its connected
     * side.
     */
    private static BlockPos companionPosition(BlockPos pos, BlockState state) {
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                    ? pos.above() : pos.below();
        }
        if (state.hasProperty(BlockStateProperties.BED_PART)
                && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            return state.getValue(BlockStateProperties.BED_PART) == BedPart.FOOT
                    ? pos.relative(facing) : pos.relative(facing.getOpposite());
        }
        if (state.hasProperty(BlockStateProperties.CHEST_TYPE)
                && state.getValue(BlockStateProperties.CHEST_TYPE) != ChestType.SINGLE) {
            return pos.relative(ChestBlock.getConnectedDirection(state));
        }
        return null;
    }

    private static void enforceAtomicCreateMultiblocks(BlockGetter level, BlockPos min, BlockPos max,
            Predicate<BlockPos> included, Set<BlockPos> stored, Set<BlockPos> removed,
            Set<BlockPos> ignored) {
        // Holds every member of the groups already handled, so a multiblock reached from many
        // stored members is resolved only once.
        Set<BlockPos> visited = new HashSet<>();
        for (BlockPos start : List.copyOf(stored)) {
            if (!visited.add(start)) {
                continue;
            }
            BlockEntity blockEntity = level.getBlockEntity(start);
            Set<BlockPos> group;
            // Only vault, tank and belt block entities form groups; all other stored positions are
            // left as they are.
            if (blockEntity instanceof ItemVaultBlockEntity vault) {
                group = connectedControllerGroup(level, start, controller(vault), ItemVaultBlockEntity.class);
            } else if (blockEntity instanceof FluidTankBlockEntity tank) {
                group = connectedControllerGroup(level, start, controller(tank), FluidTankBlockEntity.class);
            } else if (blockEntity instanceof BeltBlockEntity belt) {
                group = beltGroup(level, start, belt);
            } else {
                continue;
            }
            visited.addAll(group);
            // The whole group must lie in the box and pass the predicate; a tank column that
            // reaches one layer above max fails this check.
            boolean complete = group.stream().allMatch(pos -> inside(pos, min, max) && included.test(pos));
            if (complete) {
                // Adds any member that is not yet in stored or removed.
                stored.addAll(group);
                removed.addAll(group);
            } else {
                // Only members inside the box are ignored; members outside it were never part of
                // the selection and stay out of all three sets.
                for (BlockPos pos : group) {
                    if (inside(pos, min, max)) {
                        ignore(pos, stored, removed, ignored);
                    }
                }
            }
        }
    }

    /**
     * A null controller makes the vault its own controller.
     */
    private static BlockPos controller(ItemVaultBlockEntity vault) {
        BlockPos controller = vault.getController();
        return (controller == null ? vault.getBlockPos() : controller).immutable();
    }

    /**
     * A null controller makes the tank its own controller.
     */
    private static BlockPos controller(FluidTankBlockEntity tank) {
        BlockPos controller = tank.getController();
        return (controller == null ? tank.getBlockPos() : controller).immutable();
    }

    /**
     * Breadth-first walk over the six face neighbours from start, keeping each position whose
     * block entity has the requested type and reports expectedController. A position that does not
     * match is added and then taken out again, so the walk stops there. The loop ends once the
     * group holds more than 2048 positions, so the result has at most 2049.
     */
    private static <T extends BlockEntity> Set<BlockPos> connectedControllerGroup(BlockGetter level,
            BlockPos start, BlockPos expectedController, Class<T> type) {
        Set<BlockPos> result = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.immutable());
        while (!queue.isEmpty() && result.size() <= 2048) {
            BlockPos pos = queue.removeFirst();
            if (!result.add(pos)) {
                continue;
            }
            BlockEntity be = level.getBlockEntity(pos);
            BlockPos candidateController;
            if (type == ItemVaultBlockEntity.class
                    && be instanceof ItemVaultBlockEntity vault) {
                candidateController = controller(vault);
            } else if (type == FluidTankBlockEntity.class
                    && be instanceof FluidTankBlockEntity tank) {
                candidateController = controller(tank);
            } else {
                result.remove(pos);
                continue;
            }
            if (!candidateController.equals(expectedController)) {
                result.remove(pos);
                continue;
            }
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction).immutable();
                if (!result.contains(next)) {
                    queue.addLast(next);
                }
            }
        }
        return result;
    }

    /**
     * Traces the belt along its segments from the controller in both directions. If there is no
     * controller, this belt is the starting point. If that position is not a belt block, nothing
     * is collected and the group is just start.
     */
    private static Set<BlockPos> beltGroup(BlockGetter level, BlockPos start, BeltBlockEntity belt) {
        BeltBlockEntity controllerBe = belt.getControllerBE();
        if (controllerBe == null) {
            controllerBe = belt;
        }
        Set<BlockPos> result = new LinkedHashSet<>();
        // Both walks collect the controller; the set keeps one copy. Math.max(1, ...) allows at
        // least two steps each way.
        collectBeltDirection(level, controllerBe.getBlockPos(), true,
                Math.max(1, controllerBe.beltLength), result);
        collectBeltDirection(level, controllerBe.getBlockPos(), false,
                Math.max(1, controllerBe.beltLength), result);
        if (result.isEmpty()) {
            result.add(start.immutable());
        }
        return result;
    }

    private static void collectBeltDirection(BlockGetter level, BlockPos start, boolean forward,
            int limit, Set<BlockPos> result) {
        BlockPos cursor = start.immutable();
        // Takes up to limit + 1 steps, capped at 512; a beltLength of 5 gives at most 6 positions
        // each way. The walk ends early at a non-belt block, or when nextSegmentPosition returns
        // null or the same position.
        for (int i = 0; i < Math.min(512, limit + 1); i++) {
            BlockState state = level.getBlockState(cursor);
            if (!AllBlocks.BELT.has(state)) {
                return;
            }
            result.add(cursor);
            BlockPos next = BeltBlock.nextSegmentPosition(state, cursor, forward);
            if (next == null || next.equals(cursor)) {
                return;
            }
            cursor = next.immutable();
        }
    }

    /**
     * Treats min and max as inclusive corners, with min no greater than max on each axis.
     */
    private static boolean inside(BlockPos pos, BlockPos min, BlockPos max) {
        return pos.getX() >= min.getX() && pos.getY() >= min.getY() && pos.getZ() >= min.getZ()
                && pos.getX() <= max.getX() && pos.getY() <= max.getY() && pos.getZ() <= max.getZ();
    }

    /**
     * Moves a position out of both working sets into ignored when its atomic group cannot be taken
     * whole.
     */
    private static void ignore(BlockPos pos, Set<BlockPos> stored, Set<BlockPos> removed,
            Set<BlockPos> ignored) {
        stored.remove(pos);
        removed.remove(pos);
        ignored.add(pos.immutable());
    }

    private static void addWaterWheelMaster(BlockGetter level, BlockPos structuralPos,
            BlockState structuralState, Predicate<BlockPos> included, Set<BlockPos> stored,
            Set<BlockPos> removed, Set<BlockPos> ignored) {
        // The master is checked only against the predicate, not against the box, so a wheel whose
        // centre lies outside min..max is still taken when the predicate accepts it.
        BlockPos master = WaterWheelStructuralBlock
                .getMaster(level, structuralPos, structuralState).immutable();
        BlockState masterState = level.getBlockState(master);
        if (!AllBlocks.LARGE_WATER_WHEEL.has(masterState) || !included.test(master)) {
            ignored.add(structuralPos);
            return;
        }
        // The structural block is cleared but not stored; only the master becomes a logical block.
        removed.add(structuralPos);
        stored.add(master);
        removed.add(master);
        addLargeWaterWheelMembers(level, master, masterState, removed);
    }

    private static void addLargeWaterWheelMembers(BlockGetter level, BlockPos master,
            BlockState masterState, Set<BlockPos> removed) {
        // Scans the 3x3 square around the master in the plane perpendicular to its axis. It takes
        // the master and each structural block whose master resolves back to it, so structural
        // blocks of a neighbouring wheel are skipped.
        Direction.Axis axis = masterState.getValue(LargeWaterWheelBlock.AXIS);
        for (int first = -1; first <= 1; first++) {
            for (int second = -1; second <= 1; second++) {
                BlockPos pos = offsetInPlane(master, axis, first, second);
                BlockState state = level.getBlockState(pos);
                if (pos.equals(master)
                        || (AllBlocks.WATER_WHEEL_STRUCTURAL.has(state)
                        && WaterWheelStructuralBlock.getMaster(level, pos, state).equals(master))) {
                    removed.add(pos.immutable());
                }
            }
        }
    }

    private static BlockPos offsetInPlane(BlockPos origin, Direction.Axis normal, int first,
            int second) {
        // Maps the two in-plane offsets onto the axes other than normal; for example, axis X with
        // (1,-1) gives origin.offset(0,1,-1).
        return switch (normal) {
            case X -> origin.offset(0, first, second);
            case Y -> origin.offset(first, 0, second);
            case Z -> origin.offset(first, second, 0);
        };
    }

    private static List<BlockPos> sorted(Set<BlockPos> positions) {
        // Copies the set and returns an unmodifiable list in POSITION_ORDER.
        List<BlockPos> result = new ArrayList<>(positions);
        result.sort(POSITION_ORDER);
        return List.copyOf(result);
    }

    public record Resolved(List<BlockPos> storedPositions, List<BlockPos> removalPositions,
            List<BlockPos> ignoredPositions) {
        public int logicalBlockCount() {
            // Counts stored positions, so a large water wheel counts once even though its members
            // appear in removalPositions.
            return storedPositions.size();
        }

        public int ignoredBlockCount() {
            return ignoredPositions.size();
        }
    }
}
