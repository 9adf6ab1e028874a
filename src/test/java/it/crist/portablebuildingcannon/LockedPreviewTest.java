/*
 * Tests the Relocation preview once it is locked by a use press. After locking, the outline stays
 * put wherever the arm aims. It renders a depth pass followed by a ghost pass. Ctrl+scroll moves
 * it one block at a time, but only into clear space, and it turns invalid when a block appears
 * inside it. armed() builds a fuelled arm that holds a two-block crate and aims it at a stone
 * floor. use() sends the press and release payloads the client would send.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.PlacementMovePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.DefaultSuperRenderTypeBuffer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

class LockedPreviewTest {
    /**
     * Outliner keys for the valid and invalid preview outlines. shown() looks outlines up by these
     * keys.
     */
    private static final String VALID = "create_builder_arm_valid";
    private static final String INVALID = "create_builder_arm_invalid";

    /** An arm in Relocation mode holding a package of two blocks, aimed at the top of a stone floor. */
    private static GameHost armed() {
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT.withMode(CannonMode.RELOCATION), null);
        // filledCrate places its two blocks in the level to capture them, and the next two lines
        // turn them back into air so only the floor remains.
        ItemStack crate = MixinPolicyTest.filledCrate(host);
        host.placeBlock(new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState());
        host.placeBlock(new BlockPos(1, 64, 0), Blocks.AIR.defaultBlockState());
        // A 13 by 13 stone floor at y 60, from -6 to 6 on x and z, so the box can be moved without
        // leaving it.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-6, 60, -6), new BlockPos(6, 60, 6))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        host.player().getMainHandItem().set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(crate));
        // Five gunpowder as ammo, enough for the two-block build.
        CannonFueling.setAmmo(host.player().getMainHandItem(), new ItemStack(Items.GUNPOWDER, 5));
        host.aimAt(new BlockPos(0, 60, 0), Direction.UP);
        host.tick();
        return host;
    }

    private static Map<Object, Outline> shown() {
        // All outlines currently shown, keyed as the arm registers them.
        return Outliner.getInstance().getOutlines();
    }
    /** A press and release of use with the arm, as the client sends them. */
    static void use(GameHost host) {
        // A press payload followed by a release payload. Both are queued before the ticks handle
        // them.
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, true));
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, false));
        host.tick(2);
    }

    @Test
    void aLockedPlacementKeepsItsOutlineWhereverTheArmPointsAndDrawsItsGhostInTwoPasses() {
        GameHost host = armed();
        // The box spans x 0 to 2 at y 61 and z 0 to 1: the blocks (0,61,0) and (1,61,0) on top of
        // the aimed floor block.
        AABB box = new AABB(0, 61, 0, 2, 62, 1); // the two blocks on the aimed face
        assertEquals(box, shown().get(VALID).bounds);
        use(host);
        assertEquals("Preview locked: use again to build, Shift + Right-Click to clear",
                host.player().clientMessages().getLast().message().getString());
        // The arm now aims four blocks east and three south, yet the locked box must not follow.
        host.aimAt(new BlockPos(4, 60, 3), Direction.UP);
        host.tick();
        assertEquals(box, shown().get(VALID).bounds);
        host.render();
        List<String> drawn = DefaultSuperRenderTypeBuffer.getInstance().drawn().stream().map(Object::toString).toList();
        // The second-to-last and the last render types drawn must be the depth pass and then the
        // ghost pass, in that order.
        assertTrue(drawn.get(drawn.size() - 2).startsWith("portable_building_cannon_preview_depth_"), drawn::toString);
        assertTrue(drawn.getLast().startsWith("portable_building_cannon_preview_ghost_"), drawn::toString);
    }

    @Test
    void ctrlScrollMovesTheLockedPlacementOnlyToAClearSpotAndABlockedOneShowsInvalid() {
        GameHost host = armed();
        use(host);
        // Control stays held through the scroll and the tick, so the scroll moves the placement.
        host.client().pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        host.client().scroll(1);
        host.tick();
        // Towards the player, through the box face the player looks at.
        AABB moved = new AABB(0, 61, 1, 2, 62, 2);
        assertEquals(moved, shown().get(VALID).bounds);
        // A successful move sends exactly one move payload.
        assertEquals(1, KeyMappingsTest.sent(PlacementMovePayload.class).size());
        // Dirt at (0,61,2) lies inside the box's next step (z 2..3), so the second scroll must
        // leave the box where it is and send nothing.
        host.placeBlock(new BlockPos(0, 61, 2), Blocks.DIRT.defaultBlockState());
        host.client().scroll(1);
        host.tick();
        assertEquals(moved, shown().get(VALID).bounds);
        assertEquals(1, KeyMappingsTest.sent(PlacementMovePayload.class).size());
        host.client().releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        // Dirt at (1,61,1) now sits inside the current box, so after a few ticks the invalid
        // outline replaces the valid one.
        host.placeBlock(new BlockPos(1, 61, 1), Blocks.DIRT.defaultBlockState());
        host.tick(6);
        assertEquals(0xE35D55, shown().get(INVALID).params.color);
        assertFalse(shown().containsKey(VALID));
    }
}
