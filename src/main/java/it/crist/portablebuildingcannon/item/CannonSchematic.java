/*
 * Turns a Create schematic item into either a placement plan or a material checklist. It deploys a
 * one-item copy of the schematic into a SchematicLevel, then walks that level's block positions
 * and entities. load places the copy at a given anchor and rotation, orders the positions, and
 * builds per-block targets with item requirements, block-entity data and belt chain data, plus
 * entity targets with their saved data. materialChecklist deploys at the origin without rotation
 * and feeds the same kind of requirements into Create's MaterialChecklist. Failures come back as a
 * Problem value, and runtime exceptions are logged and mapped to INVALID.
 */
package it.crist.portablebuildingcannon.item;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.simibubi.create.Create;
import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.schematics.SchematicInstances;
import com.simibubi.create.content.schematics.SchematicPrinter;
import com.simibubi.create.content.schematics.cannon.MaterialChecklist;
import com.simibubi.create.content.schematics.cannon.SchematicannonBlockEntity;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.utility.BlockHelper;

import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.CannonUpgrades;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Loads a Schematic into a placement plan and builds its material checklist. The block, entity and item
 * logic is delegated to Create's SchematicLevel, SchematicPrinter and ItemRequirement.
 */
public final class CannonSchematic {
  /**
   * Holds only static helpers and nested result types, so it is never instantiated.
   */
  private CannonSchematic() {
  }

  /**
   * Returns null unless the stack is a schematic carrying a file. Only a count-one copy gets the
   * anchor, deployed flag and rotation, so the caller's stack keeps its own components. The hash
   * is cleared after those changes so the instance lookup reflects the new settings.
   */
  public static SchematicLevel previewLevel(Level level, ItemStack schematicItem, Rotation rotation) {
    if (!AllItems.SCHEMATIC.isIn(schematicItem) || !schematicItem.has(AllDataComponents.SCHEMATIC_FILE)) return null;

    ItemStack schematic = schematicItem.copyWithCount(1);
    schematic.set(AllDataComponents.SCHEMATIC_ANCHOR, BlockPos.ZERO);
    schematic.set(AllDataComponents.SCHEMATIC_DEPLOYED, true);
    schematic.set(AllDataComponents.SCHEMATIC_ROTATION, rotation);
    SchematicInstances.clearHash(schematic);
    return SchematicInstances.get(level, schematic);
  }

  /**
   * Same as the five-argument load, with an empty stack passed as the cannon to the upgrade limit
   * lookup.
   */
  public static LoadResult load(Level level, ItemStack schematicItem, BlockPos anchor, Rotation rotation) {
    return load(level, schematicItem, anchor, rotation, ItemStack.EMPTY);
  }

  /**
   * Always enforces the portable limits. Any RuntimeException from reading the schematic, loading
   * block entities or serializing entities is logged and reported as INVALID, so callers only need
   * success() and problem().
   */
  public static LoadResult load(Level level, ItemStack schematicItem, BlockPos anchor, Rotation rotation, ItemStack cannon) {
    try {
      return loadUnchecked(level, schematicItem, anchor, rotation, true, cannon);
    } catch (RuntimeException exception) {
      Create.LOGGER.warn("Could not read a Portable Building Cannon schematic", exception);
      return LoadResult.failed(Problem.INVALID);
    }
  }

