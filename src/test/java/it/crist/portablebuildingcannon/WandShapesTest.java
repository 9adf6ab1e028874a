/*
 * Checks how the arm's shape setting is chosen and used. A shape can be picked by the client's
 * middle click and H key or by a WandShapePayload sent to the server, and a two-point shape waits
 * for a second press. floor() starts the mod and its client class, lays a 7x7 stone floor at y 60
 * and hands over an arm whose upgrades unlock only the listed shapes. settings reads the shape and
 * hollow flag back from the held item, and dirt counts what was built in the layer above. Every
 * pick is followed by a tick so the server has applied it before anything is checked.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.data.WandShapePoint;
import it.crist.portablebuildingcannon.network.WandShapePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class WandShapesTest {
    /** A 7x7 stone floor at y 60 and an arm with the given shapes unlocked, building dirt. */
    private static GameHost floor(CannonSettings settings, WandShape... unlocked) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, 60, -3), new BlockPos(3, 60, 3))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), settings);
        // All upgrade levels are zero; only the set of shapes matters here, since it decides which
        // picks are allowed.
        arm.set(PortableBuildingCannon.CANNON_UPGRADES.get(), new CannonUpgrades(0, 0, 0, 0, 0, Set.of(unlocked)));
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.DIRT)));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        host.hold(InteractionHand.MAIN_HAND, arm);
        host.give(new ItemStack(Items.DIRT, 64));
        return host;
    }

    private static void press(GameHost host, BlockPos pos) {
        ArmInput.press(host, pos, Direction.UP, false);
    }

    private static void pick(GameHost host, WandShape shape, boolean hollow) {
        // The payload is sent as the client would send it, and the tick lets the server apply it
        // before settings is read.
        PacketDistributor.sendToServer(new WandShapePayload(InteractionHand.MAIN_HAND, shape, hollow));
        host.tick();
    }

    private static CannonSettings settings(GameHost host) {
        return host.player().getMainHandItem().get(PortableBuildingCannon.SETTINGS.get());
    }

    private static int dirt(GameHost host) {
        int count = 0;
        // Scans 9x9 at y 61, one block wider than the floor on each side.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-4, 61, -4), new BlockPos(4, 61, 4))) {
            count += host.level().getBlockState(pos).is(Blocks.DIRT) ? 1 : 0;
        }
        return count;
    }

    @Test
    void aPickedShapeIsStoredAndTheNextBuildHasItsForm() {
        // With only FLOOD and CIRCLE unlocked, a single step of the shape cycle is expected to
        // land on CIRCLE.
        GameHost host = floor(CannonSettings.DEFAULT.withRadius(2), WandShape.FLOOD, WandShape.CIRCLE);
        host.tick();
        // A quick middle click steps to the next unlocked shape; H makes it hollow.
        host.client().middleClick();
        host.tick();
        assertEquals(WandShape.CIRCLE, settings(host).shape());
        assertEquals("Shape: Circle", host.player().clientMessages().getLast().message().getString());
        host.client().pressKey(InputConstants.KEY_H);
        host.client().releaseKey(InputConstants.KEY_H);
        host.tick(2);
        assertTrue(settings(host).hollow());
        press(host, new BlockPos(0, 60, 0));
        // Radius 2 covers 21 cells; the hollow ring leaves out the 9 within radius 1.
        assertEquals(12, dirt(host));
        host.logout(); // the undo history goes with the player
    }

    @Test
    void lockedOrForeignShapesAreRefusedAndOnlyClosedShapesKeepHollow() {
        GameHost host = floor(CannonSettings.DEFAULT, WandShape.FLOOD, WandShape.ROW, WandShape.BOX, WandShape.LINE);
        // SPHERE is not in the unlocked set, so the pick is refused and the shape stays FLOOD.
        pick(host, WandShape.SPHERE, false);
        assertEquals(WandShape.FLOOD, settings(host).shape());
        // ROW is unlocked and taken, but as an open shape it drops the hollow flag that was asked
        // for.
        pick(host, WandShape.ROW, true);
        assertEquals(WandShape.ROW, settings(host).shape());
        assertFalse(settings(host).hollow());

        // A pending first point survives the same shape picked again, and goes with a new shape.
        pick(host, WandShape.LINE, false);
        // With LINE, the first press builds nothing and only stores a pending point on the arm
        // item.
        press(host, new BlockPos(0, 60, 0));
        assertNotNull(WandShapePoint.get(host.player().getMainHandItem()));
        pick(host, WandShape.LINE, false);
        assertNotNull(WandShapePoint.get(host.player().getMainHandItem()));
        pick(host, WandShape.ROW, false);
        assertNull(WandShapePoint.get(host.player().getMainHandItem()));

        // Replace has no box: the pick falls back to flood.
        host.player().getMainHandItem().set(PortableBuildingCannon.SETTINGS.get(), settings(host).withMode(CannonMode.REPLACE));
        pick(host, WandShape.BOX, false);
        assertEquals(WandShape.FLOOD, settings(host).shape());
    }

    @Test
    void twoPointShapesSetTheFirstPointThenBuildBetweenBothPoints() {
        GameHost host = floor(CannonSettings.DEFAULT.withShape(WandShape.LINE), WandShape.FLOOD, WandShape.LINE, WandShape.FILL);
        // The first press only records (-3, 60, 1) as the first point.
        press(host, new BlockPos(-3, 60, 1));
        assertEquals(0, dirt(host));
        assertEquals("Line: first point set, now choose the second point",
                host.player().clientMessages().getLast().message().getString());
        // 7 matches the seven x columns from -3 to 3, the longer extent between the two points.
        // The first point's own column is built, and the stored point is cleared.
        press(host, new BlockPos(3, 60, -1));
        assertEquals(7, dirt(host));
        assertTrue(host.level().getBlockState(new BlockPos(-3, 61, 1)).is(Blocks.DIRT));
        assertNull(WandShapePoint.get(host.player().getMainHandItem()));

        pick(host, WandShape.FILL, false);
        // FILL from x 0 to 2 and z 2 to 3 covers a 3x2 area, which adds 6 cells to the 7 from the
        // line.
        press(host, new BlockPos(0, 60, 2));
        press(host, new BlockPos(2, 60, 3));
        assertEquals(7 + 6, dirt(host));
        host.logout();
    }
}
