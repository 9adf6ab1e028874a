// Stand-in for Create's AllBlockEntityTypes: only what this mod uses.
package com.simibubi.create;

import com.simibubi.create.content.equipment.toolbox.ToolboxBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;
import com.simibubi.create.content.schematics.table.SchematicTableBlockEntity;
import com.simibubi.create.foundation.data.BlockEntityEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Create's block-entity types, registered under "create:", each valid for its blocks. */
public final class AllBlockEntityTypes {
    /**
     * In this stub the shaft is the only valid block for this type, while Create's bracketed
     * kinetic type also covers its cogwheels.
     */
    public static final BlockEntityEntry<KineticBlockEntity> BRACKETED_KINETIC = type("bracketed_kinetic",
            (BlockEntityType.BlockEntitySupplier<KineticBlockEntity>) (pos, state) ->
                    new KineticBlockEntity(AllBlockEntityTypes.BRACKETED_KINETIC.get(), pos, state),
            AllBlocks.SHAFT.get());
    public static final BlockEntityEntry<BeltBlockEntity> BELT = type("belt",
            (BlockEntityType.BlockEntitySupplier<BeltBlockEntity>) (pos, state) ->
                    new BeltBlockEntity(AllBlockEntityTypes.BELT.get(), pos, state),
            AllBlocks.BELT.get());
    public static final BlockEntityEntry<KineticBlockEntity> LARGE_WATER_WHEEL = type("large_water_wheel",
            (BlockEntityType.BlockEntitySupplier<KineticBlockEntity>) (pos, state) ->
                    new KineticBlockEntity(AllBlockEntityTypes.LARGE_WATER_WHEEL.get(), pos, state),
            AllBlocks.LARGE_WATER_WHEEL.get());
    public static final BlockEntityEntry<SchematicTableBlockEntity> SCHEMATIC_TABLE = type("schematic_table",
            (BlockEntityType.BlockEntitySupplier<SchematicTableBlockEntity>) (pos, state) ->
                    new SchematicTableBlockEntity(AllBlockEntityTypes.SCHEMATIC_TABLE.get(), pos, state),
            AllBlocks.SCHEMATIC_TABLE.get());
    public static final BlockEntityEntry<FluidTankBlockEntity> FLUID_TANK = type("fluid_tank",
            (BlockEntityType.BlockEntitySupplier<FluidTankBlockEntity>) (pos, state) ->
                    new FluidTankBlockEntity(AllBlockEntityTypes.FLUID_TANK.get(), pos, state),
            AllBlocks.FLUID_TANK.get());
    public static final BlockEntityEntry<ItemVaultBlockEntity> ITEM_VAULT = type("item_vault",
            (BlockEntityType.BlockEntitySupplier<ItemVaultBlockEntity>) (pos, state) ->
                    new ItemVaultBlockEntity(AllBlockEntityTypes.ITEM_VAULT.get(), pos, state),
            AllBlocks.ITEM_VAULT.get());
    /**
     * In this stub only the brown toolbox is listed, while Create makes this type valid for the
     * toolbox of every colour.
     */
    public static final BlockEntityEntry<ToolboxBlockEntity> TOOLBOX = type("toolbox",
            (BlockEntityType.BlockEntitySupplier<ToolboxBlockEntity>) (pos, state) ->
                    new ToolboxBlockEntity(AllBlockEntityTypes.TOOLBOX.get(), pos, state),
            AllBlocks.BROWN_TOOLBOX.get());

    private AllBlockEntityTypes() {
    }

    /** Forces registration of the types above (done by Create.bootstrap). */
    static void register() {
    }

    private static <T extends BlockEntity> BlockEntityEntry<T> type(String name,
            BlockEntityType.BlockEntitySupplier<T> factory, Block... blocks) {
        ResourceLocation id = Create.asResource(name);
        // This stub registers each type straight into the built-in registry when the class loads,
        // not through Create's deferred registration.
        BlockEntityType<T> type = BlockEntityType.Builder.<T>of(factory, blocks).build(null);
        return new BlockEntityEntry<>(id, Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id, type));
    }
}
