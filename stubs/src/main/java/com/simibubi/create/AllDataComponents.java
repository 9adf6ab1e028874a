// Stand-in for Create's AllDataComponents: only what this mod uses.
package com.simibubi.create;

import java.util.List;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;
import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.level.block.Rotation;

public final class AllDataComponents {
    public static final DataComponentType<Boolean> SCHEMATIC_DEPLOYED = register("schematic_deployed",
            builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    public static final DataComponentType<String> SCHEMATIC_OWNER = register("schematic_owner",
            builder -> builder.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));
    public static final DataComponentType<String> SCHEMATIC_FILE = register("schematic_file",
            builder -> builder.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));
    public static final DataComponentType<BlockPos> SCHEMATIC_ANCHOR = register("schematic_anchor",
            builder -> builder.persistent(BlockPos.CODEC).networkSynchronized(BlockPos.STREAM_CODEC));
    public static final DataComponentType<Rotation> SCHEMATIC_ROTATION = register("schematic_rotation",
            builder -> builder.persistent(Rotation.CODEC)
                    .networkSynchronized(ByteBufCodecs.VAR_INT.map(index -> Rotation.values()[index], Rotation::ordinal)));
    public static final DataComponentType<Integer> SCHEMATIC_HASH = register("schematic_hash",
            builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /** The pages of a written clipboard, each a list of entries. */
    public static final DataComponentType<List<List<ClipboardEntry>>> CLIPBOARD_PAGES = register("clipboard_pages",
            builder -> builder.persistent(ClipboardEntry.CODEC.listOf().listOf()));

    private AllDataComponents() {
    }

    /** Forces registration of the types above (done by Create.bootstrap). */
    static void register() {
    }

    /**
     * This stub registers each type into the built-in registry as soon as the class loads, while
     * Create registers its data components through a deferred register.
     */
    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        DataComponentType<T> type = builder.apply(DataComponentType.builder()).build();
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Create.asResource(name), type);
    }
}
