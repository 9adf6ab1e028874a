/*
 * Covers the material list of a schematic carried by the arm. It tests the HUD line in
 * owned/required form, the request and response payloads through SchematicMaterialsClientState,
 * and the three request sources. It also tests the messages a press gets for a missing, unreadable
 * or oversized schematic, and how the client joins chunked replies and drops old requests. The
 * pillar, schematic and armed helpers are shared with SchematicPrintTest, and each test that
 * writes a file deletes it in a finally block.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;
import it.crist.portablebuildingcannon.network.SchematicMaterialEntry;
import it.crist.portablebuildingcannon.network.SchematicMaterialsClientState;
import it.crist.portablebuildingcannon.network.SchematicMaterialsRequestPayload;
import it.crist.portablebuildingcannon.network.SchematicMaterialsResponsePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class SchematicMaterialsTest {
    /** Writes schematics/NAME.nbt: a pillar of oak planks HEIGHT high; returns the file. */
    static Path pillar(String name, int height) throws IOException {
        // The vanilla structure layout: a size list, a palette of block states and a blocks list
        // whose state is an index into that palette.
        CompoundTag structure = new CompoundTag();
        structure.put("size", ints(1, height, 1));
        ListTag palette = new ListTag();
        palette.add(NbtUtils.writeBlockState(Blocks.OAK_PLANKS.defaultBlockState()));
        structure.put("palette", palette);
        ListTag blocks = new ListTag();
        for (int y = 0; y < height; y++) {
            CompoundTag block = new CompoundTag();
            block.put("pos", ints(0, y, 0));
            // Index 0 is the only palette entry, oak planks, so a height of 3 gives three planks
            // at y 0, 1 and 2.
            block.putInt("state", 0);
            blocks.add(block);
        }
        structure.put("blocks", blocks);
        // A relative path, so the file lands in schematics under the working directory;
        // schematic() below is given only the file name.
        Path file = Path.of("schematics", name + ".nbt");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            NbtIo.writeCompressed(structure, out);
        }
        return file;
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    static ItemStack schematic(String file) {
        ItemStack schematic = new ItemStack(AllItems.SCHEMATIC.get());
        // The Create schematic item refers to its file by the name in this component, such as
        // materials_hud.nbt.
        schematic.set(AllDataComponents.SCHEMATIC_FILE, file);
        return schematic;
    }

    /** A fuelled arm in Schematic mode holding the stack, in the main hand, aimed at a stone floor. */
    static GameHost armed(ItemStack structure) {
        // Starts the client class as well as the common one; the HUD tests read render() from
        // hosts built here.
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, -2), new BlockPos(2, 60, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(structure));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        host.hold(InteractionHand.MAIN_HAND, arm);
        // Aims at the top face of the floor's centre block, so a print lands above it, where the
        // oversized test checks (0, 61, 0).
        host.aimAt(new BlockPos(0, 60, 0), Direction.UP);
        return host;
    }

    private static SchematicMaterialsClientState.Result request(GameHost host, byte source) {
        // Each request gets its own id that the reply is matched to; take returns null when no
        // complete reply has arrived, as the chunk test shows.
        int id = SchematicMaterialsClientState.beginRequest();
        PacketDistributor.sendToServer(new SchematicMaterialsRequestPayload(id, source));
        host.tick();
        return SchematicMaterialsClientState.take(id);
    }

    private static String render(GameHost host) {
        return String.join("|", host.render().recordedStrings());
    }

    @Test
    void theHudListsTheHeldSchematicsMaterialsAndTheServerCountsTheCarriedOnes() throws IOException {
        Path file = pillar("materials_hud", 2);
        try {
            GameHost host = armed(schematic("materials_hud.nbt"));
            host.give(new ItemStack(Items.OAK_PLANKS, 1));
            host.tick(2);
            // One plank carried of two required shows as 1/2 followed by the item's name.
            assertTrue(render(host).contains("1/2 " + Items.OAK_PLANKS.getDescription().getString()), () -> render(host));

            SchematicMaterialsClientState.Result held = request(host, SchematicMaterialsRequestPayload.SOURCE_HELD);
            assertTrue(held.success());
            assertEquals(1, held.entries().size());
            SchematicMaterialEntry planks = held.entries().get(0);
            assertTrue(planks.stack().is(Items.OAK_PLANKS));
            // The server agrees with the HUD: 2 required, 1 owned.
            assertEquals(2, planks.required());
            assertEquals(1, planks.owned());
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void aCreativePlayersLinesStayMetWhenTheServerCountArrives() throws IOException {
        Path file = pillar("materials_creative", 2);
        try {
            GameHost host = armed(schematic("materials_creative.nbt"));
            // With instabuild set, the line must read 2/2 with no planks carried on each of three
            // ticks, so the server's count does not lower it once it arrives.
            host.player().getAbilities().instabuild = true;
            for (int frame = 0; frame < 3; frame++) {
                host.tick();
                String shown = render(host);
                assertTrue(shown.contains("2/2 " + Items.OAK_PLANKS.getDescription().getString()), shown);
            }
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void ownedCountsAreRecountedPerRequestCappedAndLeftOutForTheOffhand() throws IOException {
        Path file = pillar("materials_sources", 3);
        try {
            GameHost host = new GameHost().start(PortableBuildingCannon.class);
            ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
            arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(schematic("materials_sources.nbt")));
            // The arm, with no settings or ammo, sits in the off hand; SOURCE_HELD still finds its
            // schematic, with 0 owned.
            host.hold(InteractionHand.OFF_HAND, arm);
            assertEquals(0, request(host, SchematicMaterialsRequestPayload.SOURCE_HELD).entries().get(0).owned());
            // 10 planks in inventory slot 5; the next request recounts them and caps owned at the
            // 3 required.
            host.player().getInventory().setItem(5, new ItemStack(Items.OAK_PLANKS, 10));
            SchematicMaterialEntry held = request(host, SchematicMaterialsRequestPayload.SOURCE_HELD).entries().get(0);
            assertEquals(List.of(3, 3), List.of(held.required(), held.owned()));
            // With a bare schematic in the off hand, SOURCE_OFFHAND lists 3 required but reports 0
            // owned even though 10 planks are carried.
            host.hold(InteractionHand.OFF_HAND, schematic("materials_sources.nbt"));
            SchematicMaterialEntry offhand = request(host, SchematicMaterialsRequestPayload.SOURCE_OFFHAND).entries().get(0);
            assertEquals(List.of(3, 0), List.of(offhand.required(), offhand.owned()));

            host.hold(InteractionHand.MAIN_HAND, new ItemStack(PortableBuildingCannon.CANNON.get()));
            // Opens the arm's config menu on the server; with its slot 0 empty the menu source
            // fails, and a schematic placed there gives 3 of 3.
            PacketDistributor.sendToServer(new OpenConfigPayload(InteractionHand.MAIN_HAND));
            host.tick();
            assertFalse(request(host, SchematicMaterialsRequestPayload.SOURCE_MENU).success());
            host.player().containerMenu.getSlot(0).set(schematic("materials_sources.nbt"));
            SchematicMaterialEntry menu = request(host, SchematicMaterialsRequestPayload.SOURCE_MENU).entries().get(0);
            assertEquals(List.of(3, 3), List.of(menu.required(), menu.owned()));
            host.player().closeContainer();
        } finally {
            Files.delete(file);
        }
    }

    /**
     * Each press sends the use payload with its last flag true, ticks, then sends it with false
     * and ticks again. Afterwards no job may still be running, so a refused press started nothing.
     */
    private static String pressMessages(GameHost host, int presses) {
        for (int press = 0; press < presses; press++) {
            PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, true));
            host.tick();
            PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, false));
            host.tick();
        }
        assertFalse(CannonServerEvents.isBusy(host.player()));
        return host.player().clientMessages().toString();
    }

    @Test
    void unreadableMissingAndOversizedSchematicsAreRefusedWithTheirProblem() throws IOException {
        // An empty stored stack is refused on the first press.
        assertTrue(pressMessages(armed(ItemStack.EMPTY), 1).contains("Insert a Schematic first"));
        // materials_absent.nbt is never written, so the arm refuses it as unreadable within two
        // presses.
        GameHost unreadable = armed(schematic("materials_absent.nbt"));
        assertTrue(pressMessages(unreadable, 2).contains("This schematic cannot be read"));
        // The off-hand source fails both for the absent file and for a schematic with no file
        // component at all.
        unreadable.hold(InteractionHand.OFF_HAND, schematic("materials_absent.nbt"));
        assertFalse(request(unreadable, SchematicMaterialsRequestPayload.SOURCE_OFFHAND).success());
        unreadable.hold(InteractionHand.OFF_HAND, new ItemStack(AllItems.SCHEMATIC.get()));
        assertFalse(request(unreadable, SchematicMaterialsRequestPayload.SOURCE_OFFHAND).success());

        // 65 planks tall, which the refusal message reports as larger than the schematic limit;
        // nothing is placed at the first block above the floor.
        Path file = pillar("materials_tall", 65);
        try {
            GameHost tall = armed(schematic("materials_tall.nbt"));
            assertTrue(pressMessages(tall, 2).contains("larger than the schematic limit"));
            assertTrue(tall.level().getBlockState(new BlockPos(0, 61, 0)).isAir());
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void chunksAreJoinedByIndexAndADisagreeingOrEvictedRequestGetsNoList() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // Entries pair a stack with its required count: 5 dirt needing 7, and one stone needing 2.
        SchematicMaterialEntry dirt = new SchematicMaterialEntry(new ItemStack(Items.DIRT, 5), 7);
        SchematicMaterialEntry stone = new SchematicMaterialEntry(new ItemStack(Items.STONE), 2);
        int joined = SchematicMaterialsClientState.beginRequest();
        int mismatched = SchematicMaterialsClientState.beginRequest();
        // The arguments after the success flag act as chunk index and chunk count. joined gets
        // only chunk 1 of 2, while mismatched gets chunk 0 of 2 and then chunk 1 of 3, whose
        // counts disagree.
        PacketDistributor.sendToPlayer(host.player(), new SchematicMaterialsResponsePayload(joined, true, 1, 2, List.of(stone)),
                new SchematicMaterialsResponsePayload(mismatched, true, 0, 2, List.of(dirt)),
                new SchematicMaterialsResponsePayload(mismatched, true, 1, 3, List.of(stone)));
        host.tick();
        // An incomplete reply yields null; a disagreeing one yields a failed result.
        assertNull(SchematicMaterialsClientState.take(joined));
        assertFalse(SchematicMaterialsClientState.take(mismatched).success());
        PacketDistributor.sendToPlayer(host.player(), new SchematicMaterialsResponsePayload(joined, true, 0, 2, List.of(dirt)));
        host.tick();
        // Once chunk 0 arrives the list is joined by index, dirt before stone, though stone
        // arrived first.
        List<SchematicMaterialEntry> entries = SchematicMaterialsClientState.take(joined).entries();
        assertEquals(List.of(7, 2), entries.stream().map(SchematicMaterialEntry::required).toList());
        // The dirt stack sent with count 5 comes back with count 1; the amount is carried by
        // required.
        assertEquals(1, entries.get(0).stack().getCount());

        // Nine requests are left pending; the oldest is dropped, so a reply for ids[0] gives null
        // while ids[1] still completes.
        int[] ids = new int[9];
        for (int i = 0; i < 9; i++) ids[i] = SchematicMaterialsClientState.beginRequest();
        PacketDistributor.sendToPlayer(host.player(), new SchematicMaterialsResponsePayload(ids[0], true, 0, 1, List.of(dirt)),
                new SchematicMaterialsResponsePayload(ids[1], true, 0, 1, List.of(dirt)));
        host.tick();
        assertNull(SchematicMaterialsClientState.take(ids[0]));
        assertTrue(SchematicMaterialsClientState.take(ids[1]).success());
        // Discards every id so the static client state carries nothing into other tests.
        for (int id : ids) SchematicMaterialsClientState.discard(id);
    }
}
