/*
 * Checks the client-side surface preview of the arm. It builds a 3×3 stone floor, holds an arm
 * with gunpowder and default settings, carries four stone and aims at the floor's top. The
 * Outliner must then show a valid cluster for what the carried stone can cover and an invalid
 * cluster for the rest of the surface. In creative mode the carried-block limit goes away, so all
 * nine positions are valid and the invalid outline is removed. Looking straight up removes every
 * outline.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CannonPreviewTest {
    /**
     * Keys under which the preview registers its two clusters in the Outliner's map.
     */
    private static final String VALID = "create_builder_arm_valid";
    private static final String INVALID = "create_builder_arm_invalid";

    @Test
    void surfacePreviewOutlinesWhatTheCarriedBlocksCoverAndGoesAwayWhenNotShown() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                host.placeBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        ItemStack cannon = new ItemStack(PortableBuildingCannon.CANNON.get());
        CannonFueling.setAmmo(cannon, new ItemStack(Items.GUNPOWDER, 5));
        cannon.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        host.hold(InteractionHand.MAIN_HAND, cannon);
        host.give(new ItemStack(Items.STONE, 4));
        // Aiming at the top of the centre stone makes the preview cover the nine tops of the
        // floor, one layer up at y 64.
        host.aimAt(new BlockPos(0, 63, 0), Direction.UP);
        host.tick(2);

        // The same map instance is read again after later ticks, so these asserts rely on it
        // showing live changes rather than a snapshot.
        Map<Object, Outline> shown = Outliner.getInstance().getOutlines();
        // Four carried stone fill four positions as valid; the other five of the 3 × 3 = 9 go to
        // the invalid cluster, and 4 + 5 = 9.
        assertEquals(4, shown.get(VALID).cluster.size());
        assertEquals(5, shown.get(INVALID).cluster.size());
        // The block directly above the aimed face is among the positions the carried stone covers.
        assertTrue(shown.get(VALID).cluster.contains(new BlockPos(0, 64, 0)));
        assertEquals(0x65E37D, shown.get(VALID).params.color);

        // Creative has no limit: the invalid cluster is no longer shown and goes away.
        host.player().getAbilities().instabuild = true;
        host.tick();
        assertEquals(9, shown.get(VALID).cluster.size());
        assertFalse(shown.containsKey(INVALID));

        // A pitch of -90 looks straight up, so the ray hits no block and nothing is previewed.
        host.player().setXRot(-90.0F);
        host.tick();
        // On failure the message lists the outline keys still present.
        assertTrue(shown.isEmpty(), shown.keySet()::toString);
    }
}
