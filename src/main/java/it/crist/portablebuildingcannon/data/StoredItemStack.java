/*
 * Wraps a private ItemStack copy so that a slot value can be compared or used as a hash key; both
 * codecs convert through of() and copy().
 */
package it.crist.portablebuildingcannon.data;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * Immutable slot value for a packed inventory. Equality is based on item, data
 * components, and amount.
 */
public final class StoredItemStack {
    public static final StoredItemStack EMPTY = new StoredItemStack(ItemStack.EMPTY);

    public static final Codec<StoredItemStack> CODEC = ItemStack.OPTIONAL_CODEC
            .xmap(StoredItemStack::of, StoredItemStack::copy);
    public static final StreamCodec<RegistryFriendlyByteBuf, StoredItemStack> STREAM_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.map(StoredItemStack::of, StoredItemStack::copy);

    private final ItemStack value;
    private final int hashCode;

    private StoredItemStack(ItemStack value) {
        // Copying on entry means later changes to the caller's stack cannot alter this value or
        // its cached hash.
        this.value = value.copy();
        int itemHash = ItemStack.hashItemAndComponents(this.value);
        // The hash combines the item-and-components hash with the count, which matches equals and
        // its use of ItemStack.matches.
        hashCode = 31 * itemHash + this.value.getCount();
    }

    public static StoredItemStack of(ItemStack value) {
        // Every empty stack maps to the shared EMPTY instance.
        return value.isEmpty() ? EMPTY : new StoredItemStack(value);
    }

    public ItemStack copy() {
        // Returns a fresh copy so callers cannot change the wrapped stack.
        return value.copy();
    }

    public boolean isEmpty() {
        return value.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof StoredItemStack stored
                && ItemStack.matches(value, stored.value));
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
