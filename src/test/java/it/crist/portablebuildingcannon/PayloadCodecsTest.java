/*
 * Round-trips data through the mod's stream codecs on a registry-aware buffer. The
 * packed-structure codec must pass small payloads unchanged and fall back to a compact preview
 * once the block count passes 256 or the compressed size passes MAX_COMPRESSED_BYTES. It must also
 * reject any announced array longer than that. Payload decoders get raw bytes to show they clamp
 * or skip bad enum values, server handlers must drop invalid requests without charging nuggets,
 * and oversized strings must fail when encoded and when decoded.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import com.simibubi.create.AllItems;

import io.netty.buffer.Unpooled;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.PackedStructureNetworkCodec;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.PlacementMovePayload;
import it.crist.portablebuildingcannon.network.PortableSchematicTableSyncPayload;
import it.crist.portablebuildingcannon.network.RelocationNamePayload;
import it.crist.portablebuildingcannon.network.RelocationResizePayload;
import it.crist.portablebuildingcannon.network.UpgradePurchasePayload;
import it.crist.portablebuildingcannon.network.WandShapePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** What crosses the wire: the packed structure as the inventory sync sends it, and the payloads' decoders. */
class PayloadCodecsTest {
    private static RegistryFriendlyByteBuf buffer(GameHost host) {
        // Each call wraps a fresh unpooled heap buffer with the level's registries, which
        // registry-bound codecs such as ItemStack's need.
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), host.level().registryAccess());
    }

    /** The stack as the client receives it from the inventory sync. */
    static ItemStack synced(GameHost host, ItemStack stack) {
        RegistryFriendlyByteBuf buffer = buffer(host);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
        return ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
    }

    /** Decodes hand-written bytes with the codec the mod registered for the payload type. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T decode(GameHost host, CustomPacketPayload.Type<T> type,
            Consumer<RegistryFriendlyByteBuf> bytes) {
        RegistryFriendlyByteBuf buffer = buffer(host);
        bytes.accept(buffer);
        // Finds the registration by type id and decodes with its codec; orElseThrow fails the test
        // if the type was never registered.
        return (T) host.payloads().stream().filter(registration -> registration.type().id().equals(type.id()))
                .findFirst().orElseThrow().codec().decode(buffer);
    }

    @Test
    void aPackedStructureTravelsWholeOnlyWhileItIsSmall() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        List<BlockPos> packed = List.of(new BlockPos(1, 64, 0), new BlockPos(1, 63, 0));
        host.placeBlock(packed.get(0), Blocks.BEEHIVE.defaultBlockState());
        host.placeBlock(packed.get(1), Blocks.STONE.defaultBlockState());
        ItemFrame frame = EntityType.ITEM_FRAME.create(host.level());
        // The frame stands in the beehive's cell, so capturing the two listed positions includes
        // it as one relocation entity.
        frame.setPos(1.5, 64.5, 0.5);
        host.level().addFreshEntity(frame);
        CompoundTag payload = PackedStructure.capture(host.level(), packed, 64).payload();
        assertEquals(1, payload.getList("RelocationEntities", 10).size());
        CustomData full = CustomData.of(payload);
        RegistryFriendlyByteBuf wire = buffer(host);
        PackedStructureNetworkCodec.STREAM_CODEC.encode(wire, full);
        // A small payload comes back equal to what was sent, entities and block entity data
        // included.
        assertEquals(full, PackedStructureNetworkCodec.STREAM_CODEC.decode(wire));

        // More than 256 entries: the compact preview goes, without entities or block entity data.
        CompoundTag many = payload.copy();
        many.putInt("BlockCount", 257);
        // The same buffer is reused, and each decode consumes what the encode before it wrote.
        PackedStructureNetworkCodec.STREAM_CODEC.encode(wire, CustomData.of(many));
        CompoundTag received = PackedStructureNetworkCodec.STREAM_CODEC.decode(wire).copyTag();
        assertFalse(received.contains("RelocationEntities"));
        assertEquals(2, received.getCompound("Template").getList("blocks", 10).size());
        assertFalse(received.getCompound("Template").getList("blocks", 10).getCompound(0).contains("nbt"));

        // Few entries but over a mebibyte compressed: the compact preview goes too.
        byte[] noise = new byte[PackedStructureNetworkCodec.MAX_COMPRESSED_BYTES + 4096];
        // Seeded random bytes barely compress, so the 4096 bytes past the cap keep the compressed
        // size over it while the block count stays low.
        new Random(7).nextBytes(noise);
        CompoundTag heavy = payload.copy();
        heavy.getCompound("Template").getList("blocks", 10).getCompound(0).getCompound("nbt").put("Noise", new ByteArrayTag(noise));
        ItemStack crate = new ItemStack(PortableBuildingCannon.NETHERITE_BUILDING_PACKAGE.get());
        PackedStructure.fill(crate, heavy);
        ItemStack client = synced(host, crate);
        // Even the compact form keeps the structure id and the count of 3, the two blocks plus the
        // frame.
        assertEquals(PackedStructure.structureId(crate), PackedStructure.structureId(client));
        assertEquals(3, PackedStructure.blockCount(client));
        assertFalse(PackedStructure.hasBlockEntityPreviewData(client));

        // The receiver refuses a longer array outright.
        wire.writeVarInt(PackedStructureNetworkCodec.MAX_COMPRESSED_BYTES + 1);
        // Only a length prefix one past the cap was written, so the expected
        // IllegalArgumentException must come from that length.
        assertThrows(IllegalArgumentException.class, () -> PackedStructureNetworkCodec.STREAM_CODEC.decode(wire));
    }

    /** Raw bytes; a small varint, a boolean and a byte are each one such byte on the wire. */
    private static Consumer<RegistryFriendlyByteBuf> bytes(int... values) {
        // Each int is written as its low byte, so -1 goes out as 0xFF.
        return buffer -> java.util.Arrays.stream(values).forEach(buffer::writeByte);
    }

    @Test
    void decodersClampOrdinalsHandlersRangeCheckKindsAndIndicesAndLengthsAreCapped() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // Synced settings and upgrades: mode 7 clamps to the last mode, unknown shapes are skipped, level 9 clamps.
        RegistryFriendlyByteBuf synced = buffer(host);
        // Settings and upgrades are decoded back to back from one buffer, so the upgrades codec
        // starts where the settings codec stopped.
        bytes(7, 2, 5, 1, 99, 0, 9, 0, 0, 0, 0, 2, 99, 100).accept(synced);
        assertEquals(new CannonSettings(CannonMode.RELOCATION, 2, 1, true, WandShape.PRECISE, false),
                CannonSettings.STREAM_CODEC.decode(synced));
        CannonUpgrades upgrades = CannonUpgrades.STREAM_CODEC.decode(synced);
        assertEquals(CannonUpgrades.DEFAULT.unlockedShapes(), upgrades.unlockedShapes());
        assertEquals(5, upgrades.speedLevel());
        assertEquals(new CannonUsePayload(InteractionHand.OFF_HAND, true, false), decode(host, CannonUsePayload.TYPE, bytes(7, 1, 0)));
        // Hand -1 (a five-byte varint) and face 42 clamp to the first hand and the last direction.
        assertEquals(new PlacementMovePayload(InteractionHand.MAIN_HAND, -1, Direction.EAST),
                decode(host, PlacementMovePayload.TYPE, bytes(0xFF, 0xFF, 0xFF, 0xFF, 0x0F, -1, 42)));
        // An out-of-range face decodes to a null selected face instead of failing.
        assertNull(decode(host, RelocationResizePayload.TYPE, bytes(1, 1, 6)).selectedFace());
        WandShapePayload wand = decode(host, WandShapePayload.TYPE, bytes(0, 99, 1));
        // The shape decodes to PRECISE; this payload is sent below, and the unchanged settings
        // show that the handler drops it.
        assertEquals(WandShape.PRECISE, wand.shape());

        // The handlers drop a locked shape, an unknown kind and out-of-range indices without charging anything.
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(PortableBuildingCannon.CANNON.get()));
        // Two stacks give 128 nuggets; the count check below proves no request was charged.
        host.give(new ItemStack(AllItems.EXP_NUGGET.get(), 64));
        host.give(new ItemStack(AllItems.EXP_NUGGET.get(), 64));
        PacketDistributor.sendToServer(wand);
        // Four purchase requests that the handler must each reject; all are queued before a single
        // tick processes them.
        for (int[] request : List.of(new int[] {0, 2, 0}, new int[] {0, 0, 5}, new int[] {0, 1, 15}, new int[] {0, 1, 200})) {
            PacketDistributor.sendToServer(decode(host, UpgradePurchasePayload.TYPE, bytes(request)));
        }
        host.tick();
        ItemStack arm = host.player().getMainHandItem();
        // Settings, upgrades, nugget count and chat all stay as they were, so nothing was applied,
        // charged or reported.
        assertEquals(CannonSettings.DEFAULT, arm.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT));
        assertEquals(CannonUpgrades.DEFAULT, CannonUpgrades.of(arm));
        assertEquals(128, host.player().getInventory().countItem(AllItems.EXP_NUGGET.get()));
        assertTrue(host.player().clientMessages().isEmpty());
        // The last stat index is accepted.
        PacketDistributor.sendToServer(decode(host, UpgradePurchasePayload.TYPE, bytes(0, 0, 4)));
        host.tick();
        // Accepted, the purchase leaves the schematic level at 1.
        assertEquals(1, CannonUpgrades.of(host.player().getMainHandItem()).schematicLevel());

        // Names longer than their limits are refused on both ends.
        String name = "n".repeat(RelocationNamePayload.MAX_NAME_LENGTH);
        // A name of exactly MAX_NAME_LENGTH decodes, one character more throws on decode, and
        // sending the longer one throws as well.
        for (String sent : List.of(name, name + "n")) {
            Consumer<RegistryFriendlyByteBuf> wire = bytes(0).andThen(buffer -> buffer.writeUtf(sent));
            if (sent.equals(name)) {
                assertEquals(name, decode(host, RelocationNamePayload.TYPE, wire).name());
            } else {
                assertThrows(IllegalArgumentException.class, () -> decode(host, RelocationNamePayload.TYPE, wire));
            }
        }
        assertThrows(IllegalArgumentException.class,
                () -> PacketDistributor.sendToServer(new RelocationNamePayload(InteractionHand.MAIN_HAND, name + "n")));
        // The table sync payload refuses a 257-character string the same way.
        assertThrows(IllegalArgumentException.class, () -> decode(host, PortableSchematicTableSyncPayload.TYPE,
                bytes(1, 1).andThen(buffer -> buffer.writeUtf("s".repeat(257)))));
    }
}
