// Stand-in for Create's BeltBlockEntity: only what this mod uses.
package com.simibubi.create.content.kinetics.belt;

import java.util.Locale;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A belt segment. The controller (the START segment) knows the chain's length; every segment its index. */
public class BeltBlockEntity extends KineticBlockEntity {
    public int beltLength;
    public int index;
    public BlockPos controller;
    public CasingType casing = CasingType.NONE;

    public BeltBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isController() {
        return controller != null && controller.equals(getBlockPos());
    }

    public BlockPos getController() {
        return controller == null ? getBlockPos() : controller;
    }

    public void setController(BlockPos controller) {
        this.controller = controller == null ? null : controller.immutable();
    }

    /** The controller's block entity, or null when there is none (no controller, no level, or not a belt). */
    public BeltBlockEntity getControllerBE() {
        if (controller == null || getLevel() == null) return null;
        BlockEntity blockEntity = getLevel().getBlockEntity(controller);
        return blockEntity instanceof BeltBlockEntity belt ? belt : null;
    }

    /** Sets the casing and shows it in the block state. */
    public void setCasingType(CasingType type) {
        // When the casing changes, Create also shows the break effect of the old casing; this stub
        // only updates the block state and syncs.
        if (casing == type) return;
        casing = type;
        BlockState state = getBlockState();
        boolean cased = type != CasingType.NONE;
        if (getLevel() != null && state.hasProperty(BeltBlock.CASING) && state.getValue(BeltBlock.CASING) != cased) {
            getLevel().setBlock(getBlockPos(), state.setValue(BeltBlock.CASING, cased), 3);
        }
        notifyUpdate();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Create's controller segment also saves the items the belt carries; this stub saves only
        // the chain layout and the casing.
        if (controller != null) tag.put("Controller", NbtUtils.writeBlockPos(controller));
        tag.putBoolean("IsController", isController());
        tag.putInt("Length", beltLength);
        tag.putInt("Index", index);
        tag.putString("Casing", casing.name());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        controller = tag.contains("Controller") ? NbtUtils.readBlockPos(tag, "Controller").orElse(null) : null;
        if (tag.getBoolean("IsController")) controller = getBlockPos();
        beltLength = tag.getInt("Length");
        index = tag.getInt("Index");
        casing = CasingType.NONE;
        String name = tag.getString("Casing").toUpperCase(Locale.ROOT);
        for (CasingType type : CasingType.values()) {
            if (type.name().equals(name)) casing = type;
        }
    }

    public enum CasingType {
        NONE, ANDESITE, BRASS;
    }
}
