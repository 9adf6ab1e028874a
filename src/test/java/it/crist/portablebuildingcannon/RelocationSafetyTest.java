/*
 * Tests `RelocationSafetyAudit` and the relocation flow that depends on it. `vaultAndPlank` builds
 * a stone floor, an item vault holding the given number of dirt beside a plank, and an arm in
 * relocation mode with an empty copper package and 20 gunpowder. `press` clicks the arm at a block
 * through use payloads, and `audit` reduces the first problem found to its content category. The
 * tests change building-package config values through `set` and check how the item limit, fluid
 * storage, occupied hives and item frames affect the audit.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.RelocationNamePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;
import it.crist.portablebuildingcannon.server.RelocationSafetyAudit;
import it.crist.portablebuildingcannon.server.RelocationSafetyAudit.Content;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class RelocationSafetyTest {
    private static final BlockPos VAULT = new BlockPos(0, 61, 0);
    private static final BlockPos PLANKS = new BlockPos(1, 61, 0);

    /**
     * The cast is unchecked, so the given value must have the config entry's own type; the path is
     * prefixed with "buildingPackages.".
     */
    @SuppressWarnings("unchecked")
    private static <T> void set(String path, T value) {
        ((ModConfigSpec.ConfigValue<T>) PortableBuildingCannonConfig.SPEC.getValues().get("buildingPackages." + path)).set(value);
    }

    /** A stone floor, an item vault holding the given number of dirt beside a plank, and an arm ready to relocate. */
    private static GameHost vaultAndPlank(int items) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, -2), new BlockPos(4, 60, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        host.placeBlock(VAULT, AllBlocks.ITEM_VAULT.get().defaultBlockState());
        host.placeBlock(PLANKS, Blocks.OAK_PLANKS.defaultBlockState());
        // The dirt goes into slot 3 of the vault's inventory.
        vault(host).getInventoryOfBlock().setStackInSlot(3, new ItemStack(Items.DIRT, items));
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.RELOCATION));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())));
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 20));
        host.hold(InteractionHand.MAIN_HAND, arm);
        return host;
    }

    private static ItemVaultBlockEntity vault(GameHost host) {
        return (ItemVaultBlockEntity) host.level().getBlockEntity(VAULT);
    }

    private static void press(GameHost host, BlockPos pos) {
        host.aimAt(pos, Direction.NORTH);
        // The payload is sent with its last flag true and then false, one tick apart, which makes
        // a single click.
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, true));
        host.tick();
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, false));
        host.tick();
    }

    private static Optional<Content> audit(GameHost host, BlockPos pos) {
        return RelocationSafetyAudit.firstProblem(host.level(), List.of(pos)).map(RelocationSafetyAudit.Problem::content);
    }

    @Test
    void lockingASelectionWithAFilledVaultIsRefused() {
        GameHost host = vaultAndPlank(5);
        press(host, VAULT);
        // The two presses select the vault and the plank as corners; locking this selection is
        // refused, naming the vault's position.
        press(host, PLANKS);
        String message = host.player().clientMessages().getLast().message().getString();
        assertTrue(message.matches("Cannot relocate: .* at 0, 61, 0 contains too many items"), message);
    }

    @Test
    void aCapturedVaultWithinTheLimitLeavesNoDropsButEarlierDropsStay() {
        GameHost host = vaultAndPlank(1);
        // This cobblestone drop lies outside the vault and must still be there after packing.
        ItemEntity earlier = new ItemEntity(host.level(), 2.5, 61.5, 0.5, new ItemStack(Items.COBBLESTONE));
        host.level().addFreshEntity(earlier);
        press(host, VAULT);
        press(host, PLANKS);
        press(host, PLANKS);
        PacketDistributor.sendToServer(new RelocationNamePayload(InteractionHand.MAIN_HAND, "vault"));
        // The i == 0 check makes the loop tick at least once before reading `isBusy`. The loop
        // then waits up to 400 ticks for the job to end.
        for (int i = 0; i < 400 && (i == 0 || CannonServerEvents.isBusy(host.player())); i++) {
            host.tick();
        }
        ItemStack crate = PortableBuildingCannonItem.selectedSchematic(host.player().getMainHandItem());
        assertTrue(PackedStructure.isFilled(crate), () -> host.player().clientMessages().toString());
        assertTrue(host.level().getBlockState(VAULT).isAir());
        assertTrue(host.level().getBlockState(PLANKS).isAir());
        List<ItemEntity> items = host.level().getEntitiesOfClass(ItemEntity.class, new AABB(VAULT).inflate(4));
        // The earlier drop is the only item entity nearby, so the vault's dirt went into the crate
        // and none was spilled.
        assertEquals(List.of(earlier), items);
    }

    @Test
    void storedItemsCountAgainstTheConfiguredLimit() {
        GameHost host = vaultAndPlank(1);
        // One dirt passes the audit, while a second stack in slot 4 fails with `ITEMS`.
        assertEquals(Optional.empty(), audit(host, VAULT));
        vault(host).getInventoryOfBlock().setStackInSlot(4, new ItemStack(Items.DIRT));
        assertEquals(Optional.of(Content.ITEMS), audit(host, VAULT));
        set("maximumStoredItemsPerInventory", -1);
        // A limit of -1 turns the item check off.
        assertEquals(Optional.empty(), audit(host, VAULT));

        // An item frame counts its item together with what that item holds.
        ItemFrame frame = EntityType.ITEM_FRAME.create(host.level());
        frame.setPos(3.5, 61.5, 0.5);
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.DIRT, 5))));
        frame.setItem(box);
        host.level().addFreshEntity(frame);
        BlockPos min = new BlockPos(3, 61, 0);
        // The region is the single block at 3, 61, 0 that holds the frame. With the limit still -1
        // it passes.
        assertTrue(RelocationSafetyAudit.firstDecorativeEntityProblem(host.level(), min, min).isEmpty());
        set("maximumStoredItemsPerInventory", 5);
        // With a limit of 5, the box plus its five dirt makes six items, which is over the limit.
        assertTrue(RelocationSafetyAudit.firstDecorativeEntityProblem(host.level(), min, min).isPresent());
    }

    @Test
    void fluidsAreRefusedWhileTheConfigAsksAndOccupiedHivesAlways() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        BlockPos tankPos = new BlockPos(5, 61, 0);
        host.placeBlock(tankPos, AllBlocks.FLUID_TANK.get().defaultBlockState());
        ((FluidTankBlockEntity) host.level().getBlockEntity(tankPos)).getTankInventory()
                .setFluid(new FluidStack(ResourceLocation.withDefaultNamespace("water"), 1000));
        BlockPos hivePos = new BlockPos(6, 61, 0);
        // The hive holds a bee stored from an empty tag, which makes it occupied.
        host.placeBlock(hivePos, Blocks.BEEHIVE.defaultBlockState());
        ((BeehiveBlockEntity) host.level().getBlockEntity(hivePos)).storeBee(new CompoundTag());

        assertEquals(Optional.of(Content.FLUIDS), audit(host, tankPos));
        assertEquals(Optional.of(Content.ENTITIES), audit(host, hivePos));
        set("requireEmptyFluidStorage", false);
        set("maximumStoredItemsPerInventory", -1);
        // With the fluid rule off, the tank passes, but the occupied hive is still refused as
        // `ENTITIES`.
        assertEquals(Optional.empty(), audit(host, tankPos));
        assertEquals(Optional.of(Content.ENTITIES), audit(host, hivePos));
    }
}