  /**
   * Deploys at the origin with no rotation, because a material count does not depend on where or
   * how the build is placed. A missing file gives MISSING. An empty level, an exception, or no
   * countable block or entity gives INVALID.
   */
  public static ChecklistResult materialChecklist(Level level, ItemStack schematicItem) {
    try {
      if (!AllItems.SCHEMATIC.isIn(schematicItem) || !schematicItem.has(AllDataComponents.SCHEMATIC_FILE))
        return ChecklistResult.failed(Problem.MISSING);

      ItemStack schematic = schematicItem.copyWithCount(1);
      schematic.set(AllDataComponents.SCHEMATIC_ANCHOR, BlockPos.ZERO);
      schematic.set(AllDataComponents.SCHEMATIC_DEPLOYED, true);
      schematic.set(AllDataComponents.SCHEMATIC_ROTATION, Rotation.NONE);
      SchematicInstances.clearHash(schematic);

      SchematicLevel schematicLevel = SchematicInstances.get(level, schematic);
      if (schematicLevel == null || schematicLevel.getAllPositions().isEmpty()) return ChecklistResult.failed(Problem.INVALID);

      MaterialChecklist checklist = new MaterialChecklist();
      int validActions = 0;

      for (BlockPos local : schematicLevel.getAllPositions()) {
        BlockPos position = local.immutable();
        // Age properties are reset to zero, so the requirement is computed for a freshly placed
        // state.
        BlockState state = BlockHelper.setZeroAge(schematicLevel.getBlockState(position));
        if (state.isAir() || state.is(Blocks.STRUCTURE_VOID)) continue;

        BlockEntity requirementEntity = null;
        if (state.getBlock() instanceof EntityBlock) {
          BlockEntity blockEntity = schematicLevel.getBlockEntity(position);
          CompoundTag safeData = BlockHelper.prepareBlockEntityData(schematicLevel, state, blockEntity);
          // The requirement is asked of a new block entity loaded from the prepared data, not of
          // the entity living in the schematic level.
          requirementEntity = createSafeRequirementEntity(schematicLevel, position, state, safeData);
        }

        ItemRequirement requirement = ItemRequirement.of(state, requirementEntity);
        // Belt middles are skipped here, matching load, where they get no placement target of
        // their own.
        if (requirement.isInvalid() || isBeltMiddle(state)) continue;

        checklist.require(requirement);
        validActions++;
      }

      for (Entity entity : schematicLevel.getEntityList()) {
        ItemRequirement requirement = ItemRequirement.of(entity);
        if (requirement.isInvalid()) continue;
        checklist.require(requirement);
        validActions++;
      }

      // For example, a schematic whose only blocks all have invalid requirements reaches here with
      // zero and fails.
      if (validActions == 0) return ChecklistResult.failed(Problem.INVALID);

      // The written clipboard's pages are read back as entries, and only entries with an icon are
      // counted. A text-only line adds 0, so a page with two material lines and a heading yields
      // 2.
      List<List<ClipboardEntry>> entries = ClipboardEntry.readAll(checklist.createWrittenClipboard());
      int entryCount = entries.stream()
        .flatMap(List::stream)
        .mapToInt(entry -> entry.icon.isEmpty() ? 0 : 1)
        .sum();
      return ChecklistResult.loaded(entries, entryCount);
    } catch (RuntimeException exception) {
      Create.LOGGER.warn("Could not create a Stock Ticker schematic checklist", exception);
      return ChecklistResult.failed(Problem.INVALID);
    }
  }

  /**
   * Delegates with an empty cannon stack.
   */
  private static LoadResult loadUnchecked(Level level, ItemStack schematicItem, BlockPos anchor, Rotation rotation, boolean enforcePortableLimits) {
    return loadUnchecked(level, schematicItem, anchor, rotation, enforcePortableLimits, ItemStack.EMPTY);
  }

