// Stand-in for Minecraft's ItemStack: only what this mod uses.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.ItemCapability;

/**
 * A count of an item plus its data components. The component map starts as a copy of the
 * item's defaults; the difference to those defaults is what codecs write (the "patch").
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    /** Non-empty stacks as NBT: {id, count, components: {type: value, "!type": {}}}. */
    public static final Codec<ItemStack> CODEC = Codec.of(
            stack -> stack.isEmpty() ? DataResult.error(() -> "Empty stack")
                    : DataResult.success(stack.writeNbt()),
            tag -> tag instanceof CompoundTag compound ? readNbt(compound).flatMap(stack -> stack.isEmpty()
                    ? DataResult.error(() -> "Empty stack") : DataResult.success(stack))
                    : DataResult.error(() -> "Not a compound: " + tag));
    /** Like CODEC, but the empty stack is written as an empty compound. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(
            stack -> DataResult.success(stack.isEmpty() ? new CompoundTag() : stack.writeNbt()),
            tag -> tag instanceof CompoundTag compound ? (compound.isEmpty() ? DataResult.success(EMPTY) : readNbt(compound))
                    : DataResult.error(() -> "Not a compound: " + tag));
    /** Count, then (if not empty) item id and the component patch. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::encodeStream, ItemStack::decodeStream);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                encodeStream(buffer, stack);
            },
            buffer -> {
                ItemStack stack = decodeStream(buffer);
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                return stack;
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components()));
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) {
            setCount(max);
        }
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    // --- data components ---

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (value == null) {
            return (T) components.remove(type);
        }
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /** All current component values (defaults plus patch), read-only. */
    public Map<DataComponentType<?>, Object> getComponents() {
        return java.util.Collections.unmodifiableMap(components);
    }

    /** NeoForge: the capability the item's registered providers give for this stack, or null. */
    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    // --- derived properties ---

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean isDamageableItem() {
        // Unlike Minecraft, this does not check the UNBREAKABLE component, so a stack with both
        // damage components counts as damageable here even if it is unbreakable.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public Rarity getRarity() {
        // Returns the stored rarity as is, whereas Minecraft raises an enchanted stack's rarity
        // (common or uncommon to rare, rare to epic).
        return getOrDefault(DataComponents.RARITY, Rarity.COMMON);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    // --- comparisons ---

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.is(second.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!first.is(second.getItem())) {
            return false;
        }
        if (first.isEmpty() && second.isEmpty()) {
            return true;
        }
        return first.components.equals(second.components);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        if (first == second) {
            return true;
        }
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        if (stack == null) {
            return 0;
        }
        int hash = 31 + stack.getItem().hashCode();
        return 31 * hash + (stack.isEmpty() ? 0 : stack.components.hashCode());
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    // --- NBT ---

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // The registries argument is ignored here, whereas Minecraft parses with registry-aware
        // ops and logs the failure before returning empty.
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        CompoundTag written = (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
        if (prefix instanceof CompoundTag target) {
            for (String key : written.getAllKeys()) {
                target.put(key, written.get(key));
            }
            return target;
        }
        return written;
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /** The components that differ from the item's defaults; removed defaults map to null. */
    private Map<DataComponentType<?>, Object> patch() {
        Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();
        Map<DataComponentType<?>, Object> defaults = item.components();
        for (Map.Entry<DataComponentType<?>, Object> entry : components.entrySet()) {
            if (!Objects.equals(defaults.get(entry.getKey()), entry.getValue())) {
                patch.put(entry.getKey(), entry.getValue());
            }
        }
        for (DataComponentType<?> type : defaults.keySet()) {
            if (!components.containsKey(type)) {
                patch.put(type, null);
            }
        }
        return patch;
    }

    private CompoundTag writeNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag patchTag = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Object> entry : patch().entrySet()) {
            DataComponentType<?> type = entry.getKey();
            ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (key == null || type.codec() == null) {
                continue;
            }
            if (entry.getValue() == null) {
                patchTag.put("!" + key, new CompoundTag());
            } else {
                patchTag.put(key.toString(), encodeValue(type, entry.getValue()));
            }
        }
        if (!patchTag.isEmpty()) {
            tag.put("components", patchTag);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encodeValue(DataComponentType<T> type, Object value) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    private static DataResult<ItemStack> readNbt(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return DataResult.error(() -> "Unknown item: " + tag.getString("id"));
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        // Any count is taken here, including 0 or more than 99, whereas Minecraft's codec rejects
        // counts outside 1 to 99; a count of 0 or less gives a stack that isEmpty, which CODEC
        // then turns into an error.
        int count = tag.contains("count") ? tag.getInt("count") : 1;
        ItemStack stack = new ItemStack(item, count);
        CompoundTag patchTag = tag.getCompound("components");
        for (String key : patchTag.getAllKeys()) {
            boolean removed = key.startsWith("!");
            ResourceLocation typeId = ResourceLocation.tryParse(removed ? key.substring(1) : key);
            DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type == null || type.codec() == null) {
                return DataResult.error(() -> "Unknown data component: " + key);
            }
            if (removed) {
                stack.components.remove(type);
                continue;
            }
            DataResult<?> value = type.codec().parse(NbtOps.INSTANCE, patchTag.get(key));
            if (value.isError()) {
                return DataResult.error(() -> "Bad component " + key + ": " + value.errorMessage().orElse(""));
            }
            stack.components.put(type, value.getOrThrow());
        }
        return DataResult.success(stack);
    }

    // --- network ---

    private static void encodeStream(RegistryFriendlyByteBuf buffer, ItemStack stack) {
        if (stack.isEmpty()) {
            buffer.writeVarInt(0);
            return;
        }
        buffer.writeVarInt(stack.getCount());
        // The item and the component types are written as id strings here, where Minecraft writes
        // registry numeric ids, so this byte layout is not Minecraft's network format.
        buffer.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
        Map<DataComponentType<?>, Object> patch = stack.patch();
        patch.keySet().removeIf(type -> type.streamCodec() == null);
        long added = patch.values().stream().filter(Objects::nonNull).count();
        buffer.writeVarInt((int) added);
        buffer.writeVarInt(patch.size() - (int) added);
        for (Map.Entry<DataComponentType<?>, Object> entry : patch.entrySet()) {
            if (entry.getValue() != null) {
                buffer.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()).toString());
                encodeStreamValue(buffer, entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<DataComponentType<?>, Object> entry : patch.entrySet()) {
            if (entry.getValue() == null) {
                buffer.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()).toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeStreamValue(RegistryFriendlyByteBuf buffer, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buffer, (T) value);
    }

    private static ItemStack decodeStream(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        if (count <= 0) {
            return EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(buffer.readUtf()));
        ItemStack stack = new ItemStack(item, count);
        int added = buffer.readVarInt();
        int removed = buffer.readVarInt();
        for (int i = 0; i < added; i++) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(buffer.readUtf()));
            stack.components.put(type, type.streamCodec().decode(buffer));
        }
        for (int i = 0; i < removed; i++) {
            stack.components.remove(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(buffer.readUtf())));
        }
        return stack;
    }
}
