// Stand-in for Minecraft's ByteBufCodecs: only what this mod uses.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    /**
     * Codecs here are built on FriendlyByteBuf calls, but fromCodec differs from Minecraft's, as
     * noted at its wrapper.
     */
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buffer, value) -> new FriendlyByteBuf(buffer).writeVarInt(value),
            buffer -> new FriendlyByteBuf(buffer).readVarInt());
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buffer, value) -> new FriendlyByteBuf(buffer).writeUtf(value),
            buffer -> new FriendlyByteBuf(buffer).readUtf());
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            (buffer, value) -> new FriendlyByteBuf(buffer).writeNbt(value),
            buffer -> new FriendlyByteBuf(buffer).readNbt());

    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.of((buffer, value) -> {
            Tag tag = codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
            CompoundTag wrapper = new CompoundTag();
            // The encoded tag is wrapped in a compound under "value" here; Minecraft writes the
            // encoded tag itself.
            wrapper.put("value", tag);
            new FriendlyByteBuf(buffer).writeNbt(wrapper);
        }, buffer -> codec.parse(NbtOps.INSTANCE, new FriendlyByteBuf(buffer).readNbt().get("value")).getOrThrow());
    }
}