  /**
   * Throws on malformed data instead of catching, and the public load turns that into INVALID.
   */
  private static LoadResult loadUnchecked(Level level, ItemStack schematicItem, BlockPos anchor, Rotation rotation, boolean enforcePortableLimits, ItemStack cannon) {
    if (!AllItems.SCHEMATIC.isIn(schematicItem) || !schematicItem.has(AllDataComponents.SCHEMATIC_FILE))
      return LoadResult.failed(Problem.MISSING);

    ItemStack schematic = schematicItem.copyWithCount(1);
    schematic.set(AllDataComponents.SCHEMATIC_ANCHOR, anchor.immutable());
    schematic.set(AllDataComponents.SCHEMATIC_DEPLOYED, true);
    schematic.set(AllDataComponents.SCHEMATIC_ROTATION, rotation);
    SchematicInstances.clearHash(schematic);

    SchematicLevel schematicLevel = SchematicInstances.get(level, schematic);
    if (schematicLevel == null || schematicLevel.getAllPositions().isEmpty()) return LoadResult.failed(Problem.INVALID);

    BoundingBox schematicBounds = schematicLevel.getBounds();
    // The product is taken in long because spans like 2000 on every axis overflow int. The limit
    // allows 64×16×64 = 65,536 but rejects 65×16×64.
    long schematicVolume = (long) schematicBounds.getXSpan() * schematicBounds.getYSpan() * schematicBounds.getZSpan();
    if (enforcePortableLimits && schematicVolume > 65_536L) return LoadResult.failed(Problem.TOO_LARGE);

    List<SchematicTarget> targets = new ArrayList<>();
    List<SchematicEntityTarget> entityTargets = new ArrayList<>();
    List<BlockPos> footprint = new ArrayList<>();
    List<SchematicBlock> blocks = new ArrayList<>();
    Bounds bounds = new Bounds();
    int realBlockCount = 0;

    // Copied into a list so it can be sorted. Boolean ordering puts non-deferred blocks (false)
    // before deferred ones, then sorts bottom-up by Y, Z, X. The state is read at the anchored
    // position, as in the loop below.
    List<BlockPos> localPositions = new ArrayList<>(schematicLevel.getAllPositions());
    int effectiveLimit = CannonUpgrades.effectiveSchematicLimit(cannon);
    localPositions.sort(
      Comparator.comparing((BlockPos local) -> SchematicPrinter.shouldDeferBlock(schematicLevel.getBlockState(local.offset(anchor))))
        .thenComparingInt(Vec3i::getY)
        .thenComparingInt(Vec3i::getZ)
        .thenComparingInt(Vec3i::getX));

    for (BlockPos local : localPositions) {
      BlockPos position = local.offset(anchor).immutable();
      BlockState state = BlockHelper.setZeroAge(schematicLevel.getBlockState(position));
      BlockEntity blockEntity = schematicLevel.getBlockEntity(position);
      if (state.isAir() || state.is(Blocks.STRUCTURE_VOID)) continue;

      realBlockCount++;
      bounds.include(position);
      // The count is checked as each non-air block is met, so oversized schematics fail early.
      // Blocks whose requirement later proves invalid still count toward the limit.
      if (enforcePortableLimits && realBlockCount > effectiveLimit) return LoadResult.failed(Problem.TOO_LARGE);

      CompoundTag blockEntityData = BlockHelper.prepareBlockEntityData(schematicLevel, state, blockEntity);
      BlockEntity requirementEntity = createSafeRequirementEntity(schematicLevel, position, state, blockEntityData);
      ItemRequirement requirement = ItemRequirement.of(state, requirementEntity);
      // A block with an invalid requirement is left out of the footprint and the placed blocks.
      if (requirement.isInvalid()) continue;

      footprint.add(position);
      blocks.add(new SchematicBlock(position, state));
      // Belt middles still occupy the footprint and block list, but get no target, because their
      // segments are recorded in the chain data of the launch segment.
      if (isBeltMiddle(state)) continue;

      List<ItemRequirement.StackRequirement> requirements = new ArrayList<>();
      for (ItemRequirement.StackRequirement required : requirement.getRequiredItems()) {
        // Null or empty stack requirements are dropped, so a target may end up with no
        // requirements at all.
        if (required == null || required.stack.isEmpty()) continue;
        requirements.add(required);
      }

      BlockState placementState = state;
      BeltData beltData = null;
      CompoundTag placementData = blockEntityData;

      // For belts, stripBeltIfNotLast may change the state. If it is still a belt backed by a
      // BeltBlockEntity, the chain is described by BeltData instead of raw data. If it became a
      // different state, the original data no longer matches it and is dropped.
      if (AllBlocks.BELT.has(state)) {
        placementState = SchematicannonBlockEntity.stripBeltIfNotLast(state);
        if (AllBlocks.BELT.has(placementState)
          && blockEntity instanceof BeltBlockEntity) {
          beltData = readBeltData(schematicLevel, position, placementState);
          placementData = null;
        } else if (placementState != state) {
          placementData = null;
        }
      }

      // Placement data is copied so the plan holds its own tag, separate from the schematic
      // level's.
      targets.add(new SchematicTarget(position, placementState, List.copyOf(requirements),
        placementData == null ? null : placementData.copy(), beltData));
    }

    for (Entity entity : schematicLevel.getEntityList()) {
      ItemRequirement requirement = ItemRequirement.of(entity);
      if (requirement.isInvalid()) continue;

      List<ItemRequirement.StackRequirement> requirements = requirement.getRequiredItems().stream()
        .filter(required -> required != null && !required.stack.isEmpty())
        .toList();
      // Entities are targeted at the block position they stand in, with data that has had its
      // UUIDs removed.
      entityTargets.add(new SchematicEntityTarget(entity.blockPosition().immutable(),
        List.copyOf(requirements), freshEntityData(entity)));
    }

    // Summed as long and checked only after all targets are built. An empty result is then
    // INVALID, even when the limits passed.
    long actionCount = (long) targets.size() + entityTargets.size();
    if (enforcePortableLimits && actionCount > effectiveLimit) return LoadResult.failed(Problem.TOO_LARGE);
    if (targets.isEmpty() && entityTargets.isEmpty()) return LoadResult.failed(Problem.INVALID);

    // With no real blocks, for example an entities-only schematic, Bounds was never filled, so the
    // size is zero. Otherwise it is inclusive, so blocks from x = 3 to 7 give 5.
    Vec3i actualSize = realBlockCount == 0 ? Vec3i.ZERO : bounds.size();
    return LoadResult.loaded(new Plan(anchor.immutable(), actualSize,
      List.copyOf(footprint), List.copyOf(blocks), List.copyOf(targets), List.copyOf(entityTargets)));
  }

