// Stand-in for NeoForge's FluidStack: only what this mod uses.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * An amount (millibuckets) of one fluid. The stand-in has no fluid registry, so the fluid is
 * named by its id; "minecraft:empty" or a non-positive amount is the empty stack.
 */
public final class FluidStack {
    public static final ResourceLocation EMPTY_ID = ResourceLocation.withDefaultNamespace("empty");
    public static final FluidStack EMPTY = new FluidStack(EMPTY_ID, 0);

    /** Non-empty stacks as {id, amount}. */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(stack -> stack.fluid.toString()),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(instance, (id, amount) -> new FluidStack(ResourceLocation.parse(id), amount)));

    /**
     * The fluid goes over the wire as its id string with no data components, where NeoForge writes
     * the fluid's registry entry and then its component patch.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                buffer.writeVarInt(stack.isEmpty() ? 0 : stack.amount);
                if (!stack.isEmpty()) {
                    buffer.writeUtf(stack.fluid.toString());
                }
            },
            buffer -> {
                int amount = buffer.readVarInt();
                return amount <= 0 ? EMPTY : new FluidStack(ResourceLocation.parse(buffer.readUtf()), amount);
            });

    private final ResourceLocation fluid;
    private int amount;

    public FluidStack(ResourceLocation fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public ResourceLocation getFluidId() {
        return fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || amount <= 0 || EMPTY_ID.equals(fluid);
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    /**
     * Compares fluid and amount only, since this stub carries no data components; NeoForge's
     * matches also requires equal components.
     */
    public static boolean matches(FluidStack first, FluidStack second) {
        return first.isEmpty() ? second.isEmpty()
                : !second.isEmpty() && first.fluid.equals(second.fluid) && first.amount == second.amount;
    }

    /**
     * The lookup provider is ignored here, while NeoForge parses with registry-aware ops built
     * from it.
     */
    public static Optional<FluidStack> parse(HolderLookup.Provider lookupProvider, Tag tag) {
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    /** Reads a saved stack; an empty compound or unreadable data gives EMPTY. */
    public static FluidStack parseOptional(HolderLookup.Provider lookupProvider, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(lookupProvider, tag).orElse(EMPTY);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidStack stack && matches(this, stack);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : 31 * fluid.hashCode() + amount;
    }

    @Override
    public String toString() {
        return getAmount() + " " + fluid;
    }
}
