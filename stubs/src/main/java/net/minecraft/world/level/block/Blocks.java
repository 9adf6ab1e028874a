// Stand-in for Minecraft's Blocks: only what this mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/**
 * The vanilla blocks the mod names plus plain inputs for tests, each registered into
 * BuiltInRegistries.BLOCK as "minecraft:<name>". Strengths and sounds follow the game's values.
 */
public final class Blocks {
    public static final Block AIR = register("air",
            new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone",
            new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block GRANITE = register("granite",
            new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DIORITE = register("diorite",
            new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block ANDESITE = register("andesite",
            new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * No sound is set, while the game's deepslate uses SoundType.DEEPSLATE.
     */
    public static final Block DEEPSLATE = register("deepslate",
            new RotatedPillarBlock(Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE = register("cobblestone",
            new Block(Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block GRASS_BLOCK = register("grass_block",
            new Block(Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt",
            new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block SHORT_GRASS = register("short_grass",
            new Block(Properties.of().replaceable().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
    public static final Block GRAVEL = register("gravel",
            new Block(Properties.of().strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block CLAY = register("clay",
            new Block(Properties.of().strength(0.6F).sound(SoundType.GRAVEL)));
    /**
     * No sound is set, while the game's netherrack uses SoundType.NETHERRACK.
     */
    public static final Block NETHERRACK = register("netherrack",
            new Block(Properties.of().strength(0.4F).requiresCorrectToolForDrops()));
    public static final Block COAL_ORE = register("coal_ore",
            new Block(Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block IRON_ORE = register("iron_ore",
            new Block(Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block BEDROCK = register("bedrock",
            new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block WATER = register("water",
            new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F).noLootTable().liquid()));
    public static final Block LAVA = register("lava",
            new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100.0F).noLootTable().liquid().lightLevel(state -> 15)));
    public static final Block OAK_LOG = register("oak_log",
            new RotatedPillarBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block OAK_PLANKS = register("oak_planks",
            new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_STAIRS = register("oak_stairs",
            new StairBlock(OAK_PLANKS.defaultBlockState(), Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_SLAB = register("oak_slab",
            new SlabBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_FENCE = register("oak_fence",
            new FenceBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate",
            new FenceGateBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_DOOR = register("oak_door",
            new DoorBlock(Properties.of().strength(3.0F).noOcclusion().sound(SoundType.WOOD)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor",
            new TrapDoorBlock(Properties.of().strength(3.0F).noOcclusion().sound(SoundType.WOOD)));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall",
            new WallBlock(Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * noLootTable makes glass drop nothing even to a Silk Touch tool, while the game's glass loot
     * table drops it to Silk Touch.
     */
    public static final Block GLASS = register("glass",
            new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion().noLootTable()));
    public static final Block WHITE_WOOL = register("white_wool",
            new Block(Properties.of().strength(0.8F).sound(SoundType.WOOL)));
    public static final Block RED_BED = register("red_bed",
            new BedBlock(Properties.of().strength(0.2F).sound(SoundType.WOOD).noOcclusion()));
    /** Only its item is used (as a filled container); the block keeps no contents. */
    public static final Block SHULKER_BOX = register("shulker_box", new Block(Properties.of().strength(2.0F).noOcclusion()));
    public static final Block CHEST = register("chest",
            new ChestBlock(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block PISTON = register("piston", new PistonBaseBlock(false, Properties.of().strength(1.5F)));
    public static final Block PISTON_HEAD = register("piston_head",
            new Block(Properties.of().strength(1.5F).noLootTable()));
    public static final Block MOVING_PISTON = register("moving_piston",
            new Block(Properties.of().strength(-1.0F).noCollission().noLootTable().noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block",
            new Block(Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block REDSTONE_BLOCK = register("redstone_block",
            new PoweredBlock(Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block OBSIDIAN = register("obsidian",
            new Block(Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian",
            new Block(Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().lightLevel(state -> 10)));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris",
            new Block(Properties.of().strength(30.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block BARRIER = register("barrier",
            new Block(Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion()));
    public static final Block LIGHT = register("light",
            new Block(Properties.of().replaceable().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion().noCollission()));
    public static final Block STRUCTURE_VOID = register("structure_void",
            new Block(Properties.of().replaceable().noCollission().noLootTable()));
    public static final Block STRUCTURE_BLOCK = register("structure_block",
            new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block JIGSAW = register("jigsaw",
            new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block COMMAND_BLOCK = register("command_block",
            new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable().sound(SoundType.METAL)));
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block",
            new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable().sound(SoundType.METAL)));
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block",
            new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable().sound(SoundType.METAL)));
    public static final Block END_PORTAL = register("end_portal",
            new Block(Properties.of().noCollission().strength(-1.0F, 3600000.0F).noLootTable().lightLevel(state -> 15)));
    /**
     * Has no eye state and emits no light, while the game's frame has an eye property and a light
     * level of 1.
     */
    public static final Block END_PORTAL_FRAME = register("end_portal_frame",
            new HorizontalDirectionalBlock(Properties.of().strength(-1.0F, 3600000.0F).noLootTable().sound(SoundType.GLASS)));
    public static final Block NETHER_PORTAL = register("nether_portal",
            new Block(Properties.of().noCollission().strength(-1.0F).noLootTable().sound(SoundType.GLASS).lightLevel(state -> 11)));
    public static final Block SPAWNER = register("spawner",
            new Block(Properties.of().strength(5.0F).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.METAL)));
    public static final Block TRIAL_SPAWNER = register("trial_spawner",
            new Block(Properties.of().strength(50.0F).noOcclusion().sound(SoundType.METAL)));
    public static final Block VAULT = register("vault",
            new HorizontalDirectionalBlock(Properties.of().strength(50.0F).noOcclusion().sound(SoundType.METAL)));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate",
            new Block(Properties.of().strength(55.0F, 1200.0F)));
    public static final Block BUDDING_AMETHYST = register("budding_amethyst",
            new Block(Properties.of().strength(1.5F).requiresCorrectToolForDrops().noLootTable()));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand",
            new Block(Properties.of().strength(0.25F).sound(SoundType.SAND).noLootTable()));
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel",
            new Block(Properties.of().strength(0.25F).sound(SoundType.GRAVEL).noLootTable()));
    public static final Block CAULDRON = register("cauldron",
            new Block(Properties.of().strength(2.0F).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.METAL)));
    public static final Block WATER_CAULDRON = register("water_cauldron",
            new Block(Properties.of().strength(2.0F).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.METAL).noLootTable()));
    public static final Block LAVA_CAULDRON = register("lava_cauldron",
            new Block(Properties.of().strength(2.0F).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.METAL).noLootTable().lightLevel(state -> 15)));
    public static final Block POWDER_SNOW_CAULDRON = register("powder_snow_cauldron",
            new Block(Properties.of().strength(2.0F).requiresCorrectToolForDrops().noOcclusion().sound(SoundType.METAL).noLootTable()));
    /**
     * Emits no light, while the game's anchor gives more light as its charges rise.
     */
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor",
            new RespawnAnchorBlock(Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block COMPOSTER = register("composter",
            new ComposterBlock(Properties.of().strength(0.6F).sound(SoundType.WOOD)));
    public static final Block BEEHIVE = register("beehive",
            new BeehiveBlock(Properties.of().strength(0.6F).sound(SoundType.WOOD)));
    /**
     * Always gives light 15 with no lit state, while the game's campfire has a lit property and
     * gives light only while lit.
     */
    public static final Block CAMPFIRE = register("campfire",
            new HorizontalDirectionalBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD).noOcclusion().lightLevel(state -> 15)));
    /**
     * Always gives light 10, while the game's soul campfire gives it only while lit.
     */
    public static final Block SOUL_CAMPFIRE = register("soul_campfire",
            new HorizontalDirectionalBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD).noOcclusion().lightLevel(state -> 10)));
    public static final Block MAGMA_BLOCK = register("magma_block",
            new Block(Properties.of().strength(0.5F).requiresCorrectToolForDrops().lightLevel(state -> 3)));
    /**
     * No speed or jump factor is set, while the game's honey block slows walking to 0.4 and
     * jumping to 0.5.
     */
    public static final Block HONEY_BLOCK = register("honey_block", new Block(Properties.of().noOcclusion()));
    /**
     * No friction is set, while the game's slime block is slippery with friction 0.8.
     */
    public static final Block SLIME_BLOCK = register("slime_block",
            new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block COBWEB = register("cobweb",
            new Block(Properties.of().noCollission().requiresCorrectToolForDrops().strength(4.0F).sound(SoundType.WOOL)));
    /**
     * Like glass, drops nothing here even to Silk Touch; the game's ice is also slippery, with
     * friction 0.98.
     */
    public static final Block ICE = register("ice",
            new Block(Properties.of().strength(0.5F).noOcclusion().sound(SoundType.GLASS).noLootTable()));
    public static final Block PACKED_ICE = register("packed_ice",
            new Block(Properties.of().strength(0.5F).sound(SoundType.GLASS)));
    public static final Block BLUE_ICE = register("blue_ice",
            new Block(Properties.of().strength(2.8F).sound(SoundType.GLASS)));
    /**
     * Uses the wool sound, while the game's snow block has SoundType.SNOW.
     */
    public static final Block SNOW_BLOCK = register("snow_block",
            new Block(Properties.of().strength(0.2F).requiresCorrectToolForDrops().sound(SoundType.WOOL)));
    public static final Block GLOWSTONE = register("glowstone",
            new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).lightLevel(state -> 15)));
    public static final Block SEA_LANTERN = register("sea_lantern",
            new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).lightLevel(state -> 15)));
    public static final Block SHROOMLIGHT = register("shroomlight",
            new Block(Properties.of().strength(1.0F).sound(SoundType.WOOD).lightLevel(state -> 15)));
    /**
     * No speed factor is set, while the game's soul sand slows walkers to 0.4 and has its own
     * sound.
     */
    public static final Block SOUL_SAND = register("soul_sand",
            new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
    public static final Block SOUL_SOIL = register("soul_soil",
            new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
    public static final Block WITHER_ROSE = register("wither_rose",
            new Block(Properties.of().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block TNT = register("tnt", new Block(Properties.of().instabreak().sound(SoundType.GRASS)));

    private Blocks() {
    }

    private static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
