/*
 * Registers everything the mod adds with the game and wires up its runtime hooks. At class load,
 * the static fields queue item data components, menus, two projectile entity types, the cannon
 * item, six crate blocks with their items, and one shared block entity type into deferred
 * registers. The constructor then binds those registers to the mod event bus, which creates the
 * entries. It also adds listeners for network payloads, creative tab contents, game tests and
 * inter-mod messages. Finally it loads a server config and hooks two player events on the game bus
 * into CannonServerEvents.
 */
package it.crist.portablebuildingcannon;

import com.mojang.serialization.Codec;
import com.simibubi.create.AllCreativeModeTabs;

import it.crist.portablebuildingcannon.block.BuildingPackageBlock;
import it.crist.portablebuildingcannon.block.entity.BuildingPackageBlockEntity;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.PackedStructureNetworkCodec;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.entity.BlockProjectile;
import it.crist.portablebuildingcannon.entity.PackageProjectile;
import it.crist.portablebuildingcannon.gametest.PortableBuildingCannonGameTests;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableMenu;
import it.crist.portablebuildingcannon.menu.RelocationNameMenu;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.ExchangeModePayload;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;
import it.crist.portablebuildingcannon.network.PlacementMovePayload;
import it.crist.portablebuildingcannon.network.PlacementPulsePayload;
import it.crist.portablebuildingcannon.network.PortableSchematicTableSyncPayload;
import it.crist.portablebuildingcannon.network.QuillModePayload;
import it.crist.portablebuildingcannon.network.RadiusScrollPayload;
import it.crist.portablebuildingcannon.network.RelocationNamePayload;
import it.crist.portablebuildingcannon.network.RelocationResizePayload;
import it.crist.portablebuildingcannon.network.RotationScrollPayload;
import it.crist.portablebuildingcannon.network.SchematicMaterialsRequestPayload;
import it.crist.portablebuildingcannon.network.SchematicMaterialsResponsePayload;
import it.crist.portablebuildingcannon.network.UpgradePurchasePayload;
import it.crist.portablebuildingcannon.network.WandShapePayload;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(PortableBuildingCannon.MOD_ID)
public final class PortableBuildingCannon {
    /**
     * Namespace for every id created through id() and for every deferred register below, so all
     * registry entries and resource ids of the mod live under this one string.
     */
    public static final String MOD_ID = "create_builder_arm";

