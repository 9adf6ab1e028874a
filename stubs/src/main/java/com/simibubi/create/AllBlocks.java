// Stand-in for Create's AllBlocks: only what this mod uses.
package com.simibubi.create;

import com.simibubi.create.content.equipment.toolbox.ToolboxBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.kinetics.waterwheel.LargeWaterWheelBlock;
import com.simibubi.create.content.kinetics.waterwheel.WaterWheelStructuralBlock;
import com.simibubi.create.content.logistics.vault.ItemVaultBlock;
import com.simibubi.create.content.schematics.table.SchematicTableBlock;
import com.simibubi.create.foundation.data.BlockEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Create's blocks, registered under "create:" (with a block item where the game has one). */
public final class AllBlocks {
    public static final BlockEntry<ShaftBlock> SHAFT =
            block("shaft", new ShaftBlock(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)), true);
    public static final BlockEntry<BeltBlock> BELT =
            block("belt", new BeltBlock(BlockBehaviour.Properties.of().strength(0.8F)), false);
    public static final BlockEntry<LargeWaterWheelBlock> LARGE_WATER_WHEEL =
            block("large_water_wheel", new LargeWaterWheelBlock(BlockBehaviour.Properties.of().strength(2.0F)), true);
    public static final BlockEntry<WaterWheelStructuralBlock> WATER_WHEEL_STRUCTURAL =
            block("water_wheel_structure",
                    new WaterWheelStructuralBlock(BlockBehaviour.Properties.of().strength(2.0F).noLootTable()), false);
    public static final BlockEntry<SchematicTableBlock> SCHEMATIC_TABLE =
            block("schematic_table", new SchematicTableBlock(BlockBehaviour.Properties.of().strength(1.5F)), true);
    /**
     * In this stub the clipboard is a plain Block with a plain BlockItem, while Create gives its
     * clipboard its own block and item classes.
     */
    public static final BlockEntry<Block> CLIPBOARD =
            block("clipboard", new Block(BlockBehaviour.Properties.of().strength(0.5F)), true);
    public static final BlockEntry<FluidTankBlock> FLUID_TANK =
            block("fluid_tank", new FluidTankBlock(BlockBehaviour.Properties.of().strength(1.5F)), true);
    public static final BlockEntry<ItemVaultBlock> ITEM_VAULT =
            block("item_vault", new ItemVaultBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)), true);
    public static final BlockEntry<ToolboxBlock> BROWN_TOOLBOX =
            block("brown_toolbox", new ToolboxBlock(BlockBehaviour.Properties.of().strength(1.0F)), true);

    private AllBlocks() {
    }

    /** Forces registration of the blocks above (done by Create.bootstrap). */
    static void register() {
    }

    private static <T extends Block> BlockEntry<T> block(String name, T block, boolean withItem) {
        ResourceLocation id = Create.asResource(name);
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        if (withItem) Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return new BlockEntry<>(id, block);
    }
}
