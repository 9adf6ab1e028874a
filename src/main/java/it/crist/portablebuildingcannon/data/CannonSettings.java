/*
 * Immutable cannon settings: mode, radius, quarter-turn rotation, an exchange flag, wand shape and
 * a hollow flag. The compact constructor normalises every instance, so each step and wither method
 * just builds a new record and relies on it. A named-field codec with per-field defaults serves
 * saved data. A stream codec writes the fields in fixed order, with both enums as ordinals.
 */
package it.crist.portablebuildingcannon.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Rotation;

public record CannonSettings(CannonMode mode, int radius, int quarterTurns, boolean exchangeMatchingOnly,
        WandShape shape, boolean hollow) {
    /**
     * Matches the codec's per-field defaults, so an input with no fields decodes to values equal
     * to DEFAULT.
     */
    public static final CannonSettings DEFAULT =
            new CannonSettings(CannonMode.SURFACE, 1, 0, true, WandShape.FLOOD, false);

    public static final Codec<CannonSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            CannonMode.CODEC.optionalFieldOf("mode", CannonMode.SURFACE).forGetter(CannonSettings::mode),
            Codec.INT.optionalFieldOf("radius", 1).forGetter(CannonSettings::radius),
            Codec.INT.optionalFieldOf("quarter_turns", 0).forGetter(CannonSettings::quarterTurns),
            Codec.BOOL.optionalFieldOf("exchange_matching_only", true).forGetter(CannonSettings::exchangeMatchingOnly),
            WandShape.CODEC.optionalFieldOf("shape", WandShape.FLOOD).forGetter(CannonSettings::shape),
            Codec.BOOL.optionalFieldOf("hollow", false).forGetter(CannonSettings::hollow)
    ).apply(instance, CannonSettings::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, CannonSettings> STREAM_CODEC =
            StreamCodec.of((buffer, value) -> {
                // Ordinals tie the wire format to enum declaration order, so encoder and decoder
                // must share the same constant order.
                buffer.writeVarInt(value.mode().ordinal());
                buffer.writeVarInt(value.radius());
                buffer.writeVarInt(value.quarterTurns());
                buffer.writeBoolean(value.exchangeMatchingOnly());
                buffer.writeVarInt(value.shape.ordinal());
                buffer.writeBoolean(value.hollow());
            }, buffer -> {
                int modeOrd = buffer.readVarInt();
                int radius = buffer.readVarInt();
                int quarterTurns = buffer.readVarInt();
                boolean exchangeMatchingOnly = buffer.readBoolean();
                int shapeOrd = buffer.readVarInt();
                boolean hollow = buffer.readBoolean();
                // Out-of-range ordinals are clamped instead of throwing: a mode ordinal of 7
                // becomes RELOCATION, and -2 becomes SURFACE. Radius and turns are then normalised
                // by the constructor.
                CannonMode mode = CannonMode.values()[Math.clamp(modeOrd, 0, CannonMode.values().length - 1)];
                WandShape shape = WandShape.values()[Math.clamp(shapeOrd, 0, WandShape.values().length - 1)];
                return new CannonSettings(mode, radius, quarterTurns, exchangeMatchingOnly, shape, hollow);
            });

    public CannonSettings(CannonMode mode, int radius, int quarterTurns) {
        this(mode, radius, quarterTurns, true);
    }

    public CannonSettings(CannonMode mode, int radius, int quarterTurns, boolean exchangeMatchingOnly) {
        this(mode, radius, quarterTurns, exchangeMatchingOnly, WandShape.FLOOD, false);
    }

    /**
     * Runs on every construction, including decoding. A null mode or shape falls back to SURFACE
     * or FLOOD, and a negative radius becomes 0. quarterTurns wraps into 0..3, so -1 becomes 3 and
     * 5 becomes 1.
     */
    public CannonSettings {
        mode = mode == null ? CannonMode.SURFACE : mode;
        radius = Math.max(0, radius);
        quarterTurns = Math.floorMod(quarterTurns, 4);
        shape = shape == null ? WandShape.FLOOD : shape;
        // Hollow survives only for shapes that support it; shape is already non-null here.
        hollow = hollow && shape.supportsHollow();
    }

    public CannonSettings nextMode() {
        return new CannonSettings(mode.next(), radius, quarterTurns, exchangeMatchingOnly, shape, hollow);
    }

    public CannonSettings nextRadius(int maxRadius) {
        int maximum = Math.max(0, maxRadius);
        // Steps up by one and wraps to 0 once the maximum is reached. With max 3, radius 3 becomes
        // 0, and a radius already above max also becomes 0. A negative max counts as 0, so the
        // result is then always 0.
        return new CannonSettings(mode, radius >= maximum ? 0 : radius + 1, quarterTurns, exchangeMatchingOnly, shape, hollow);
    }

    public CannonSettings adjustRadius(int delta, int maxRadius) {
        // Widening to long keeps radius + delta from overflowing, for example MAX_VALUE + 1. The
        // sum is then clamped to 0..maxRadius, and a negative maxRadius yields 0.
        long adjusted = (long) radius + delta;
        int clamped = (int) Math.max(0L, Math.min(maxRadius, adjusted));
        return new CannonSettings(mode, clamped, quarterTurns, exchangeMatchingOnly, shape, hollow);
    }

    public CannonSettings rotate(int delta) {
        // Only the sign of delta counts, so any positive value adds exactly one quarter turn and
        // any negative value removes one. The constructor wraps 3 + 1 back to 0.
        return new CannonSettings(mode, radius, quarterTurns + Integer.signum(delta), exchangeMatchingOnly, shape, hollow);
    }

    public CannonSettings withExchangeMatchingOnly(boolean matchingOnly) {
        return new CannonSettings(mode, radius, quarterTurns, matchingOnly, shape, hollow);
    }

    public CannonSettings withMode(CannonMode newMode) {
        // The shape is replaced by whatever fallbackFor returns for the new mode. The constructor
        // then rechecks hollow against that shape.
        return new CannonSettings(newMode, radius, quarterTurns, exchangeMatchingOnly, shape.fallbackFor(newMode), hollow);
    }

    public CannonSettings withRadius(int newRadius) {
        return new CannonSettings(mode, Math.max(0, newRadius), quarterTurns, exchangeMatchingOnly, shape, hollow);
    }

    public CannonSettings withShape(WandShape newShape) {
        return new CannonSettings(mode, radius, quarterTurns, exchangeMatchingOnly, newShape,
                newShape.supportsHollow() && hollow);
    }

    public CannonSettings withHollow(boolean newHollow) {
        return new CannonSettings(mode, radius, quarterTurns, exchangeMatchingOnly, shape,
                newHollow && shape.supportsHollow());
    }

    public Rotation rotation() {
        // After construction quarterTurns is always 0..3, so the default branch only receives 0.
        return switch (quarterTurns) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public int rotationDegrees() {
        // Gives 0, 90, 180 or 270, because quarterTurns is already wrapped.
        return quarterTurns * 90;
    }

    public int diameter() {
        // 2r+1 would exceed int range once radius passes (MAX_VALUE-1)/2 = 1073741823, so larger
        // radii saturate at Integer.MAX_VALUE. Radius 2 gives 5.
        return radius > (Integer.MAX_VALUE - 1) / 2
                ? Integer.MAX_VALUE
                : radius * 2 + 1;
    }
}
