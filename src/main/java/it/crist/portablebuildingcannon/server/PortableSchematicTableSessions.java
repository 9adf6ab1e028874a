/*
 * Keeps one virtual schematic table per player on the server, indexed both by player UUID and by
 * level plus position so that menu code can look a table up through find. open replaces any
 * earlier session, builds the block entity at a position derived from the UUID and opens its menu.
 * tick, called for each player, syncs upload state to the client while the menu is open and ages
 * the session otherwise. menuClosed, close and the timeout all end in removeAndReturn, which
 * unregisters the session and hands the table's items back to the player.
 */
package it.crist.portablebuildingcannon.server;

import it.crist.portablebuildingcannon.menu.PortableSchematicTableBlockEntity;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableMenu;
import it.crist.portablebuildingcannon.network.PortableSchematicTableSyncPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side owner for each player's virtual Create Schematic Table. The cannon item never
 * stores upload state.
 */
public final class PortableSchematicTableSessions {

    /**
     * Both maps hold the same Session objects and are updated together; BY_TABLE is read only by
     * find.
     */
    private static final Map<UUID, Session> BY_PLAYER = new HashMap<>();
    private static final Map<TableKey, Session> BY_TABLE = new HashMap<>();
    private static final int SESSION_TIMEOUT_TICKS = 2400; // two minutes without the menu open

    private PortableSchematicTableSessions() {}

    public static void open(ServerPlayer player) {
        // Closing first hands back the earlier table's items and frees its map entries, so both
        // keys then point at the new session.
        close(player); // one session per player
        BlockPos virtualPos = virtualPosition(player.getUUID());
        PortableSchematicTableBlockEntity table =
                new PortableSchematicTableBlockEntity(virtualPos, player.getUUID());
        // Only the level is set here; the table is never placed as a block, it lives solely in the
        // two maps.
        table.setLevel(player.serverLevel());

        Session session = new Session(player.getUUID(), player.level(), virtualPos, table);
        BY_PLAYER.put(player.getUUID(), session);
        BY_TABLE.put(new TableKey(player.level(), virtualPos), session);

        // table::sendToMenu writes the extra opening data that reaches the client's menu.
        player.openMenu(
                new SimpleMenuProvider(
                        (id, inventory, unused) -> new PortableSchematicTableMenu(id, inventory, table),
                        Component.translatable("create.gui.schematicTable.title")),
                table::sendToMenu);
    }

    public static PortableSchematicTableBlockEntity find(Level level, BlockPos position) {
        Session session = BY_TABLE.get(new TableKey(level, position));
        return session == null ? null : session.table;
    }

    public static void tick(ServerPlayer player) {
        Session session = BY_PLAYER.get(player.getUUID());
        if (session == null) {
            return;
        }
        // Active means the open menu is bound to this exact table instance, so any other menu,
        // even another schematic table, counts as away and ages the session.
        boolean active =
                player.containerMenu instanceof PortableSchematicTableMenu menu
                        && menu.table() == session.table;
        if (active) {
            session.age = 0;
            session.closed = false;
            // After the first sync, a packet goes out only when the uploading flag, the progress
            // or the schematic name has changed since the last one sent.
            boolean dirty = session.lastUploading != session.table.isUploading
                    || Float.compare(session.lastProgress, session.table.uploadingProgress) != 0
                    || !Objects.equals(session.lastSchematic, session.table.uploadingSchematic);
            if (dirty) {
                session.lastUploading = session.table.isUploading;
                session.lastProgress = session.table.uploadingProgress;
                session.lastSchematic = session.table.uploadingSchematic;
                PacketDistributor.sendToPlayer(
                        player,
                        new PortableSchematicTableSyncPayload(
                                player.containerMenu.containerId,
                                session.table.isUploading,
                                session.table.uploadingSchematic == null
                                        ? ""
                                        : session.table.uploadingSchematic,
                                session.table.uploadingProgress));
            }
        } else {
            session.age++;
        }

        // The timeout removes a session even while an upload is running, whereas a closed session
        // waits until isUploading turns false.
        if (session.age >= SESSION_TIMEOUT_TICKS || (session.closed && !session.table.isUploading)) {
            removeAndReturn(player, session);
        }
    }

    public static void menuClosed(
            ServerPlayer player, PortableSchematicTableBlockEntity table) {
        Session session = BY_PLAYER.get(player.getUUID());
        // A close event for a table other than the player's current one is ignored, so a stale
        // menu cannot end a newer session.
        if (session == null || session.table != table) {
            return;
        }
        session.closed = true;
        if (!table.isUploading) {
            removeAndReturn(player, session);
        }
        // An active upload keeps the virtual BE alive until it finishes or the timeout cleanup
        // returns its slot items.
    }

    public static void close(ServerPlayer player) {
        Session session = BY_PLAYER.get(player.getUUID());
        if (session != null) {
            removeAndReturn(player, session);
        }
    }

    private static void removeAndReturn(ServerPlayer player, Session session) {
        // The two-argument remove deletes the entry only while it still maps to this very session,
        // so a second call for the same session returns early and does not sweep the slots again.
        if (!BY_PLAYER.remove(session.owner, session)) {
            return;
        }
        BY_TABLE.remove(new TableKey(session.level, session.position), session);
        for (int slot = 0; slot < session.table.inventory.getSlots(); slot++) {
            ItemStack stack = session.table.inventory.extractItem(slot, Integer.MAX_VALUE, false);
            // Inventory.add returns false when the stack did not fully fit, and whatever is left
            // in the stack is dropped at the player instead.
            if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        player.getInventory().setChanged();
    }

    private static BlockPos virtualPosition(UUID owner) {
        // The position depends only on the UUID, so a player's table maps to the same key in every
        // session; y -2048 puts it far below vanilla build heights.
        int x = owner.hashCode();
        int z = Long.hashCode(owner.getMostSignificantBits() ^ owner.getLeastSignificantBits());
        return new BlockPos(x, -2048, z);
    }

    private static final class Session {
        private final UUID owner;
        private final Level level;
        private final BlockPos position;
        private final PortableSchematicTableBlockEntity table;
        private int age;
        private boolean closed;
        private boolean lastUploading;
        /**
         * NaN makes the first Float.compare in tick unequal to any ordinary progress value, so the
         * first active tick always sends a sync.
         */
        private float lastProgress = Float.NaN;
        private String lastSchematic;

        private Session(
                UUID owner, Level level, BlockPos position, PortableSchematicTableBlockEntity table) {
            this.owner = owner;
            this.level = level;
            this.position = position;
            this.table = table;
        }
    }

    private record TableKey(Level level, BlockPos position) {}
}
