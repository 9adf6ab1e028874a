// Stand-in for Jade's StreamServerDataProvider: only what this mod uses.
package snownee.jade.api;

import java.util.Optional;

import io.netty.buffer.Unpooled;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A server data provider whose data is one value, sent as the bytes of its stream codec under the uid. */
public interface StreamServerDataProvider<T extends Accessor<?>, D> extends IServerDataProvider<T> {
    D streamData(T accessor);

    StreamCodec<RegistryFriendlyByteBuf, D> streamCodec();

    @Override
    default void appendServerData(CompoundTag data, T accessor) {
        D value = streamData(accessor);
        if (value != null) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), accessor.getLevel().registryAccess());
            streamCodec().encode(buffer, value);
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            data.putByteArray(getUid().toString(), bytes);
        }
    }

    default Optional<D> decodeFromData(T accessor) {
        CompoundTag data = accessor.getServerData();
        if (!data.contains(getUid().toString())) {
            return Optional.empty();
        }
        byte[] bytes = data.getByteArray(getUid().toString());
        return Optional.of(streamCodec().decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), accessor.getLevel().registryAccess())));
    }
}
