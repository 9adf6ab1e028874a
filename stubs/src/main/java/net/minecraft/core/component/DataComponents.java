// Stand-in for Minecraft's DataComponents: only what this mod uses.
package net.minecraft.core.component;

import java.util.Locale;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    /**
     * Only the plain string survives saving and sending, whereas the game's component codecs keep
     * style and structure.
     */
    private static final Codec<Component> TEXT_CODEC = Codec.STRING.xmap(Component::literal, Component::getString);
    private static final StreamCodec<RegistryFriendlyByteBuf, Component> TEXT_STREAM_CODEC =
            StreamCodec.of((buffer, text) -> buffer.writeUtf(text.getString()), buffer -> Component.literal(buffer.readUtf()));

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            builder -> builder.persistent(CustomData.CODEC).networkSynchronized(ByteBufCodecs.fromCodec(CustomData.CODEC)));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            builder -> builder.persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            builder -> builder.persistent(Codec.intRange(1, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            builder -> builder.persistent(Codec.intRange(0, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            builder -> builder.persistent(TEXT_CODEC).networkSynchronized(TEXT_STREAM_CODEC));
    /**
     * This type is saved by its lowercase enum name but is never synchronized, whereas the game's
     * rarity component also has a network codec.
     */
    public static final DataComponentType<Rarity> RARITY = register("rarity",
            builder -> builder.persistent(Codec.STRING.xmap(name -> Rarity.valueOf(name.toUpperCase(Locale.ROOT)),
                    rarity -> rarity.name().toLowerCase(Locale.ROOT))));
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container",
            builder -> builder.persistent(ItemContainerContents.CODEC).networkSynchronized(ByteBufCodecs.fromCodec(ItemContainerContents.CODEC)));
    /** Kept on the stack only: the stand-in has no attribute system to save. */
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers",
            builder -> builder);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                builder.apply(DataComponentType.builder()).build());
    }
}
