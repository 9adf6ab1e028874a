// Stand-in for Create's SuperGlueEntity: only what this mod uses.
package com.simibubi.create.content.contraptions.glue;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The invisible entity marking a box of glued blocks; it has no data of its own beyond its position. */
public class SuperGlueEntity extends Entity {

    public SuperGlueEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public SuperGlueEntity(Level level) {
        this(AllEntityTypes.SUPER_GLUE, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
