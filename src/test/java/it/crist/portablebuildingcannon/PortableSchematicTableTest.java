package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.schematics.ServerSchematicLoader;
import com.simibubi.create.content.schematics.table.SchematicTableBlockEntity;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.client.PortableSchematicTableScreen;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableBlockEntity;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableMenu;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;
import it.crist.portablebuildingcannon.network.PortableSchematicTableSyncPayload;
import it.crist.portablebuildingcannon.server.PortableSchematicTableSessions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class PortableSchematicTableTest {
    /** Create's ServerSchematicLoader.getTable, with ServerSchematicLoaderMixin woven at its head. */
    private static SchematicTableBlockEntity uploadTable(Level level, BlockPos pos) {
        return new ServerSchematicLoader() {
            SchematicTableBlockEntity lookup() { return getTable(level, pos); }
        }.lookup();
    }

    /** Opens the held arm's menu and presses its schematic button: the first press outside Schematic mode only switches to it. */
    private static PortableSchematicTableMenu openTable(GameHost host) {
        PacketDistributor.sendToServer(new OpenConfigPayload(InteractionHand.MAIN_HAND));
        host.tick();
        for (int press = 0; press < 2 && host.player().containerMenu instanceof CannonMenu; press++) {
            host.client().minecraft().gameMode.handleInventoryButtonClick(host.player().containerMenu.containerId,
                    CannonMenu.OPEN_SCHEMATIC_TABLE_BUTTON_ID);
        }
        return assertInstanceOf(PortableSchematicTableMenu.class, host.player().containerMenu);
    }

    private static GameHost host() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(PortableBuildingCannon.CANNON.get()));
        return host;
    }

    @Test
    void theArmsSchematicButtonOpensAPortableTableThatAnUploadLandsIn() {
        GameHost host = host();
        PortableSchematicTableBlockEntity table = openTable(host).table();
        assertInstanceOf(PortableSchematicTableScreen.class, host.client().minecraft().screen);
        assertEquals(CannonMode.SCHEMATIC, host.player().getMainHandItem().get(PortableBuildingCannon.SETTINGS.get()).mode());
        table.inventory.setStackInSlot(0, new ItemStack(AllItems.EMPTY_SCHEMATIC.get()));

        SchematicTableBlockEntity found = uploadTable(host.level(), table.getBlockPos());
        assertSame(table, found);
        found.startUpload("tower.nbt");
        found.uploadingProgress = 0.5f;
        host.tick();
        SchematicTableBlockEntity shown = ((PortableSchematicTableMenu) host.client().player().containerMenu).table();
        assertTrue(shown.isUploading);
        assertEquals("tower.nbt", shown.uploadingSchematic);
        assertEquals(0.5f, shown.uploadingProgress);
        found.finishUpload();
        found.inventory.setStackInSlot(1, new ItemStack(AllItems.SCHEMATIC.get()));
        host.tick();
        assertFalse(shown.isUploading);
        assertNull(shown.uploadingSchematic);

        host.client().minecraft().screen.onClose();
        assertNull(PortableSchematicTableSessions.find(host.level(), table.getBlockPos()));
        assertEquals(1, host.player().getInventory().countItem(AllItems.SCHEMATIC.get()));
        assertEquals(0, host.player().getInventory().countItem(AllItems.EMPTY_SCHEMATIC.get()));
    }

    @Test
    void anUploadOutlivesTheClosedMenuUntilItEndsOrTimesOutThenTheItemsComeBack() {
        GameHost host = host();
        PortableSchematicTableBlockEntity finishing = openTable(host).table();
        finishing.inventory.setStackInSlot(0, new ItemStack(AllItems.EMPTY_SCHEMATIC.get()));
        finishing.startUpload("wall.nbt");
        host.player().closeContainer();
        host.tick(3);
        assertSame(finishing, uploadTable(host.level(), finishing.getBlockPos()));
        finishing.finishUpload();
        finishing.inventory.setStackInSlot(1, new ItemStack(AllItems.SCHEMATIC.get()));
        host.tick();
        assertNull(uploadTable(host.level(), finishing.getBlockPos()));
        assertEquals(1, host.player().getInventory().countItem(AllItems.SCHEMATIC.get()));

        PortableSchematicTableBlockEntity stalled = openTable(host).table();
        stalled.startUpload("gate.nbt");
        stalled.inventory.setStackInSlot(1, new ItemStack(AllItems.SCHEMATIC.get()));
        host.player().closeContainer();
        for (int slot = 0; slot < 36; slot++) {
            if (host.player().getInventory().getItem(slot).isEmpty()) host.player().getInventory().setItem(slot, new ItemStack(Items.DIRT));
        }
        host.tick(2399);
        assertSame(stalled, PortableSchematicTableSessions.find(host.level(), stalled.getBlockPos()));
        host.tick();
        assertNull(PortableSchematicTableSessions.find(host.level(), stalled.getBlockPos()));
        assertEquals(1, host.level().getAllEntities().stream().filter(entity -> entity instanceof ItemEntity item
                && item.getItem().is(AllItems.SCHEMATIC.get())).count());
    }

    @Test
    void onlyTheOpenMenuTakesASyncAndReopeningRetiresTheOldTable() {
        GameHost host = host();
        PortableSchematicTableMenu first = openTable(host);
        PortableSchematicTableMenu shown = (PortableSchematicTableMenu) host.client().player().containerMenu;
        PacketDistributor.sendToPlayer(host.player(), new PortableSchematicTableSyncPayload(first.containerId + 1, true, "old.nbt", 1f));
        host.tick();
        assertFalse(shown.table().isUploading);

        host.player().closeContainer();
        PortableSchematicTableMenu second = openTable(host);
        assertEquals(second.table().getBlockPos(), first.table().getBlockPos());
        assertSame(second.table(), PortableSchematicTableSessions.find(host.level(), second.table().getBlockPos()));
        assertFalse(first.stillValid(new ServerPlayer(host.level(), "Other")));
        host.player().closeContainer();
        assertNull(PortableSchematicTableSessions.find(host.level(), second.table().getBlockPos()));
    }
}