  private static boolean isBeltMiddle(BlockState state) {
    return AllBlocks.BELT.has(state) && state.getValue(BeltBlock.PART) == BeltPart.MIDDLE;
  }

  /**
   * Walks the belt from the launch segment, toward the end unless that segment is itself the END.
   * It records each segment's casing, or NONE when no belt entity is there. It stops at a non-belt
   * block, at a null next position, or after the configured block maximum, and the length is the
   * number of segments visited.
   */
  private static BeltData readBeltData(SchematicLevel schematicLevel, BlockPos firstPosition, BlockState launchState) {
    List<BeltBlockEntity.CasingType> casings = new ArrayList<>();
    BlockPos cursor = firstPosition;
    boolean towardsEnd = launchState.getValue(BeltBlock.PART) != BeltPart.END;
    for (int index = 0; index < PortableBuildingCannonConfig.maxSchematicBlocks(); index++) {
      BlockState segmentState = schematicLevel.getBlockState(cursor);
      if (!AllBlocks.BELT.has(segmentState)) break;

      if (schematicLevel.getBlockEntity(cursor) instanceof BeltBlockEntity segment) casings.add(segment.casing);
      else casings.add(BeltBlockEntity.CasingType.NONE);

      BlockPos next = BeltBlock.nextSegmentPosition(segmentState, cursor, towardsEnd);
      if (next == null) break;
      cursor = next;
    }
    return new BeltData(casings.size(), List.copyOf(casings));
  }

  /**
   * Returns null for blocks without an entity. It builds a new block entity for the state and,
   * when data is present, loads a copy of it so the caller's tag is not changed.
   */
  private static BlockEntity createSafeRequirementEntity(Level level, BlockPos position, BlockState state, CompoundTag safeData) {
    if (!(state.getBlock() instanceof EntityBlock entityBlock)) return null;
    BlockEntity clean = entityBlock.newBlockEntity(position, state);
    if (clean == null || safeData == null) return clean;
    clean.loadWithComponents(safeData.copy(), level.registryAccess());
    return clean;
  }

