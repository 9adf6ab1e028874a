/*
 * Tests that the arm and a crate block entity keep their data through NBT save and load. The
 * `load` helper saves a plain arm and replaces its whole components compound with one mod
 * component, so each codec is tested on its own; an empty result means the stack failed to parse.
 * The first test sets every arm component and round-trips the arm, then checks the network sync
 * separately. The second test probes how codecs clamp, default and reject values. The third
 * compares the block entity's full save with the smaller update packet sent to clients.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import it.crist.portablebuildingcannon.block.entity.BuildingPackageBlockEntity;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** The arm and a placed crate written to NBT and read back, as saving and loading the world do. */
class PersistenceTest {
    /** A plain arm saved with one of the mod's components set to the given tag, then loaded. */
    private static Optional<ItemStack> load(GameHost host, String component, Tag value) {
        // Saving a default arm gives the id and count that parse needs; `put` below overwrites any
        // existing components key, so only the given component is decoded.
        CompoundTag saved = (CompoundTag) new ItemStack(PortableBuildingCannon.CANNON.get()).save(host.level().registryAccess());
        CompoundTag components = new CompoundTag();
        // Saved item components are keyed by their full resource id, which the mod's `id` helper
        // builds from the bare name, for example "settings".
        components.put(PortableBuildingCannon.id(component).toString(), value);
        saved.put("components", components);
        // `ItemStack.parse` returns empty when any component fails to decode, so one bad value
        // rejects the whole stack.
        return ItemStack.parse(host.level().registryAccess(), saved);
    }

