/*
 * Answers a player's request for a schematic's material list and sends it back as one or more
 * response packets under the caller's request id. Each of the three public entry points picks a
 * schematic stack from a different place (offhand, slot 0 of an open CannonMenu, or the Cannon's
 * selected schematic) and passes it to sendFor. sendFor builds a checklist through
 * CannonSchematic, flattens it and keeps it in a shared LRU cache for a limited time. Except for
 * the offhand source, each entry's owned count is filled in from the player's inventory before
 * sendChunks splits the list into packets.
 */
package it.crist.portablebuildingcannon.server;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.InventoryScanner;
import it.crist.portablebuildingcannon.item.CannonSchematic;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.network.SchematicMaterialEntry;
import it.crist.portablebuildingcannon.network.SchematicMaterialsResponsePayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Resolves and caches schematic material lists and sends them to players in chunks. */
public final class SchematicMaterialRequestService {
    /**
     * At most this many checklists stay cached; the 33rd insertion evicts the least recently used
     * entry.
     */
    private static final int MAX_CACHE_ENTRIES = 32;
    /**
     * 1200 game ticks, one minute at the normal 20 ticks per second.
     */
    private static final long CACHE_TICKS = 20L * 60L;
    /**
     * The true access-order flag makes every get and put move the entry to the end, so
     * removeEldestEntry drops the entry read least recently rather than the oldest one inserted.
     */
    private static final Map<CacheKey, CachedMaterials> CACHE = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<CacheKey, CachedMaterials> eldest) {
            return size() > MAX_CACHE_ENTRIES;
        }
    };

    private SchematicMaterialRequestService() {}

    public static void sendMaterials(ServerPlayer player, int requestId) {
        sendFor(player, requestId, player.getOffhandItem(), Source.OFFHAND);
    }

    public static void sendMaterialsForMenu(ServerPlayer player, int requestId) {
        ItemStack schematic = ItemStack.EMPTY;
        if (player.containerMenu instanceof CannonMenu menu) {
            // If no CannonMenu is open the stack stays empty, and sendFor answers with a failure.
            schematic = menu.getSlot(0).getItem();
        }
        sendFor(player, requestId, schematic, Source.MENU);
    }

    /**
     * Sends the materials for the carried Cannon. Prefers a main-hand Cannon and falls back to the
     * offhand item.
     */
    public static void sendMaterialsForHeldCannon(ServerPlayer player, int requestId) {
        ItemStack main = player.getMainHandItem();
        // The main hand is used only when it holds the cannon item; otherwise the offhand is
        // passed even if it holds no cannon.
        ItemStack schematic = PortableBuildingCannonItem.selectedSchematic(
                main.is(PortableBuildingCannon.CANNON.get()) ? main : player.getOffhandItem());
        sendFor(player, requestId, schematic, Source.HELD);
    }

    private static void sendFor(ServerPlayer player, int requestId, ItemStack schematic, Source source) {
        // Only a Create schematic item that carries a schematic file component gets a list.
        if (!isPopulatedSchematic(schematic)) { sendFailure(player, requestId); return; }
        // The server's identity hash and the source are part of the key, so the same schematic
        // requested from offhand and from the menu is cached twice. Missing owner, file or hash
        // components fall back to defaults.
        CacheKey key = new CacheKey(System.identityHashCode(player.getServer()), source,
                schematic.getOrDefault(AllDataComponents.SCHEMATIC_OWNER, ""),
                schematic.getOrDefault(AllDataComponents.SCHEMATIC_FILE, ""),
                schematic.getOrDefault(AllDataComponents.SCHEMATIC_HASH, 0));
        long now = player.serverLevel().getGameTime();
        CachedMaterials cached = CACHE.get(key);
        // A stale entry is rebuilt: created at tick 1000, it is reused up to tick 2200 and rebuilt
        // at 2201, since 1201 > 1200.
        if (cached == null || now - cached.createdAt() > CACHE_TICKS) {
            CannonSchematic.ChecklistResult result = CannonSchematic.materialChecklist(player.serverLevel(), schematic);
            // The stale entry is dropped on failure so a later request cannot reuse it.
            if (!result.success()) { CACHE.remove(key); sendFailure(player, requestId); return; }
            List<SchematicMaterialEntry> entries = flatten(result.entries());
            cached = new CachedMaterials(now, entries);
            CACHE.put(key, cached);
        }
        // The checklist itself is cached, but the owned quantities are recounted from the player's
        // inventory on every request. The offhand source sends the list without owned counts.
        List<SchematicMaterialEntry> entries = cached.entries();
        if (source != Source.OFFHAND) {
            entries = enrichWithOwned(player, entries);
        }
        sendChunks(player, requestId, entries);
    }

    private static List<SchematicMaterialEntry> enrichWithOwned(ServerPlayer player, List<SchematicMaterialEntry> entries) {
        List<SchematicMaterialEntry> enriched = new ArrayList<>(entries.size());
        for (SchematicMaterialEntry entry : entries) {
            // The count is looked up by item only, so components on the required stack are not
            // compared.
            int owned = InventoryScanner.count(player, entry.stack().getItem());
            // The owned count is capped at the required amount.
            enriched.add(new SchematicMaterialEntry(entry.stack(), entry.required(),
                    Math.min(entry.required(), owned)));
        }
        // Both lists are immutable, so enriching builds a new list and leaves the cached one
        // untouched.
        return List.copyOf(enriched);
    }

    private static List<SchematicMaterialEntry> flatten(List<List<ClipboardEntry>> sections) {
        List<SchematicMaterialEntry> entries = new ArrayList<>();
        for (List<ClipboardEntry> section : sections) for (ClipboardEntry entry : section) {
            // Entries with an empty icon or an amount of zero or less are skipped. Order follows
            // the sections and then the entries within each.
            if (!entry.icon.isEmpty() && entry.itemAmount > 0) {
                entries.add(new SchematicMaterialEntry(entry.icon, entry.itemAmount));
            }
        }
        return List.copyOf(entries);
    }

    private static void sendChunks(ServerPlayer player, int requestId, List<SchematicMaterialEntry> entries) {
        int maximum = 16384;
        // A list longer than 16384 entries is refused with a failure response instead of being
        // chunked.
        if (entries.size() > maximum) { sendFailure(player, requestId); return; }
        // Ceil-divide, clamped so an empty bill still yields the single "available" chunk 0.
        int chunkCount = Math.max(1, (entries.size() + SchematicMaterialsResponsePayload.MAX_ENTRIES_PER_CHUNK - 1)
                / SchematicMaterialsResponsePayload.MAX_ENTRIES_PER_CHUNK);
        for (int chunk = 0; chunk < chunkCount; chunk++) {
            // Chunk k covers [k·size, min(total, (k+1)·size)); for example, 2.5 chunks' worth of
            // entries yields three packets, the last holding the half-chunk remainder.
            int start = chunk * SchematicMaterialsResponsePayload.MAX_ENTRIES_PER_CHUNK;
            int end = Math.min(entries.size(), start + SchematicMaterialsResponsePayload.MAX_ENTRIES_PER_CHUNK);
            PacketDistributor.sendToPlayer(player, new SchematicMaterialsResponsePayload(
                    requestId, true, chunk, chunkCount, entries.subList(start, end)));
        }
    }

    private static void sendFailure(ServerPlayer player, int requestId) {
        // A failure is a single packet: success false, chunk 0 of 1, no entries.
        PacketDistributor.sendToPlayer(player, new SchematicMaterialsResponsePayload(
                requestId, false, 0, 1, List.of()));
    }

    private static boolean isPopulatedSchematic(ItemStack stack) {
        return AllItems.SCHEMATIC.isIn(stack) && stack.has(AllDataComponents.SCHEMATIC_FILE);
    }

    /**
     * Cache key: one checklist per server instance, request source and schematic identity.
     */
    private record CacheKey(int serverIdentity, Source source, String owner, String file, int schematicHash) {}
    private record CachedMaterials(long createdAt, List<SchematicMaterialEntry> entries) {}
    private enum Source { OFFHAND, MENU, HELD }
}
