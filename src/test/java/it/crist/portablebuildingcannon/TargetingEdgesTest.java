/*
 * Calls CannonTargeting.targets directly and checks the shape patterns and edge cases. The world
 * is a 7 x 7 stone floor around the centre and a one-block-thick stone wall in the x 10 plane. The
 * targets helper fixes the flag arguments, passes a predicate that allows every position, and
 * passes null as the last argument, so each test varies only the mode, shape, clicked block, face,
 * radius and limit. Grid, checker, single, row and column shapes are checked on the floor's top
 * and the wall's east face. Replace floods are checked on the wall, along with the cases that
 * yield nothing and a precise cut under a short limit.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.item.CannonTargeting;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class TargetingEdgesTest {
    private static final BlockPos CENTRE = new BlockPos(0, 60, 0);
    /** A stone wall in the x = 10 plane, its east face open. */
    private static final BlockPos WALL = new BlockPos(10, 62, 0);

    private static GameHost world() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // The floor spans x and z -3 to 3 at y 60.
        for (BlockPos pos : BlockPos.betweenClosed(CENTRE.offset(-3, 0, -3), CENTRE.offset(3, 0, 3))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        for (BlockPos pos : BlockPos.betweenClosed(WALL.offset(0, -2, -2), WALL.offset(0, 1, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        return host;
    }

    private static List<BlockPos> targets(GameHost host, CannonMode mode, WandShape shape, BlockPos clicked, Direction face, int radius, int limit) {
        return CannonTargeting.targets(host.level(), mode, shape, false, clicked, face, radius, limit, true, pos -> true, null);
    }

    @Test
    void gridCheckerSingleRowAndColumnKeepTheirPatternOnTheFaceTheyAreBuiltOn() {
        GameHost host = world();
        // Radius 3 keeps the cells with even x and z from -2 to 2, which makes 3 x 3 = 9 cells,
        // all one above the floor at y 61.
        List<BlockPos> grid = targets(host, CannonMode.SURFACE, WandShape.GRID, CENTRE, Direction.UP, 3, 512);
        assertEquals(9, grid.size());
        assertTrue(grid.stream().allMatch(p -> p.getY() == 61 && p.getX() % 2 == 0 && p.getZ() % 2 == 0), grid::toString);
        // Radius 1 gives a 3 x 3 square; the cells with even x + z are the centre and four
        // corners, 5 in all.
        List<BlockPos> checker = targets(host, CannonMode.SURFACE, WandShape.CHECKER, CENTRE, Direction.UP, 1, 512);
        assertEquals(5, checker.size());
        assertTrue(checker.stream().allMatch(p -> (p.getX() + p.getZ()) % 2 == 0), checker::toString);
        assertEquals(List.of(CENTRE.above()), targets(host, CannonMode.SURFACE, WandShape.SINGLE, CENTRE, Direction.UP, 3, 512));

        // On the wall's east face a row runs along z and a column up and down, each cell needing wall behind it.
        assertEquals(List.of(WALL.east(), WALL.east().north(), WALL.east().south()),
                targets(host, CannonMode.SURFACE, WandShape.ROW, WALL, Direction.EAST, 1, 512));
        // Radius 3 spans y 59 to 65 in front of the face, but the wall only covers y 60 to 63, so
        // four cells have wall behind them.
        List<BlockPos> column = targets(host, CannonMode.SURFACE, WandShape.COLUMN, WALL, Direction.EAST, 3, 512);
        assertEquals(4, column.size());
        assertTrue(column.stream().allMatch(p -> p.getX() == 11 && p.getZ() == 0 && p.getY() >= 60 && p.getY() <= 63), column::toString);
    }

    @Test
    void replaceFloodsASideFaceWithinItsSquareAndOnlySurfaceDestroysOrTargetsAtAll() {
        GameHost host = world();
        // In REPLACE the flood takes the wall blocks themselves at x 10, a 3 x 3 square around the
        // clicked block.
        List<BlockPos> wall = targets(host, CannonMode.REPLACE, WandShape.FLOOD, WALL, Direction.EAST, 1, 512);
        assertEquals(9, wall.size());
        assertTrue(wall.stream().allMatch(p -> p.getX() == 10 && Math.abs(p.getY() - 62) <= 1 && Math.abs(p.getZ()) <= 1), wall::toString);
        List<BlockPos> north = targets(host, CannonMode.REPLACE, WandShape.FLOOD, WALL.offset(0, 0, -2), Direction.NORTH, 1, 512);
        // The wall's north end is one block wide: a column of three within radius 1.
        assertEquals(List.of(WALL.offset(0, 0, -2), WALL.offset(0, -1, -2), WALL.offset(0, 1, -2)), north);

        // A SHAPELESS replace, any flood in SCHEMATIC mode, and any limit of 0 all yield no
        // targets.
        assertEquals(List.of(), targets(host, CannonMode.REPLACE, WandShape.SHAPELESS, WALL, Direction.EAST, 1, 512));
        assertEquals(List.of(), targets(host, CannonMode.SCHEMATIC, WandShape.FLOOD, CENTRE, Direction.UP, 1, 512));
        assertEquals(List.of(), targets(host, CannonMode.SURFACE, WandShape.FLOOD, CENTRE, Direction.UP, 1, 0));
        // A precise cut keeps the clicked block and its nearest neighbours when the limit is short.
        List<BlockPos> precise = targets(host, CannonMode.SURFACE, WandShape.PRECISE, CENTRE, Direction.UP, 2, 5);
        assertEquals(5, precise.size());
        assertEquals(CENTRE, precise.getFirst());
        assertTrue(precise.stream().allMatch(p -> p.distSqr(CENTRE) <= 1), precise::toString);
    }
}
