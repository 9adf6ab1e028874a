/*
 * Keeps a cannon's virtual placement target on the item stack: a locked anchor, support face and
 * dimension stored as custom data, plus a separate nudge offset clamped per axis. lock writes the
 * target and clears the offset, and placement reads it back. move and moveIfClear shift the offset
 * one block at a time. anchor, supportFace and syntheticAirHit use the locked target when it is in
 * the player's current dimension, and otherwise fall back to the block hit or the look ray. reset
 * clears both components.
 */
package it.crist.portablebuildingcannon.item;

import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.PackedStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class CannonVirtualPlacement {
    /**
     * movedOffset clamps each axis of the nudge to -64..64, so a locked preview drifts at most 64
     * blocks per axis from its anchor.
     */
    private static final int MAX_OFFSET = 64;

    private CannonVirtualPlacement() {
    }

    /**
     * True only for the cannon item when its mode matches its selected structure: a Create
     * schematic in SCHEMATIC mode, or a filled package in RELOCATION mode. Any other mode gives
     * false. Missing settings fall back to CannonSettings.DEFAULT.
     */
    public static boolean isActive(ItemStack tool) {
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            return false;
        }
        CannonMode mode = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT).mode();
        ItemStack structure = PortableBuildingCannonItem.selectedSchematic(tool);
        return (mode == CannonMode.SCHEMATIC && AllItems.SCHEMATIC.isIn(structure))
            || (mode == CannonMode.RELOCATION && BuildingPackageItem.isPackage(structure) && PackedStructure.isFilled(structure));
    }

    /**
     * A locked placement in the player's dimension wins. Otherwise, with no hit, the point
     * targetingRange blocks along the look vector is used; with a hit, the block beside the hit
     * face is used, so the top face of (0,64,0) gives (0,65,0). The offset is added in every case.
     */
    public static BlockPos anchor(Player player, ItemStack tool, @Nullable BlockHitResult hit) {
        Placement placement = placement(tool);
        if (placement != null && placement.dimension().equals(player.level().dimension().location())) {
            return placement.anchor().offset(offset(tool));
        }
        BlockPos base = hit == null
            ? BlockPos.containing(player.getEyePosition()
                .add(player.getLookAngle().scale(CannonUpgrades.of(tool).targetingRange(tool))))
            : hit.getBlockPos().relative(hit.getDirection());
        return base.offset(offset(tool));
    }

    /**
     * Unlike anchor, this returns the locked anchor without the offset, and the caller's fallback
     * when nothing is locked here.
     */
    public static BlockPos interactionAnchor(Player player, ItemStack tool, BlockPos fallback) {
        Placement placement = placement(tool);
        return placement != null && placement.dimension().equals(player.level().dimension().location())
            ? placement.anchor() : fallback;
    }

    /**
     * With no hit, this returns the face opposite the nearest look axis, so looking north yields
     * SOUTH.
     */
    public static Direction supportFace(Player player, ItemStack tool, @Nullable BlockHitResult hit) {
        Placement placement = placement(tool);
        if (placement != null && placement.dimension().equals(player.level().dimension().location())) {
            return placement.face();
        }
        return hit == null ? Direction.getNearest(player.getLookAngle()).getOpposite() : hit.getDirection();
    }

    /**
     * Builds a hit as if the block behind the anchor had been clicked on the support face. For
     * example, anchor (0,65,0) with face UP gives clicked (0,64,0).
     */
    public static BlockHitResult syntheticAirHit(Player player, ItemStack tool) {
        Placement placement = placement(tool);
        if (placement != null && placement.dimension().equals(player.level().dimension().location())) {
            BlockPos anchor = placement.anchor().offset(offset(tool));
            BlockPos clicked = anchor.relative(placement.face().getOpposite());
            return new BlockHitResult(Vec3.atCenterOf(clicked), placement.face(), clicked, false);
        }
        // Unlike anchor, this look-ray path adds no offset.
        BlockPos anchor = BlockPos.containing(player.getEyePosition()
            .add(player.getLookAngle().scale(CannonUpgrades.of(tool).targetingRange(tool))));
        Direction face = supportFace(player, tool, null);
        BlockPos clicked = anchor.relative(face.getOpposite());
        return new BlockHitResult(Vec3.atCenterOf(clicked), face, clicked, false);
    }

    /**
     * Stores the dimension id, the packed anchor long and the face ordinal, and drops the offset
     * so a new lock starts without a nudge.
     */
    public static Placement lock(ItemStack tool, Level level, BlockPos anchor, Direction face) {
        CompoundTag data = new CompoundTag();
        data.putString("Dimension", level.dimension().location().toString());
        data.putLong("Anchor", anchor.asLong());
        data.putByte("Face", (byte) face.ordinal());
        tool.set(PortableBuildingCannon.PLACEMENT_PREVIEW.get(), CustomData.of(data));
        tool.remove(PortableBuildingCannon.PLACEMENT_OFFSET.get());
        return new Placement(level.dimension().location(), anchor.immutable(), face);
    }

    /**
     * Returns null when there is no preview, the dimension does not parse, or the anchor long is
     * missing. The face byte is clamped to a valid ordinal rather than throwing.
     */
    @Nullable
    public static Placement placement(ItemStack tool) {
        CustomData customData = tool.get(PortableBuildingCannon.PLACEMENT_PREVIEW.get());
        if (customData == null) {
            return null;
        }
        CompoundTag data = customData.copyTag();
        ResourceLocation dimension = ResourceLocation.tryParse(data.getString("Dimension"));
        if (dimension == null || !data.contains("Anchor", Tag.TAG_LONG)) {
            return null;
        }
        int face = Mth.clamp(data.getByte("Face"), 0, Direction.values().length - 1);
        return new Placement(dimension, BlockPos.of(data.getLong("Anchor")), Direction.values()[face]);
    }

    /**
     * A placement from another dimension counts as unlocked, just as anchor and supportFace ignore
     * it there.
     */
    public static boolean isLocked(ItemStack tool, Level level) {
        Placement placement = placement(tool);
        return placement != null && placement.dimension().equals(level.dimension().location());
    }

    public static BlockPos offset(ItemStack tool) {
        return tool.getOrDefault(PortableBuildingCannon.PLACEMENT_OFFSET.get(), BlockPos.ZERO);
    }

    /**
     * Moves exactly one block in the sign of delta, so a delta of 5 moves 1. Unlike moveIfClear,
     * this checks neither dimension nor collisions.
     */
    public static BlockPos move(ItemStack tool, Direction face, int delta) {
        if (face == null || delta == 0 || !isActive(tool) || placement(tool) == null) {
            return offset(tool);
        }
        BlockPos clamped = movedOffset(tool, face, delta);
        applyOffset(tool, clamped);
        return clamped;
    }

    /**
     * Refuses the move if either collision count is -1, if a clear structure would become blocked,
     * or if a blocked one would get worse. So 3 collisions going to 2 is accepted, and 0 going to
     * 1 is refused. A candidate equal to the current offset, as at the clamp limit, also returns
     * false.
     */
    public static boolean moveIfClear(Player player, ItemStack tool, Direction face, int delta) {
        Placement placement = placement(tool);
        if (face == null || delta == 0 || !isActive(tool) || placement == null
            || !placement.dimension().equals(player.level().dimension().location())) {
            return false;
        }
        BlockPos previous = offset(tool);
        BlockPos candidate = movedOffset(tool, face, delta);
        if (candidate.equals(previous)) {
            return false;
        }
        int currentCollisions = structureCollisionCount(player.level(), tool, placement.anchor().offset(previous));
        int candidateCollisions = structureCollisionCount(player.level(), tool, placement.anchor().offset(candidate));
        if (currentCollisions < 0 || candidateCollisions < 0 || currentCollisions == 0 && candidateCollisions > 0
            || currentCollisions > 0 && candidateCollisions > currentCollisions) {
            return false;
        }
        applyOffset(tool, candidate);
        return true;
    }

    /**
     * From (64,0,0), moving EAST stays at (64,0,0).
     */
    private static BlockPos movedOffset(ItemStack tool, Direction face, int delta) {
        BlockPos moved = offset(tool).relative(face, Integer.signum(delta));
        return new BlockPos(
            Mth.clamp(moved.getX(), -MAX_OFFSET, MAX_OFFSET),
            Mth.clamp(moved.getY(), -MAX_OFFSET, MAX_OFFSET),
            Mth.clamp(moved.getZ(), -MAX_OFFSET, MAX_OFFSET)
        );
    }

    /**
     * Zero removes the component, so offset() falls back to BlockPos.ZERO instead of storing a
     * zero value.
     */
    private static void applyOffset(ItemStack tool, BlockPos offset) {
        if (offset.equals(BlockPos.ZERO)) {
            tool.remove(PortableBuildingCannon.PLACEMENT_OFFSET.get());
        } else {
            tool.set(PortableBuildingCannon.PLACEMENT_OFFSET.get(), offset);
        }
    }

    /**
     * Counts plan positions at this anchor that hold a non-air block or a block entity. Returns -1
     * on a failed schematic load, an empty package plan, or a mode and structure that do not
     * match.
     */
    private static int structureCollisionCount(Level level, ItemStack tool, BlockPos anchor) {
        CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        Rotation rotation = settings.rotation();
        ItemStack structure = PortableBuildingCannonItem.selectedSchematic(tool);
        if (settings.mode() == CannonMode.SCHEMATIC) {
            CannonSchematic.LoadResult loaded = CannonSchematic.load(level, structure, anchor, rotation);
            if (!loaded.success()) {
                return -1;
            }
            return Math.toIntExact(loaded.plan().footprint().stream()
                .filter(position -> destinationCollides(level, position)).count());
        }
        if (settings.mode() == CannonMode.RELOCATION && BuildingPackageItem.isPackage(structure)
            && PackedStructure.isFilled(structure)) {
            PackedStructure.Plan plan = PackedStructure.plan(structure, level, anchor, rotation);
            if (plan.entries().isEmpty()) {
                return -1;
            }
            return Math.toIntExact(plan.entries().stream()
                .filter(entry -> destinationCollides(level, entry.position())).count());
        }
        return -1;
    }

    private static boolean destinationCollides(Level level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        return !state.isAir() || level.getBlockEntity(position) != null;
    }

    /**
     * Afterwards, anchor and supportFace use the live hit or look ray.
     */
    public static void reset(ItemStack tool) {
        tool.remove(PortableBuildingCannon.PLACEMENT_OFFSET.get());
        tool.remove(PortableBuildingCannon.PLACEMENT_PREVIEW.get());
    }

    public record Placement(ResourceLocation dimension, BlockPos anchor, Direction face) {
    }
}
