/*
 * Declares the server configuration with NeoForge's ModConfigSpec and exposes each value through a
 * typed static getter. The static initializer defines three sections (building, buildingPackages,
 * upgrading), each opened with push and closed with pop, stores a handle for every key, and builds
 * SPEC last. The getters read through those handles, so they return whatever the loaded config
 * holds rather than the defaults written here. Two getters derive values: limitsStoredItems turns
 * the item limit into an on/off flag, and statCostGrowthFactor turns a percentage into a
 * multiplier.
 */
package it.crist.portablebuildingcannon;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class PortableBuildingCannonConfig {
    /**
     * Assigned only after every key is defined, so the built spec contains all three sections.
     */
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.IntValue MAX_RADIUS;
    private static final ModConfigSpec.IntValue MAX_BLOCKS_PER_USE;
    private static final ModConfigSpec.IntValue MAX_DISTANCE;
    private static final ModConfigSpec.IntValue PLACEMENTS_PER_TICK;
    private static final ModConfigSpec.IntValue MAX_SCHEMATIC_BLOCKS;
    private static final ModConfigSpec.BooleanValue ALLOW_EXTERNAL_PACKAGE_STORAGE;
    private static final ModConfigSpec.BooleanValue ALLOW_CART_ASSEMBLER_TRANSPORT;
    private static final ModConfigSpec.BooleanValue ALLOW_TRAIN_TRANSPORT;
    private static final ModConfigSpec.BooleanValue ALLOW_AERONAUTICS_TRANSPORT;
    private static final ModConfigSpec.BooleanValue ALLOW_OTHER_CONTRAPTION_TRANSPORT;

    private static final ModConfigSpec.BooleanValue IGNORE_NATURAL_BLOCKS;
    private static final ModConfigSpec.IntValue BUILDING_PACKAGE_CAPACITY_MULTIPLIER;
    private static final ModConfigSpec.IntValue MAX_STORED_ITEMS_PER_INVENTORY;
    private static final ModConfigSpec.BooleanValue REJECT_STORED_FLUIDS;
    private static final ModConfigSpec.BooleanValue ENABLE_UPGRADING_SYSTEM;
    private static final ModConfigSpec.IntValue STAT_BASE_COST;
    private static final ModConfigSpec.IntValue STAT_COST_GROWTH_PERCENT;
    private static final ModConfigSpec.IntValue DISABLED_SPEED_LEVEL;
    private static final ModConfigSpec.IntValue DISABLED_RANGE_LEVEL;
    private static final ModConfigSpec.IntValue DISABLED_CAPACITY_LEVEL;
    private static final ModConfigSpec.IntValue DISABLED_EFFICIENCY_LEVEL;
    private static final ModConfigSpec.IntValue DISABLED_SCHEMATIC_LEVEL;

    static {
        // Every key defined between a push and its matching pop is nested under that section name,
        // so maximumWandRadius lives at building.maximumWandRadius.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment(
                "Portable Building Cannon server configuration.",
                "These values are synchronized to clients in multiplayer."
        );

        builder.push("building");
        // The square spans 2 * radius + 1 blocks per side: the default 12 gives 25, and the upper
        // bound 24 gives 49.
        MAX_RADIUS = builder
                .comment("Maximum square radius. 12 means a 25x25 surface.")
                .defineInRange("maximumWandRadius", 12, 0, 24);
        // The upper bound 2401 equals 49 * 49, the full square at the largest allowed radius of
        // 24.
        MAX_BLOCKS_PER_USE = builder
                .comment("Hard safety limit for one Block Extension or Exchange action.")
                .defineInRange("maximumBlocksPerAction", 512, 1, 2401);
        MAX_DISTANCE = builder
                .comment("Maximum target distance. Block Extension checks its clicked origin, then follows the whole connected surface up to its block limit.")
                .defineInRange("maximumTargetDistance", 12, 4, 64);
        // At the normal 20 server ticks per second, the default of 2 processes up to 40 blocks per
        // second, and the bound of 16 up to 320.
        PLACEMENTS_PER_TICK = builder
                .comment("Blocks processed each server tick. 4 means up to 80 blocks/second while remaining progressive.")
                .defineInRange("placementsPerTick", 2, 1, 16);
        MAX_SCHEMATIC_BLOCKS = builder
                .comment("Hard non-air block limit for portable Create Schematics. Relocation limits are defined by the inserted Building Package.")
                .defineInRange("maximumPortableSchematicBlocks", 256, 1, 1024);
        builder.pop();

        builder.push("buildingPackages");
        // Only this key and the cart-assembler and other-contraption keys below default to false;
        // train and aeronautics transport default to true.
        ALLOW_EXTERNAL_PACKAGE_STORAGE = builder
                .comment(
                        "Allow filled Building Packages in external inventories such as",
                        "chests, vaults, modded storage and backpacks. Empty packages can",
                        "always be stored. Player inventory and the Portable Building",
                        "Cannon structure slot always remain available."
                )
                .define("allowExternalInventoryStorage", false);
        ALLOW_CART_ASSEMBLER_TRANSPORT = builder
                .comment("Allow Building Package blocks on Create Cart Assembler contraptions.")
                .define("allowCartAssemblerContraptions", false);
        ALLOW_TRAIN_TRANSPORT = builder
                .comment("Allow Building Package blocks to travel as part of Create trains.")
                .define("allowCreateTrainContraptions", true);
        ALLOW_AERONAUTICS_TRANSPORT = builder
                .comment(
                        "Allow Building Package blocks on contraptions registered by",
                        "Create Aeronautics-compatible mods."
                )
                .define("allowAeronauticsContraptions", true);
        ALLOW_OTHER_CONTRAPTION_TRANSPORT = builder
                .comment(
                        "Allow all other Create contraption types (bearings, pistons,",
                        "gantries, elevators and third-party types)."
                )
                .define("allowOtherContraptions", false);

        // Read by ModTags.isNaturalRelocationBlock, which returns false for every block while this
        // is false.
        IGNORE_NATURAL_BLOCKS = builder
                .comment(
                        "Ignore configured terrain blocks while selecting a structure.",
                        "Leaves are intentionally transferable and are not ignored."
                )
                .define("ignoreNaturalBlocksDuringRelocation", true);

        // Bounded 1 to 20, so a tier capacity is at most multiplied twentyfold and the default of
        // 1 leaves it unchanged.
        BUILDING_PACKAGE_CAPACITY_MULTIPLIER = builder
                .comment(
                        "Multiplies every Building Package block capacity.",
                        "1 keeps the normal tier capacities; 20 is the maximum."
                )
                .defineInRange("capacityMultiplier", 1, 1, 20);
        // The bound of -1 is the only negative value allowed, and limitsStoredItems treats it as
        // no limit; 0 still counts as a limit, one that permits no items at all.
        MAX_STORED_ITEMS_PER_INVENTORY = builder
                .comment(
                        "Maximum total item count permitted in each real inventory captured",
                        "by Build Relocation. 0 requires empty inventories; -1 removes",
                        "the item limit completely. Fluids and unsafe active machine state",
                        "remain controlled by their separate safety settings."
                )
                .defineInRange("maximumStoredItemsPerInventory", 1, -1, 1_000_000);
        REJECT_STORED_FLUIDS = builder
                .comment("Require fluid tanks and other fluid handlers to be empty.")
                .define("requireEmptyFluidStorage", true);
        builder.pop();

        builder.push("upgrading");
        // When false, the five fixed levels defined at the end of this section are the ones
        // described for every cannon.
        ENABLE_UPGRADING_SYSTEM = builder
                .comment(
                        "Enable the per-tool upgrading system (stats + shape unlocks paid in Experience Nuggets).",
                        "When false, every cannon is fixed at the base levels below and the upgrade screen/tooltips are hidden."
                )
                .define("enableUpgradingSystem", true);
        STAT_BASE_COST = builder
                .comment("Base Experience Nugget cost for the first stat level. Increases by growth percent each level.")
                .defineInRange("statBaseCost", 128, 1, 10_000);
        // statCostGrowthFactor turns this percentage into a multiplier: the default 77 gives 1.77,
        // 0 gives 1.0 so every level costs the same, and the bound 500 gives 6.0.
        STAT_COST_GROWTH_PERCENT = builder
                .comment("Percentage growth per stat level. 77 means cost = base * 1.77^level.")
                .defineInRange("statCostGrowthPercent", 77, 0, 500);
        // The five fixed-level keys share the same range of 0 to 5 and the same default of 2.
        DISABLED_SPEED_LEVEL = builder
                .comment("Fixed Speed level (0-5) when upgrading is disabled.")
                .defineInRange("disabledSpeedLevel", 2, 0, 5);
        DISABLED_RANGE_LEVEL = builder
                .comment("Fixed Range level (0-5) when upgrading is disabled.")
                .defineInRange("disabledRangeLevel", 2, 0, 5);
        DISABLED_CAPACITY_LEVEL = builder
                .comment("Fixed Fuel Capacity level (0-5) when upgrading is disabled.")
                .defineInRange("disabledCapacityLevel", 2, 0, 5);
        DISABLED_EFFICIENCY_LEVEL = builder
                .comment("Fixed Efficiency level (0-5) when upgrading is disabled.")
                .defineInRange("disabledEfficiencyLevel", 2, 0, 5);
        DISABLED_SCHEMATIC_LEVEL = builder
                .comment("Fixed Schematic limit level (0-5) when upgrading is disabled.")
                .defineInRange("disabledSchematicLevel", 2, 0, 5);
        builder.pop();

        // Built after the final pop, so no section is left open when the spec is created.
        SPEC = builder.build();
    }

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private PortableBuildingCannonConfig() {
    }

    /**
     * Each plain getter reads its handle on every call, so callers see the current config values.
     */
    public static int maxRadius() {
        return MAX_RADIUS.getAsInt();
    }

    public static int maxBlocksPerUse() {
        return MAX_BLOCKS_PER_USE.getAsInt();
    }

    public static int maxDistance() {
        return MAX_DISTANCE.getAsInt();
    }

    public static int placementsPerTick() {
        return PLACEMENTS_PER_TICK.getAsInt();
    }

    public static int maxSchematicBlocks() {
        return MAX_SCHEMATIC_BLOCKS.getAsInt();
    }

    public static boolean allowExternalPackageStorage() {
        return ALLOW_EXTERNAL_PACKAGE_STORAGE.getAsBoolean();
    }

    public static boolean allowCartAssemblerTransport() {
        return ALLOW_CART_ASSEMBLER_TRANSPORT.getAsBoolean();
    }

    public static boolean allowTrainTransport() {
        return ALLOW_TRAIN_TRANSPORT.getAsBoolean();
    }

    public static boolean allowAeronauticsTransport() {
        return ALLOW_AERONAUTICS_TRANSPORT.getAsBoolean();
    }

    public static boolean allowOtherContraptionTransport() {
        return ALLOW_OTHER_CONTRAPTION_TRANSPORT.getAsBoolean();
    }

    public static boolean ignoreNaturalBlocks() {
        return IGNORE_NATURAL_BLOCKS.getAsBoolean();
    }

    public static int buildingPackageCapacityMultiplier() {
        return BUILDING_PACKAGE_CAPACITY_MULTIPLIER.getAsInt();
    }

    public static int maxStoredItemsPerInventory() {
        return MAX_STORED_ITEMS_PER_INVENTORY.getAsInt();
    }

    /**
     * A negative configured value disables the item-count limit.
     */
    public static boolean limitsStoredItems() {
        // With the default of 1 this returns true; only the configured value -1 makes it false.
        return maxStoredItemsPerInventory() >= 0;
    }

    public static boolean rejectStoredFluids() {
        return REJECT_STORED_FLUIDS.getAsBoolean();
    }

    public static boolean upgradingEnabled() {
        return ENABLE_UPGRADING_SYSTEM.getAsBoolean();
    }

    public static int statBaseCost() {
        return STAT_BASE_COST.getAsInt();
    }

    public static int statCostGrowthPercent() {
        return STAT_COST_GROWTH_PERCENT.getAsInt();
    }

    /**
     * Dividing by 100.0D keeps the arithmetic in double; integer division would turn 77 / 100 into
     * 0 and give a factor of 1.0.
     */
    public static double statCostGrowthFactor() {
        return 1.0D + statCostGrowthPercent() / 100.0D;
    }

    public static int disabledSpeedLevel() {
        return DISABLED_SPEED_LEVEL.getAsInt();
    }

    public static int disabledRangeLevel() {
        return DISABLED_RANGE_LEVEL.getAsInt();
    }

    public static int disabledCapacityLevel() {
        return DISABLED_CAPACITY_LEVEL.getAsInt();
    }

    public static int disabledEfficiencyLevel() {
        return DISABLED_EFFICIENCY_LEVEL.getAsInt();
    }

    public static int disabledSchematicLevel() {
        return DISABLED_SCHEMATIC_LEVEL.getAsInt();
    }
}
