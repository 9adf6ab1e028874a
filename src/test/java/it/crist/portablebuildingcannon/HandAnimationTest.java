/*
 * Checks the arm's first-person recoil. A placement sends a pulse payload naming the hand, and the
 * item's client extension then moves that hand's pose for a span of real time, which is why the
 * test sleeps. A pulse that arrives while another is running extends it for its own hand only.
 * pose returns null once the extension stops transforming.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.network.PlacementPulsePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class HandAnimationTest {
    /** The first-person pose the arm's item asks the hand renderer for; null when it leaves the arm alone. */
    private static PoseStack pose(GameHost host, HumanoidArm side) {
        PoseStack pose = new PoseStack();
        // The right arm is the main hand here, so each side maps to the hand whose item is asked.
        ItemStack held = host.client().player().getItemInHand(side == HumanoidArm.RIGHT ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        return IClientItemExtensions.of(held.getItem()).applyForgeHandTransform(pose, host.client().player(), side, held, 0, 0, 0)
                ? pose : null;
    }

    private static void pulse(GameHost host, InteractionHand hand) {
        // Sends the pulse straight to this player without any placement, and ticks once so the
        // client receives it.
        PacketDistributor.sendToPlayer(host.player(), new PlacementPulsePayload(hand));
        host.tick();
    }

    @Test
    void aPlacementKicksTheArmBackAndAPulseDuringAPulseRunsOnForItsHandOnly() throws InterruptedException {
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT, null);
        CannonFueling.setAmmo(host.player().getMainHandItem(), new ItemStack(Items.GUNPOWDER, 5));
        // A copy in the off hand shows that a pulse for one hand leaves the other hand's pose
        // alone.
        host.hold(InteractionHand.OFF_HAND, host.player().getMainHandItem().copy());
        host.placeBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState());
        host.give(new ItemStack(Items.STONE, 4));
        host.aimAt(new BlockPos(0, 63, 0), Direction.UP);
        Thread.sleep(400); // earlier games' pulses are over
        // Holding use for three ticks and then releasing fires one placement onto the stone's top.
        host.client().pressUse();
        host.tick(3);
        host.client().releaseUse();
        host.tick();
        assertTrue(host.level().getBlockState(new BlockPos(0, 64, 0)).is(Blocks.STONE));
        assertTrue(KeyMappingsTest.sent(PlacementPulsePayload.class).contains(new PlacementPulsePayload(InteractionHand.MAIN_HAND)));
        float z = pose(host, HumanoidArm.RIGHT).last().pose().m32();
        // Translation z rests at -0.72 and is pushed back by at most 0.16 during the kick.
        assertTrue(z > -0.72F && z <= -0.72F + 0.16F, () -> "z " + z);
        Thread.sleep(600);
        // After 600 more ms the pulse is over and the item leaves the pose untouched.
        assertNull(pose(host, HumanoidArm.RIGHT));

        pulse(host, InteractionHand.OFF_HAND);
        assertTrue(pose(host, HumanoidArm.LEFT).last().pose().m30() < 0); // the left arm is mirrored
        // The main hand, long idle, is not moved by the off-hand pulse.
        assertNull(pose(host, HumanoidArm.RIGHT));
        Thread.sleep(250);
        pulse(host, InteractionHand.OFF_HAND);
        Thread.sleep(170); // about 420 ms: past the first pulse's 360 ms, inside the third cycle the second one gave it
        assertNotNull(pose(host, HumanoidArm.LEFT));
        Thread.sleep(230);
        // About 650 ms after the first pulse, the extended run has ended too.
        assertNull(pose(host, HumanoidArm.LEFT));
    }
}
