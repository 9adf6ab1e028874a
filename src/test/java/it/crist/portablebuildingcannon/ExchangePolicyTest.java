/*
 * Checks which blocks the arm's Replace mode may swap out and which it may swap in. One test runs
 * a real exchange over a stone floor holding an ore, obsidian and a tag-blacklisted glass block,
 * and then counts the planks spent. The other asks ExchangeBlockPolicy directly about single
 * blocks at the origin. Tag membership is supplied at run time by a temporary data pack placed on
 * the thread's context class loader.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.ExchangeBlockPolicy;
import it.crist.portablebuildingcannon.server.CannonFueling;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockTagLookup;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ExchangePolicyTest {
    /** Runs the body with a data pack on the classpath that puts the block into the mod's tag. */
    private static void withTag(String tag, String blockId, Runnable body) throws IOException {
        Path pack = Files.createTempDirectory("tags");
        // The path follows the data pack layout data/<namespace>/tags/block/<name>.json under the
        // create_builder_arm namespace.
        Path file = pack.resolve("data/create_builder_arm/tags/block/" + tag + ".json");
        Files.createDirectories(file.getParent());
        // The tag file lists just the one block id.
        Files.writeString(file, "{\"values\": [\"" + blockId + "\"]}");
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // The new loader delegates to the previous one, so every other resource still resolves as
        // before.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{pack.toUri().toURL()}, previous)) {
            thread.setContextClassLoader(loader);
            // The tag cache is cleared once the loader is swapped so the new file is read, and
            // cleared again in finally so later code does not keep seeing the tag.
            BlockTagLookup.clearCache();
            body.run();
        } finally {
            // The previous loader is restored even when the body throws.
            thread.setContextClassLoader(previous);
            BlockTagLookup.clearCache();
        }
    }

    /**
     * Replace mode at radius 1 swaps a 3x3 square of stone for planks, skipping protected targets.
     */
    @Test
    void anExchangeSparesOresObsidianAndBlacklistedBlocks() throws IOException {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, -2), new BlockPos(2, 60, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        host.placeBlock(new BlockPos(1, 60, 0), Blocks.COAL_ORE.defaultBlockState());
        host.placeBlock(new BlockPos(-1, 60, 0), Blocks.OBSIDIAN.defaultBlockState());
        host.placeBlock(new BlockPos(0, 60, 1), Blocks.GLASS.defaultBlockState());
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        // The settings select REPLACE mode with radius 1.
        arm.set(PortableBuildingCannon.SETTINGS.get(), new CannonSettings(CannonMode.REPLACE, 1, 0, false));
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.OAK_PLANKS)));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        host.hold(InteractionHand.MAIN_HAND, arm);
        host.give(new ItemStack(Items.OAK_PLANKS, 64));
        withTag("exchange_blacklist", "minecraft:glass", () -> {
            // Clicking the ore itself produces no work at all.
            PackedStructureRulesTest.press(host, new BlockPos(1, 60, 0), Direction.UP);
            assertEquals("Nothing to build here", host.player().clientMessages().getLast().message().getString());
            // The 3x3 square around the centre holds the ore, the obsidian and the blacklisted
            // glass, so six of its nine cells are swapped, using six planks.
            PackedStructureRulesTest.press(host, new BlockPos(0, 60, 0), Direction.UP);
        });
        assertEquals(64 - 6, host.player().getInventory().countItem(Items.OAK_PLANKS));
        assertTrue(host.level().getBlockState(new BlockPos(1, 60, 0)).is(Blocks.COAL_ORE));
        assertTrue(host.level().getBlockState(new BlockPos(-1, 60, 0)).is(Blocks.OBSIDIAN));
        assertTrue(host.level().getBlockState(new BlockPos(0, 60, 1)).is(Blocks.GLASS));
        host.logout(); // the undo history goes with the player
    }

    private static boolean target(GameHost host, Block block) {
        // Places the block at the origin and asks whether it may be replaced there.
        host.placeBlock(BlockPos.ZERO, block.defaultBlockState());
        return ExchangeBlockPolicy.canExchangeAt(host.level(), BlockPos.ZERO);
    }

    private static boolean replacement(GameHost host, Block block) {
        // Asks about the block as a replacement at the origin without placing it; the origin keeps
        // whatever the last target call put there.
        return ExchangeBlockPolicy.canUseAsReplacement(host.level(), BlockPos.ZERO, block.defaultBlockState());
    }

    @Test
    void onlyOrdinaryBreakableBlocksAndCreateShapeBlocksMayBeExchanged() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        assertTrue(target(host, Blocks.OAK_STAIRS));
        // Protected as targets only: they may still be placed.
        assertFalse(target(host, Blocks.IRON_ORE));
        assertTrue(replacement(host, Blocks.IRON_ORE));
        assertFalse(target(host, Blocks.CRYING_OBSIDIAN));
        assertTrue(replacement(host, Blocks.CRYING_OBSIDIAN));
        // Block-entity blocks, a redstone power block, a fluid, an unbreakable block, air and a
        // Create structural part are refused both as target and as replacement.
        for (Block never : new Block[]{Blocks.BEEHIVE, Blocks.REDSTONE_BLOCK, Blocks.WATER, Blocks.BEDROCK, Blocks.AIR,
                AllBlocks.WATER_WHEEL_STRUCTURAL.get()}) {
            assertFalse(target(host, never), never::toString);
            assertFalse(replacement(host, never), never::toString);
        }
        // A Create-named block of a plain game class passes; Create's own machine parts do not.
        assertTrue(replacement(host, AllBlocks.CLIPBOARD.get()));
    }
}