  /**
   * A false result from save becomes an IllegalStateException, which load reports as INVALID.
   */
  private static CompoundTag freshEntityData(Entity entity) {
    CompoundTag data = new CompoundTag();
    if (!entity.save(data)) throw new IllegalStateException("Schematic entity could not be serialized");
    removeEntityUuids(data);
    return data;
  }

  /**
   * Removes both the single-tag and split UUID forms, then recurses into each passenger compound.
   * A missing Passengers list reads as empty, so the loop simply does nothing.
   */
  private static void removeEntityUuids(CompoundTag data) {
    data.remove("UUID");
    data.remove("UUIDMost");
    data.remove("UUIDLeast");
    ListTag passengers = data.getList("Passengers", Tag.TAG_COMPOUND);
    for (int index = 0; index < passengers.size(); index++) {
      removeEntityUuids(passengers.getCompound(index));
    }
  }

  /**
   * Failure reasons for loading or checklisting, each carrying the translation key for its player
   * message.
   */
  public enum Problem {
    MISSING("message.portable_building_cannon.schematic_missing"),
    INVALID("message.portable_building_cannon.schematic_invalid"),
    TOO_LARGE("message.portable_building_cannon.schematic_too_large");

    private final String translationKey;

    Problem(String translationKey) {
      this.translationKey = translationKey;
    }

    public String translationKey() {
      return translationKey;
    }
  }

  /**
   * The footprint and blocks include belt middles and blocks without targets. actionCount counts
   * only block and entity targets.
   */
  public record Plan(BlockPos anchor, Vec3i size, List<BlockPos> footprint,
                     List<SchematicBlock> blocks, List<SchematicTarget> targets,
                     List<SchematicEntityTarget> entityTargets) {
    public int actionCount() {
      return targets.size() + entityTargets.size();
    }
  }

  public record SchematicBlock(BlockPos position, BlockState state) {
  }

  /**
   * blockEntityData is null for belt launch segments and for belts whose stripped state differs.
   * beltData is set only for belt launch segments backed by a belt entity.
   */
  public record SchematicTarget(BlockPos position, BlockState state, List<ItemRequirement.StackRequirement> requirements,
                                CompoundTag blockEntityData, BeltData beltData) {
  }

  public record SchematicEntityTarget(BlockPos position, List<ItemRequirement.StackRequirement> requirements,
                                      CompoundTag entityData) {
  }

  /**
   * length always equals casings.size(), since both come from the same walk.
   */
  public record BeltData(int length, List<BeltBlockEntity.CasingType> casings) {
  }

  /**
   * Exactly one of plan and problem is non-null, and success() tests the plan.
   */
  public record LoadResult(Plan plan, Problem problem) {
    public static LoadResult loaded(Plan plan) {
      return new LoadResult(plan, null);
    }

    public static LoadResult failed(Problem problem) {
      return new LoadResult(null, problem);
    }

    public boolean success() {
      return plan != null;
    }
  }

  /**
   * On failure, entries is null and materialTypes is 0. On success, problem is null.
   */
  public record ChecklistResult(List<List<ClipboardEntry>> entries, int materialTypes, Problem problem) {
    public static ChecklistResult loaded(List<List<ClipboardEntry>> entries, int materialTypes) {
      return new ChecklistResult(entries, materialTypes, null);
    }

    public static ChecklistResult failed(Problem problem) {
      return new ChecklistResult(null, 0, problem);
    }

    public boolean success() {
      return entries != null;
    }
  }

  /**
   * Starts inverted so the first include sets both min and max. size() is meaningful only after at
   * least one include, which is why the caller checks realBlockCount first.
   */
  private static final class Bounds {
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int minZ = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private int maxZ = Integer.MIN_VALUE;

    private void include(BlockPos position) {
      minX = Math.min(minX, position.getX());
      minY = Math.min(minY, position.getY());
      minZ = Math.min(minZ, position.getZ());
      maxX = Math.max(maxX, position.getX());
      maxY = Math.max(maxY, position.getY());
      maxZ = Math.max(maxZ, position.getZ());
    }

    private Vec3i size() {
      return new Vec3i(maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1);
    }
  }
}
