// Stand-in for Create's KineticBlockEntity: only what this mod uses.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block that takes part in a rotation network: speed, network id and source position. */
public class KineticBlockEntity extends SmartBlockEntity {
    public boolean updateSpeed = true;
    public boolean networkDirty;
    protected float speed;
    protected Long network;
    protected BlockPos source;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public Long getNetwork() {
        return network;
    }

    public void setNetwork(Long network) {
        this.network = network;
    }

    public BlockPos getSource() {
        return source;
    }

    /**
     * Only stores the position; Create's version also takes the source's network, or drops a
     * source without a kinetic entity.
     */
    public void setSource(BlockPos source) {
        this.source = source == null ? null : source.immutable();
    }

    public boolean hasSource() {
        return source != null;
    }

    public boolean hasNetwork() {
        return network != null;
    }

    /** Forgets the speed, source and network, so the block waits for the network to reach it again. */
    public void clearKineticInformation() {
        speed = 0;
        source = null;
        network = null;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putFloat("Speed", speed);
        if (updateSpeed) tag.putBoolean("NeedsSpeedUpdate", true);
        if (source != null) tag.put("Source", NbtUtils.writeBlockPos(source));
        // A bare long here; Create saves a Network compound holding the id and stress values.
        if (network != null) tag.putLong("Network", network);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        speed = tag.getFloat("Speed");
        updateSpeed = tag.getBoolean("NeedsSpeedUpdate");
        source = tag.contains("Source") ? NbtUtils.readBlockPos(tag, "Source").orElse(null) : null;
        network = tag.contains("Network", Tag.TAG_LONG) ? tag.getLong("Network") : null;
    }
}
