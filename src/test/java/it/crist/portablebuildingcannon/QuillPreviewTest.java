package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.schematics.client.SchematicAndQuillHandler;
import com.simibubi.create.content.schematics.client.SchematicPromptScreen;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.network.QuillModePayload;

import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class QuillPreviewTest {
    private static GameHost floor(GameHost host) {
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
        host.aimAt(aimed, Direction.UP);
        host.tick();
        host.client().pressUse();
        host.tick();
        host.client().releaseUse();
        host.tick();
    }

    @Test
    void aQuillInTheArmTakesTwoClickedCornersScansThemAndThenPromptsForTheName() {
        GameHost host = floor(CannonScreenTest.arm(CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC), null));
        host.player().getMainHandItem().set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(AllItems.SCHEMATIC_AND_QUILL.get())));
        host.aimAt(new BlockPos(0, 60, 0), Direction.UP);
        host.tick(3);
        // The arm's quill is set to builder mode once, on both sides.
        assertEquals(1, NetworkRegistry.sent().stream().filter(QuillModePayload.class::isInstance).count());
        assertTrue(hud(host).contains("Quill mode: Builder Arm|Select the first corner"), () -> hud(host));
        assertEquals(new AABB(new BlockPos(0, 61, 0)), selection().bounds);

        use(host, new BlockPos(0, 60, 0));
        host.player().setXRot(-90.0F); // at the sky, only the first corner is outlined
        host.tick();
        assertTrue(hud(host).contains("Select the second corner"));
        assertEquals(new AABB(new BlockPos(0, 61, 0)), selection().bounds);
        use(host, new BlockPos(2, 60, 2));
        assertTrue(hud(host).contains("Size: 3 x 1 x 3 (9 positions)|Blocks: 1 / "), () -> hud(host));
        assertTrue(hud(host).contains("Ready to save"));
        assertEquals(new AABB(0, 61, 0, 3, 62, 3), selection().bounds);
        assertEquals(0x65E37D, selection().params.color);
        use(host, new BlockPos(3, 60, 3));
        assertInstanceOf(SchematicPromptScreen.class, host.client().minecraft().screen);
        SchematicAndQuillHandler handler = CreateClient.SCHEMATIC_AND_QUILL_HANDLER;
        assertEquals(new BlockPos(2, 61, 2), handler.secondPos);
        handler.firstPos = handler.secondPos = null;
        host.client().minecraft().setScreen(null);
        host.client().sneak(true);
        use(host, new BlockPos(0, 60, 0)); // sneak-use drops the corners
        host.client().sneak(false);
        assertTrue(hud(host).contains("Select the first corner"));
    }

    @Test
    void aQuillInHandPreviewsOnlyInBuilderModeFromCreatesCornersAndAnEmptyBoxCannotBeSaved() {
        GameHost host = floor(new GameHost().start(PortableBuildingCannon.class,
                it.crist.portablebuildingcannon.client.PortableBuildingCannonClient.class));
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(AllItems.SCHEMATIC_AND_QUILL.get()));
        host.tick();
        assertTrue(hud(host).contains("Quill mode: Standard|Standard capture"), () -> hud(host));
        // Shift + scroll up turns builder mode on.
        host.client().sneak(true);
        host.client().scroll(1);
        host.client().sneak(false);
        host.tick(2);
        assertTrue(host.player().getMainHandItem().has(PortableBuildingCannon.QUILL_BUILDER_MODE.get()));
        assertTrue(hud(host).contains("Quill mode: Builder Arm|Select the first corner"), () -> hud(host));

        SchematicAndQuillHandler handler = CreateClient.SCHEMATIC_AND_QUILL_HANDLER;
        handler.firstPos = new BlockPos(-2, 62, -2);
        handler.secondPos = new BlockPos(2, 63, 2);
        host.tick();
        assertTrue(hud(host).contains("Size: 5 x 2 x 5 (50 positions)|Blocks: 0 / "), () -> hud(host));
        assertTrue(hud(host).contains("Selection has nothing to capture"));
        assertEquals(0xE35D55, selection().params.color);
        handler.firstPos = handler.secondPos = null;
    }
}