    @Test
    void aFullyConfiguredArmSurvivesSaveAndLoadExceptItsJobFlagAndCrossesTheWireWhole() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // A filled crate with its own custom name is nested inside the arm, so the stored
        // schematic's components are checked too.
        ItemStack crate = MixinPolicyTest.filledCrate(host);
        crate.set(DataComponents.CUSTOM_NAME, Component.literal("pair"));
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), new CannonSettings(CannonMode.REPLACE, 3, 2, false, WandShape.SPHERE, true));
        arm.set(PortableBuildingCannon.CANNON_UPGRADES.get(), new CannonUpgrades(1, 2, 3, 4, 5, Set.of(WandShape.FLOOD, WandShape.BLAST)));
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Items.OAK_PLANKS)));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(crate));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 7));
        CannonFueling.setPowder(arm, 1234);
        arm.set(PortableBuildingCannon.EASTER_EGG_ACTIVE.get(), true);
        arm.set(PortableBuildingCannon.PLACEMENT_OFFSET.get(), new BlockPos(1, -2, 3));
        PackedStructure.setSelection(arm, host.level(), new BlockPos(4, 5, 6));
        arm.set(PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get(), true);

        // The arm is saved and parsed the way world saving does; `orElseThrow` fails the test if
        // any component cannot be read.
        ItemStack loaded = ItemStack.parse(host.level().registryAccess(), arm.save(host.level().registryAccess())).orElseThrow();
        // The job flag is not written to disk, so a loaded arm never comes back marked as running
        // a job.
        assertFalse(loaded.has(PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get()));
        // The flag is removed from the original only so that `matches`, which compares the item,
        // count and every component, can compare everything else.
        arm.remove(PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get());
        assertTrue(ItemStack.matches(arm, loaded));
        // The nested crate must keep both its structure id and its custom name after the trip.
        ItemStack loadedCrate = PortableBuildingCannonItem.selectedSchematic(loaded);
        assertEquals(PackedStructure.structureId(crate), PackedStructure.structureId(loadedCrate));
        assertEquals("pair", loadedCrate.getHoverName().getString());
        // Seven gunpowder stored with `setAmmo` read back as seven charges; the 1234 powder units
        // do not change this count.
        assertEquals(7, CannonFueling.charges(loaded));
        // The inventory sync sends every component, the job flag included.
        arm.set(PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get(), true);
        // With the flag set again, a full match shows that the sync codec keeps the component that
        // the save codec drops.
        assertTrue(ItemStack.matches(arm, PayloadCodecsTest.synced(host, arm)));
    }

    @Test
    void savedValuesAreReadAsTheCodecsDocumentThem() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // Upgrades: duplicate shapes collapse, an empty list means the starting shapes, a level above 5 fails.
        CompoundTag upgrades = new CompoundTag();
        // Speed 5 is accepted here, while 6 is rejected further down.
        upgrades.putInt("speed", 5);
        ListTag shapes = new ListTag();
        // "sphere" is written twice but decodes to a set, so only two shapes remain.
        List.of("sphere", "sphere", "flood").forEach(name -> shapes.add(StringTag.valueOf(name)));
        upgrades.put("shapes", shapes);
        CannonUpgrades read = load(host, "cannon_upgrades", upgrades).orElseThrow().get(PortableBuildingCannon.CANNON_UPGRADES.get());
        assertEquals(Set.of(WandShape.SPHERE, WandShape.FLOOD), read.unlockedShapes());
        assertEquals(5, read.speedLevel());
        // An empty list does not mean no shapes; it reads back as the default shape set.
        upgrades.put("shapes", new ListTag());
        assertEquals(CannonUpgrades.DEFAULT.unlockedShapes(), load(host, "cannon_upgrades", upgrades).orElseThrow()
                .get(PortableBuildingCannon.CANNON_UPGRADES.get()).unlockedShapes());
        upgrades.putInt("speed", 6);
        // One out-of-range field fails the whole component, so `parse` returns no stack at all.
        assertTrue(load(host, "cannon_upgrades", upgrades).isEmpty());

        // Settings: missing fields take the defaults, the rest is normalised.
        assertEquals(CannonSettings.DEFAULT, load(host, "settings", new CompoundTag()).orElseThrow()
                .get(PortableBuildingCannon.SETTINGS.get()));
        // Out-of-range settings are normalised rather than rejected. Radius -4 becomes 0, and five
        // quarter turns come back as one. The expected value uses the three-argument constructor
        // even though hollow is written as true.
        CompoundTag settings = new CompoundTag();
        settings.putString("mode", "relocation");
        settings.putInt("radius", -4);
        settings.putInt("quarter_turns", 5);
        settings.putBoolean("hollow", true);
        assertEquals(new CannonSettings(CannonMode.RELOCATION, 0, 1), load(host, "settings", settings).orElseThrow()
                .get(PortableBuildingCannon.SETTINGS.get()));

        // Fuel: the tank holds 0..28000 units, the legacy charge count 0..512 and loads as fire charges.
        assertEquals(28000, load(host, "powder_units", IntTag.valueOf(28000)).orElseThrow().get(PortableBuildingCannon.POWDER_UNITS.get()));
        // One unit above the 28000 capacity makes the stack fail to parse.
        assertTrue(load(host, "powder_units", IntTag.valueOf(28001)).isEmpty());
        // The legacy count is capped at 512, so 513 is rejected.
        assertTrue(load(host, "fire_charges", IntTag.valueOf(513)).isEmpty());
        // The legacy `fire_charges` value becomes ammo: 12 fire charges, counted as 12 charges.
        ItemStack legacy = load(host, "fire_charges", IntTag.valueOf(12)).orElseThrow();
        assertTrue(CannonFueling.ammo(legacy).is(Items.FIRE_CHARGE));
        assertEquals(12, CannonFueling.charges(legacy));
        // After the conversion the legacy component is gone, so it is never read twice.
        assertFalse(legacy.has(PortableBuildingCannon.FIRE_CHARGES.get()));
    }

    @Test
    void aPlacedCrateSavesItsFullPackageButSendsClientsOnlyThePreview() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // The beehive has a block entity, which gives the crate block-entity preview data; the
        // stone next to it has none.
        List<BlockPos> packed = List.of(new BlockPos(1, 64, 0), new BlockPos(2, 64, 0));
        host.placeBlock(packed.get(0), Blocks.STONE.defaultBlockState());
        host.placeBlock(packed.get(1), Blocks.BEEHIVE.defaultBlockState());
        ItemStack crate = new ItemStack(PortableBuildingCannon.GOLD_BUILDING_PACKAGE.get());
        // The crate is filled from the capture's payload, then renamed, before it is placed.
        PackedStructure.fill(crate, PackedStructure.capture(host.level(), packed, 64).payload());
        crate.set(DataComponents.CUSTOM_NAME, Component.literal("hive"));
        BlockPos at = new BlockPos(5, 61, 5);
        host.placeBlock(at, PortableBuildingCannon.GOLD_BUILDING_PACKAGE_BLOCK.get().defaultBlockState());
        BuildingPackageBlockEntity placed = (BuildingPackageBlockEntity) host.level().getBlockEntity(at);
        // The placed block entity holds the whole crate stack.
        placed.setStoredStack(crate);

        // `saveWithFullMetadata` writes the id and position along with the data, which
        // `loadStatic` needs to rebuild the right block entity type.
        CompoundTag saved = placed.saveWithFullMetadata(host.level().registryAccess());
        BlockEntity loaded = BlockEntity.loadStatic(at, placed.getBlockState(), saved, host.level().registryAccess());
        assertTrue(ItemStack.matches(crate, ((BuildingPackageBlockEntity) loaded).getStoredStack()));
        // This check makes sure the crate has block-entity data, so the stripped preview below
        // really shows a difference.
        assertTrue(PackedStructure.hasBlockEntityPreviewData(crate));

        // The update packet carries the compact preview: same structure and name, no block entity data.
        BuildingPackageBlockEntity client = new BuildingPackageBlockEntity(at, placed.getBlockState());
        // A fresh client-side entity loads the update packet's tag, as the client does when the
        // packet arrives.
        client.loadWithComponents(((net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket) placed.getUpdatePacket())
                .getTag(), host.level().registryAccess());
        ItemStack preview = client.getStoredStack();
        assertEquals(PackedStructure.structureId(crate), PackedStructure.structureId(preview));
        // The preview still counts both captured blocks.
        assertEquals(2, PackedStructure.blockCount(preview));
        // The preview drops the block-entity data but keeps the custom name, which the client
        // shows as the entity's name.
        assertFalse(PackedStructure.hasBlockEntityPreviewData(preview));
        assertEquals("hive", client.getName().getString());

    }
}
