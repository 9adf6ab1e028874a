/*
 * Tests Create's schematic-and-quill in builder mode, both stored in the arm and held in the hand.
 * `floor` lays a 7 by 7 stone floor at y 60 with a single plank on top at 1, 61, 1, the only block
 * worth capturing. `use` aims at a block's top face and presses and releases use on separate
 * ticks. The HUD text and the outline registered as "create_builder_arm_quill_selection" show the
 * selection state. The first test takes two corners, saves the capture under a typed name and
 * prints it back with the arm. The second test switches a held quill into builder mode and checks
 * how an empty selection and a ready one are shown.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.schematics.client.SchematicPromptScreen;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.network.QuillModePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class QuillPreviewTest {
    private static GameHost floor(GameHost host) {
        // Forty-nine stone blocks, from -3 to 3 on both x and z.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, 60, -3), new BlockPos(3, 60, 3))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        host.placeBlock(new BlockPos(1, 61, 1), Blocks.OAK_PLANKS.defaultBlockState());
        return host;
    }

    private static String hud(GameHost host) {
        return String.join("|", host.render().recordedStrings());
    }

    private static Outline selection() {
        return Outliner.getInstance().getOutlines().get("create_builder_arm_quill_selection");
    }

    private static void use(GameHost host, BlockPos aimed) {
        // Each step gets its own tick so that aiming, pressing and releasing are each seen as a
        // separate input.
        host.aimAt(aimed, Direction.UP);
        host.tick();
        host.client().pressUse();
        host.tick();
        host.client().releaseUse();
        host.tick();
    }

    @Test
    void aQuillInTheArmTakesTwoClickedCornersScansThemAndSavesThemUnderTheTypedNameForTheArmToPrint() throws IOException {
        GameHost host = floor(CannonScreenTest.arm(CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC), null));
        host.player().getMainHandItem().set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(AllItems.SCHEMATIC_AND_QUILL.get())));
        host.aimAt(new BlockPos(0, 60, 0), Direction.UP);
        host.tick(3);
        // The arm's quill is set to builder mode once, on both sides.
        assertEquals(1, NetworkRegistry.sent().stream().filter(QuillModePayload.class::isInstance).count());
        assertTrue(hud(host).contains("Quill mode: Builder Arm|Select the first corner"), () -> hud(host));
        // Aiming at the top of 0, 60, 0 outlines the block above it, 0, 61, 0.
        assertEquals(new AABB(new BlockPos(0, 61, 0)), selection().bounds);

        use(host, new BlockPos(0, 60, 0));
        host.player().setXRot(-90.0F); // at the sky, only the first corner is outlined
        host.tick();
        assertTrue(hud(host).contains("Select the second corner"));
        assertEquals(new AABB(new BlockPos(0, 61, 0)), selection().bounds);
        use(host, new BlockPos(2, 60, 2));
        // Corners 0, 60, 0 and 2, 60, 2 select x and z from 0 to 2 at y 61. That is 3 x 1 x 3 = 9
        // positions, and the plank is the one block.
        assertTrue(hud(host).contains("Size: 3 x 1 x 3 (9 positions)|Blocks: 1 / "), () -> hud(host));
        assertTrue(hud(host).contains("Ready to save"));
        // The box's upper bounds are exclusive, so block positions 0 to 2 become 0 to 3.
        assertEquals(new AABB(0, 61, 0, 3, 62, 3), selection().bounds);
        // A ready selection uses this colour; the other test shows 0xE35D55 for a selection with
        // nothing to capture.
        assertEquals(0x65E37D, selection().params.color);
        use(host, new BlockPos(3, 60, 3));
        // A third use opens the prompt for the file name.
        assertInstanceOf(SchematicPromptScreen.class, host.client().minecraft().screen);
        Path file = Path.of("schematics", "builder_arm_quill.nbt");
        try {
            "builder_arm_quill".chars().forEach(c -> host.client().typeChar((char) c));
            host.client().pressKey(InputConstants.KEY_RETURN);
            assertNull(host.client().minecraft().screen);
            // Saving clears the quill's second corner.
            assertNull(CreateClient.SCHEMATIC_AND_QUILL_HANDLER.secondPos);
            host.client().sneak(true);
            use(host, new BlockPos(0, 60, 0)); // sneak-use drops the corners
            host.client().sneak(false);
            assertTrue(hud(host).contains("Select the first corner"));

            // The plank is removed from the world, so the plank found later can only come from
            // printing the saved file.
            host.placeBlock(new BlockPos(1, 61, 1), Blocks.AIR.defaultBlockState());
            ItemStack schematic = new ItemStack(AllItems.SCHEMATIC.get());
            schematic.set(AllDataComponents.SCHEMATIC_FILE, file.getFileName().toString());
            host.player().getMainHandItem().set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(schematic));
            CannonFueling.setAmmo(host.player().getMainHandItem(), new ItemStack(Items.GUNPOWDER, 10));
            host.give(new ItemStack(Items.OAK_PLANKS, 5));
            ArmInput.press(host, new BlockPos(0, 60, 0), Direction.UP, false);
            ArmInput.use(host, InteractionHand.MAIN_HAND, false);
            // Five planks drop to four, and the area check below finds exactly one plank, so one
            // block was printed.
            assertEquals(4, host.player().getInventory().countItem(Items.OAK_PLANKS), () -> host.player().clientMessages().toString());
            assertEquals(1, BlockPos.betweenClosedStream(new BlockPos(-5, 61, -5), new BlockPos(5, 62, 5))
                    .filter(pos -> host.level().getBlockState(pos).is(Blocks.OAK_PLANKS)).count());
        } finally {
            Files.deleteIfExists(file);
        }
    }

    @Test
    void aQuillInHandTakesCreatesClickedCornersAndPreviewsThemOnlyInBuilderMode() {
        GameHost host = floor(new GameHost().start(PortableBuildingCannon.class,
                it.crist.portablebuildingcannon.client.PortableBuildingCannonClient.class));
        // A piston head is the only block in the first selection.
        host.placeBlock(new BlockPos(-2, 61, -2), Blocks.PISTON_HEAD.defaultBlockState());
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(AllItems.SCHEMATIC_AND_QUILL.get()));
        host.tick();
        // A held quill starts in standard mode.
        assertTrue(hud(host).contains("Quill mode: Standard|Standard capture"), () -> hud(host));
        // Shift + scroll up turns builder mode on.
        host.client().sneak(true);
        // Sneaking while scrolling up switches builder mode on, stored as a component on the held
        // quill.
        host.client().scroll(1);
        host.client().sneak(false);
        host.tick(2);
        assertTrue(host.player().getMainHandItem().has(PortableBuildingCannon.QUILL_BUILDER_MODE.get()));
        assertTrue(hud(host).contains("Quill mode: Builder Arm|Select the first corner"), () -> hud(host));

        use(host, new BlockPos(-2, 61, -2)); // the aimed block stands in for the second corner
        assertTrue(hud(host).contains("Size: 1 x 1 x 1 (1 positions)|Blocks: 1 / "), () -> hud(host));
        assertTrue(hud(host).contains("Selection has nothing to capture"));
        // The piston head counts as one block, yet the selection has nothing to capture, so it is
        // shown in this colour.
        assertEquals(0xE35D55, selection().params.color);
        use(host, new BlockPos(1, 61, 1));
        // Looking at the sky leaves only the locked corners to outline.
        host.player().setXRot(-90.0F);
        host.tick();
        // Corners -2, 61, -2 and 1, 61, 1 give a box from -2 to 2, because the upper bounds are
        // exclusive.
        assertEquals(new AABB(-2, 61, -2, 2, 62, 2), selection().bounds);
        assertTrue(hud(host).contains("Ready to save"), () -> hud(host));
    }
}
