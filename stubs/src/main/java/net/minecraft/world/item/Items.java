// Stand-in for Minecraft's Items: only what this mod uses.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The vanilla items this mod names plus plain inputs, and one BlockItem for every vanilla block
 * that has an item in the game.
 */
public final class Items {
    /** Vanilla blocks that have no item form. */
    private static final Set<String> BLOCKS_WITHOUT_ITEM = Set.of("air", "cave_air", "void_air",
            "moving_piston", "piston_head", "end_portal", "end_gateway", "nether_portal", "water", "lava",
            "fire", "soul_fire", "water_cauldron", "lava_cauldron", "powder_snow_cauldron");

    public static final Item AIR = registerAir();
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item ITEM_FRAME = register("item_frame", new Item(new Item.Properties()));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe",
            new PickaxeItem(new Item.Properties().durability(2031)));
    public static final Item SHULKER_BOX = register("shulker_box", new BlockItem(Blocks.SHULKER_BOX,
            new Item.Properties().stacksTo(1).component(DataComponents.CONTAINER, ItemContainerContents.EMPTY)));

    // Icons of the cannon's GUIs (upgrade rows and shape wheel); plain items here.
    public static final Item SUGAR = register("sugar", new Item(new Item.Properties()));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item BRICK = register("brick", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    /**
     * Rail, ladder, iron bars, barrel, black wool and sponge are BlockItems in the game but plain
     * Items here, and registerBlockItems skips names already in the item registry, so their blocks
     * get no entry in Item.BY_BLOCK.
     */
    public static final Item RAIL = register("rail", new Item(new Item.Properties()));
    public static final Item LADDER = register("ladder", new Item(new Item.Properties()));
    public static final Item IRON_BARS = register("iron_bars", new Item(new Item.Properties()));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item BARREL = register("barrel", new Item(new Item.Properties()));
    public static final Item BLACK_WOOL = register("black_wool", new Item(new Item.Properties()));
    public static final Item SPONGE = register("sponge", new Item(new Item.Properties()));
    /**
     * Both of these pickaxes are plain Items with durability, not PickaxeItems as in the game, so
     * only NETHERITE_PICKAXE applies the mineable/pickaxe check.
     */
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().durability(1561)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().durability(250)));

    static {
        registerBlockItems();
    }

    public static final Item STONE = Item.BY_BLOCK.get(Blocks.STONE);
    public static final Item DIRT = Item.BY_BLOCK.get(Blocks.DIRT);
    public static final Item OAK_PLANKS = Item.BY_BLOCK.get(Blocks.OAK_PLANKS);
    public static final Item WHITE_WOOL = Item.BY_BLOCK.get(Blocks.WHITE_WOOL);
    public static final Item COBBLESTONE = Item.BY_BLOCK.get(Blocks.COBBLESTONE);
    public static final Item TNT = Item.BY_BLOCK.get(Blocks.TNT);

    private Items() {
    }

    private static Item registerAir() {
        Item air = new Item(new Item.Properties());
        Item.BY_BLOCK.put(Blocks.AIR, air);
        return register("air", air);
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    /** Gives every vanilla block registered so far its BlockItem, under the block's name. */
    private static void registerBlockItems() {
        List<Block> blocks = new ArrayList<>(BuiltInRegistries.BLOCK.stream().toList());
        for (Block block : blocks) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
            if (key == null || !key.getNamespace().equals("minecraft") || BLOCKS_WITHOUT_ITEM.contains(key.getPath())
                    || Item.BY_BLOCK.containsKey(block) || BuiltInRegistries.ITEM.containsKey(key)) {
                continue;
            }
            register(key.getPath(), new BlockItem(block, new Item.Properties()));
        }
    }
}
