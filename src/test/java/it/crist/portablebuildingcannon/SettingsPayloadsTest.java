/*
 * Drives the arm's settings payloads through the server and checks the settings component, the
 * last chat line and the effects in the world. The payloads covered are rotation scroll, exchange
 * scope, quill mode, relocation resize and placement move. hostWith starts the common and client
 * entry points and lays a stone floor, then gives the player a fuelled arm set to a mode and
 * holding a structure item. send ticks once after each payload so the server has handled it before
 * the test reads state. use aims, presses, waits while the server reports the player busy, then
 * releases. Later checks depend on what earlier steps left on the arm, so the steps within each
 * test must stay in order.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.CannonVirtualPlacement;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.ExchangeModePayload;
import it.crist.portablebuildingcannon.network.PlacementMovePayload;
import it.crist.portablebuildingcannon.network.QuillModePayload;
import it.crist.portablebuildingcannon.network.RelocationResizePayload;
import it.crist.portablebuildingcannon.network.RotationScrollPayload;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class SettingsPayloadsTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    /** A 7x7 stone floor at y 60 and a fuelled arm in the given mode, holding the given structure item. */
    private static GameHost hostWith(CannonMode mode, Supplier<ItemStack> stored) {
        // The client entry point is started too, because the rotation test drives the client's
        // sneak and scroll input.
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, 60, -3), new BlockPos(3, 60, 3))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(mode));
        // The stored structure item comes from a supplier; tests that need none pass
        // ItemStack.EMPTY.
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(stored.get()));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        host.hold(MAIN, arm);
        return host;
    }

    private static void send(GameHost host, CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        host.tick();
    }

    private static void use(GameHost host, BlockPos pos, Direction face, boolean secondary) {
        host.aimAt(pos, face);
        send(host, new CannonUsePayload(MAIN, secondary, true));
        // The loop stops as soon as the server is idle, or after 200 ticks at most so a job that
        // never ends cannot hang the test.
        for (int i = 0; i < 200 && CannonServerEvents.isBusy(host.player()); i++) {
            host.tick();
        }
        send(host, new CannonUsePayload(MAIN, secondary, false));
    }

    private static ItemStack arm(GameHost host) {
        return host.player().getMainHandItem();
    }

    private static CannonSettings settings(GameHost host) {
        return arm(host).get(PortableBuildingCannon.SETTINGS.get());
    }

    /**
     * Reads the most recent chat line as plain text.
     */
    private static String lastMessage(GameHost host) {
        return host.player().clientMessages().getLast().message().getString();
    }

    @Test
    void rotationScrollTurnsOneStepPerPacketOnlyForStructures() {
        GameHost host = hostWith(CannonMode.SCHEMATIC, () -> ItemStack.EMPTY);
        host.tick();
        host.client().sneak(true);
        // Sneak-scrolling up turns one quarter; the two scrolls down then go from 1 to 0 to 3,
        // wrapping round to 270 degrees.
        host.client().scroll(1.0);
        host.tick();
        assertEquals(1, settings(host).quarterTurns());
        assertEquals("Rotation: 90°", lastMessage(host));
        host.client().scroll(-1.0);
        host.client().scroll(-1.0);
        host.tick();
        host.client().sneak(false);
        assertEquals(3, settings(host).quarterTurns());
        assertEquals("Rotation: 270°", lastMessage(host));
        // Only the sign travels: one packet is one step whatever its size.
        send(host, new RotationScrollPayload(MAIN, 5));
        assertEquals(0, settings(host).quarterTurns());
        arm(host).set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        // With DEFAULT settings, the same packet leaves the rotation at 0.
        send(host, new RotationScrollPayload(MAIN, 1));
        assertEquals(0, settings(host).quarterTurns());
    }

    @Test
    void exchangeScopeFlipsOnlyInReplaceAndDecidesWhichBlocksAreExchanged() {
        GameHost host = hostWith(CannonMode.SURFACE, () -> ItemStack.EMPTY);
        // The settings are still in SURFACE mode here; after the packet the scope reads
        // matching-only, which is also the starting value that the single toggle below turns off.
        send(host, new ExchangeModePayload(MAIN));
        assertTrue(settings(host).exchangeMatchingOnly());

        arm(host).set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.REPLACE));
        arm(host).set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.OAK_PLANKS)));
        host.give(new ItemStack(Items.OAK_PLANKS, 64));
        host.placeBlock(new BlockPos(1, 60, 0), Blocks.DIRT.defaultBlockState());
        // Eight planks are spent, and the dirt at (1, 60, 0) stays, because only blocks matching
        // the clicked stone are exchanged.
        use(host, new BlockPos(0, 60, 0), Direction.UP, false);
        assertEquals(64 - 8, host.player().getInventory().countItem(Items.OAK_PLANKS));
        assertTrue(host.level().getBlockState(new BlockPos(1, 60, 0)).is(Blocks.DIRT));

        send(host, new ExchangeModePayload(MAIN));
        assertFalse(settings(host).exchangeMatchingOnly());
        assertEquals("Exchange scope: all exposed blocks", lastMessage(host));
        // Now the dirt goes too (the planks already there stay as they are).
        host.placeBlock(new BlockPos(0, 60, 0), Blocks.STONE.defaultBlockState());
        use(host, new BlockPos(0, 60, 0), Direction.UP, false);
        // The dirt is exchanged this time, and the one dirt block goes back to the player's
        // inventory.
        assertEquals(1, host.player().getInventory().countItem(Items.DIRT));

        send(host, new ExchangeModePayload(MAIN));
        assertTrue(settings(host).exchangeMatchingOnly());
        assertEquals("Exchange scope: matching blocks only", lastMessage(host));
        host.logout(); // the undo history goes with the player
    }

    @Test
    void quillModeIsSetOnTheHeldQuillOrOnTheQuillStoredInTheArm() {
        GameHost host = hostWith(CannonMode.SCHEMATIC, () -> new ItemStack(AllItems.SCHEMATIC_AND_QUILL.get()));
        // This payload names no hand; with an arm in the main hand, it sets the mode on the quill
        // stored in the arm.
        send(host, new QuillModePayload(true));
        ItemStack stored = PortableBuildingCannonItem.selectedSchematic(arm(host));
        assertEquals(Boolean.TRUE, stored.get(PortableBuildingCannon.QUILL_BUILDER_MODE.get()));
        assertEquals("Quill mode: Builder Arm", lastMessage(host));
        send(host, new QuillModePayload(false));
        // Turning the mode off removes the component rather than storing false.
        assertNull(PortableBuildingCannonItem.selectedSchematic(arm(host)).get(PortableBuildingCannon.QUILL_BUILDER_MODE.get()));

        // A quill in the main hand wins over the arm moved to the off hand.
        host.hold(InteractionHand.OFF_HAND, arm(host));
        host.hold(MAIN, new ItemStack(AllItems.SCHEMATIC_AND_QUILL.get()));
        send(host, new QuillModePayload(true));
        // arm(host) now returns the quill in the main hand, which received the mode, while the
        // quill stored in the off-hand arm keeps none.
        assertEquals(Boolean.TRUE, arm(host).get(PortableBuildingCannon.QUILL_BUILDER_MODE.get()));
        stored = PortableBuildingCannonItem.selectedSchematic(host.player().getOffhandItem());
        assertNull(stored.get(PortableBuildingCannon.QUILL_BUILDER_MODE.get()));
    }

    @Test
    void relocationResizeChangesTheReachThenMovesAFaceOfTheLockedBox() {
        GameHost host = hostWith(CannonMode.RELOCATION, () -> new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get()));
        host.placeBlock(new BlockPos(0, 61, 0), Blocks.OAK_PLANKS.defaultBlockState());
        host.placeBlock(new BlockPos(2, 61, 0), Blocks.OAK_PLANKS.defaultBlockState());
        use(host, new BlockPos(0, 61, 0), Direction.NORTH, false);
        // Before the box is locked, resize changes the reach by one step, even though the amount
        // sent is 7.
        send(host, new RelocationResizePayload(MAIN, 7, Direction.EAST));
        assertEquals(PackedStructure.DEFAULT_SELECTION_RANGE + 1, PackedStructure.selection(arm(host)).range());
        assertEquals("Selection reach: 21 blocks", lastMessage(host));

        // The second click locks the box; after that, each packet moves one face, and -1 on EAST
        // makes the box 4 x 1 x 1.
        use(host, new BlockPos(2, 61, 0), Direction.NORTH, false);
        send(host, new RelocationResizePayload(MAIN, -1, Direction.EAST));
        assertEquals(new Vec3i(4, 1, 1), PackedStructure.selection(arm(host)).size());
        assertEquals("Selection size: 4 x 1 x 1", lastMessage(host));
        // By the final asserts, -1 on DOWN has brought the bottom to y 60, and the WEST steps have
        // pulled the west face in until the box is one block wide at x 3.
        send(host, new RelocationResizePayload(MAIN, -1, Direction.DOWN));
        for (int i = 0; i < 5; i++) {
            send(host, new RelocationResizePayload(MAIN, 1, Direction.WEST));
        }
        send(host, new RelocationResizePayload(MAIN, -1, null));
        assertEquals(new BlockPos(3, 60, 0), PackedStructure.selection(arm(host)).min());
        assertEquals(new BlockPos(3, 61, 0), PackedStructure.selection(arm(host)).max());
    }

    /**
     * Wraps the given tags in a new ListTag, for the hand-built pos and size fields below.
     */
    private static ListTag list(Tag... tags) {
        ListTag list = new ListTag();
        list.addAll(List.of(tags));
        return list;
    }

    @Test
    void placementMoveNudgesOnlyALockedPreviewAndNeverIntoABlock() throws Exception {
        // A one-block schematic: a plank at (0, 0, 0).
        CompoundTag structure = new CompoundTag();
        CompoundTag block = new CompoundTag();
        // Positions are written as three int tags, the same layout as the size field.
        block.put("pos", list(IntTag.valueOf(0), IntTag.valueOf(0), IntTag.valueOf(0)));
        block.putInt("state", 0);
        structure.put("size", list(IntTag.valueOf(1), IntTag.valueOf(1), IntTag.valueOf(1)));
        structure.put("palette", list(NbtUtils.writeBlockState(Blocks.OAK_PLANKS.defaultBlockState())));
        structure.put("blocks", list(block));
        Path file = Path.of("schematics", "builder_arm_test_move.nbt");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            NbtIo.writeCompressed(structure, out);
        }
        try {
            GameHost host = hostWith(CannonMode.SCHEMATIC, () -> {
                ItemStack schematic = new ItemStack(AllItems.SCHEMATIC.get());
                schematic.set(AllDataComponents.SCHEMATIC_FILE, file.getFileName().toString());
                return schematic;
            });
            // The first use locks the preview on the floor it was aimed at.
            use(host, new BlockPos(0, 60, 0), Direction.UP, false);
            // An amount of 4 still moves the preview one block east.
            send(host, new PlacementMovePayload(MAIN, 4, Direction.EAST));
            assertEquals(new BlockPos(1, 0, 0), CannonVirtualPlacement.offset(arm(host)));
            // The dirt sits where the next step east would put the plank, and the stone floor sits
            // below it, so both moves are refused and the offset stays (1, 0, 0).
            host.placeBlock(new BlockPos(2, 61, 0), Blocks.DIRT.defaultBlockState());
            send(host, new PlacementMovePayload(MAIN, 1, Direction.EAST));
            send(host, new PlacementMovePayload(MAIN, 1, Direction.DOWN));
            assertEquals(new BlockPos(1, 0, 0), CannonVirtualPlacement.offset(arm(host)));
            // Moving back to no offset removes the component rather than storing zero.
            send(host, new PlacementMovePayload(MAIN, -2, Direction.EAST));
            assertFalse(arm(host).has(PortableBuildingCannon.PLACEMENT_OFFSET.get()));

            // A secondary use unlocks the preview; after that, a move payload is refused and the
            // offset reads as zero.
            use(host, new BlockPos(0, 60, 0), Direction.UP, true);
            assertFalse(CannonVirtualPlacement.isLocked(arm(host), host.level()));
            send(host, new PlacementMovePayload(MAIN, 1, Direction.SOUTH));
            assertEquals(BlockPos.ZERO, CannonVirtualPlacement.offset(arm(host)));
        } finally {
            // The schematic file is deleted in finally, so a failed assert still removes it.
            Files.delete(file);
        }
    }
}
