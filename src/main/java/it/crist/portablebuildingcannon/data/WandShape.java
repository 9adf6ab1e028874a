package it.crist.portablebuildingcannon.data;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum WandShape implements StringRepresentable {
    FLOOD("flood"),
    SINGLE("single"),
    ROW("row"),
    COLUMN("column"),
    GRID("grid"),
    CIRCLE("circle"),
    SPHERE("sphere"),
    BOX("box"),
    ROCK("rock"),
    CHECKER("checker"),
    LINE("line"),
    FILL("fill"),
    SHAPELESS("shapeless"),
    BLAST("blast"),
    PRECISE("precise");

    /**
     * Serialized names are the saved and transmitted form, so renaming one breaks existing data.
     */
    public static final Codec<WandShape> CODEC = StringRepresentable.fromEnum(WandShape::values);

    private final String serializedName;

    WandShape(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /**
     * Builds the translation key from the serialized name, for example
     * shape.portable_building_cannon.circle.
     */
    public Component displayName() {
        return Component.translatable("shape.portable_building_cannon." + serializedName);
    }

    public boolean isDestructive() {
        return this == SHAPELESS || this == BLAST || this == PRECISE;
    }

    /** Line and fill are spanned between two anchor points. */
    public boolean needsSecondPoint() {
        return this == LINE || this == FILL;
    }

    /** Only the closed parametric primitives have a meaningful empty interior. */
    public boolean supportsHollow() {
        return this == CIRCLE || this == SPHERE || this == BOX;
    }

    /**
     * Surface allows every shape. Any mode other than surface or replace allows none.
     */
    public boolean availableIn(CannonMode mode) {
        if (mode == CannonMode.SURFACE) {
            return true;
        }
        // Replace allows only non-destructive shapes other than box.
        return mode == CannonMode.REPLACE && !isDestructive() && this != BOX;
    }

    /** Falls back to flood when this shape is not available in the given mode. */
    public WandShape fallbackFor(CannonMode mode) {
        // In a mode that allows no shape, this still returns FLOOD.
        return availableIn(mode) ? this : FLOOD;
    }
}