    /**
     * Builds a namespaced id in MOD_ID. For example, id("block_projectile") yields
     * create_builder_arm:block_projectile, which the entity builders below pass as their type
     * name.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Each deferred register only collects suppliers here. No entry exists in a game registry
     * until the constructor calls register(modBus) on it and the registry event fires.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    /**
     * Data component types are the per-stack storage for the cannon's state. Each type below uses
     * persistent() to be written with saved item data and networkSynchronized() to be sent to
     * clients inside item stacks.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(
            Registries.DATA_COMPONENT_TYPE,
            MOD_ID
    );
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, MOD_ID);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> FLUID_CONTENT =
            DATA_COMPONENTS.registerComponentType("fluid_content", builder -> builder
                    .persistent(SimpleFluidContent.CODEC)
                    .networkSynchronized(SimpleFluidContent.STREAM_CODEC));
    /**
     * The intRange codec rejects values outside 0 to 28000 only when the component is read or
     * written through its persistent codec. The network form is a plain var-int with no range
     * check of its own.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> POWDER_UNITS =
            DATA_COMPONENTS.registerComponentType("powder_units", builder -> builder
                    .persistent(Codec.intRange(0, 28000))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * Same pattern as POWDER_UNITS, with a persistent range of 0 to 512.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FIRE_CHARGES =
            DATA_COMPONENTS.registerComponentType("fire_charges", builder -> builder
                    .persistent(Codec.intRange(0, 512))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * FUEL_AMMO, SELECTED_BLOCK, SELECTED_SCHEMATIC and STORED_SCHEMATIC all use the
     * StoredItemStack codecs. They are still distinct component types, so one stack can carry each
     * of them independently.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StoredItemStack>> FUEL_AMMO =
            DATA_COMPONENTS.registerComponentType("fuel_ammo", builder -> builder
                    .persistent(StoredItemStack.CODEC)
                    .networkSynchronized(StoredItemStack.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CannonSettings>> SETTINGS =
            DATA_COMPONENTS.registerComponentType("settings", builder -> builder
                    .persistent(CannonSettings.CODEC)
                    .networkSynchronized(CannonSettings.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StoredItemStack>> SELECTED_BLOCK =
            DATA_COMPONENTS.registerComponentType("selected_block", builder -> builder
                    .persistent(StoredItemStack.CODEC)
                    .networkSynchronized(StoredItemStack.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StoredItemStack>> SELECTED_SCHEMATIC =
            DATA_COMPONENTS.registerComponentType("selected_schematic", builder -> builder
                    .persistent(StoredItemStack.CODEC)
                    .networkSynchronized(StoredItemStack.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StoredItemStack>> STORED_SCHEMATIC =
            DATA_COMPONENTS.registerComponentType("stored_schematic", builder -> builder
                    .persistent(StoredItemStack.CODEC)
                    .networkSynchronized(StoredItemStack.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> QUILL_BUILDER_MODE =
            DATA_COMPONENTS.registerComponentType("quill_builder_mode", builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));
    /**
     * No persistent() call, so this flag is synced to clients but never written with saved item
     * data. After a save and reload the stack no longer has the component.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> STRUCTURE_JOB_ACTIVE =
            DATA_COMPONENTS.registerComponentType("structure_job_active", builder -> builder
                    .networkSynchronized(ByteBufCodecs.BOOL));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> EASTER_EGG_ACTIVE =
            DATA_COMPONENTS.registerComponentType("easter_egg_active", builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));
    /**
     * Uses a dedicated stream codec for the network instead of the CustomData codec.
     * cacheEncoding() lets the game reuse the encoded form of an equal value instead of encoding
     * it again.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> PACKED_STRUCTURE =
            DATA_COMPONENTS.registerComponentType("packed_structure", builder -> builder
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(PackedStructureNetworkCodec.STREAM_CODEC)
                    .cacheEncoding());
    /**
     * ByteBufCodecs.fromCodec sends the value by running the persistent codec and writing the
     * result as NBT. The network format therefore always matches the saved format for
     * RELOCATION_SELECTION, PLACEMENT_OFFSET, PLACEMENT_PREVIEW and WAND_SHAPE_POINT.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> RELOCATION_SELECTION =
            DATA_COMPONENTS.registerComponentType("relocation_selection", builder -> builder
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(CustomData.CODEC)));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> PLACEMENT_OFFSET =
            DATA_COMPONENTS.registerComponentType("placement_offset", builder -> builder
                    .persistent(BlockPos.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(BlockPos.CODEC)));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> PLACEMENT_PREVIEW =
            DATA_COMPONENTS.registerComponentType("placement_preview", builder -> builder
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(CustomData.CODEC)));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> WAND_SHAPE_POINT =
            DATA_COMPONENTS.registerComponentType("wand_shape_point", builder -> builder
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodec(CustomData.CODEC)));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CannonUpgrades>> CANNON_UPGRADES =
            DATA_COMPONENTS.registerComponentType("cannon_upgrades", builder -> builder
                    .persistent(CannonUpgrades.CODEC)
                    .networkSynchronized(CannonUpgrades.STREAM_CODEC));

    /**
     * IMenuTypeExtension.create takes a factory that also receives a buffer. That lets each menu
     * be opened with extra data the server writes when it opens the screen. The id builder_arm is
     * also used by the item, which is fine because they sit in different registries.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CannonMenu>> CANNON_MENU =
            MENUS.register("builder_arm", () -> IMenuTypeExtension.create(CannonMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<RelocationNameMenu>> RELOCATION_NAME_MENU =
            MENUS.register("relocation_name", () -> IMenuTypeExtension.create(RelocationNameMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PortableSchematicTableMenu>> PORTABLE_SCHEMATIC_TABLE_MENU =
            MENUS.register("portable_schematic_table", () -> IMenuTypeExtension.create(PortableSchematicTableMenu::new));
    /**
     * noSave keeps these projectiles out of chunk saves, so any still in flight when a chunk
     * unloads are gone. Tracking range is 8 chunks, and position updates go out every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlockProjectile>> BLOCK_PROJECTILE =
            ENTITY_TYPES.register("block_projectile", () -> EntityType.Builder
                    .<BlockProjectile>of(BlockProjectile::new, MobCategory.MISC)
                    .noSave()
                    .sized(0.35f, 0.35f)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build(id("block_projectile").toString()));
    /**
     * Differs from BLOCK_PROJECTILE by noSummon, which keeps it out of the summon command, and by
     * fireImmune. It is also slightly smaller at 0.25 per side.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PackageProjectile>> PACKAGE_PROJECTILE =
            ENTITY_TYPES.register("package_projectile", () -> EntityType.Builder
                    .<PackageProjectile>of(PackageProjectile::new, MobCategory.MISC)
                    .noSave()
                    .noSummon()
                    .fireImmune()
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build(id("package_projectile").toString()));

    /**
     * stacksTo(1) keeps each cannon's data components on its own stack. The empty attribute
     * modifiers with the tooltip flag off show no attribute lines on the item.
     */
    public static final DeferredItem<PortableBuildingCannonItem> CANNON = ITEMS.registerItem(
            "builder_arm",
            PortableBuildingCannonItem::new,
            new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)
                    .attributes(ItemAttributeModifiers.EMPTY.withTooltip(false))
    );

    /**
     * Six crate tiers share one block class and differ only in hardness and blast resistance.
     * Copper is 10/30, iron and zinc are 15/60, brass and gold are 20/120, and netherite is
     * 25/1200. All require the correct tool to drop anything.
     */
    public static final DeferredBlock<BuildingPackageBlock> COPPER_BUILDING_PACKAGE_BLOCK = BLOCKS.registerBlock(
            "copper_machine_crate",
            BuildingPackageBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(10.0f, 30.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()
    );
    /**
     * The iron tier uses the id machine_crate without a material prefix, the same id as its item
     * and the shared block entity type.
     */
    public static final DeferredBlock<BuildingPackageBlock> IRON_BUILDING_PACKAGE_BLOCK = BLOCKS.registerBlock(
            "machine_crate",
            BuildingPackageBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(15.0f, 60.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()
    );
    public static final DeferredBlock<BuildingPackageBlock> ZINC_BUILDING_PACKAGE_BLOCK = BLOCKS.registerBlock(
            "zinc_machine_crate",
            BuildingPackageBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(15.0f, 60.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()
    );
    public static final DeferredBlock<BuildingPackageBlock> BRASS_BUILDING_PACKAGE_BLOCK = BLOCKS.registerBlock(
            "brass_machine_crate",
            BuildingPackageBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(20.0f, 120.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()
    );
    public static final DeferredBlock<BuildingPackageBlock> GOLD_BUILDING_PACKAGE_BLOCK = BLOCKS.registerBlock(
            "gold_machine_crate",
            BuildingPackageBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(20.0f, 120.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()
    );
    public static final DeferredBlock<BuildingPackageBlock> NETHERITE_BUILDING_PACKAGE_BLOCK = BLOCKS.registerBlock(
            "netherite_machine_crate",
            BuildingPackageBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(25.0f, 1200.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()
    );

    /**
     * Each crate item reuses its block's id. It can call the block holder's get() inside its
     * supplier because the game fills the block registry before the item registry. Each crate
     * stacks to 4.
     */
    public static final DeferredItem<BuildingPackageItem> COPPER_BUILDING_PACKAGE = ITEMS.register(
            "copper_machine_crate",
            () -> new BuildingPackageItem(
                    COPPER_BUILDING_PACKAGE_BLOCK.get(),
                    new Item.Properties().stacksTo(4),
                    128
            )
    );
    /**
     * The third constructor argument varies by tier: 128 for copper, 256 for iron and zinc, 512
     * for brass and gold, and 1024 for netherite.
     */
    public static final DeferredItem<BuildingPackageItem> IRON_BUILDING_PACKAGE = ITEMS.register(
            "machine_crate",
            () -> new BuildingPackageItem(
                    IRON_BUILDING_PACKAGE_BLOCK.get(),
                    new Item.Properties().stacksTo(4),
                    256
            )
    );
    public static final DeferredItem<BuildingPackageItem> ZINC_BUILDING_PACKAGE = ITEMS.register(
            "zinc_machine_crate",
            () -> new BuildingPackageItem(
                    ZINC_BUILDING_PACKAGE_BLOCK.get(),
                    new Item.Properties().stacksTo(4),
                    256
            )
    );
    public static final DeferredItem<BuildingPackageItem> BRASS_BUILDING_PACKAGE = ITEMS.register(
            "brass_machine_crate",
            () -> new BuildingPackageItem(
                    BRASS_BUILDING_PACKAGE_BLOCK.get(),
                    new Item.Properties().stacksTo(4),
                    512
            )
    );
    public static final DeferredItem<BuildingPackageItem> GOLD_BUILDING_PACKAGE = ITEMS.register(
            "gold_machine_crate",
            () -> new BuildingPackageItem(
                    GOLD_BUILDING_PACKAGE_BLOCK.get(),
                    new Item.Properties().stacksTo(4),
                    512
            )
    );
    public static final DeferredItem<BuildingPackageItem> NETHERITE_BUILDING_PACKAGE = ITEMS.register(
            "netherite_machine_crate",
            () -> new BuildingPackageItem(
                    NETHERITE_BUILDING_PACKAGE_BLOCK.get(),
                    new Item.Properties().stacksTo(4),
                    1024
            )
    );

    /**
     * One block entity type serves all six crate blocks, so any crate position resolves to a
     * BuildingPackageBlockEntity. build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BuildingPackageBlockEntity>>
            BUILDING_PACKAGE_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register(
            "machine_crate",
            () -> BlockEntityType.Builder
                    .of(
                            BuildingPackageBlockEntity::new,
                            COPPER_BUILDING_PACKAGE_BLOCK.get(),
                            IRON_BUILDING_PACKAGE_BLOCK.get(),
                            ZINC_BUILDING_PACKAGE_BLOCK.get(),
                            BRASS_BUILDING_PACKAGE_BLOCK.get(),
                            GOLD_BUILDING_PACKAGE_BLOCK.get(),
                            NETHERITE_BUILDING_PACKAGE_BLOCK.get()
                    )
                    .build(null)
    );

    /**
     * NeoForge calls this once during mod loading with the mod's own event bus.
     */
    public PortableBuildingCannon(IEventBus modBus, ModContainer container) {
        // Each register must be bound before the registry event fires, or its queued entries are
        // never created. Data components come first, but the game fires the registry events in its
        // own order regardless of this order.
        DATA_COMPONENTS.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        ENTITY_TYPES.register(modBus);
        ITEMS.register(modBus);
        MENUS.register(modBus);
        // These four handlers are instance methods on mod-bus lifecycle events. The two listeners
        // at the end go on the global game bus instead, because player ticks and logouts are game
        // events.
        modBus.addListener(this::registerPayloadHandlers);
        modBus.addListener(this::addCreativeTabEntries);
        modBus.addListener(this::registerGameTests);
        modBus.addListener(this::enqueueInterModCommunication);
        // A SERVER config is loaded per world when a server starts and is synced to connecting
        // clients, so its values come from the server side.
        container.registerConfig(ModConfig.Type.SERVER, PortableBuildingCannonConfig.SPEC, "portable_building_cannon-server.toml");
        NeoForge.EVENT_BUS.addListener(CannonServerEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(CannonServerEvents::onPlayerLoggedOut);
    }

    /**
     * All payloads share protocol version 1, and both sides must register the same version for the
     * channel to match. The first twelve are client-to-server messages handled on the server. The
     * last three go from server to client.
     */
    private void registerPayloadHandlers(final RegisterPayloadHandlersEvent event) {
        // Each registration ties a payload type to its stream codec and handler. A type sent
        // before this registration, or in the direction it was not registered for, is not
        // accepted.
        event.registrar("1")
                .playToServer(
                        RadiusScrollPayload.TYPE,
                        RadiusScrollPayload.STREAM_CODEC,
                        RadiusScrollPayload::handle
                )
                .playToServer(
                        ExchangeModePayload.TYPE,
                        ExchangeModePayload.STREAM_CODEC,
                        ExchangeModePayload::handle
                )
                .playToServer(
                        QuillModePayload.TYPE,
                        QuillModePayload.STREAM_CODEC,
                        QuillModePayload::handle
                )
                .playToServer(
                        RotationScrollPayload.TYPE,
                        RotationScrollPayload.STREAM_CODEC,
                        RotationScrollPayload::handle
                )
                .playToServer(
                        WandShapePayload.TYPE,
                        WandShapePayload.STREAM_CODEC,
                        WandShapePayload::handle
                )
                .playToServer(
                        UpgradePurchasePayload.TYPE,
                        UpgradePurchasePayload.STREAM_CODEC,
                        UpgradePurchasePayload::handle
                )
                .playToServer(
                        RelocationResizePayload.TYPE,
                        RelocationResizePayload.STREAM_CODEC,
                        RelocationResizePayload::handle
                )
                .playToServer(
                        RelocationNamePayload.TYPE,
                        RelocationNamePayload.STREAM_CODEC,
                        RelocationNamePayload::handle
                )
                .playToServer(
                        OpenConfigPayload.TYPE,
                        OpenConfigPayload.STREAM_CODEC,
                        OpenConfigPayload::handle
                )
                .playToServer(
                        CannonUsePayload.TYPE,
                        CannonUsePayload.STREAM_CODEC,
                        CannonUsePayload::handle
                )
                .playToServer(
                        PlacementMovePayload.TYPE,
                        PlacementMovePayload.STREAM_CODEC,
                        PlacementMovePayload::handle
                )
                .playToServer(
                        SchematicMaterialsRequestPayload.TYPE,
                        SchematicMaterialsRequestPayload.STREAM_CODEC,
                        SchematicMaterialsRequestPayload::handle
                )
                .playToClient(
                        PlacementPulsePayload.TYPE,
                        PlacementPulsePayload.STREAM_CODEC,
                        PlacementPulsePayload::handle
                )
                .playToClient(
                        SchematicMaterialsResponsePayload.TYPE,
                        SchematicMaterialsResponsePayload.STREAM_CODEC,
                        SchematicMaterialsResponsePayload::handle
                )
                .playToClient(
                        PortableSchematicTableSyncPayload.TYPE,
                        PortableSchematicTableSyncPayload.STREAM_CODEC,
                        PortableSchematicTableSyncPayload::handle
                );
    }

    /**
     * Runs once per creative tab being built and adds the cannon and the six crates to two tabs:
     * vanilla Tools and Utilities, and Create's base tab. Resource keys are interned, so comparing
     * them with == is enough.
     */
    private void addCreativeTabEntries(final BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES
                || event.getTabKey() == AllCreativeModeTabs.BASE_CREATIVE_TAB.getKey()) {
            // Calls to accept fix the display order within each tab: the cannon first, then the
            // crates from copper to netherite.
            event.accept(CANNON.get());
            event.accept(COPPER_BUILDING_PACKAGE.get());
            event.accept(IRON_BUILDING_PACKAGE.get());
            event.accept(ZINC_BUILDING_PACKAGE.get());
            event.accept(BRASS_BUILDING_PACKAGE.get());
            event.accept(GOLD_BUILDING_PACKAGE.get());
            event.accept(NETHERITE_BUILDING_PACKAGE.get());
        }
    }

    /**
     * Hands the whole test class to the game test framework, which scans it for its test methods.
     */
    private void registerGameTests(final RegisterGameTestsEvent event) {
        event.register(PortableBuildingCannonGameTests.class);
    }

    /**
     * Messages are sent only when The One Probe is loaded. Otherwise nothing is queued and
     * createTheOneProbeCallback is never called.
     */
    private void enqueueInterModCommunication(final InterModEnqueueEvent event) {
        if (ModList.get().isLoaded("theoneprobe")) {
            // The target reads the message by method name getTheOneProbe and calls the supplier
            // when it handles it, not at send time. Because of that, the reflective load happens
            // on the receiver's schedule.
            InterModComms.sendTo(
                    "theoneprobe",
                    "getTheOneProbe",
                    PortableBuildingCannon::createTheOneProbeCallback
            );
        }
    }

    // Loaded reflectively so the integration class is only touched when The One Probe is present
    private static Object createTheOneProbeCallback() {
        // Builds the integration through its no-argument constructor and returns it as an untyped
        // Object, which is what the inter-mod message supplier expects.
        try {
            return Class.forName("it.crist.portablebuildingcannon.compat.theoneprobe.TheOneProbeIntegration")
                    .getDeclaredConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException exception) {
            // A missing class, missing constructor or failing constructor is turned into an
            // unchecked exception. That keeps the method usable as a supplier, which cannot throw
            // checked exceptions, and makes the failure fatal instead of silently skipping the
            // integration.
            throw new IllegalStateException("Unable to initialize The One Probe integration", exception);
        }
    }
}
