/*
 * Tests the portable schematic table that opens from the arm's menu, and its server-side sessions.
 * `openTable` asks the server to open the arm's config menu, then presses the schematic button
 * until a different menu replaces it. The tests cover a client upload that comes back as a written
 * schematic the arm can print. They also check that a table registered in
 * `PortableSchematicTableSessions` outlives its closed menu until the upload finishes or 2400
 * ticks pass, then returns items to the player or drops them. Finally, a sync payload applies only
 * to the open container id, and reopening replaces the session's table.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.schematics.table.SchematicTableBlockEntity;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableBlockEntity;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableMenu;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;
import it.crist.portablebuildingcannon.network.PortableSchematicTableSyncPayload;
import it.crist.portablebuildingcannon.server.PortableSchematicTableSessions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class PortableSchematicTableTest {
    /** Opens the held arm's menu and presses its schematic button: the first press outside Schematic mode only switches to it. */
    private static PortableSchematicTableMenu openTable(GameHost host) {
        PacketDistributor.sendToServer(new OpenConfigPayload(InteractionHand.MAIN_HAND));
        host.tick();
        // The loop stops as soon as the open menu is no longer a `CannonMenu`, so it presses at
        // most twice.
        for (int press = 0; press < 2 && host.player().containerMenu instanceof CannonMenu; press++) {
            host.client().minecraft().gameMode.handleInventoryButtonClick(host.player().containerMenu.containerId,
                    CannonMenu.OPEN_SCHEMATIC_TABLE_BUTTON_ID);
        }
        // `assertInstanceOf` returns the cast menu, so callers get the table menu directly.
        return assertInstanceOf(PortableSchematicTableMenu.class, host.player().containerMenu);
    }

    private static GameHost host() {
        // The client class is started too, because these tests drive screens, scrolling and
        // rendering.
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(PortableBuildingCannon.CANNON.get()));
        return host;
    }

    @Test
    void aFileUploadedFromTheArmsTableScreenComesBackWrittenWhenItClosesAndTheArmPrintsIt() throws IOException {
        // The finally block deletes this local file and the copy the server writes under
        // schematics/uploaded/Player.
        Path source = SchematicMaterialsTest.pillar("table_upload", 2);
        try {
            GameHost host = SchematicMaterialsTest.armed(ItemStack.EMPTY);
            host.give(new ItemStack(AllItems.EMPTY_SCHEMATIC.get()));
            PortableSchematicTableMenu menu = openTable(host);
            // Once the table screen is open, the recorded frame must draw the arm item twice.
            assertEquals(2, host.render().recordedItems().stream().filter(stack -> stack.is(PortableBuildingCannon.CANNON.get())).count());
            // Shift-clicks menu slot 3 before a file is chosen. The blank schematic given above is
            // what an upload is written into.
            host.client().minecraft().gameMode.handleInventoryMouseClick(menu.containerId, 3, 0, ClickType.QUICK_MOVE, host.client().player());
            // Scrolls the file list down until the test file is drawn, with at most 99 scrolls.
            for (int i = 0; i < 99 && !host.render().recordedStrings().contains("table_upload.nbt"); i++) host.client().scroll(-1);
            // Clicks at screen point 287, 55, which starts the upload that the next assertions
            // find in progress.
            CannonScreenTest.click(host, 106 + 172 + 9, 22 + 24 + 9);
            host.tick();
            SchematicTableBlockEntity shown = ((PortableSchematicTableMenu) host.client().player().containerMenu).table();
            List<String> drawn = host.render().recordedStrings();
            // Progress must be strictly between 0 and 1, and shown truncated to a percent; for
            // example, 0.37 is drawn as "37%".
            assertTrue(shown.uploadingProgress > 0 && shown.uploadingProgress < 1
                    && drawn.containsAll(List.of("table_upload.nbt", (int) (shown.uploadingProgress * 100) + "%")), drawn::toString);
            // Ten more ticks are enough for the upload to finish.
            host.tick(10);
            assertFalse(shown.isUploading);
            host.client().minecraft().screen.onClose();
            // Closing the screen gives the player one written schematic.
            assertEquals(1, host.player().getInventory().countItem(AllItems.SCHEMATIC.get()));

            Files.delete(source); // only the uploaded copy is left to print
            // After reopening the arm's menu, shift-clicking the second player slot moves the
            // written schematic into the arm.
            CannonMenuSlotsTest.reopen(host);
            CannonMenuSlotsTest.click(host, CannonMenu.PLAYER_SLOTS_START + 1, ClickType.QUICK_MOVE);
            host.player().closeContainer();
            host.give(new ItemStack(Items.OAK_PLANKS, 5));
            ArmInput.use(host, InteractionHand.MAIN_HAND, false);
            ArmInput.use(host, InteractionHand.MAIN_HAND, false);
            // Two uses turn five planks into three, so two blocks of the uploaded pillar were
            // printed from the server's copy.
            assertEquals(3, host.player().getInventory().countItem(Items.OAK_PLANKS), () -> host.player().clientMessages().toString());
        } finally {
            Files.deleteIfExists(source);
            Files.deleteIfExists(Path.of("schematics", "uploaded", "Player", "table_upload.nbt"));
        }
    }

    @Test
    void anUploadOutlivesTheClosedMenuUntilItEndsOrTimesOutThenTheItemsComeBack() {
        GameHost host = host();
        PortableSchematicTableBlockEntity finishing = openTable(host).table();
        // Slot 0 holds the blank schematic; slot 1, filled below, is the output.
        finishing.inventory.setStackInSlot(0, new ItemStack(AllItems.EMPTY_SCHEMATIC.get()));
        finishing.startUpload("wall.nbt");
        host.player().closeContainer();
        host.tick(3);
        // Three ticks after closing, the session still holds the same table because its upload is
        // still running.
        assertSame(finishing, PortableSchematicTableSessions.find(host.level(), finishing.getBlockPos()));
        finishing.finishUpload();
        finishing.inventory.setStackInSlot(1, new ItemStack(AllItems.SCHEMATIC.get()));
        // The first tick after the upload ends and an output appears retires the session and puts
        // the schematic in the player's inventory.
        host.tick();
        assertNull(PortableSchematicTableSessions.find(host.level(), finishing.getBlockPos()));
        assertEquals(1, host.player().getInventory().countItem(AllItems.SCHEMATIC.get()));

        PortableSchematicTableBlockEntity stalled = openTable(host).table();
        // This upload is started but never finished, so only the timeout can end it.
        stalled.startUpload("gate.nbt");
        stalled.inventory.setStackInSlot(1, new ItemStack(AllItems.SCHEMATIC.get()));
        host.player().closeContainer();
        // Filling all 36 main inventory slots with dirt leaves no room, so the returned schematic
        // must be dropped as an entity.
        for (int slot = 0; slot < 36; slot++) {
            if (host.player().getInventory().getItem(slot).isEmpty()) host.player().getInventory().setItem(slot, new ItemStack(Items.DIRT));
        }
        // The session survives 2399 ticks after closing and ends on the 2400th.
        host.tick(2399);
        assertSame(stalled, PortableSchematicTableSessions.find(host.level(), stalled.getBlockPos()));
        host.tick();
        assertNull(PortableSchematicTableSessions.find(host.level(), stalled.getBlockPos()));
        // Exactly one dropped schematic entity exists, so the item came back once.
        assertEquals(1, host.level().getAllEntities().stream().filter(entity -> entity instanceof ItemEntity item
                && item.getItem().is(AllItems.SCHEMATIC.get())).count());
    }

    @Test
    void onlyTheOpenMenuTakesASyncAndReopeningRetiresTheOldTable() {
        GameHost host = host();
        PortableSchematicTableMenu first = openTable(host);
        PortableSchematicTableMenu shown = (PortableSchematicTableMenu) host.client().player().containerMenu;
        // A payload for container id `first.containerId + 1` does not match the open menu, so
        // `isUploading` stays false.
        PacketDistributor.sendToPlayer(host.player(), new PortableSchematicTableSyncPayload(first.containerId + 1, true, "old.nbt", 1f));
        host.tick();
        assertFalse(shown.table().isUploading);

        host.player().closeContainer();
        PortableSchematicTableMenu second = openTable(host);
        // Reopening reuses the same table position but registers the new table in place of the old
        // one.
        assertEquals(second.table().getBlockPos(), first.table().getBlockPos());
        assertSame(second.table(), PortableSchematicTableSessions.find(host.level(), second.table().getBlockPos()));
        // The first menu is no longer valid, as checked here with an unrelated player.
        assertFalse(first.stillValid(new ServerPlayer(host.level(), "Other")));
        host.player().closeContainer();
        // Closing the second menu removes its session, because no upload is running.
        assertNull(PortableSchematicTableSessions.find(host.level(), second.table().getBlockPos()));
    }
}
