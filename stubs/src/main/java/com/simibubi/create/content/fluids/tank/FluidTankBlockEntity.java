// Stand-in for Create's FluidTankBlockEntity: only what this mod uses.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * A fluid tank block. Tanks join into width x width x height multiblocks; the controller holds the
 * fluid of the whole multiblock.
 */
public class FluidTankBlockEntity extends SmartBlockEntity implements IMultiBlockEntityContainer {
    public static final int CAPACITY_PER_BLOCK = 8000;
    public static final int MAX_WIDTH = 3;
    public static final int MAX_HEIGHT = 32;

    protected BlockPos controller;
    protected int width = 1;
    protected int height = 1;
    protected final SmartFluidTank tankInventory;

    public FluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        tankInventory = new SmartFluidTank(CAPACITY_PER_BLOCK, fluid -> setChanged());
    }

    public SmartFluidTank getTankInventory() {
        return tankInventory;
    }

    /** The fluid handler of the multiblock: the controller's tank. */
    public IFluidHandler getFluidHandler() {
        FluidTankBlockEntity controllerBE = getControllerBE();
        return controllerBE == null ? tankInventory : controllerBE.tankInventory;
    }

    @Override
    public boolean isController() {
        return controller == null || controller.equals(getBlockPos());
    }

    @Override
    public BlockPos getController() {
        return isController() ? getBlockPos() : controller;
    }

    /** The controller's block entity: this one when it is the controller, null when it is missing. */
    public FluidTankBlockEntity getControllerBE() {
        if (isController() || getLevel() == null) return this;
        BlockEntity blockEntity = getLevel().getBlockEntity(controller);
        return blockEntity instanceof FluidTankBlockEntity tank ? tank : null;
    }

    /** Joins the multiblock at controller; this tank's fluid is poured into the controller's tank. */
    @Override
    public void setController(BlockPos controller) {
        this.controller = controller.immutable();
        if (!isController()) {
            FluidTankBlockEntity controllerBE = getControllerBE();
            if (controllerBE != null && !tankInventory.isEmpty()) {
                int moved = controllerBE.tankInventory.fill(tankInventory.getFluid(), IFluidHandler.FluidAction.EXECUTE);
                tankInventory.drain(moved, IFluidHandler.FluidAction.EXECUTE);
            }
            width = 1;
            height = 1;
            tankInventory.setCapacity(CAPACITY_PER_BLOCK);
        }
        notifyUpdate();
    }

    /**
     * Leaves the multiblock as a lone tank. Without keepContents the tank shrinks back to one
     * block's capacity and fluid beyond it is lost; with it, the capacity stays until the tank is
     * formed again.
     */
    @Override
    public void removeController(boolean keepContents) {
        if (getLevel() != null && getLevel().isClientSide) return;
        if (!keepContents) tankInventory.setCapacity(CAPACITY_PER_BLOCK);
        controller = null;
        width = 1;
        height = 1;
        notifyUpdate();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getMaxWidth() {
        return MAX_WIDTH;
    }

    @Override
    public int getMaxLength(int width) {
        return MAX_HEIGHT;
    }

    /** The controller's tank grows to hold the whole multiblock. */
    @Override
    public void notifyMultiUpdated() {
        tankInventory.setCapacity(CAPACITY_PER_BLOCK * width * width * height);
        notifyUpdate();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (isController()) {
            tag.putInt("Size", width);
            tag.putInt("Height", height);
            tag.put("TankContent", tankInventory.writeToNBT(new CompoundTag()));
        } else {
            tag.put("Controller", NbtUtils.writeBlockPos(controller));
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        controller = tag.contains("Controller") ? NbtUtils.readBlockPos(tag, "Controller").orElse(null) : null;
        if (isController()) {
            width = Math.max(1, tag.getInt("Size"));
            height = Math.max(1, tag.getInt("Height"));
            tankInventory.readFromNBT(tag.getCompound("TankContent"));
            tankInventory.setCapacity(CAPACITY_PER_BLOCK * width * width * height);
        } else {
            width = 1;
            height = 1;
            tankInventory.setFluid(FluidStack.EMPTY);
        }
    }
}
