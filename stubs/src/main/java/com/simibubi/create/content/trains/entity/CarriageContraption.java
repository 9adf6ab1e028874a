// Stand-in for Create's CarriageContraption: only what this mod uses.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.AllContraptionTypes;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.Direction;

/** A train carriage's contraption, assembled facing assemblyDirection. */
public class CarriageContraption extends Contraption {
    private Direction assemblyDirection = Direction.NORTH;

    public CarriageContraption() {
    }

    public CarriageContraption(Direction assemblyDirection) {
        this.assemblyDirection = assemblyDirection;
    }

    public Direction getAssemblyDirection() {
        return assemblyDirection;
    }

    @Override
    public ContraptionType getType() {
        return AllContraptionTypes.CARRIAGE;
    }
}
