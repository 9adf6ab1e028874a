/*
 * Works out which block positions a building cannon acts on when a face of a block is clicked,
 * given a mode, a wand shape, a radius and a cap on the count. The main targets overload returns
 * nothing for modes it does not handle and then branches three ways. Destructive shapes go to
 * destructiveTargets, FLOOD goes to a nearest-first flood fill across the clicked face's plane,
 * and any other shape goes to shapedTargets, which builds geometric cells, sorts them
 * nearest-first and filters them. Each added position has passed the caller's predicate, and each
 * returned list is unmodifiable and no longer than the limit.
 */
package it.crist.portablebuildingcannon.item;

import it.crist.portablebuildingcannon.ModTags;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.WandShape;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class CannonTargeting {
    /**
     * Caps SURFACE-mode flood fills even when the caller passes a larger limit.
     */
    public static final int WAND_BLOCK_LIMIT = 512;
    /**
     * Out of every 1000 cells, rockKeeps keeps those whose hash falls below this value, so about
     * 40% of a ROCK sphere remains.
     */
    private static final int ROCK_DENSITY_PER_MILLE = 400;

    private CannonTargeting() {
    }

    /**
     * Uses a flat FLOOD fill with exchangeMatchingOnly set to true and no first cell.
     */
    public static List<BlockPos> targets(BlockGetter level, CannonMode mode, BlockPos clicked, Direction face, int radius, int limit, Predicate<BlockPos> placementValidator) {
        return targets(level, mode, WandShape.FLOOD, false, clicked, face, radius, limit, true, placementValidator, null);
    }

    /**
     * Same as the shorter overload, but the caller chooses whether exchanges must match the
     * clicked block.
     */
    public static List<BlockPos> targets(BlockGetter level, CannonMode mode, BlockPos clicked, Direction face, int radius, int limit, boolean exchangeMatchingOnly, Predicate<BlockPos> placementValidator) {
        return targets(level, mode, WandShape.FLOOD, false, clicked, face, radius, limit, exchangeMatchingOnly, placementValidator, null);
    }

    public static List<BlockPos> targets(BlockGetter level, CannonMode mode, WandShape shape, boolean hollow, BlockPos clicked, Direction face, int radius, int limit, boolean exchangeMatchingOnly, Predicate<BlockPos> placementValidator, BlockPos firstCell) {
        // Negative values clamp to zero, and a zero limit returns an empty list. A zero radius
        // still yields shapes made of only the origin cell.
        int safeRadius = Math.max(0, radius);
        int safeLimit = Math.max(0, limit);
        if (safeLimit == 0 || mode == CannonMode.SCHEMATIC || mode == CannonMode.RELOCATION) {
            return List.of();
        }

        // A null shape behaves as FLOOD.
        WandShape activeShape = shape == null ? WandShape.FLOOD : shape;

        if (activeShape.isDestructive()) {
            // Destructive shapes only run in SURFACE mode. They work from the clicked block itself
            // and skip the air check and the offset origin below.
            if (mode != CannonMode.SURFACE) {
                return List.of();
            }
            return destructiveTargets(level, activeShape, clicked, face, safeRadius, safeLimit, placementValidator);
        }

        BlockState reference = level.getBlockState(clicked);
        // REPLACE also needs the clicked block to pass ExchangeBlockPolicy.canExchangeAt, or
        // nothing is returned.
        if (reference.isAir() || (mode == CannonMode.REPLACE && !ExchangeBlockPolicy.canExchangeAt(level, clicked))) {
            return List.of();
        }

        // SURFACE places into the space in front of the clicked face, so its origin is one step
        // along face. Other modes work on the clicked block itself.
        BlockPos origin = mode == CannonMode.SURFACE ? clicked.relative(face) : clicked;

        if (activeShape == WandShape.FLOOD) {
            // With a limit of 2000, SURFACE uses 512 and REPLACE keeps 2000.
            int modeLimit = mode == CannonMode.SURFACE ? Math.min(WAND_BLOCK_LIMIT, safeLimit) : safeLimit;
            return connectedFaceTargets(level, mode, clicked, face, origin, reference, safeRadius, modeLimit, exchangeMatchingOnly, placementValidator);
        }

        return shapedTargets(level, mode, activeShape, hollow, clicked, face, origin, reference, safeRadius, safeLimit, exchangeMatchingOnly, placementValidator, firstCell);
    }

    /**
     * Runs a best-first flood over the plane perpendicular to face, taking the nearest queued cell
     * each time, so stopping at the limit drops the farthest cells. In SURFACE mode it only
     * spreads from accepted cells, so the fill covers one contiguous patch and is bounded by the
     * limit, not the radius. In REPLACE mode it spreads from every in-radius cell before checking
     * eligibility, so it can cross gaps inside the square radius.
     */
    private static List<BlockPos> connectedFaceTargets(BlockGetter level, CannonMode mode, BlockPos clicked, Direction face, BlockPos origin, BlockState reference, int radius, int limit, boolean exchangeMatchingOnly, Predicate<BlockPos> placementValidator) {
        PriorityQueue<BlockPos> candidates = new PriorityQueue<>(planeDistanceComparator(origin, face.getAxis()));
        Set<BlockPos> queued = new HashSet<>();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> result = new ArrayList<>();
        enqueue(candidates, queued, origin);

        while (!candidates.isEmpty() && result.size() < limit) {
            BlockPos candidate = candidates.remove();
            // Skips positions that were already processed.
            if (!visited.add(candidate)) {
                continue;
            }
            // The radius is a square: radius 2 allows a 5x5 area of the plane around the origin.
            // Cells outside it are dropped before they can queue neighbours, which bounds the
            // REPLACE search.
            if (mode != CannonMode.SURFACE && !insidePlaneRadius(origin, candidate, face.getAxis(), radius)) {
                continue;
            }

            if (mode == CannonMode.REPLACE) {
                addPlaneNeighbours(candidates, queued, candidate, face.getAxis());
            }

            boolean eligible = mode == CannonMode.SURFACE
                    ? isSurfaceCandidate(level, candidate, face, reference)
                    : isExchangeCandidate(level, candidate, face, reference, exchangeMatchingOnly);

            if (eligible && placementValidator.test(candidate)) {
                result.add(candidate.immutable());
                // SURFACE grows only from placed cells, so a cell that is not replaceable or lacks
                // matching support stops the spread in that direction.
                if (mode == CannonMode.SURFACE) {
                    addPlaneNeighbours(candidates, queued, candidate, face.getAxis());
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Builds the raw cells for the shape, orders them by distance from the origin, then keeps the
     * first limit cells that are eligible and pass the predicate. ROW and COLUMN cells also need
     * the block behind them to be the clicked block type.
     */
    private static List<BlockPos> shapedTargets(BlockGetter level, CannonMode mode, WandShape shape, boolean hollow, BlockPos clicked, Direction face, BlockPos origin, BlockState reference, int radius, int limit, boolean exchangeMatchingOnly, Predicate<BlockPos> placementValidator, BlockPos firstCell) {
        List<BlockPos> cells = shapeCells(shape, hollow, origin, face, radius, firstCell);
        cells.sort(cellOrder(origin));
        boolean requireSupport = shape == WandShape.ROW || shape == WandShape.COLUMN;
        List<BlockPos> result = new ArrayList<>();
        for (BlockPos cell : cells) {
            if (result.size() >= limit) {
                break;
            }
            boolean eligible = mode == CannonMode.SURFACE
                    ? isSurfaceShapeCandidate(level, cell, face, requireSupport, requireSupport ? reference.getBlock() : null)
                    : isExchangeCandidate(level, cell, face, reference, exchangeMatchingOnly);
            if (eligible && placementValidator.test(cell)) {
                result.add(cell.immutable());
            }
        }
        return List.copyOf(result);
    }

    private static boolean isSurfaceShapeCandidate(BlockGetter level, BlockPos candidate, Direction face, boolean requireSupport, Block supportBlock) {
        if (!level.getBlockState(candidate).canBeReplaced() || level.getBlockEntity(candidate) != null) {
            return false;
        }
        // The support is the neighbour opposite face, meaning the block the new one would rest
        // against.
        return !requireSupport || level.getBlockState(candidate.relative(face.getOpposite())).is(supportBlock);
    }

    private static List<BlockPos> shapeCells(WandShape shape, boolean hollow, BlockPos origin, Direction face, int radius, BlockPos firstCell) {
        Direction planeU = planeU(face);
        Direction planeV = planeV(face);
        // Projects the first cell's offset onto the two plane axes; only FILL uses these. For
        // example, with face UP, origin (0,64,0) and firstCell (3,64,-2), firstU is 3 and firstV
        // is -2, so FILL covers u 0..3 and v -2..0, which is 12 cells.
        int firstU = firstCell == null ? 0 : planeOffset(origin, firstCell, planeU);
        int firstV = firstCell == null ? 0 : planeOffset(origin, firstCell, planeV);
        List<BlockPos> cells = new ArrayList<>();
        switch (shape) {
            case SINGLE -> cells.add(origin);
            case ROW -> {
                for (int u = -radius; u <= radius; u++) {
                    cells.add(origin.relative(planeU, u));
                }
            }
            case COLUMN -> {
                // COLUMN is always vertical in world Y, whatever face was clicked.
                for (int dy = -radius; dy <= radius; dy++) {
                    cells.add(origin.offset(0, dy, 0));
                }
            }
            case GRID -> {
                for (int u = -radius; u <= radius; u++) {
                    for (int v = -radius; v <= radius; v++) {
                        // Keeps cells where both offsets are even. Radius 2 gives u and v in
                        // {-2,0,2}, which is 9 cells.
                        if (Math.floorMod(u, 2) == 0 && Math.floorMod(v, 2) == 0) {
                            cells.add(origin.relative(planeU, u).relative(planeV, v));
                        }
                    }
                }
            }
            case CIRCLE -> {
                for (int u = -radius; u <= radius; u++) {
                    for (int v = -radius; v <= radius; v++) {
                        if (insideCircle(u, v, radius, hollow)) {
                            cells.add(origin.relative(planeU, u).relative(planeV, v));
                        }
                    }
                }
            }
            case CHECKER -> {
                for (int u = -radius; u <= radius; u++) {
                    for (int v = -radius; v <= radius; v++) {
                        // Keeps cells whose offset sum is even. Radius 1 gives the centre plus 4
                        // corners, which is 5 cells.
                        if (Math.floorMod(u + v, 2) == 0) {
                            cells.add(origin.relative(planeU, u).relative(planeV, v));
                        }
                    }
                }
            }
            case FILL -> {
                // Without a first cell, FILL produces no cells.
                if (firstCell != null) {
                    int minU = Math.min(firstU, 0);
                    int maxU = Math.max(firstU, 0);
                    int minV = Math.min(firstV, 0);
                    int maxV = Math.max(firstV, 0);
                    for (int u = minU; u <= maxU; u++) {
                        for (int v = minV; v <= maxV; v++) {
                            cells.add(origin.relative(planeU, u).relative(planeV, v));
                        }
                    }
                }
            }
            case SPHERE -> {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dy = -radius; dy <= radius; dy++) {
                        for (int dz = -radius; dz <= radius; dz++) {
                            int distanceSquare = dx * dx + dy * dy + dz * dz;
                            // Using r*r+r instead of r*r rounds the boundary outward. For r=2 a
                            // cell is kept if its squared distance is at most 6, so (2,1,1) at 6
                            // is in and (2,2,0) at 8 is out. Hollow keeps only squared distances
                            // above 2, the inner sphere's threshold.
                            if (distanceSquare <= radius * radius + radius
                                    && (!hollow || radius <= 0 || distanceSquare > (radius - 1) * (radius - 1) + (radius - 1))) {
                                cells.add(origin.offset(dx, dy, dz));
                            }
                        }
                    }
                }
            }
            case BOX -> {
                // The loops start at 0, so the box extends from the origin in the positive planeU,
                // planeV and face directions rather than being centred. Radius 1 gives 27 cells,
                // and hollow removes the single interior cell for 26.
                int side = radius * 2 + 1;
                for (int u = 0; u < side; u++) {
                    for (int v = 0; v < side; v++) {
                        for (int depth = 0; depth < side; depth++) {
                            if (!hollow || radius <= 0
                                    || u <= 0 || u >= side - 1
                                    || v <= 0 || v >= side - 1
                                    || depth <= 0 || depth >= side - 1) {
                                cells.add(origin.relative(planeU, u).relative(planeV, v).relative(face, depth));
                            }
                        }
                    }
                }
            }
            case ROCK -> {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dy = -radius; dy <= radius; dy++) {
                        for (int dz = -radius; dz <= radius; dz++) {
                            // Same outward-rounded ball as SPHERE, thinned by rockKeeps.
                            if (dx * dx + dy * dy + dz * dz <= radius * radius + radius) {
                                BlockPos cell = origin.offset(dx, dy, dz);
                                if (rockKeeps(cell)) {
                                    cells.add(cell);
                                }
                            }
                        }
                    }
                }
            }
            case LINE -> {

                if (firstCell != null) {
                    int dx = firstCell.getX() - origin.getX();
                    int dy = firstCell.getY() - origin.getY();
                    int dz = firstCell.getZ() - origin.getZ();
                    // Steps along the longest axis, one cell per step, so x advances every step
                    // and no cell repeats. For example, from (0,0,0) to (4,2,0) the points round
                    // to (0,0), (1,1), (2,1), (3,2) and (4,2), since Math.round rounds 0.5 up. The
                    // radius is ignored.
                    int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
                    for (int step = 0; step <= steps; step++) {
                        double progress = steps == 0 ? 0.0D : (double) step / steps;

                        cells.add(new BlockPos(
                                (int) Math.round(origin.getX() + dx * progress),
                                (int) Math.round(origin.getY() + dy * progress),
                                (int) Math.round(origin.getZ() + dz * progress)));
                    }
                }
            }
            default -> cells.add(origin);
        }
        return cells;
    }

    private static boolean rockKeeps(BlockPos cell) {
        // Deterministic per-position hash keeps about ROCK_DENSITY_PER_MILLE out of every 1000 cells.
        long hash = cell.getX() * 3129871L ^ cell.getZ() * 116129781L ^ cell.getY() * 7613789L;
        // The result depends only on the position, so repeated calls agree. Long overflow just
        // wraps, and floorMod keeps the bucket in 0..999 even when the hash is negative.
        hash = hash * hash * 42317861L + hash * 11L;
        return Math.floorMod(hash >> 16, 1000) < ROCK_DENSITY_PER_MILLE;
    }

    /**
     * Applies the same r*r+r boundary as SPHERE in two dimensions. For r=3 a cell is kept if its
     * squared distance is at most 12, and hollow keeps only those above 6, leaving a one-cell
     * ring.
     */
    private static boolean insideCircle(int u, int v, int radius, boolean hollow) {
        int distanceSquare = u * u + v * v;
        if (distanceSquare > radius * radius + radius) {
            return false;
        }
        return !hollow || radius == 0 || distanceSquare > (radius - 1) * (radius - 1) + (radius - 1);
    }

    /**
     * Returns the signed world-coordinate difference along the direction's axis. It matches
     * relative() steps because planeU and planeV only return EAST, SOUTH or UP, which point along
     * positive axes.
     */
    private static int planeOffset(BlockPos origin, BlockPos cell, Direction axis) {
        return switch (axis.getAxis()) {
            case X -> cell.getX() - origin.getX();
            case Y -> cell.getY() - origin.getY();
            case Z -> cell.getZ() - origin.getZ();
        };
    }

    /**
     * With planeV, this spans the plane perpendicular to face: X and Z for a Y face, Z and Y for
     * an X face, and X and Y for a Z face.
     */
    private static Direction planeU(Direction face) {
        return face.getAxis() == Direction.Axis.Y ? Direction.EAST : face.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
    }

    private static Direction planeV(Direction face) {
        return face.getAxis() == Direction.Axis.Y ? Direction.SOUTH : Direction.UP;
    }

    private static Comparator<BlockPos> cellOrder(BlockPos origin) {
        // Sorts nearest-first by squared distance, and breaks ties by Y, X and Z so the order and
        // any truncation are repeatable.
        return Comparator.<BlockPos>comparingDouble(position -> position.distSqr(origin))
                .thenComparingInt(Vec3i::getY)
                .thenComparingInt(Vec3i::getX)
                .thenComparingInt(Vec3i::getZ);
    }

    private static List<BlockPos> destructiveTargets(BlockGetter level, WandShape shape, BlockPos clicked, Direction face, int radius, int limit, Predicate<BlockPos> validator) {
        // BLAST requires the clicked block itself to be destroyable. SHAPELESS checks this again
        // below, and PRECISE and the ball shapes only filter individual cells.
        if (!isDestroyableAt(level, clicked) && shape == WandShape.BLAST) {
            return List.of();
        }
        List<BlockPos> result = new ArrayList<>();
        // SHAPELESS floods through all 26 neighbours across blocks of the clicked block's type,
        // nearest-first from clicked. It ignores the radius and stops only at the limit or when it
        // runs out of matching neighbours.
        if (shape == WandShape.SHAPELESS) {
            BlockState reference = level.getBlockState(clicked);
            if (!isDestroyableAt(level, clicked)) {
                return List.of();
            }
            PriorityQueue<BlockPos> candidates = new PriorityQueue<>(Comparator.comparingDouble(clicked::distSqr));
            Set<BlockPos> queued = new HashSet<>();
            Set<BlockPos> visited = new HashSet<>();
            enqueue(candidates, queued, clicked);
            while (!candidates.isEmpty() && result.size() < limit) {
                BlockPos candidate = candidates.remove();
                if (!visited.add(candidate)) {
                    continue;
                }
                // A cell that fails is not expanded, so the flood cannot pass through other
                // blocks.
                if (!level.getBlockState(candidate).is(reference.getBlock())
                        || !isDestroyableAt(level, candidate) || !validator.test(candidate)) {
                    continue;
                }
                result.add(candidate.immutable());
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            if (dx != 0 || dy != 0 || dz != 0) {
                                enqueue(candidates, queued, candidate.offset(dx, dy, dz));
                            }
                        }
                    }
                }
            }
        } else if (shape == WandShape.PRECISE) {
            // A square in the clicked face's plane with a radius capped at 4, so at most 81 cells
            // before the limit applies.
            int r = Math.min(radius, 4);
            Direction planeU = planeU(face);
            Direction planeV = planeV(face);
            for (int u = -r; u <= r; u++) {
                for (int v = -r; v <= r; v++) {
                    BlockPos cell = clicked.relative(planeU, u).relative(planeV, v);
                    if (isDestroyableAt(level, cell) && validator.test(cell)) {
                        result.add(cell.immutable());
                    }
                }
            }
            result.sort(cellOrder(clicked));
            if (result.size() > limit) {
                result = new ArrayList<>(result.subList(0, limit));
            }
        } else {
            // The ball is nearest-first like the others; it is sorted and then truncated so the
            // closest cells survive the limit.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (dx * dx + dy * dy + dz * dz <= radius * radius + radius) {
                            BlockPos cell = clicked.offset(dx, dy, dz);
                            if (isDestroyableAt(level, cell) && validator.test(cell)) {
                                result.add(cell.immutable());
                            }
                        }
                    }
                }
            }
            result.sort(cellOrder(clicked));
            if (result.size() > limit) {
                result = new ArrayList<>(result.subList(0, limit));
            }
        }
        return List.copyOf(result);
    }

    /**
     * A destroyable block is not air, has no block entity, has a non-negative destroy speed
     * (negative means unbreakable), and is not in the CANNON_BLACKLIST tag.
     */
    private static boolean isDestroyableAt(BlockGetter level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        return !state.isAir() && level.getBlockEntity(position) == null
                && state.getDestroySpeed(level, position) >= 0.0F
                && !state.is(ModTags.CANNON_BLACKLIST);
    }

    /**
     * The support behind the candidate must be the same block type as the clicked one, though its
     * state may differ. The destination must be replaceable and hold no block entity.
     */
    private static boolean isSurfaceCandidate(BlockGetter level, BlockPos candidate, Direction face, BlockState reference) {
        BlockState destination = level.getBlockState(candidate);
        BlockState support = level.getBlockState(candidate.relative(face.getOpposite()));
        return support.is(reference.getBlock())
                && destination.canBeReplaced()
                && level.getBlockEntity(candidate) == null;
    }

    /**
     * The candidate must match the clicked block when matchingOnly is set and must pass
     * ExchangeBlockPolicy. The cell in front of it along face must also be replaceable and free of
     * block entities.
     */
    private static boolean isExchangeCandidate(BlockGetter level, BlockPos candidate, Direction face, BlockState reference, boolean matchingOnly) {
        BlockPos exposedSide = candidate.relative(face);
        return (!matchingOnly || level.getBlockState(candidate).is(reference.getBlock()))
                && ExchangeBlockPolicy.canExchangeAt(level, candidate)
                && level.getBlockState(exposedSide).canBeReplaced()
                && level.getBlockEntity(exposedSide) == null;
    }

    /**
     * Checks only the two axes other than normal, so the distance along the face normal never
     * counts.
     */
    private static boolean insidePlaneRadius(BlockPos origin, BlockPos candidate, Direction.Axis normal, int radius) {
        return switch (normal) {
            case X -> Math.abs(candidate.getY() - origin.getY()) <= radius
                    && Math.abs(candidate.getZ() - origin.getZ()) <= radius;
            case Y -> Math.abs(candidate.getX() - origin.getX()) <= radius
                    && Math.abs(candidate.getZ() - origin.getZ()) <= radius;
            case Z -> Math.abs(candidate.getX() - origin.getX()) <= radius
                    && Math.abs(candidate.getY() - origin.getY()) <= radius;
        };
    }

    /**
     * Queues the 8 surrounding cells in the plane, diagonals included.
     */
    private static void addPlaneNeighbours(PriorityQueue<BlockPos> candidates, Set<BlockPos> queued,
                                           BlockPos position, Direction.Axis normal) {
        for (int first = -1; first <= 1; first++) {
            for (int second = -1; second <= 1; second++) {
                if (first != 0 || second != 0) {
                    enqueue(candidates, queued, offsetInPlane(position, normal, first, second));
                }
            }
        }
    }

    /**
     * Stores the immutable form so a mutable position passed in cannot change after it is hashed.
     * The queued set lets each position enter the queue only once.
     */
    private static void enqueue(PriorityQueue<BlockPos> candidates, Set<BlockPos> queued, BlockPos position) {
        BlockPos immutable = position.immutable();
        if (queued.add(immutable)) {
            candidates.add(immutable);
        }
    }

    /**
     * Orders by square ring first so the fill grows ring by ring, then by true plane distance
     * within a ring, then by Y, X and Z for stable ties.
     */
    private static Comparator<BlockPos> planeDistanceComparator(BlockPos origin, Direction.Axis normal) {
        return Comparator.<BlockPos>comparingInt(position -> chebyshevDistance(origin, position, normal))
                .thenComparingInt(position -> squaredPlaneDistance(origin, position, normal))
                .thenComparingInt(Vec3i::getY)
                .thenComparingInt(Vec3i::getX)
                .thenComparingInt(Vec3i::getZ);
    }

    private static int chebyshevDistance(BlockPos origin, BlockPos position, Direction.Axis normal) {
        return switch (normal) {
            case X -> Math.max(Math.abs(position.getY() - origin.getY()),
                    Math.abs(position.getZ() - origin.getZ()));
            case Y -> Math.max(Math.abs(position.getX() - origin.getX()),
                    Math.abs(position.getZ() - origin.getZ()));
            case Z -> Math.max(Math.abs(position.getX() - origin.getX()),
                    Math.abs(position.getY() - origin.getY()));
        };
    }

    private static int squaredPlaneDistance(BlockPos origin, BlockPos position, Direction.Axis normal) {
        return switch (normal) {
            case X -> {
                int first = position.getY() - origin.getY();
                int second = position.getZ() - origin.getZ();
                yield first * first + second * second;
            }
            case Y -> {
                int first = position.getX() - origin.getX();
                int second = position.getZ() - origin.getZ();
                yield first * first + second * second;
            }
            case Z -> {
                int first = position.getX() - origin.getX();
                int second = position.getY() - origin.getY();
                yield first * first + second * second;
            }
        };
    }

    /**
     * Maps the two in-plane offsets onto the same axis pairs that chebyshevDistance and
     * squaredPlaneDistance read.
     */
    private static BlockPos offsetInPlane(BlockPos origin, Direction.Axis normal, int first, int second) {
        return switch (normal) {
            case X -> origin.offset(0, first, second);
            case Y -> origin.offset(first, 0, second);
            case Z -> origin.offset(first, second, 0);
        };
    }
}
