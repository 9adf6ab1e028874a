/*
 * Starts only the common mod class, with no client, and checks what it registers and how the
 * server side reacts. The checks cover registry entries, payload registrations per direction,
 * creative tab contents, the server config and how it reads a config file, refuelling on the
 * player tick, logout handling and the message sent to The One Probe. Behaviour tests hold a
 * cannon in the main hand, send a payload with PacketDistributor.sendToServer and tick the
 * GameHost. They then read the held stack's components, the player's last client message or the
 * busy state. Each test starts its own GameHost; the config file test also points it at a
 * temporary run directory.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.simibubi.create.AllCreativeModeTabs;

import it.crist.portablebuildingcannon.compat.theoneprobe.TheOneProbeIntegration;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.RadiusScrollPayload;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameHost;

class CommonStartTest {
    /**
     * Registry paths of the six crates; each one must exist as a block and an item, and must be
     * accepted by the single package block entity type.
     */
    private static final List<String> CRATES = List.of("copper_machine_crate", "machine_crate", "zinc_machine_crate",
            "brass_machine_crate", "gold_machine_crate", "netherite_machine_crate");

    private static GameHost start() {
        return new GameHost().start(PortableBuildingCannon.class);
    }

    @Test
    void startRegistersItemsBlocksEntitiesMenusAndComponents() throws IllegalAccessException {
        // The returned host is not needed here; only the global registries are inspected.
        start();
        assertTrue(BuiltInRegistries.ITEM.containsKey(PortableBuildingCannon.id("builder_arm")));
        for (String crate : CRATES) {
            ResourceLocation id = PortableBuildingCannon.id(crate);
            Block block = BuiltInRegistries.BLOCK.get(id);
            assertNotNull(block, crate);
            assertTrue(BuiltInRegistries.ITEM.containsKey(id), crate);
            // isValid on the shared block entity type must accept every crate's default state, so
            // all six crates use one block entity type.
            assertTrue(PortableBuildingCannon.BUILDING_PACKAGE_BLOCK_ENTITY.get().isValid(block.defaultBlockState()), crate);
        }
        // That shared block entity type is registered under the machine_crate id.
        assertEquals(PortableBuildingCannon.BUILDING_PACKAGE_BLOCK_ENTITY.get(),
                BuiltInRegistries.BLOCK_ENTITY_TYPE.get(PortableBuildingCannon.id("machine_crate")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(PortableBuildingCannon.id("block_projectile")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(PortableBuildingCannon.id("package_projectile")));
        for (String menu : List.of("builder_arm", "relocation_name", "portable_schematic_table")) {
            assertTrue(BuiltInRegistries.MENU.containsKey(PortableBuildingCannon.id(menu)), menu);
        }
        // Reflection finds each public static field whose generic type names DataComponentType and
        // that holds a DeferredHolder. Each one's id must be in the data component registry, so
        // such a field without a registration fails, with the field name as the message.
        for (Field field : PortableBuildingCannon.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getGenericType().getTypeName().contains("DataComponentType")
                    && field.get(null) instanceof DeferredHolder<?, ?> holder) {
                assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(holder.getId()), field.getName());
            }
        }
        // cannon_upgrades is also checked directly by id, independent of the field scan above.
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(PortableBuildingCannon.id("cannon_upgrades")));
    }

    @Test
    void payloadsAreRegisteredByDirectionAndRadiusScrollReachesItsHandler() {
        GameHost host = start();
        // Keeps only the mod's payload registrations and groups the path of each id by flow,
        // preserving registration order within each group.
        Map<NetworkRegistry.Flow, List<String>> byFlow = host.payloads().stream()
                .filter(registration -> registration.type().id().getNamespace().equals(PortableBuildingCannon.MOD_ID))
                .collect(Collectors.groupingBy(NetworkRegistry.PayloadRegistration::flow,
                        Collectors.mapping(registration -> registration.type().id().getPath(), Collectors.toList())));
        // Serverbound payloads are checked only by count, while clientbound ones are compared as
        // an ordered list, so reordering the clientbound registrations fails this test.
        assertEquals(12, byFlow.get(NetworkRegistry.Flow.SERVERBOUND).size());
        assertEquals(List.of("placement_pulse", "schematic_materials_response", "portable_schematic_table_sync"),
                byFlow.get(NetworkRegistry.Flow.CLIENTBOUND));

        // The cannon carries no settings set by the test, so the values asserted below come from
        // the item's defaults plus the scroll.
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(PortableBuildingCannon.CANNON.get()));
        // After a scroll of 5 the mode is still SURFACE, the radius is 2 and the message reads
        // "Size: 5 x 5", which is 2·2+1 on each side.
        PacketDistributor.sendToServer(new RadiusScrollPayload(InteractionHand.MAIN_HAND, 5));
        host.tick();
        CannonSettings settings = host.player().getMainHandItem().get(PortableBuildingCannon.SETTINGS.get());
        assertEquals(CannonMode.SURFACE, settings.mode());
        assertEquals(2, settings.radius());
        assertEquals("Size: 5 x 5", host.player().clientMessages().getLast().message().getString());
    }

    @Test
    void creativeTabsGetTheArmAndCratesInToolsAndCreateBaseOnly() {
        GameHost host = start();
        List<Item> expected = List.of(PortableBuildingCannon.CANNON.get(), PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get(),
                PortableBuildingCannon.IRON_BUILDING_PACKAGE.get(), PortableBuildingCannon.ZINC_BUILDING_PACKAGE.get(),
                PortableBuildingCannon.BRASS_BUILDING_PACKAGE.get(), PortableBuildingCannon.GOLD_BUILDING_PACKAGE.get(),
                PortableBuildingCannon.NETHERITE_BUILDING_PACKAGE.get());
        // Every tab the host populated is checked: the two target tabs must list exactly the arm
        // and the six crates in this order, and every other tab must list nothing.
        host.creativeTabs().forEach((key, stacks) -> {
            List<Item> items = stacks.stream().map(ItemStack::getItem).toList();
            // Tab keys are compared by reference with ==.
            boolean target = key == CreativeModeTabs.TOOLS_AND_UTILITIES || key == AllCreativeModeTabs.BASE_CREATIVE_TAB.getKey();
            assertEquals(target ? expected : List.of(), items, key.toString());
        });
    }

    @Test
    void serverConfigIsRegisteredWithItsDefaults() {
        GameHost host = start();
        // The server config is expected to be the first config the host registered.
        ModConfig config = host.configs().getFirst();
        assertEquals(ModConfig.Type.SERVER, config.getType());
        assertEquals("portable_building_cannon-server.toml", config.getFileName());
        assertEquals(PortableBuildingCannonConfig.SPEC, config.getSpec());
        // The spec's default values, read with no config file written in this test.
        assertEquals(12, PortableBuildingCannonConfig.maxRadius());
        assertEquals(512, PortableBuildingCannonConfig.maxBlocksPerUse());
        assertFalse(PortableBuildingCannonConfig.allowExternalPackageStorage());
        // Compared with a tolerance of 1e-9 because the value is a double.
        assertEquals(1.77, PortableBuildingCannonConfig.statCostGrowthFactor(), 1e-9);
    }

    @Test
    void serverConfigFileInTheRunDirectoryIsReadAndAWrongValueKeepsItsDefault(@TempDir Path run) throws IOException {
        // The file goes in the serverconfig folder of the run directory, under the same file name
        // the registered config reports.
        Files.createDirectories(run.resolve("serverconfig"));
        // Both values are set to 0. The asserts below show the blocks limit keeps its default of
        // 512 rather than taking this 0.
        Files.writeString(run.resolve("serverconfig/portable_building_cannon-server.toml"),
                "[building]\nmaximumWandRadius = 0\nmaximumBlocksPerAction = 0\n");
        // runDirectory is set before start so that the started game reads its server config from
        // the temporary folder.
        GameHost host = new GameHost().runDirectory(run).start(PortableBuildingCannon.class);
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(PortableBuildingCannon.CANNON.get()));
        PacketDistributor.sendToServer(new RadiusScrollPayload(InteractionHand.MAIN_HAND, 1));
        host.tick();
        // The expected size here is 1 x 1, checked with this config file in place.
        assertEquals("Size: 1 x 1", host.player().clientMessages().getLast().message().getString());
        assertEquals(512, PortableBuildingCannonConfig.maxBlocksPerUse());
    }

    @Test
    void playerTickRefuelsTheHeldArmAndLogoutEndsTheBuild() {
        GameHost host = start();
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        // Five gunpowder are loaded as ammo. Holding the arm for ten ticks must bring the held
        // stack's powder to 500.
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 5));
        host.hold(InteractionHand.MAIN_HAND, arm);
        host.tick(10);
        assertEquals(500, CannonFueling.powder(host.player().getMainHandItem()));

        // Builds a 5×5 stone floor at y=60 around the origin and gives 64 stone, so the use aimed
        // at its top face has a surface and material to build with.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                host.placeBlock(new BlockPos(x, 60, z), Blocks.STONE.defaultBlockState());
            }
        }
        host.give(new ItemStack(Items.STONE, 64));
        host.aimAt(new BlockPos(0, 60, 0), Direction.UP);
        // The use payload has flags false and true. One tick later the player must count as busy,
        // and the failure message prints the client messages to show why it is not.
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, true));
        host.tick();
        assertTrue(CannonServerEvents.isBusy(host.player()), () -> host.player().clientMessages().toString());
        // Logout alone clears the busy state, with no further tick.
        host.logout();
        assertFalse(CannonServerEvents.isBusy(host.player()));
    }

    @Test
    void theOneProbeMessageIsSentOnlyWhenItIsLoaded() {
        // Without theoneprobe reported as loaded, no IMC message is addressed to it. With it
        // loaded, exactly one message is sent, and its method is getTheOneProbe.
        assertTrue(start().imcMessages("theoneprobe").isEmpty());
        List<InterModComms.IMCMessage> messages = new GameHost().reportLoaded("theoneprobe")
                .start(PortableBuildingCannon.class).imcMessages("theoneprobe");
        assertEquals(1, messages.size());
        assertEquals("getTheOneProbe", messages.getFirst().method());
        // The supplier builds the integration function The One Probe applies.
        assertInstanceOf(TheOneProbeIntegration.class, messages.getFirst().getMessageSupplier().get());
    }
}
