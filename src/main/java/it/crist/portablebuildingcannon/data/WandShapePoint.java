/*
 * Keeps one anchor point in a tool's WAND_SHAPE_POINT component as an NBT tag holding the
 * dimension id, packed position and face ordinal. get rebuilds the point, or returns null when the
 * component is missing or malformed. isUsable adds a same-dimension check, and cell turns the
 * point into the first target block for a mode.
 */
package it.crist.portablebuildingcannon.data;

import it.crist.portablebuildingcannon.PortableBuildingCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** First world-space anchor of an active wand shape operation. */
public final class WandShapePoint {
    private WandShapePoint() {
    }

    public record Point(ResourceLocation dimension, BlockPos pos, Direction face) {
    }

    private static final String DIMENSION = "Dimension";
    private static final String POS = "Pos";
    private static final String FACE = "Face";

    public static void set(Level level, ItemStack tool, BlockPos pos, Direction face) {
        // Replaces any earlier anchor; the face is stored as its ordinal, which fits in a byte
        // because Direction has six values.
        CompoundTag data = new CompoundTag();
        data.putString(DIMENSION, level.dimension().location().toString());
        data.putLong(POS, pos.asLong());
        data.putByte(FACE, (byte) face.ordinal());
        tool.set(PortableBuildingCannon.WAND_SHAPE_POINT.get(), CustomData.of(data));
    }

    public static Point get(ItemStack tool) {
        CustomData customData =
                tool.get(PortableBuildingCannon.WAND_SHAPE_POINT.get());
        if (customData == null) {
            return null;
        }
        CompoundTag data = customData.copyTag();
        ResourceLocation dimension = ResourceLocation.tryParse(data.getString(DIMENSION));
        // Missing or wrongly typed fields, or a dimension id that does not parse, count as no
        // anchor.
        if (dimension == null || !data.contains(POS, Tag.TAG_LONG)
                || !data.contains(FACE, Tag.TAG_BYTE)) {
            return null;
        }
        // floorMod keeps a corrupted byte in range: 7 becomes 1 and -1 becomes 5.
        int faceIndex = Math.floorMod(data.getByte(FACE), Direction.values().length);
        return new Point(dimension, BlockPos.of(data.getLong(POS)), Direction.values()[faceIndex]);
    }

    public static boolean isUsable(ItemStack tool, Level level) {
        Point point = get(tool);
        // An anchor set in another dimension is reported as unusable but not cleared.
        return point != null && point.dimension().equals(level.dimension().location());
    }

    public static void clear(ItemStack tool) {
        tool.remove(PortableBuildingCannon.WAND_SHAPE_POINT.get());
    }

    /** The first target cell depends on the selected construction mode. */
    public static BlockPos cell(Point point, CannonMode mode) {
        // Surface mode targets the neighbour on the clicked face; every other mode targets the
        // clicked block itself.
        return mode == CannonMode.SURFACE
                ? point.pos().relative(point.face()) : point.pos();
    }
}
