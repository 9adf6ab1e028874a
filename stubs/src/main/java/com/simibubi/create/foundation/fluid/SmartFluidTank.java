// Stand-in for Create's SmartFluidTank (a NeoForge FluidTank): only what this mod uses.
package com.simibubi.create.foundation.fluid;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** One tank of one fluid up to a capacity; tells its owner when the contents change. */
public class SmartFluidTank implements IFluidHandler {
    private FluidStack fluid = FluidStack.EMPTY;
    private int capacity;
    private final Consumer<FluidStack> updateCallback;

    public SmartFluidTank(int capacity, Consumer<FluidStack> updateCallback) {
        this.capacity = capacity;
        this.updateCallback = updateCallback;
    }

    public FluidStack getFluid() {
        return fluid;
    }

    public int getFluidAmount() {
        return fluid.getAmount();
    }

    public int getCapacity() {
        return capacity;
    }

    public boolean isEmpty() {
        return fluid.isEmpty();
    }

    /** Changes the capacity; fluid beyond the new capacity is lost. */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
        if (fluid.getAmount() > capacity) setFluid(new FluidStack(fluid.getFluidId(), capacity));
    }

    public void setFluid(FluidStack stack) {
        fluid = stack == null || stack.isEmpty() ? FluidStack.EMPTY : stack.copy();
        updateCallback.accept(fluid);
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return fluid;
    }

    @Override
    public int getTankCapacity(int tank) {
        return capacity;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return true;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty()) return 0;
        // This matches on fluid id alone, so stacks that differ only in data components merge,
        // whereas NeoForge's FluidTank requires the same fluid and components.
        if (!fluid.isEmpty() && !fluid.getFluidId().equals(resource.getFluidId())) return 0;
        int accepted = Math.min(capacity - fluid.getAmount(), resource.getAmount());
        if (accepted <= 0) return 0;
        if (action.execute()) setFluid(new FluidStack(resource.getFluidId(), fluid.getAmount() + accepted));
        return accepted;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        // Draining also matches on id alone, unlike NeoForge's check of fluid and components.
        if (resource.isEmpty() || fluid.isEmpty() || !fluid.getFluidId().equals(resource.getFluidId())) {
            return FluidStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        int drained = Math.min(maxDrain, fluid.getAmount());
        if (drained <= 0) return FluidStack.EMPTY;
        FluidStack result = new FluidStack(fluid.getFluidId(), drained);
        if (action.execute()) setFluid(new FluidStack(fluid.getFluidId(), fluid.getAmount() - drained));
        return result;
    }

    public CompoundTag writeToNBT(CompoundTag tag) {
        if (!fluid.isEmpty()) {
            FluidStack.CODEC.encodeStart(NbtOps.INSTANCE, fluid).result().ifPresent(encoded -> tag.put("Fluid", encoded));
        }
        tag.putInt("Capacity", capacity);
        return tag;
    }

    public void readFromNBT(CompoundTag tag) {
        if (tag.contains("Capacity")) capacity = tag.getInt("Capacity");
        fluid = tag.contains("Fluid") ? FluidStack.CODEC.parse(NbtOps.INSTANCE, tag.get("Fluid")).result().orElse(FluidStack.EMPTY)
                : FluidStack.EMPTY;
    }
}
