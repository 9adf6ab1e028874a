// Stand-in for Minecraft's Items: only what this mod uses.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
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
            new Item(new Item.Properties().durability(2031)));

    static {
        registerBlockItems();
    }

    public static final Item STONE = Item.BY_BLOCK.get(Blocks.STONE);
    public static final Item DIRT = Item.BY_BLOCK.get(Blocks.DIRT);
    public static final Item OAK_PLANKS = Item.BY_BLOCK.get(Blocks.OAK_PLANKS);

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
