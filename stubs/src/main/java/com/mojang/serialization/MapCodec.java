// Stand-in for Mojang DataFixerUpper's MapCodec: only what this mod uses. A field of a compound tag.
package com.mojang.serialization;

import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public final class MapCodec<A> {
    private final Codec<A> codec;
    private final String name;
    private final A defaultValue;
    private final boolean optional;

    private MapCodec(Codec<A> codec, String name, A defaultValue, boolean optional) {
        this.codec = codec;
        this.name = name;
        this.defaultValue = defaultValue;
        this.optional = optional;
    }

    static <A> MapCodec<A> field(Codec<A> codec, String name, A defaultValue, boolean optional) {
        return new MapCodec<>(codec, name, defaultValue, optional);
    }

    /**
     * This stub reads only from an NBT CompoundTag through NbtOps, while DFU's MapCodec decodes
     * from a map in any DynamicOps format.
     */
    public DataResult<A> decode(CompoundTag tag) {
        Tag value = tag.get(name);
        if (value == null) {
            return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name + " in " + tag);
        }
        return codec.parse(NbtOps.INSTANCE, value);
    }

    public DataResult<CompoundTag> encode(A value, CompoundTag tag) {
        if (optional && value != null && value.equals(defaultValue)) {
            return DataResult.success(tag);
        }
        return codec.encodeStart(NbtOps.INSTANCE, value).map(encoded -> {
            tag.put(name, encoded);
            return tag;
        });
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
