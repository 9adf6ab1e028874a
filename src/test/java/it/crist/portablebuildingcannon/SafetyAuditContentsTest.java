/*
 * Checks what RelocationSafetyAudit.firstProblem reports for a single position, reduced to its
 * Content kind. A test block in another namespace carries a Storage block entity whose slots and
 * saved NBT the tests set directly. Each assertion therefore isolates one source of content: live
 * slots, keys in the saved data, or a save that throws. The second test swaps the same entity onto
 * a create-namespaced type, then a Create toolbox, then the mod's own crate, to show which of them
 * the audit skips and which it inspects.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.equipment.toolbox.ToolboxBlockEntity;

import it.crist.portablebuildingcannon.block.entity.BuildingPackageBlockEntity;
import it.crist.portablebuildingcannon.server.RelocationSafetyAudit;
import it.crist.portablebuildingcannon.server.RelocationSafetyAudit.Content;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** The kinds of content the relocation audit finds in storage blocks other than vaults, tanks and hives. */
class SafetyAuditContentsTest {
    private static final BlockPos POS = new BlockPos(0, 61, 0);
    /**
     * Registered under other_mod so the block and its storage count as another mod's content.
     */
    private static final Block BLOCK = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("other_mod", "storage"), new Block(BlockBehaviour.Properties.of()));
    /** Another mod's furnace-like storage, and the same block entity under a Create-named type. */
    private static final BlockEntityType<Storage> OTHER = new BlockEntityType<>((pos, state) -> null, Set.of(BLOCK));
    /**
     * Same block, but the type's id sits in the create namespace, which the second test shows is
     * enough for the audit to skip a full machine.
     */
    private static final BlockEntityType<Storage> CREATE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("create", "audit_test_storage"), new BlockEntityType<>((pos, state) -> null, Set.of(BLOCK)));

    /** A container with its own slots, saving the data the test gives it (null makes saving fail). */
    static final class Storage extends AbstractFurnaceBlockEntity implements net.minecraft.world.Container {
        /**
         * Three slots that back every Container method below in place of the furnace's own item
         * list.
         */
        final SimpleContainer slots = new SimpleContainer(3);
        /**
         * Merged into every save; setting it to null makes merge throw, which the audit reports as
         * UNREADABLE.
         */
        CompoundTag saved = new CompoundTag();

        Storage(BlockEntityType<?> type, BlockState state) {
            super(type, POS, state);
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            // Does not call the furnace's own saveAdditional, so the saved data is exactly what
            // the test put in saved and nothing the furnace would write.
            tag.merge(saved);
        }

        public int getContainerSize() { return slots.getContainerSize(); }
        public boolean isEmpty() { return slots.isEmpty(); }
        public ItemStack getItem(int slot) { return slots.getItem(slot); }
        public ItemStack removeItem(int slot, int amount) { return slots.removeItem(slot, amount); }
        public ItemStack removeItemNoUpdate(int slot) { return slots.removeItemNoUpdate(slot); }
        public void setItem(int slot, ItemStack stack) { slots.setItem(slot, stack); }
        public boolean stillValid(Player player) { return true; }
        public void clearContent() { slots.clearContent(); }
    }

    private static CompoundTag tag(String key, Tag value) {
        CompoundTag tag = new CompoundTag();
        tag.put(key, value);
        return tag;
    }

    /**
     * Builds an item in the id and count shape of a saved stack, for example id minecraft:dirt
     * with count 5.
     */
    private static CompoundTag item(String id, int count) {
        CompoundTag item = tag("id", StringTag.valueOf(id));
        item.putInt("count", count);
        return item;
    }

    /**
     * Audits only POS; an empty Optional means no problem was found.
     */
    private static Optional<Content> audit(GameHost host) {
        return RelocationSafetyAudit.firstProblem(host.level(), List.of(POS)).map(RelocationSafetyAudit.Problem::content);
    }

    /**
     * The plain block brings no block entity of its own, so setBlockEntity attaches a Storage of
     * the requested type at POS.
     */
    private static Storage place(GameHost host, BlockEntityType<Storage> type) {
        host.placeBlock(POS, BLOCK.defaultBlockState());
        Storage storage = new Storage(type, BLOCK.defaultBlockState());
        host.level().setBlockEntity(storage);
        return storage;
    }

    @Test
    void storageIsJudgedByItsSlotsAndSavedData() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        Storage storage = place(host, OTHER);
        assertEquals(Optional.empty(), audit(host));
        // A single stack, here 2 dirt in slot 1, is enough for ITEMS.
        storage.slots.setItem(1, new ItemStack(Items.DIRT, 2));
        assertEquals(Optional.of(Content.ITEMS), audit(host));
        // Emptied so slot contents cannot mask the saved-data cases below.
        storage.slots.clearContent();

        // Saved data: stacks under configuration keys such as filters are not contents.
        CompoundTag water = tag("id", StringTag.valueOf("minecraft:water"));
        water.putInt("amount", 250);
        ListTag buffer = new ListTag();
        buffer.add(item("minecraft:dirt", 1));
        buffer.add(item("minecraft:stone", 1));
        // Pairs of saved data and expected content, with null meaning no problem. A Filter stack
        // is configuration, a Buffer list holds items, and a Tank with 250 of water holds fluid.
        // Used recipes and a nested TotalBurnTime of 200 count as STATE, while a BurnTime of 0
        // does not.
        Object[][] cases = {{tag("Filter", item("minecraft:dirt", 5)), null}, {tag("Buffer", buffer), Content.ITEMS},
                {tag("Tank", water), Content.FLUIDS}, {tag("RecipesUsed", tag("minecraft:glass", IntTag.valueOf(1))), Content.STATE},
                {tag("BurnTime", ShortTag.valueOf((short) 0)), null}, {tag("Stats", tag("TotalBurnTime", IntTag.valueOf(200))), Content.STATE}};
        for (Object[] entry : cases) {
            // Each case replaces the saved data wholesale, so no key carries over from the
            // previous case.
            storage.saved = (CompoundTag) entry[0];
            // ofNullable turns the null expectations into Optional.empty; the tag is printed when
            // a case fails.
            assertEquals(Optional.ofNullable((Content) entry[1]), audit(host), entry[0].toString());
        }
        storage.saved = null;
        assertEquals(Optional.of(Content.UNREADABLE), audit(host));
    }

    @Test
    void createMachinesAreLeftToTheirOwnChecksButToolboxesAndFilledCratesAreNot() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // 64 dirt in the slots, yet under the create-namespaced type the audit reports nothing.
        Storage machine = place(host, CREATE);
        machine.slots.setItem(0, new ItemStack(Items.DIRT, 64));
        assertEquals(Optional.empty(), audit(host));

        // Replacing the block brings in a real toolbox entity; empty it passes, and 2 dirt in slot
        // 2 makes it ITEMS.
        host.placeBlock(POS, AllBlocks.BROWN_TOOLBOX.get().defaultBlockState());
        ToolboxBlockEntity toolbox = (ToolboxBlockEntity) host.level().getBlockEntity(POS);
        assertEquals(Optional.empty(), audit(host));
        toolbox.inventory.setStackInSlot(2, new ItemStack(Items.DIRT, 2));
        assertEquals(Optional.of(Content.ITEMS), audit(host));

        // An empty copper building package in the crate block passes; a filled one, built by
        // MixinPolicyTest, counts as ITEMS.
        host.placeBlock(POS, PortableBuildingCannon.COPPER_BUILDING_PACKAGE_BLOCK.get().defaultBlockState());
        BuildingPackageBlockEntity crate = (BuildingPackageBlockEntity) host.level().getBlockEntity(POS);
        crate.setStoredStack(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get()));
        assertEquals(Optional.empty(), audit(host));
        crate.setStoredStack(MixinPolicyTest.filledCrate(host));
        assertEquals(Optional.of(Content.ITEMS), audit(host));
    }
}
