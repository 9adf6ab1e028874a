/*
 * Lists the cannon's four modes. Each has a lowercase serialized name used by the codec and to
 * build its translation key. next cycles through the modes in declaration order.
 */
package it.crist.portablebuildingcannon.data;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum CannonMode implements StringRepresentable {
    SURFACE("surface"),
    REPLACE("replace"),
    SCHEMATIC("schematic"),
    RELOCATION("relocation");

    public static final Codec<CannonMode> CODEC = StringRepresentable.fromEnum(CannonMode::values);

    private final String serializedName;

    CannonMode(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    public CannonMode next() {
        // The modulo wraps the last mode, RELOCATION, back to SURFACE. Reordering the constants
        // changes both the cycle and the ordinals that network code writes.
        return values()[(ordinal() + 1) % values().length];
    }

    public Component displayName() {
        return Component.translatable("mode.portable_building_cannon." + serializedName);
    }
}
