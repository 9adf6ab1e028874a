// Stand-in for Mojang DataFixerUpper's Codec: only what this mod uses. Stand-in codecs read and write NBT tags.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    /**
     * Every codec built here ignores the ops argument and always works on NBT tags, whereas a real
     * Codec encodes through whatever DynamicOps it is given.
     */
    DataResult<Tag> encodeStart(NbtOps ops, A input);

    DataResult<A> parse(NbtOps ops, Tag input);

    /**
     * Takes two plain functions, whereas DataFixerUpper's Codec.of joins an Encoder and a Decoder.
     */
    static <A> Codec<A> of(Function<A, DataResult<Tag>> encoder, Function<Tag, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<Tag> encodeStart(NbtOps ops, A input) {
                return encoder.apply(input);
            }

            @Override
            public DataResult<A> parse(NbtOps ops, Tag input) {
                return decoder.apply(input);
            }
        };
    }

    private static <N> Codec<N> number(Function<N, Tag> create, Function<NumericTag, N> read) {
        return of(value -> DataResult.success(create.apply(value)),
                tag -> tag instanceof NumericTag number ? DataResult.success(read.apply(number))
                        : DataResult.error(() -> "Not a number: " + tag));
    }

    Codec<Integer> INT = number(IntTag::valueOf, NumericTag::getAsInt);
    Codec<Long> LONG = number(LongTag::valueOf, NumericTag::getAsLong);
    Codec<Float> FLOAT = number(FloatTag::valueOf, NumericTag::getAsFloat);
    Codec<Double> DOUBLE = number(DoubleTag::valueOf, NumericTag::getAsDouble);
    Codec<Boolean> BOOL = number(value -> ByteTag.valueOf((byte) (value ? 1 : 0)), number -> number.getAsByte() != 0);
    Codec<String> STRING = of(value -> DataResult.success(StringTag.valueOf(value)),
            tag -> tag instanceof StringTag string ? DataResult.success(string.value())
                    : DataResult.error(() -> "Not a string: " + tag));

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"));
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return of(value -> checker.apply(value).flatMap(valid -> encodeStart(NbtOps.INSTANCE, valid)),
                tag -> parse(NbtOps.INSTANCE, tag).flatMap(checker));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encodeStart(NbtOps.INSTANCE, from.apply(value)),
                tag -> parse(NbtOps.INSTANCE, tag).map(to));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(value -> encodeStart(NbtOps.INSTANCE, from.apply(value)),
                tag -> parse(NbtOps.INSTANCE, tag).flatMap(parsed -> to.apply(parsed).map(result -> (S) result)));
    }

    default Codec<List<A>> listOf() {
        return of(values -> {
            ListTag list = new ListTag();
            for (A value : values) {
                DataResult<Tag> encoded = encodeStart(NbtOps.INSTANCE, value);
                if (encoded.isError()) {
                    return encoded;
                }
                list.add(encoded.getOrThrow());
            }
            return DataResult.success(list);
        }, tag -> {
            if (!(tag instanceof ListTag list)) {
                return DataResult.error(() -> "Not a list: " + tag);
            }
            List<A> values = new ArrayList<>();
            for (Tag element : list) {
                DataResult<A> decoded = parse(NbtOps.INSTANCE, element);
                if (decoded.isError()) {
                    return DataResult.error(() -> decoded.errorMessage().orElse(""));
                }
                values.add(decoded.getOrThrow());
            }
            return DataResult.success(List.copyOf(values));
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(this, name, null, false);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.field(this, name, defaultValue, true);
    }
}
