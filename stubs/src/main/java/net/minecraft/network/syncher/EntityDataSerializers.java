// Stand-in for Minecraft's EntityDataSerializers: only what this mod uses.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

/**
 * These serializers only copy values; Minecraft's also carry a network codec.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.of(ItemStack::copy);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.of(value -> value);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.of(value -> value);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.of(value -> value);

    private EntityDataSerializers() {
    }
}
