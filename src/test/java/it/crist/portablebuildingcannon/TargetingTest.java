/*
 * Checks which cells the cannon picks. surfaceBuild runs a real build of dirt through a pressed
 * arm and counts the dirt in the layer above a 7x7 stone floor. targets asks CannonTargeting for a
 * position list directly and places nothing. Every helper call and every test starts a fresh
 * GameHost. surfaceBuild sets the per-action limit before pressing and logs the player out
 * afterwards. The tests pin that flood, replace and volume shapes are capped by carried blocks or
 * a limit, and that the cells kept are the ones nearest the centre.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.item.CannonTargeting;
import it.crist.portablebuildingcannon.server.CannonFueling;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class TargetingTest {
    /**
     * The clicked block. Builds go into the layer above it at y 61, and the floor reaches three
     * blocks out each way on x and z.
     */
    private static final BlockPos CENTRE = new BlockPos(0, 60, 0);

    /**
     * Lays 49 stone blocks at y 60, giving a surface build a 7x7 top to spread over.
     */
    private static GameHost floor() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        for (BlockPos pos : BlockPos.betweenClosed(CENTRE.offset(-3, 0, -3), CENTRE.offset(3, 0, 3))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        return host;
    }

    /** A surface build of dirt on the centre of a 7x7 floor; returns where dirt landed. */
    private static Set<BlockPos> surfaceBuild(int carried, int maxPerAction) {
        // The host is used for a single press and then discarded, so each call measures one build
        // on an untouched floor.
        GameHost host = floor();
        // Sets the per-action cap. With 512, the carried dirt is what limits the build; with 9,
        // this limit binds before the 64 carried blocks run out.
        PackedStructureRulesTest.set("building.maximumBlocksPerAction", maxPerAction);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.DIRT)));
        // Ten gunpowder is loaded as ammo; the expected counts below assume fuel does not cut the
        // build short.
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        host.hold(InteractionHand.MAIN_HAND, arm);
        host.give(new ItemStack(Items.DIRT, carried));
        PackedStructureRulesTest.press(host, CENTRE, Direction.UP);
        Set<BlockPos> dirt = new HashSet<>();
        // Only the layer right above the floor is scanned. immutable() is needed because
        // betweenClosed reuses one mutable position on every step.
        for (BlockPos pos : BlockPos.betweenClosed(CENTRE.offset(-3, 1, -3), CENTRE.offset(3, 1, 3))) {
            if (host.level().getBlockState(pos).is(Blocks.DIRT)) dirt.add(pos.immutable());
        }
        host.logout();
        return dirt;
    }

    @Test
    void aSurfaceFloodStopsAtTheCarriedBlocksOrTheConfigLimitKeepingTheNearestCells() {
        // With 5 dirt, carried blocks cap the flood. The centre cell and its four side neighbours
        // are exactly the cells within squared distance 1 of the cell above CENTRE, which gives a
        // plus shape.
        Set<BlockPos> plus = surfaceBuild(5, 512);
        assertEquals(5, plus.size());
        assertTrue(plus.stream().allMatch(pos -> pos.distSqr(CENTRE.above()) <= 1), plus::toString);
        // With a limit of 9, the nearest cells are the centre (distance 0), four sides (1) and
        // four diagonals (2), which together make the 3x3 square.
        Set<BlockPos> square = surfaceBuild(64, 9);
        assertEquals(9, square.size());
        assertTrue(square.stream().allMatch(pos -> Math.abs(pos.getX()) <= 1 && Math.abs(pos.getZ()) <= 1), square::toString);
    }

    /**
     * Queries targeting straight from the level with a predicate that accepts every cell. Since
     * nothing is placed, one host can serve several calls.
     */
    private static List<BlockPos> targets(GameHost host, CannonMode mode, WandShape shape, boolean hollow, int radius, int limit) {
        return CannonTargeting.targets(host.level(), mode, shape, hollow, CENTRE, Direction.UP, radius, limit, true, pos -> true, null);
    }

    @Test
    void replaceStaysInsideItsRadiusButReachesPastBlocksItCannotExchange() {
        GameHost host = floor();
        // Rings CENTRE with eight dirt blocks, leaving stone at CENTRE and in the outer ring of
        // the radius-2 area.
        for (BlockPos pos : BlockPos.betweenClosed(CENTRE.offset(-1, 0, -1), CENTRE.offset(1, 0, 1))) {
            if (!pos.equals(CENTRE)) host.placeBlock(pos, Blocks.DIRT.defaultBlockState());
        }
        List<BlockPos> cells = targets(host, CannonMode.REPLACE, WandShape.FLOOD, false, 2, 512);
        // 1 is the clicked stone and 16 is the stone ring at distance 2 (the 25 cells of the 5x5
        // minus the inner 3x3). The dirt ring is skipped, yet the stone beyond it is still
        // reached, and nothing at distance 3 is taken.
        assertEquals(1 + 16, cells.size());
        assertTrue(cells.stream().allMatch(pos -> Math.abs(pos.getX()) <= 2 && Math.abs(pos.getZ()) <= 2
                && host.level().getBlockState(pos).is(Blocks.STONE)));
    }

    @Test
    void sphereBoxAndRockCoverTheirVolumesHollowLeavesAShellAndTheLimitKeepsTheNearest() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        host.placeBlock(CENTRE, Blocks.STONE.defaultBlockState());
        // The radius-2 sphere around the cell above the clicked block holds 81 cells; the clicked block is not free.
        List<BlockPos> sphere = targets(host, CannonMode.SURFACE, WandShape.SPHERE, false, 2, 512);
        assertEquals(80, sphere.size());
        // 62 matches the 81 cells less the 19 cells within squared distance 2 of the centre (1 + 6
        // + 12), a set that includes the clicked block.
        assertEquals(62, targets(host, CannonMode.SURFACE, WandShape.SPHERE, true, 2, 512).size());
        List<BlockPos> box = targets(host, CannonMode.SURFACE, WandShape.BOX, false, 1, 512);
        // 27 is 3x3x3. The check below shows the box starts at the cell above the click and grows
        // toward positive x, y and z rather than around it.
        assertEquals(27, box.size());
        assertTrue(box.stream().allMatch(pos -> pos.getX() >= 0 && pos.getY() >= 61 && pos.getZ() >= 0));
        // Only one cell, the middle of the cube, is left out by hollow.
        assertEquals(26, targets(host, CannonMode.SURFACE, WandShape.BOX, true, 1, 512).size());
        List<BlockPos> rock = targets(host, CannonMode.SURFACE, WandShape.ROCK, false, 2, 512);
        // Rock is checked only loosely: it must be non-empty, smaller than the sphere and
        // contained in it.
        assertTrue(!rock.isEmpty() && rock.size() < sphere.size() && sphere.containsAll(rock), rock::toString);
        // With a limit of 6, the centre above the click and its six neighbours make 7 candidates.
        // The clicked block below is not free, which leaves exactly 6, all within squared distance
        // 1.
        List<BlockPos> nearest = targets(host, CannonMode.SURFACE, WandShape.SPHERE, false, 2, 6);
        assertTrue(nearest.stream().allMatch(pos -> pos.distSqr(CENTRE.above()) <= 1), nearest::toString);
    }
}
