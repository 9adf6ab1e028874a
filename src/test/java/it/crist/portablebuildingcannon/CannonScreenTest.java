/*
 * Tests the cannon's main screen, its upgrade screen and the relocation naming prompt, and
 * supplies helpers that other tests reuse. arm builds a game holding an arm with given settings
 * and, when a structure is passed, reopens its screen. click presses and releases the left button
 * and then ticks so any payload reaches the server. enableUpgrading writes the live config flag.
 * Buttons are hit at fixed offsets from LEFT, the centred window's left edge, plus half a button
 * so the middle is hit. The tests check mode buttons and their config locks, scrolling and
 * filtering of the materials panel, hold-to-buy upgrades, and the naming prompt's blank and length
 * rules.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.gui.AllIcons;

import it.crist.portablebuildingcannon.client.*;
import it.crist.portablebuildingcannon.data.*;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.network.*;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CannonScreenTest {
    /**
     * A 212-wide window centred on a 427-wide screen: (427 - 212) / 2 = 107.
     */
    private static final int LEFT = (427 - 212) / 2;

    /** A game holding an arm with these settings; with a structure (may be empty), the arm keeps it and its screen opens. */
    static GameHost arm(CannonSettings settings, ItemStack structure) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), settings);
        if (structure != null) arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(structure));
        host.hold(InteractionHand.MAIN_HAND, arm);
        // The tick lets the held arm reach the client before the screen is reopened.
        host.tick();
        if (structure != null) CannonMenuSlotsTest.reopen(host);
        return host;
    }

    static void click(GameHost host, int x, int y) {
        host.client().moveMouse(x, y);
        host.client().pressMouse(0);
        host.client().releaseMouse(0);
        // The tick after the release processes any payload the click sent, so the asserts that
        // follow read the server's result.
        host.tick();
    }

    /**
     * Changes the shared config in place; it persists across tests, so callers that turn it off
     * turn it back on.
     */
    static void enableUpgrading(boolean enabled) {
        ((ModConfigSpec.BooleanValue) PortableBuildingCannonConfig.SPEC.getValues().get("upgrading.enableUpgradingSystem")).set(enabled);
    }

    private static CannonMode mode(GameHost host) {
        return host.player().getMainHandItem().get(PortableBuildingCannon.SETTINGS.get()).mode();
    }

    @Test
    void modeButtonsSetTheArmClearShowsOnlyForASelectionAndAQuillOrTheConfigLockButtons() {
        // An empty but non-null structure still reopens the screen.
        GameHost host = arm(CannonSettings.DEFAULT, ItemStack.EMPTY);
        click(host, LEFT + 77 + 9, 48 + 9);
        assertEquals(CannonMode.REPLACE, mode(host));
        assertTrue(host.render().recordedStrings().contains("Mode: " + CannonMode.REPLACE.displayName().getString()));
        click(host, LEFT + 121 + 9, 48 + 9);
        assertEquals(CannonMode.RELOCATION, mode(host));
        // The trash icon of the clear button is not drawn in Relocation mode while no selection
        // exists.
        assertFalse(host.render().recordedTextures().contains(AllIcons.I_TRASH.location));
        // The button just past the window's right edge opens the upgrade screen.
        click(host, LEFT + 212 + 10, 9);
        assertInstanceOf(CannonUpgradeScreen.class, host.client().minecraft().screen);
        host.player().closeContainer();
        // Once a selection is set and the screen reopened, the clear button at (188, 78) appears
        // and removes the selection.
        PackedStructure.setSelection(host.player().getMainHandItem(), host.level(), new BlockPos(1, 60, 1));
        CannonMenuSlotsTest.reopen(host);
        click(host, LEFT + 188 + 9, 78 + 9);
        assertNull(PackedStructure.selection(host.player().getMainHandItem()));
        host.player().closeContainer();

        // With a schematic-and-quill stored and upgrading disabled, the mode button 55 px in
        // leaves the mode as Relocation, and the upgrade button keeps the main screen open.
        host.player().getMainHandItem().set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(AllItems.SCHEMATIC_AND_QUILL.get())));
        enableUpgrading(false);
        CannonMenuSlotsTest.reopen(host);
        click(host, LEFT + 55 + 9, 48 + 9);
        assertEquals(CannonMode.RELOCATION, mode(host));
        click(host, LEFT + 212 + 10, 9);
        assertInstanceOf(CannonScreen.class, host.client().minecraft().screen);
        host.player().closeContainer();
    }

    /**
     * Twenty-one distinct blocks, one per palette entry of the test structure.
     */
    private static final List<Block> BLOCKS = List.of(Blocks.STONE, Blocks.GRANITE, Blocks.DIORITE, Blocks.ANDESITE,
            Blocks.DEEPSLATE, Blocks.COBBLESTONE, Blocks.DIRT, Blocks.SAND, Blocks.GRAVEL, Blocks.NETHERRACK, Blocks.OAK_LOG,
            Blocks.OAK_PLANKS, Blocks.GLASS, Blocks.WHITE_WOOL, Blocks.IRON_BLOCK, Blocks.REDSTONE_BLOCK, Blocks.OBSIDIAN,
            Blocks.PACKED_ICE, Blocks.SNOW_BLOCK, Blocks.GLOWSTONE, Blocks.SOUL_SAND);

    /**
     * Builds an NBT list of ints, the form the structure format uses for "pos" and "size".
     */
    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    private static List<Item> palette() {
        return BLOCKS.stream().map(Block::asItem).toList();
    }

    /** The palette items drawn this frame: the materials grid, then those carried in the inventory. */
    private static List<Item> items(GameHost host) {
        // Only palette items are kept, so other items drawn in the frame do not shift the counts.
        return host.render().recordedItems().stream().map(ItemStack::getItem).filter(palette()::contains).toList();
    }

    @Test
    void theMaterialsPanelListsTheSchematicAndScrollsByWheelAndBarWithinItsRows() throws Exception {
        // A 21 × 1 × 1 row where the block at x uses palette index x, so each material is needed
        // exactly once.
        CompoundTag structure = new CompoundTag();
        ListTag palette = new ListTag();
        ListTag blocks = new ListTag();
        for (int x = 0; x < BLOCKS.size(); x++) {
            palette.add(NbtUtils.writeBlockState(BLOCKS.get(x).defaultBlockState()));
            CompoundTag block = new CompoundTag();
            block.put("pos", ints(x, 0, 0));
            block.putInt("state", x);
            blocks.add(block);
        }
        structure.put("size", ints(BLOCKS.size(), 1, 1));
        structure.put("palette", palette);
        structure.put("blocks", blocks);
        // The file goes under the working directory's schematics folder and is deleted in the
        // finally block.
        Path file = Files.createDirectories(Path.of("schematics")).resolve("screen_materials.nbt");
        try (OutputStream out = Files.newOutputStream(file)) {
            NbtIo.writeCompressed(structure, out);
        }
        try {
            GameHost host = arm(CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC),
                    SchematicMaterialsTest.schematic("screen_materials.nbt"));
            // Extra ticks give the screen time to load the materials list.
            host.tick(3);
            assertTrue(((CannonScreen) host.client().minecraft().screen).isMaterialsPanelOpen());
            List<Item> first = items(host);
            // Four rows of four: 16 entries show at first.
            assertEquals(16, first.size());
            // 21 entries make 6 rows of 4 and 4 rows show: the wheel down stops two rows on, up at the top.
            int panel = (427 - 316) / 2 + 212;
            host.client().moveMouse(panel + 20, 60);
            // Five scrolls but only two rows to go: the extra ones are ignored.
            for (int i = 0; i < 5; i++) host.client().scroll(-1);
            List<Item> last = items(host);
            // After two rows the grid shows entries 8 to 20, which is 13 items; its first 8 are
            // the last 8 of the first view.
            assertEquals(List.of(13, first.subList(8, 16)), List.of(last.size(), last.subList(0, 8)));
            for (int i = 0; i < 5; i++) host.client().scroll(1);
            assertEquals(first, items(host));

            // The bar: a press at its bottom shows the last rows, a drag to its top the first.
            host.client().moveMouse(panel + 93, 121);
            host.client().pressMouse(0);
            // The press alone jumps to the last rows, before any drag.
            assertEquals(last, items(host));
            host.client().moveMouse(panel + 93, 34);
            host.client().releaseMouse(0);
            assertEquals(first, items(host));

            // Owned materials drop out under the missing-only filter.
            palette().subList(0, 19).forEach(item -> host.give(new ItemStack(item)));
            // Ticks let the panel refresh what the player owns.
            host.tick(25);
            // The missing-only filter toggle sits 95 px into the panel at the top.
            click(host, panel + 95, 9);
            List<Item> shown = items(host);
            // Two missing entries in the grid plus the 19 carried items drawn in the inventory
            // give 21.
            assertEquals(List.of(2 + 19, palette().subList(19, 21)), List.of(shown.size(), shown.subList(0, 2)));
            host.player().closeContainer();
        } finally {
            // Deleting the file in finally keeps later runs from finding it.
            Files.delete(file);
        }
    }

    /** Holds the left button on (x, y) over the given number of frames. */
    private static void hold(GameHost host, int x, int y, int frames) {
        host.client().moveMouse(x, y);
        host.client().pressMouse(0);
        // Frames, not ticks, drive the hold, so each render advances it by one step.
        for (int i = 0; i < frames; i++) host.render();
        host.client().releaseMouse(0);
        // One more frame after the release and a tick let any purchase payload reach the server.
        host.render();
        host.tick();
    }

    @Test
    void holdingUpgradeOrALockedShapeBuysItOncePerHoldIfTheNuggetsPay() {
        GameHost host = arm(CannonSettings.DEFAULT, null);
        // Grid is unlocked in advance so the shape tile test below can hold an owned shape.
        host.player().getMainHandItem().set(PortableBuildingCannon.CANNON_UPGRADES.get(),
                CannonUpgrades.DEFAULT.withUnlockedShape(WandShape.GRID));
        // 5 × 64 = 320 nuggets, enough that the price never stops a purchase here.
        for (int i = 0; i < 5; i++) host.give(new ItemStack(AllItems.EXP_NUGGET.get(), 64));
        host.tick();
        host.client().minecraft().setScreen(new CannonUpgradeScreen(InteractionHand.MAIN_HAND));
        int left = (427 - 324) / 2;
        int top = (240 - 232) / 2;
        // Speed's button: the first frame takes aim, 40 more buy; a longer hold buys only once.
        hold(host, left + 280, top + 60, 40);
        assertEquals(List.of(), KeyMappingsTest.sent(UpgradePurchasePayload.class));
        // A 120-frame hold buys only once, raising Speed from 0 to 1 and sending one payload.
        hold(host, left + 280, top + 60, 120);
        assertEquals(1, CannonUpgrades.of(host.player().getMainHandItem()).speedLevel());
        assertEquals(List.of(new UpgradePurchasePayload(InteractionHand.MAIN_HAND, (byte) 0, (byte) 0)), KeyMappingsTest.sent(UpgradePurchasePayload.class));

        // Opens the Shapes tab; an owned shape shows "Unlocked" and a locked one its price, with
        // no "Upgrade" label.
        click(host, left + 160, top + 30);
        List<String> shown = host.render().recordedStrings();
        assertTrue(shown.contains("Unlocked") && shown.contains("x128") && !shown.contains("Upgrade"), shown::toString);
        // Grid (tile 0) is owned, so holding it buys nothing; Circle sits in the next tile.
        hold(host, left + 40, top + 80, 45);
        hold(host, left + 40 + 76, top + 80, 45);
        assertEquals(WandShape.CIRCLE.ordinal(), KeyMappingsTest.sent(UpgradePurchasePayload.class).getLast().index());
    }

    @Test
    void theRelocationNameMustNotBeBlankAndIsCutAtFortyEightCharacters() {
        GameHost host = arm(CannonSettings.DEFAULT.withMode(CannonMode.RELOCATION), null);
        // Twenty gunpowder fuel the capture flight.
        CannonFueling.setAmmo(host.player().getMainHandItem(), new ItemStack(Items.GUNPOWDER, 20));
        host.player().getMainHandItem().set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())));
        host.placeBlock(new BlockPos(0, 61, 0), Blocks.OAK_PLANKS.defaultBlockState());
        host.aimAt(new BlockPos(0, 61, 0), Direction.NORTH);
        // Two uses set and lock the selection on the plank; the third is the naming press that
        // opens the prompt.
        for (int i = 0; i < 3; i++) LockedPreviewTest.use(host);
        assertInstanceOf(RelocationNameScreen.class, host.client().minecraft().screen);
        // A frame draws the crate once in the panel and once, three times larger, beside it.
        assertEquals(2, host.render().recordedItems().stream()
                .filter(stack -> stack.is(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())).count());

        // Blank: Enter and the confirm button do nothing; the inventory key does not close the prompt.
        host.client().typeChar(' ');
        host.client().pressKey(InputConstants.KEY_RETURN);
        host.client().releaseKey(InputConstants.KEY_RETURN);
        // Confirm button in the 186 × 76 prompt: left (427 - 186) / 2 + 158 + 9 = 287, top (240 -
        // 76) / 2 + 55 + 9 = 146.
        int left = (427 - 186) / 2 + 158 + 9;
        int top = (240 - 76) / 2 + 55 + 9;
        click(host, left, top);
        // E is the inventory key, which closes most screens but must not close this prompt.
        host.client().pressKey(InputConstants.KEY_E);
        host.client().releaseKey(InputConstants.KEY_E);
        host.tick();
        assertInstanceOf(RelocationNameScreen.class, host.client().minecraft().screen);
        assertEquals(List.of(), KeyMappingsTest.sent(RelocationNamePayload.class));

        // Fifty letters are typed after the space, but the field holds 48 characters, so 47
        // letters are kept.
        for (int i = 0; i < 50; i++) host.client().typeChar((char) ('a' + i % 26));
        host.tick();
        click(host, left, top);
        String name = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstu"; // the blank took one of the 48
        // The sent name has no leading space: the blank is dropped when the name is sent.
        assertEquals(List.of(new RelocationNamePayload(InteractionHand.MAIN_HAND, name)),
                KeyMappingsTest.sent(RelocationNamePayload.class));
        assertNull(host.client().minecraft().screen);
        // Waits up to 400 ticks for the capture to finish before reading the crate's name.
        for (int i = 0; i < 400 && CannonServerEvents.isBusy(host.player()); i++) host.tick();
        assertEquals(name, PortableBuildingCannonItem.selectedSchematic(host.player().getMainHandItem()).getHoverName().getString());
    }
}
