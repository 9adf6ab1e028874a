/*
 * Checks what RelocationSelectionResolver keeps, ignores, stores and removes for a selection box.
 * Natural terrain is left out only while the config says so. Double chests, belts and fluid tanks
 * count whole when every part is selected, and a partly selected one has its selected parts
 * ignored. Selecting one corner of a large water wheel stores the master and clears all nine
 * blocks unless a filter excludes the master. The resolver takes the box corners and an optional
 * predicate that is true for positions it may use.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.waterwheel.LargeWaterWheelBlock;
import com.simibubi.create.content.kinetics.waterwheel.WaterWheelStructuralBlock;

import it.crist.portablebuildingcannon.data.RelocationSelectionResolver;
import it.crist.portablebuildingcannon.data.RelocationSelectionResolver.Resolved;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class SelectionResolverTest {
    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /** Resolves as relocation does, leaving out what ModTags.isIgnoredRelocationBlock names. */
    private static Resolved resolve(GameHost host, BlockPos min, BlockPos max) {
        // The predicate is true for positions relocation may take, so blocks the ignore rule names
        // are passed as excluded.
        return RelocationSelectionResolver.resolve(host.level(), min, max, pos -> !ModTags.isIgnoredRelocationBlock(host.level(), pos));
    }

    @Test
    void naturalTerrainIsLeftBehindOnlyWhileTheConfigAsks() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        host.placeBlock(at(0, 60, 0), Blocks.STONE.defaultBlockState());
        host.placeBlock(at(1, 60, 0), Blocks.OAK_PLANKS.defaultBlockState());
        // Only the stone is ignored; the planks are not natural terrain.
        assertEquals(List.of(at(0, 60, 0)), resolve(host, at(0, 60, 0), at(1, 60, 0)).ignoredPositions());
        // With the option off, the stone counts too, giving two logical blocks.
        PackedStructureRulesTest.set("buildingPackages.ignoreNaturalBlocksDuringRelocation", false);
        assertEquals(2, resolve(host, at(0, 60, 0), at(1, 60, 0)).logicalBlockCount());
    }

    @Test
    void doubleChestsBeltsAndTanksAreKeptWholeOrTheirSelectedPartsIgnored() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        host.placeBlock(at(0, 61, 0), Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.CHEST_TYPE, ChestType.LEFT));
        host.placeBlock(at(1, 61, 0), Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.CHEST_TYPE, ChestType.RIGHT));
        // Both halves selected make one whole chest of two blocks; selecting only the left half
        // makes that half ignored.
        assertEquals(2, resolve(host, at(0, 61, 0), at(1, 61, 0)).logicalBlockCount());
        assertEquals(List.of(at(0, 61, 0)), resolve(host, at(0, 61, 0), at(0, 61, 0)).ignoredPositions());

        BeltPart[] parts = {BeltPart.START, BeltPart.MIDDLE, BeltPart.END};
        for (int x = 0; x < 3; x++) {
            host.placeBlock(at(x, 61, 3), AllBlocks.BELT.get().defaultBlockState()
                    .setValue(BeltBlock.HORIZONTAL_FACING, Direction.EAST).setValue(BeltBlock.PART, parts[x]));
            ((BeltBlockEntity) host.level().getBlockEntity(at(x, 61, 3))).setController(at(0, 61, 3));
        }
        ((BeltBlockEntity) host.level().getBlockEntity(at(0, 61, 3))).beltLength = 3;
        assertEquals(3, resolve(host, at(0, 61, 3), at(2, 61, 3)).logicalBlockCount());
        // The box from x 1 to x 3 leaves the controller out, so both selected segments are ignored
        // and nothing is stored; x 3 holds no block.
        Resolved cutBelt = resolve(host, at(1, 61, 3), at(3, 61, 3));
        assertEquals(List.of(at(1, 61, 3), at(2, 61, 3)), cutBelt.ignoredPositions());
        assertEquals(List.of(), cutBelt.storedPositions());

        host.placeBlock(at(0, 61, 5), AllBlocks.FLUID_TANK.get().defaultBlockState());
        host.placeBlock(at(0, 62, 5), AllBlocks.FLUID_TANK.get().defaultBlockState());
        ((FluidTankBlockEntity) host.level().getBlockEntity(at(0, 62, 5))).setController(at(0, 61, 5));
        assertEquals(2, resolve(host, at(0, 61, 5), at(0, 62, 5)).logicalBlockCount());
        // Selecting the upper tank without its controller below gets that tank ignored.
        assertEquals(List.of(at(0, 62, 5)), resolve(host, at(0, 62, 5), at(0, 63, 5)).ignoredPositions());
    }

    @Test
    void aSelectedWaterWheelPartStoresTheMasterAndClearsTheWholeWheel() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        BlockPos master = at(5, 62, 0);
        host.placeBlock(master, AllBlocks.LARGE_WATER_WHEEL.get().defaultBlockState().setValue(LargeWaterWheelBlock.AXIS, Direction.Axis.Z));
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                // Each part faces towards the middle row, and the middle row towards the master.
                Direction towards = dy != 0 ? (dy > 0 ? Direction.DOWN : Direction.UP) : dx > 0 ? Direction.WEST : Direction.EAST;
                if (dx != 0 || dy != 0) {
                    host.placeBlock(master.offset(dx, dy, 0), AllBlocks.WATER_WHEEL_STRUCTURAL.get().defaultBlockState()
                            .setValue(WaterWheelStructuralBlock.FACING, towards));
                }
            }
        }
        // This overload takes no predicate; selecting one corner part is enough to reach the whole
        // wheel.
        Resolved corner = RelocationSelectionResolver.resolve(host.level(), at(4, 61, 0), at(4, 61, 0));
        assertEquals(List.of(master), corner.storedPositions());
        // Nine removals: the master and its eight structural parts.
        assertEquals(9, corner.removalPositions().size());
        // Once the predicate excludes the master, the corner cannot be resolved to a whole wheel,
        // so it is ignored and nothing is removed.
        Resolved excluded = RelocationSelectionResolver.resolve(host.level(), at(4, 61, 0), at(4, 61, 0), pos -> !pos.equals(master));
        assertEquals(List.of(at(4, 61, 0)), excluded.ignoredPositions());
        assertEquals(List.of(), excluded.removalPositions());
    }
}
