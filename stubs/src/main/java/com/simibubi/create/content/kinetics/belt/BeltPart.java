// Stand-in for Create's BeltPart: only what this mod uses.
package com.simibubi.create.content.kinetics.belt;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Where a belt segment sits in its chain: the two ends, the middle, or a middle shaft (pulley). */
public enum BeltPart implements StringRepresentable {
    START, MIDDLE, END, PULLEY;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
