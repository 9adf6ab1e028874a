/*
 * Captures non-air blocks, plus any item frames, paintings and super glue entities near them, into
 * an NBT payload that holds a sparse structure template and a separate entity list, and stores
 * that payload on a crate item stack. Capture saves block positions relative to the min corner,
 * strips runtime kinetic and machine fields, and stamps the payload with a random structure id.
 * plan() reads the payload back through a Y-axis StructureTransform built from the anchor and
 * rotation, and previewLevel() loads the resulting plan into a schematic level for rendering.
 * removeAll and contains act only when the caller passes the same structure id the crate holds.
 * The selection helpers keep a relocation selection (dimension, corners, face, range, optional
 * expansion) in a separate data component on a tool stack.
 */
package it.crist.portablebuildingcannon.data;

import com.simibubi.create.Create;
import com.simibubi.create.api.contraption.transformable.MovedBlockTransformerRegistries;
import com.simibubi.create.api.contraption.transformable.TransformableBlockEntity;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import it.crist.portablebuildingcannon.PortableBuildingCannon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stores and restores sparse relocation plans in one crate's NBT. */
public final class PackedStructure {
    /** Maximum bounding-box volume accepted by capture and selection. */
    public static final long MAX_SELECTION_VOLUME = 65_536L;
    /** Default interactive selection radius. */
    public static final int DEFAULT_SELECTION_RANGE = 20;
    /** Maximum interactive selection radius. */
    public static final int MAX_SELECTION_RANGE = 64;

    /**
     * Written into each payload under "Version"; the code here only copies it into preview data
     * and never checks it when reading.
     */
    private static final int FORMAT_VERSION = 1;
    /**
     * Payload keys. TEMPLATE holds a compound shaped like a structure template (size, palette,
     * blocks, entities) whose block positions are relative to ORIGIN, which is the capture's min
     * corner packed into a long.
     */
    private static final String TEMPLATE = "Template";
    private static final String COUNT = "BlockCount";
    private static final String IGNORED = "IgnoredBlocks";
    private static final String ID = "StructureId";
    private static final String ORIGIN = "Origin";
    /**
     * A list of {Index, Data} compounds. Index is the entity's position in capture order, and
     * removeAll matches on it, so the numbers of the remaining entries stay stable after earlier
     * entries are removed.
     */
    private static final String ENTITIES = "RelocationEntities";
    private static final String ENTITY_DATA = "Data";
    private static final String ENTITY_INDEX = "Index";
    /**
     * Compared against lower-cased keys. Values under these keys are left untouched by
     * transformSavedPositions, together with everything nested beneath them.
     */
    private static final Set<String> RELATIVE_POSITION_KEYS = Set.of("posinmb", "posinmultiblock");

    private PackedStructure() {
    }

    /**
     * Scans every position of the inclusive box between the two corners, in either order, and
     * keeps the non-air blocks. The volume limit is applied later, to the bounding box of the kept
     * blocks and not to the scanned box.
     */
    public static CaptureResult capture(Level level, BlockPos first, BlockPos second, int blockLimit) {
        List<BlockPos> positions = BlockPos.betweenClosedStream(min(first, second), max(first, second))
                .filter(position -> !level.getBlockState(position).isAir())
                .map(BlockPos::immutable)
                .toList();
        return capture(level, positions, blockLimit);
    }

    public static CaptureResult capture(
            Level level, Collection<BlockPos> requestedPositions, int blockLimit
    ) {
        return capture(level, requestedPositions, blockLimit, 0);
    }

    public static CaptureResult capture(
            Level level, Collection<BlockPos> requestedPositions, int blockLimit, int ignoredBlockCount
    ) {
        // With no selection corners, the entity search box falls back to the bounding box of the
        // captured blocks.
        return capture(level, requestedPositions, blockLimit, ignoredBlockCount, null, null);
    }

    /**
     * The checks run in this order: empty, block count, bounding volume, then blocks plus entities
     * against blockLimit. The first failure returns a CaptureResult that carries only a Problem.
     * Pass both selection corners or neither, because the max corner is computed from both as soon
     * as selectionMin is present.
     */
    public static CaptureResult capture(
            Level level,
            Collection<BlockPos> requestedPositions,
            int blockLimit,
            int ignoredBlockCount,
            BlockPos selectionMin,
            BlockPos selectionMax
    ) {
        // Duplicate positions are dropped and air is skipped, so the counts below are of distinct
        // non-air blocks.
        List<BlockPos> positions = requestedPositions.stream()
                .map(BlockPos::immutable).distinct()
                .filter(pos -> !level.getBlockState(pos).isAir())
                .toList();
        if (positions.isEmpty()) return CaptureResult.failed(Problem.EMPTY);
        if (positions.size() > blockLimit) return CaptureResult.failed(Problem.TOO_MANY_BLOCKS);

        // The corners grow one component at a time, so they need not be occupied. Example: blocks
        // at (0,5,2) and (3,1,4) give min (0,1,2), max (3,5,4) and size (4,5,3).
        BlockPos min = positions.getFirst();
        BlockPos max = min;
        for (BlockPos pos : positions) {
            min = min(min, pos);
            max = max(max, pos);
        }
        Vec3i size = new Vec3i(
                max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1);
        // Long arithmetic keeps the product from overflowing. Size (4,5,3) gives 60, which passes.
        // A 41×40×40 box gives 65,600, which exceeds MAX_SELECTION_VOLUME and fails.
        long volume = (long) size.getX() * size.getY() * size.getZ();
        if (volume > MAX_SELECTION_VOLUME) return CaptureResult.failed(Problem.VOLUME_TOO_LARGE);
        BlockPos entityMin = selectionMin == null ? min : min(selectionMin, selectionMax);
        BlockPos entityMax = selectionMax == null ? max : max(selectionMin, selectionMax);
        List<CapturedEntity> capturedEntities = captureRelocatableEntities(level, entityMin, entityMax);
        // Each captured entity takes one slot of blockLimit, just as a block does. For example, 10
        // blocks and 3 item frames need a limit of at least 13.
        if ((long) positions.size() + capturedEntities.size() > blockLimit) {
            return CaptureResult.failed(Problem.TOO_MANY_BLOCKS);
        }

        // The template is built from the live level first and then scrubbed in place. Kinetic
        // fields are removed only where the world still holds a KineticBlockEntity. Machine fields
        // are removed from every saved block entity.
        CompoundTag templateData = captureSparseTemplate(level, positions, min, size);
        // Needs the level and the min corner to map each relative pos back to the world block it
        // was captured from, so this call must run before those blocks change.
        clearTransientKineticData(level, templateData, min);
        clearTransientMachineData(templateData);
        CompoundTag payload = new CompoundTag();
        payload.putInt("Version", FORMAT_VERSION);
        // The count covers entities as well as blocks. isFilled and blockCount read it, and
        // removeAll lowers it by one for each removed block or entity.
        payload.putInt(COUNT, positions.size() + capturedEntities.size());
        // A negative ignored count is stored as 0.
        payload.putInt(IGNORED, Math.max(0, ignoredBlockCount));
        // A fresh id for each capture lets removeAll and contains reject requests that were made
        // against a different structure.
        payload.putUUID(ID, UUID.randomUUID());
        payload.putLong(ORIGIN, min.asLong());
        payload.put(TEMPLATE, templateData);
        ListTag entityData = new ListTag();
        // The stored Index equals the entity's position in the list sorted by entity id.
        for (int index = 0; index < capturedEntities.size(); index++) {
            CompoundTag entry = new CompoundTag();
            entry.putInt(ENTITY_INDEX, index);
            // Copied before the UUID keys are stripped, so the CapturedEntity returned in the
            // result still keeps its original data.
            CompoundTag packed = capturedEntities.get(index).data().copy();
            // The stored data carries no identity of the source entity or of its passengers.
            removeEntityUuids(packed);
            entry.put(ENTITY_DATA, packed);
            entityData.add(entry);
        }
        payload.put(ENTITIES, entityData);
        return CaptureResult.captured(
                payload, min, max, positions.size() + capturedEntities.size(), capturedEntities
        );
    }

    /**
     * Covers the full blocks from min to max, grown by 0.125 on every side. Entities lying flat
     * against the outer faces of the edge blocks therefore still intersect the box.
     */
    private static List<CapturedEntity> captureRelocatableEntities(
            Level level, BlockPos min, BlockPos max
    ) {
        AABB bounds = new AABB(min.getX(), min.getY(), min.getZ(),
                max.getX() + 1.0, max.getY() + 1.0, max.getZ() + 1.0)
                .inflate(0.125);
        List<Entity> entities = level.getEntities((Entity) null, bounds, PackedStructure::isRelocatableEntity);
        // Sorting by runtime entity id gives a fixed order, and that order becomes each entity's
        // stored Index.
        entities.sort(Comparator.comparingInt(Entity::getId));
        List<CapturedEntity> captured = new ArrayList<>(entities.size());
        for (Entity entity : entities) {
            CompoundTag data = new CompoundTag();
            // Entities whose save call returns false are left out and do not count toward
            // blockLimit.
            if (entity.save(data)) captured.add(new CapturedEntity(entity.getUUID(), data));
        }
        return List.copyOf(captured);
    }

    /**
     * Only these three entity types are picked up by a capture.
     */
    private static boolean isRelocatableEntity(Entity entity) {
        return entity instanceof ItemFrame || entity instanceof Painting
                || entity instanceof SuperGlueEntity;
    }

    /**
     * Removes the int-array UUID key and the split most/least keys, then recurses into Passengers.
     * A missing Passengers key reads as an empty list, which ends the recursion.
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
     * Each distinct BlockState gets the next palette index in first-seen order. For example,
     * stone, dirt, stone gives the palette [stone, dirt] and state ids 0, 1, 0. Each block stores
     * its pos relative to origin and, where a block entity exists, its full saved data including
     * the id.
     */
    private static CompoundTag captureSparseTemplate(
            Level level, List<BlockPos> positions, BlockPos origin, Vec3i size
    ) {
        Map<BlockState, Integer> paletteIds = new LinkedHashMap<>();
        ListTag blocks = new ListTag();
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            Integer stateId = paletteIds.get(state);
            if (stateId == null) {
                stateId = paletteIds.size();
                paletteIds.put(state, stateId);
            }
            BlockPos local = pos.subtract(origin);
            CompoundTag block = new CompoundTag();
            block.put("pos", new IntArrayTag(new int[]{local.getX(), local.getY(), local.getZ()}));
            block.putInt("state", stateId);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) block.put("nbt", blockEntity.saveWithId(level.registryAccess()));
            blocks.add(block);
        }

        ListTag palette = new ListTag();
        paletteIds.keySet().forEach(state -> palette.add(NbtUtils.writeBlockState(state)));
        CompoundTag template = new CompoundTag();
        template.put("blocks", blocks);
        template.put("palette", palette);
        // Left empty because entities are stored separately under RelocationEntities.
        template.put("entities", new ListTag());
        // This is the size of the bounding box of the captured blocks, not the number of blocks.
        template.put("size", new IntArrayTag(new int[]{size.getX(), size.getY(), size.getZ()}));
        // compactPreviewData later copies the DataVersion key that this call adds.
        return NbtUtils.addCurrentDataVersion(template);
    }

    /**
     * Accepts an int array or a list of int tags. It returns exactly three values, or null when
     * the tag is missing or of another type, when any list element is not an int, or when the
     * length is not 3.
     */
    private static int[] readIntTriple(CompoundTag holder, String key) {
        Tag tag = holder.get(key);
        int[] values = null;
        if (tag instanceof IntArrayTag array) {
            values = array.getAsIntArray();
        } else if (tag instanceof ListTag list) {
            values = new int[list.size()];
            for (int index = 0; index < list.size(); index++) {
                if (!(list.get(index) instanceof IntTag)) return null;
                values[index] = list.getInt(index);
            }
        }
        return values != null && values.length == 3 ? values : null;
    }

    /**
     * Looks up each relative pos in the live level at origin plus offset. Entries whose live block
     * entity is not a KineticBlockEntity, and entries with an unreadable pos, keep their saved
     * fields.
     */
    private static void clearTransientKineticData(Level level, CompoundTag template, BlockPos origin) {
        ListTag blocks = template.getList("blocks", Tag.TAG_COMPOUND);
        for (int index = 0; index < blocks.size(); index++) {
            CompoundTag block = blocks.getCompound(index);
            int[] position = readIntTriple(block, "pos");
            if (position == null) continue;
            if (!(level.getBlockEntity(origin.offset(
                    position[0], position[1], position[2])) instanceof KineticBlockEntity)) {
                continue;
            }
            if (block.contains("nbt", Tag.TAG_COMPOUND)) {
                clearTransientKineticData(block.getCompound("nbt"));
            }
        }
    }

    /** Clears Create runtime state that must be rebuilt at a relocated destination. */
    public static void clearTransientKineticData(CompoundTag data) {
        data.remove("Speed");
        data.remove("Source");
        data.remove("Network");
        data.remove("NeedsSpeedUpdate");
        data.remove("Sequence");
    }

    /**
     * Applies to every block's nbt, whatever the block entity type.
     */
    private static void clearTransientMachineData(CompoundTag template) {
        ListTag blocks = template.getList("blocks", Tag.TAG_COMPOUND);
        for (int index = 0; index < blocks.size(); index++) {
            CompoundTag block = blocks.getCompound(index);
            if (block.contains("nbt", Tag.TAG_COMPOUND)) {
                clearTransientMachineDataRecursive(block.getCompound("nbt"));
            }
        }
    }

    /**
     * Walks the compound depth-first and removes every key that isTransientMachineKey accepts, at
     * any depth. A compound that looks like a stored item or fluid stops the walk, so its contents
     * stay exactly as saved.
     */
    private static void clearTransientMachineDataRecursive(CompoundTag data) {
        if (isSerializedItemOrFluid(data)) return;
        // Iterates over a snapshot of the keys, because removing keys from the live key set while
        // iterating over it could throw.
        for (String key : List.copyOf(data.getAllKeys())) {
            Tag value = data.get(key);
            // A matching key is removed whatever its value type, including a compound or a list
            // with everything inside it.
            if (isTransientMachineKey(key)) {
                data.remove(key);
            } else if (value instanceof CompoundTag nested) {
                clearTransientMachineDataRecursive(nested);
            } else if (value instanceof ListTag list) {
                clearTransientMachineDataList(list);
            }
        }
    }

    /**
     * Treats a compound as an item or fluid when it has a string id and a numeric count, Count or
     * amount.
     */
    private static boolean isSerializedItemOrFluid(CompoundTag data) {
        return data.contains("id", Tag.TAG_STRING)
                && (data.contains("count", Tag.TAG_ANY_NUMERIC)
                || data.contains("Count", Tag.TAG_ANY_NUMERIC)
                || data.contains("amount", Tag.TAG_ANY_NUMERIC));
    }

    private static void clearTransientMachineDataList(ListTag list) {
        for (Tag value : list) {
            if (value instanceof CompoundTag nested) {
                clearTransientMachineDataRecursive(nested);
            } else if (value instanceof ListTag nestedList) {
                clearTransientMachineDataList(nestedList);
            }
        }
    }

    /**
     * Lower-cases the key and drops underscores and hyphens before the exact comparison.
     * Processing_Ticks and processing-ticks both match processingticks, while progressBar does not
     * match.
     */
    private static boolean isTransientMachineKey(String key) {
        String normalized = key.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "");
        return normalized.equals("running")
                || normalized.equals("progress")
                || normalized.equals("process")
                || normalized.equals("processingticks")
                || normalized.equals("movementprogress")
                || normalized.equals("runningticks")
                || normalized.equals("timer")
                || normalized.equals("ticksremaining")
                || normalized.equals("remainingticks")
                || normalized.equals("sequence");
    }

    /**
     * Caps the stack size at 1 before storing the payload, so a filled crate stack cannot hold
     * more than one item.
     */
    public static void fill(ItemStack crate, CompoundTag payload) {
        crate.set(DataComponents.MAX_STACK_SIZE, 1);
        crate.set(PortableBuildingCannon.PACKED_STRUCTURE.get(), CustomData.of(payload));
    }

    public static boolean isFilled(ItemStack crate) {
        CustomData data = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        // A missing count key reads as 0, so a payload without it counts as not filled.
        return data != null && data.getUnsafe().getInt(COUNT) > 0;
    }

    public static int blockCount(ItemStack crate) {
        CustomData data = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        // A negative stored count is reported as 0.
        return data == null ? 0 : Math.max(0, data.getUnsafe().getInt(COUNT));
    }

    public static int ignoredBlockCount(ItemStack crate) {
        CustomData data = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        return data == null ? 0 : Math.max(0, data.getUnsafe().getInt(IGNORED));
    }

    /**
     * Returns a UUID built from two zero longs when the crate has no payload or no stored id.
     * removeAll and contains require the payload itself to hold an id, so they return false for
     * such a crate whatever id is passed to them.
     */
    public static UUID structureId(ItemStack crate) {
        CustomData data = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        CompoundTag payload = data == null ? new CompoundTag() : data.getUnsafe();
        return payload.hasUUID(ID) ? payload.getUUID(ID) : new UUID(0L, 0L);
    }

    /**
     * Copies the stack down to one item and replaces its payload with the compacted form. A stack
     * without a payload is returned as a plain one-item copy.
     */
    public static ItemStack previewCopy(ItemStack crate) {
        ItemStack preview = crate.copyWithCount(1);
        CustomData data = preview.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        if (data == null) return preview;
        preview.set(PortableBuildingCannon.PACKED_STRUCTURE.get(), compactPreviewData(data));
        return preview;
    }

    /**
     * Builds a reduced payload from the header keys, the template's DataVersion, size and
     * palette(s), and, for each block, only pos and state. Block nbt is kept only where
     * isPreviewEssentialBlockEntityData accepts it. Keys missing from the source are skipped by
     * copyTag rather than written empty. A plan built from this data has no entity entries.
     */
    static CustomData compactPreviewData(CustomData data) {
        CompoundTag source = data.getUnsafe();
        CompoundTag payload = new CompoundTag();
        copyTag(source, payload, "Version");
        copyTag(source, payload, COUNT);
        copyTag(source, payload, IGNORED);
        copyTag(source, payload, ID);
        copyTag(source, payload, ORIGIN);

        // A missing template reads as an empty compound, which leaves size and blocks absent;
        // plan() then returns Plan.EMPTY for such data.
        CompoundTag sourceTemplate = source.getCompound(TEMPLATE);
        CompoundTag template = new CompoundTag();
        copyTag(sourceTemplate, template, "DataVersion");
        copyTag(sourceTemplate, template, "size");
        copyTag(sourceTemplate, template, "palette");
        copyTag(sourceTemplate, template, "palettes");
        ListTag blocks = sourceTemplate.getList("blocks", Tag.TAG_COMPOUND);
        ListTag previewBlocks = new ListTag();
        for (int index = 0; index < blocks.size(); index++) {
            CompoundTag sourceBlock = blocks.getCompound(index);
            CompoundTag block = new CompoundTag();
            copyTag(sourceBlock, block, "pos");
            copyTag(sourceBlock, block, "state");
            if (sourceBlock.contains("nbt", Tag.TAG_COMPOUND)
                    && isPreviewEssentialBlockEntityData(sourceBlock.getCompound("nbt"))) {
                block.put("nbt", sourceBlock.getCompound("nbt").copy());
            }
            previewBlocks.add(block);
        }
        template.put("blocks", previewBlocks);
        template.put("entities", new ListTag());
        payload.put(TEMPLATE, template);
        payload.remove(ENTITIES);
        return CustomData.of(payload);
    }

    /**
     * Data counts as copycat data when the lower-cased id contains "copycat", or when it holds a
     * Material or material_data compound whatever its id.
     */
    private static boolean isCopycatBlockEntityData(CompoundTag data) {
        String id = data.getString("id").toLowerCase(Locale.ROOT);
        if (id.contains("copycat")) return true;
        return data.contains("Material", Tag.TAG_COMPOUND)
                || data.contains("material_data", Tag.TAG_COMPOUND);
    }

    /**
     * Only these block entities keep their nbt in compacted preview data; all other blocks lose
     * it.
     */
    private static boolean isPreviewEssentialBlockEntityData(CompoundTag data) {
        return isCopycatBlockEntityData(data) || data.getString("id")
                .toLowerCase(Locale.ROOT).startsWith("immersiveengineering:");
    }

    /** Returns the crate data, compacted when it holds more than 256 entries. */
    public static CustomData networkPreviewData(CustomData data) {
        // The threshold compares the stored count, which includes entities. A count of 256 passes
        // the same CustomData through unchanged, while 257 produces a compacted copy.
        return data.getUnsafe().getInt(COUNT) > 256 ? compactPreviewData(data) : data;
    }

    /**
     * Copies the value, so the target never shares a tag with the source.
     */
    private static void copyTag(CompoundTag source, CompoundTag target, String key) {
        Tag value = source.get(key);
        if (value != null) target.put(key, value.copy());
    }

    /**
     * True when at least one stored block still carries nbt. Compacted preview data can report
     * false here even though the full payload had block entities.
     */
    public static boolean hasBlockEntityPreviewData(ItemStack crate) {
        CustomData data = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        if (data == null) return false;
        ListTag blocks = data.getUnsafe().getCompound(TEMPLATE).getList("blocks", Tag.TAG_COMPOUND);
        for (int index = 0; index < blocks.size(); index++) {
            if (blocks.getCompound(index).contains("nbt", Tag.TAG_COMPOUND)) return true;
        }
        return false;
    }

    /**
     * Rebuilds placement entries from the crate without changing its data. Each stored pos is made
     * absolute at ORIGIN and then passed through the transform from createTransform. With
     * Rotation.NONE a block at local (1,2,3) lands at anchor plus (1,2,3).
     */
    public static Plan plan(ItemStack crate, Level level, BlockPos anchor, Rotation rotation) {
        CustomData data = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        if (data == null) return Plan.EMPTY;
        CompoundTag payload = data.getUnsafe();
        CompoundTag template = payload.getCompound(TEMPLATE);
        int[] sizeValues = readIntTriple(template, "size");
        ListTag palette = template.getList("palette", Tag.TAG_COMPOUND);
        ListTag blocks = template.getList("blocks", Tag.TAG_COMPOUND);
        // Size must be a readable triple, and the palette and block list must both be non-empty;
        // otherwise the result is Plan.EMPTY.
        if (sizeValues == null || palette.isEmpty() || blocks.isEmpty()) return Plan.EMPTY;

        Vec3i size = new Vec3i(sizeValues[0], sizeValues[1], sizeValues[2]);
        BlockPos origin = BlockPos.of(payload.getLong(ORIGIN));
        StructureTransform transform = createTransform(origin, anchor, size, rotation);
        List<Entry> entries = new ArrayList<>(blocks.size());
        for (int index = 0; index < blocks.size(); index++) {
            CompoundTag block = blocks.getCompound(index);
            int[] localValues = readIntTriple(block, "pos");
            int stateIndex = block.getInt("state");
            // Blocks with an unreadable pos or a palette index outside the palette are skipped,
            // and the rest of the plan is still built. A missing state key reads as index 0.
            if (localValues == null || stateIndex < 0 || stateIndex >= palette.size()) continue;
            BlockPos local = new BlockPos(localValues[0], localValues[1], localValues[2]);
            BlockState originalState = NbtUtils.readBlockState(
                    level.registryAccess().lookupOrThrow(Registries.BLOCK), palette.getCompound(stateIndex)
            );
            BlockPos targetPosition = transform.apply(origin.offset(local)).immutable();
            BlockState state = transform.apply(originalState);
            // When a real rotation leaves the state identical, its direction properties are
            // rotated directly. The identity check works because block states are shared canonical
            // instances.
            if (rotation != Rotation.NONE && state == originalState) {
                state = rotateHorizontalFacing(state, rotation);
            }
            CompoundTag blockEntityData = block.contains("nbt", Tag.TAG_COMPOUND)
                    ? block.getCompound("nbt").copy() : null;
            entries.add(new Entry(local.immutable(), targetPosition, state, blockEntityData));
        }
        // Sorted bottom layer first, then by z, then by x. For example, (1,0,0), (0,0,1) and
        // (0,1,0) come out in exactly that order.
        entries.sort(Comparator
                .comparingInt((Entry entry) -> entry.position().getY())
                .thenComparingInt(entry -> entry.position().getZ())
                .thenComparingInt(entry -> entry.position().getX()));
        List<EntityEntry> entityEntries = new ArrayList<>();
        ListTag storedEntities = payload.getList(ENTITIES, Tag.TAG_COMPOUND);
        // Each entity is copied and skipped unless it has a three-double Pos and a string id. Its
        // position and any TileX/TileY/TileZ go through the same transform as the blocks. Entries
        // without an Index fall back to their list position.
        for (int index = 0; index < storedEntities.size(); index++) {
            CompoundTag stored = storedEntities.getCompound(index);
            CompoundTag entityData = stored.getCompound(ENTITY_DATA).copy();
            Vec3 originalPosition = readEntityPosition(entityData);
            if (originalPosition == null || !entityData.contains("id", Tag.TAG_STRING)) continue;
            Vec3 targetPosition = transform.apply(originalPosition);
            writeEntityPosition(entityData, targetPosition);
            transformAttachedPosition(entityData, transform);
            // UUID keys are stripped here as well, so entries come out without them even when the
            // stored data still has them.
            removeEntityUuids(entityData);
            entityEntries.add(new EntityEntry(
                    stored.contains(ENTITY_INDEX, Tag.TAG_INT) ? stored.getInt(ENTITY_INDEX) : index,
                    BlockPos.containing(targetPosition), entityData));
        }
        entityEntries.sort(Comparator.comparingInt(EntityEntry::index));
        // A quarter turn swaps x and z: size (4,5,3) becomes (3,5,4). NONE and 180 keep the size
        // as it is.
        Vec3i rotatedSize = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
        // Carries the crate's structure id, so a caller can later pass it to removeAll or
        // contains.
        return new Plan(anchor.immutable(), rotatedSize, origin.immutable(), size,
                List.copyOf(entries), List.copyOf(entityEntries), structureId(crate), transform);
    }

    private static Vec3 readEntityPosition(CompoundTag data) {
        ListTag position = data.getList("Pos", Tag.TAG_DOUBLE);
        // Returns null unless Pos holds exactly three doubles; a list of any other type reads as
        // empty.
        if (position.size() != 3) return null;
        return new Vec3(position.getDouble(0), position.getDouble(1), position.getDouble(2));
    }

    private static void writeEntityPosition(CompoundTag data, Vec3 position) {
        ListTag values = new ListTag();
        values.add(DoubleTag.valueOf(position.x));
        values.add(DoubleTag.valueOf(position.y));
        values.add(DoubleTag.valueOf(position.z));
        // Replaces the whole Pos list with the transformed coordinates.
        data.put("Pos", values);
    }

    /**
     * Acts only when all three TileX, TileY and TileZ ints exist. The attached block goes through
     * the same block transform as the structure, so it stays consistent with where that block is
     * placed.
     */
    private static void transformAttachedPosition(CompoundTag data, StructureTransform transform) {
        if (!data.contains("TileX", Tag.TAG_INT)
                || !data.contains("TileY", Tag.TAG_INT)
                || !data.contains("TileZ", Tag.TAG_INT)) {
            return;
        }
        BlockPos attached = transform.apply(new BlockPos(
                data.getInt("TileX"), data.getInt("TileY"), data.getInt("TileZ")));
        data.putInt("TileX", attached.getX());
        data.putInt("TileY", attached.getY());
        data.putInt("TileZ", attached.getZ());
    }

    /**
     * Returns null without a parent level or without entries. The schematic bounds are the min and
     * max of the target positions, so the schematic covers exactly the placed footprint in world
     * coordinates.
     */
    public static SchematicLevel previewLevel(Level parent, Plan plan) {
        if (parent == null || plan.entries().isEmpty()) return null;
        SchematicLevel schematic = new SchematicLevel(BlockPos.ZERO, parent);
        // Starting from the first entry avoids sentinel values; the entry list is non-empty at
        // this point.
        BlockPos first = plan.entries().getFirst().position();
        int minX = first.getX();
        int minY = first.getY();
        int minZ = first.getZ();
        int maxX = minX;
        int maxY = minY;
        int maxZ = minZ;
        for (Entry entry : plan.entries()) {
            BlockPos position = entry.position();
            minX = Math.min(minX, position.getX());
            minY = Math.min(minY, position.getY());
            minZ = Math.min(minZ, position.getZ());
            maxX = Math.max(maxX, position.getX());
            maxY = Math.max(maxY, position.getY());
            maxZ = Math.max(maxZ, position.getZ());
        }
        schematic.setBounds(new BoundingBox(
                minX, minY, minZ, maxX, maxY, maxZ
        ));
        for (Entry entry : plan.entries()) {
            schematic.setBlock(entry.position(), entry.state(), 18);
            // The block is set first, so the schematic can create its block entity before the
            // saved data is loaded into it.
            loadPreviewBlockEntity(schematic, plan, entry);
        }
        return schematic;
    }

    /**
     * Runs only when the entry has data and setting the block produced a block entity. If Create
     * has a transformer for the type, or the block entity is a TransformableBlockEntity, the
     * transform is applied to the loaded block entity; otherwise saved coordinates inside the
     * original box are rewritten before loading. A runtime failure is logged, and the block stays
     * without its data.
     */
    private static void loadPreviewBlockEntity(
            SchematicLevel schematic, Plan plan, Entry entry
    ) {
        if (entry.blockEntityData() == null) return;
        BlockEntity blockEntity = schematic.getBlockEntity(entry.position());
        if (blockEntity == null) return;
        try {
            CompoundTag data = entry.blockEntityData().copy();
            var transform = plan.transform();
            boolean createHandlesTransform = transform != null
                    && (MovedBlockTransformerRegistries.BLOCK_ENTITY_TRANSFORMERS
                    .get(blockEntity.getType()) != null
                    || blockEntity instanceof TransformableBlockEntity);
            if (transform != null && !createHandlesTransform) {
                transformSavedPositions(data, plan.originalOrigin(), plan.originalSize(), transform);
            }
            // Written after the coordinate rewrite, so the loaded block entity always uses its
            // target position whatever the saved data said.
            data.putInt("x", entry.position().getX());
            data.putInt("y", entry.position().getY());
            data.putInt("z", entry.position().getZ());
            // Clears the runtime kinetic fields again for the preview copy.
            if (blockEntity instanceof KineticBlockEntity) {
                clearTransientKineticData(data);
            }
            blockEntity.loadWithComponents(data, schematic.registryAccess());
            if (createHandlesTransform) {
                transform.apply(blockEntity);
            }
            blockEntity.setChanged();
        } catch (RuntimeException exception) {
            Create.LOGGER.warn("Could not load relocation preview block entity at {}",
                    entry.position(), exception);
        }
    }

    /**
     * Removes a single block by its local position, with the same id check as removeAll.
     */
    public static boolean remove(ItemStack crate, BlockPos localPosition, UUID expectedId) {
        return removeAll(crate, List.of(localPosition), expectedId);
    }

    public static boolean removeAll(
            ItemStack crate, Collection<BlockPos> localPositions, UUID expectedId
    ) {
        return removeAll(crate, localPositions, List.of(), expectedId);
    }

    /**
     * All or nothing: the method edits a copy and writes it back only when the stored id equals
     * expectedId and every requested local position and entity index matched. Empty requests
     * return true without touching the crate. When the count reaches zero, the payload, custom
     * name and stack-size cap are removed, leaving an empty crate.
     */
    public static boolean removeAll(
            ItemStack crate,
            Collection<BlockPos> localPositions,
            Collection<Integer> entityIndices,
            UUID expectedId
    ) {
        if (localPositions.isEmpty() && entityIndices.isEmpty()) return true;
        CustomData data = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        if (data == null) return false;
        // Working on a copy means any early false return leaves the crate unchanged.
        CompoundTag payload = data.copyTag();
        if (!payload.hasUUID(ID) || !payload.getUUID(ID).equals(expectedId)) return false;

        CompoundTag template = payload.getCompound(TEMPLATE);
        ListTag oldBlocks = template.getList("blocks", Tag.TAG_COMPOUND);
        ListTag newBlocks = new ListTag();
        Set<Long> requested = new HashSet<>(localPositions.size());
        localPositions.forEach(position -> requested.add(position.asLong()));
        Set<Integer> requestedEntities = new HashSet<>(entityIndices);
        int removed = 0;
        for (int index = 0; index < oldBlocks.size(); index++) {
            CompoundTag block = oldBlocks.getCompound(index);
            int[] position = readIntTriple(block, "pos");
            // Set.remove matches a position only once, so if two stored blocks share a pos, the
            // second one is kept.
            boolean matches = position != null
                    && requested.remove(new BlockPos(position[0], position[1], position[2]).asLong());
            if (matches) removed++;
            else newBlocks.add(block.copy());
        }
        ListTag oldEntities = payload.getList(ENTITIES, Tag.TAG_COMPOUND);
        ListTag newEntities = new ListTag();
        for (int index = 0; index < oldEntities.size(); index++) {
            CompoundTag entity = oldEntities.getCompound(index);
            // Entries without an Index are matched by their list position, the same fallback
            // plan() uses.
            int entityIndex = entity.contains(ENTITY_INDEX, Tag.TAG_INT)
                    ? entity.getInt(ENTITY_INDEX) : index;
            if (requestedEntities.remove(entityIndex)) {
                removed++;
            } else {
                newEntities.add(entity.copy());
            }
        }
        if (removed == 0 || !requested.isEmpty() || !requestedEntities.isEmpty()) return false;
        // For example, a count of 13 with 2 blocks and 1 entity removed leaves 10.
        int remaining = Math.max(0, payload.getInt(COUNT) - removed);
        if (remaining == 0) {
            crate.remove(PortableBuildingCannon.PACKED_STRUCTURE.get());
            crate.remove(DataComponents.CUSTOM_NAME);
            crate.remove(DataComponents.MAX_STACK_SIZE);
            return true;
        }
        template.put("blocks", newBlocks);
        payload.put(TEMPLATE, template);
        payload.put(ENTITIES, newEntities);
        payload.putInt(COUNT, remaining);
        crate.set(PortableBuildingCannon.PACKED_STRUCTURE.get(), CustomData.of(payload));
        return true;
    }

    /**
     * Checks the id, then scans only the block list; entity entries are never matched here.
     */
    public static boolean contains(ItemStack crate, BlockPos localPosition, UUID expectedId) {
        CustomData data = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        if (data == null) return false;
        CompoundTag payload = data.getUnsafe();
        if (!payload.hasUUID(ID) || !payload.getUUID(ID).equals(expectedId)) return false;
        ListTag blocks = payload.getCompound(TEMPLATE).getList("blocks", Tag.TAG_COMPOUND);
        for (int index = 0; index < blocks.size(); index++) {
            int[] position = readIntTriple(blocks.getCompound(index), "pos");
            if (position != null && position[0] == localPosition.getX()
                    && position[1] == localPosition.getY() && position[2] == localPosition.getZ()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a new unlocked selection with only the first corner and the default range. Any
     * earlier second corner, face or expansion is dropped.
     */
    public static void setSelection(ItemStack tool, Level level, BlockPos position) {
        CompoundTag data = new CompoundTag();
        data.putString("Dimension", level.dimension().location().toString());
        data.putLong("First", position.asLong());
        data.putInt("Range", DEFAULT_SELECTION_RANGE);
        tool.set(PortableBuildingCannon.RELOCATION_SELECTION.get(), CustomData.of(data));
    }

    /**
     * Does nothing when no selection exists. The corners are stored already ordered as min and
     * max, so First no longer holds the clicked corner. Any Expansion is cleared.
     */
    public static void lockSelection(ItemStack tool, BlockPos position, Direction face) {
        CustomData customData = tool.get(PortableBuildingCannon.RELOCATION_SELECTION.get());
        if (customData == null) return;
        CompoundTag data = customData.copyTag();
        BlockPos first = firstCorner(data);
        data.putLong("First", min(first, position).asLong());
        data.putLong("Second", max(first, position).asLong());
        // Stored as a byte ordinal; selection() clamps it back into the range of Direction values.
        data.putByte("Face", (byte) face.ordinal());
        data.remove("Expansion");
        tool.set(PortableBuildingCannon.RELOCATION_SELECTION.get(), CustomData.of(data));
    }

    /**
     * Moves the range one step in the sign of delta, whatever its size, and keeps it within 1 to
     * MAX_SELECTION_RANGE. A range of 64 with delta +5 stays 64. An absent or locked selection, or
     * a delta of zero, is returned unchanged.
     */
    public static Selection adjustSelectionRange(ItemStack tool, int delta) {
        Selection selection = selection(tool);
        if (selection == null || selection.locked() || delta == 0) return selection;
        int range = Math.max(1, Math.min(MAX_SELECTION_RANGE, selection.range() + Integer.signum(delta)));
        // The component exists here because selection() returned non-null.
        CompoundTag data = tool.get(PortableBuildingCannon.RELOCATION_SELECTION.get()).copyTag();
        data.putInt("Range", range);
        tool.set(PortableBuildingCannon.RELOCATION_SELECTION.get(), CustomData.of(data));
        return selection.withRange(range);
    }

    /** Resizes a locked rectangular selection one block through its target face. */
    public static Selection resizeSelection(
            ItemStack tool, Direction selectedFace, int delta
    ) {
        Selection selection = selection(tool);
        if (selection == null || !selection.locked() || selectedFace == null || delta == 0) {
            return selection;
        }
        // Only the sign of delta counts, so each call moves the chosen face by one block. Example:
        // face EAST with x from 0 to 5 gives max x 4 for delta 3 and 6 for delta -1. A face cannot
        // move past the opposite side, so each axis keeps at least one block.
        int amount = Integer.signum(delta);
        BlockPos min = selection.min();
        BlockPos max = selection.max();
        int minX = min.getX();
        int minY = min.getY();
        int minZ = min.getZ();
        int maxX = max.getX();
        int maxY = max.getY();
        int maxZ = max.getZ();
        switch (selectedFace) {
            case EAST -> maxX = Math.max(minX, maxX - amount);
            case WEST -> minX = Math.min(maxX, minX + amount);
            case UP -> maxY = Math.max(minY, maxY - amount);
            case DOWN -> minY = Math.min(maxY, minY + amount);
            case SOUTH -> maxZ = Math.max(minZ, maxZ - amount);
            case NORTH -> minZ = Math.min(maxZ, minZ + amount);
        }
        Selection resized = selection.withBounds(
                new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ)
        );
        // A resize that would exceed the volume limit leaves the stored selection unchanged.
        if (resized.volume() > MAX_SELECTION_VOLUME) return selection;
        CompoundTag data = tool.get(PortableBuildingCannon.RELOCATION_SELECTION.get()).copyTag();
        // resized.first() and second() are the new min and max, so the stored corners remain
        // ordered.
        data.putLong("First", resized.first().asLong());
        data.putLong("Second", resized.second().asLong());
        tool.set(PortableBuildingCannon.RELOCATION_SELECTION.get(), CustomData.of(data));
        return resized;
    }

    /**
     * Returns null when no component exists or the Dimension string fails to parse. A positive
     * Expansion widens a locked selection on every side when read, while the stored corners stay
     * as they are. For example, (0,0,0) and (4,4,4) with Expansion 2 read as (-2,-2,-2) and
     * (6,6,6).
     */
    public static Selection selection(ItemStack tool) {
        CustomData customData = tool.get(PortableBuildingCannon.RELOCATION_SELECTION.get());
        if (customData == null) return null;
        CompoundTag data = customData.copyTag();
        ResourceLocation dimension = ResourceLocation.tryParse(data.getString("Dimension"));
        if (dimension == null) return null;
        BlockPos first = firstCorner(data);
        BlockPos second = data.contains("Second", Tag.TAG_LONG) ? BlockPos.of(data.getLong("Second")) : null;
        int expansion = Math.max(0, data.getInt("Expansion"));
        if (second != null && expansion > 0) {
            BlockPos min = min(first, second).offset(-expansion, -expansion, -expansion);
            BlockPos max = max(first, second).offset(expansion, expansion, expansion);
            first = min;
            second = max;
        }
        // A missing Face byte reads as 0, the first Direction value. Values outside the valid
        // range are clamped to the nearest valid index.
        int faceIndex = Math.max(0, Math.min(Direction.values().length - 1, data.getByte("Face")));
        // A missing Range falls back to the default, and any stored value is kept within 1 to
        // MAX_SELECTION_RANGE.
        return new Selection(
                dimension, first, second, Direction.values()[faceIndex],
                Math.max(1, Math.min(MAX_SELECTION_RANGE, data.contains("Range", Tag.TAG_INT)
                        ? data.getInt("Range") : DEFAULT_SELECTION_RANGE))
        );
    }

    /** The stored first corner, read from the legacy "Position" key when "First" is absent. */
    private static BlockPos firstCorner(CompoundTag data) {
        return BlockPos.of(data.getLong(data.contains("First", Tag.TAG_LONG) ? "First" : "Position"));
    }

    public static void clearSelection(ItemStack tool) {
        tool.remove(PortableBuildingCannon.RELOCATION_SELECTION.get());
    }

    /**
     * Rotates the four bottom corners of the local size box to find the smallest rotated x and z.
     * It then offsets the rotated origin onto the anchor shifted back by those minima. Rotation is
     * about the Y axis without a mirror, so a block's y always becomes anchor.y plus its local y.
     * With NONE the offset is anchor minus origin.
     */
    private static StructureTransform createTransform(
            BlockPos origin, BlockPos anchor, Vec3i size, Rotation rotation
    ) {
        StructureTransform rotationOnly = new StructureTransform(
                BlockPos.ZERO, Direction.Axis.Y, rotation, Mirror.NONE);
        // Only bottom-layer corners are needed, because rotation about Y never changes y.
        BlockPos[] corners = new BlockPos[]{
                BlockPos.ZERO,
                new BlockPos(size.getX() - 1, 0, 0),
                new BlockPos(0, 0, size.getZ() - 1),
                new BlockPos(size.getX() - 1, 0, size.getZ() - 1)
        };
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        for (BlockPos corner : corners) {
            BlockPos rotated = rotationOnly.applyWithoutOffset(corner);
            minX = Math.min(minX, rotated.getX());
            minZ = Math.min(minZ, rotated.getZ());
        }
        BlockPos normalizedAnchor = anchor.offset(-minX, 0, -minZ);
        BlockPos rotatedOrigin = rotationOnly.applyWithoutOffset(origin);
        BlockPos offset = normalizedAnchor.subtract(rotatedOrigin);
        return new StructureTransform(offset, Direction.Axis.Y, rotation, Mirror.NONE);
    }

    /** Rotates direction properties of states that the structure transform left unchanged. */
    public static BlockState rotateHorizontalFacing(BlockState state, Rotation rotation) {
        BlockState rotated = state;
        for (Property<?> property : state.getProperties()) {
            if (property instanceof DirectionProperty directionProperty) {
                Direction facing = state.getValue(directionProperty);
                Direction rotatedFacing = rotation.rotate(facing);
                // A property changes only when the rotated direction is one of its allowed values.
                // UP and DOWN, which rotation keeps as they are, and restricted properties are
                // left as they were.
                if (rotatedFacing != facing
                        && directionProperty.getPossibleValues().contains(rotatedFacing)) {
                    rotated = rotated.setValue(directionProperty, rotatedFacing);
                }
            }
        }
        return rotated;
    }

    /**
     * Moves absolute positions saved in block entity data, judged by key names, from the original
     * capture box to the transformed location. Positions inside the box, from origin inclusive to
     * origin plus size exclusive, are transformed. Outside positions are deleted under
     * position-like keys, while top-level x, y and z are left unchanged.
     */
    public static void transformSavedPositions(
            CompoundTag data, BlockPos origin, Vec3i size, StructureTransform transform
    ) {
        transformSavedPositions(data, origin, size, transform, true);
    }

    private static void transformSavedPositions(
            CompoundTag data,
            BlockPos origin,
            Vec3i size,
            StructureTransform transform,
            boolean positionContext
    ) {
        // positionContext is true at the top level and under position-like keys; only then are
        // this compound's own x, y and z rewritten.
        if (positionContext && hasPosition(data, "x", "y", "z")) {
            BlockPos transformed = transformIfInside(new BlockPos(
                    data.getInt("x"), data.getInt("y"), data.getInt("z")), origin, size, transform);
            if (transformed != null) {
                data.putInt("x", transformed.getX());
                data.putInt("y", transformed.getY());
                data.putInt("z", transformed.getZ());
            }
        }
        // Iterates over a snapshot of the keys, because entries can be removed or replaced during
        // the loop.
        for (String key : List.copyOf(data.getAllKeys())) {
            if (RELATIVE_POSITION_KEYS.contains(key.toLowerCase(Locale.ROOT))) continue;
            Tag tag = data.get(key);
            boolean positionKey = looksLikePositionKey(key);
            if (tag instanceof IntArrayTag positions && positionKey) {
                int[] values = positions.getAsIntArray();
                // Int arrays of any length other than 3 are left alone.
                if (values.length == 3) {
                    BlockPos transformed = transformIfInside(
                            new BlockPos(values[0], values[1], values[2]), origin, size, transform);
                    if (transformed != null) {
                        data.putIntArray(key, new int[]{
                                transformed.getX(), transformed.getY(), transformed.getZ()
                        });
                    } else {
                        data.remove(key);
                    }
                }
            } else if (tag instanceof LongTag position && positionKey) {
                BlockPos transformed = transformIfInside(
                        BlockPos.of(position.getAsLong()), origin, size, transform);
                if (transformed != null) {
                    data.putLong(key, transformed.asLong());
                } else {
                    data.remove(key);
                }
            } else if (tag instanceof CompoundTag nested) {
                if (positionKey && hasPosition(nested, "x", "y", "z")) {
                    BlockPos nestedPosition = new BlockPos(
                            nested.getInt("x"), nested.getInt("y"), nested.getInt("z"));
                    if (transformIfInside(nestedPosition, origin, size, transform) == null) {
                        data.remove(key);
                        continue;
                    }
                }
                transformSavedPositions(nested, origin, size, transform, positionKey);
            } else if (tag instanceof ListTag list) {
                transformSavedPositionList(list, key, origin, size, transform);
            }
        }
    }

    /**
     * Walks backward, so removing an entry does not shift entries that are still to be visited.
     * Every compound is judged by the list's own key: a list named Targets of {x,y,z} compounds
     * drops the entries outside the box and rewrites the rest. Nested lists inherit the same key.
     */
    private static void transformSavedPositionList(
            ListTag list, String containerKey, BlockPos origin, Vec3i size, StructureTransform transform
    ) {
        if (RELATIVE_POSITION_KEYS.contains(containerKey.toLowerCase(Locale.ROOT))) return;
        for (int index = list.size() - 1; index >= 0; index--) {
            Tag tag = list.get(index);
            if (tag instanceof CompoundTag nested) {
                if (looksLikePositionKey(containerKey) && hasPosition(nested, "x", "y", "z")) {
                    BlockPos nestedPosition = new BlockPos(
                            nested.getInt("x"), nested.getInt("y"), nested.getInt("z"));
                    if (transformIfInside(nestedPosition, origin, size, transform) == null) {
                        list.remove(index);
                        continue;
                    }
                }
                transformSavedPositions(nested, origin, size, transform, looksLikePositionKey(containerKey));
            } else if (tag instanceof ListTag nestedList) {
                transformSavedPositionList(nestedList, containerKey, origin, size, transform);
            }
        }
    }

    private static boolean hasPosition(CompoundTag data, String x, String y, String z) {
        return data.contains(x, Tag.TAG_INT)
                && data.contains(y, Tag.TAG_INT)
                && data.contains(z, Tag.TAG_INT);
    }

    /**
     * A substring match on the lower-cased key, so names such as ControllerPos, TargetBlock or
     * FilterSource all count as position keys.
     */
    private static boolean looksLikePositionKey(String key) {
        String normalized = key.toLowerCase(Locale.ROOT);
        return normalized.contains("pos") || normalized.contains("position")
                || normalized.contains("controller") || normalized.contains("target")
                || normalized.contains("source");
    }

    /**
     * Example: origin (10,0,10) with size (4,5,3) accepts x 10 to 13, y 0 to 4 and z 10 to 12, and
     * returns null for anything else.
     */
    private static BlockPos transformIfInside(
            BlockPos position, BlockPos origin, Vec3i size, StructureTransform transform
    ) {
        if (position.getX() < origin.getX() || position.getY() < origin.getY()
                || position.getZ() < origin.getZ()
                || position.getX() >= origin.getX() + size.getX()
                || position.getY() >= origin.getY() + size.getY()
                || position.getZ() >= origin.getZ() + size.getZ()) {
            return null;
        }
        return transform.apply(position);
    }

    /**
     * Component-wise, so the result may match neither input; (0,5,0) and (3,1,2) give (0,1,0).
     */
    private static BlockPos min(BlockPos first, BlockPos second) {
        return new BlockPos(Math.min(first.getX(), second.getX()),
                Math.min(first.getY(), second.getY()),
                Math.min(first.getZ(), second.getZ()));
    }

    private static BlockPos max(BlockPos first, BlockPos second) {
        return new BlockPos(Math.max(first.getX(), second.getX()),
                Math.max(first.getY(), second.getY()),
                Math.max(first.getZ(), second.getZ()));
    }

    /**
     * Failure reasons for a capture, each paired with a message translation key.
     */
    public enum Problem {
        EMPTY("message.portable_building_cannon.relocation_empty"),
        TOO_MANY_BLOCKS("message.portable_building_cannon.relocation_too_large"),
        VOLUME_TOO_LARGE("message.portable_building_cannon.relocation_volume_too_large");

        private final String translationKey;

        Problem(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    /**
     * Success is marked only by a non-null payload. Failures carry just the problem, with null
     * payload and corners, a count of 0 and no entities. On success the count includes entities.
     */
    public record CaptureResult(
            CompoundTag payload,
            BlockPos min,
            BlockPos max,
            int count,
            List<CapturedEntity> entities,
            Problem problem
    ) {
        private static CaptureResult captured(
                CompoundTag payload,
                BlockPos min,
                BlockPos max,
                int count,
                List<CapturedEntity> entities
        ) {
            return new CaptureResult(
                    payload,
                    min.immutable(),
                    max.immutable(),
                    count,
                    List.copyOf(entities),
                    null
            );
        }

        private static CaptureResult failed(Problem problem) {
            return new CaptureResult(null, null, null, 0, List.of(), problem);
        }

        public boolean success() {
            return payload != null;
        }
    }

    /**
     * sourceId is the live entity's UUID, and data still contains its UUID keys. The constructor
     * copies data, so later edits to the caller's tag do not reach the record.
     */
    public record CapturedEntity(UUID sourceId, CompoundTag data) {
        public CapturedEntity {
            data = data.copy();
        }
    }

    /**
     * A selection with a null second corner is unlocked, and its min, max and size describe only
     * the first block.
     */
    public record Selection(ResourceLocation dimension, BlockPos first, BlockPos second,
                            Direction face, int range) {
        public boolean locked() {
            return second != null;
        }

        public BlockPos min() {
            return PackedStructure.min(first, second == null ? first : second);
        }

        public BlockPos max() {
            return PackedStructure.max(first, second == null ? first : second);
        }

        public Vec3i size() {
            BlockPos min = min();
            BlockPos max = max();
            return new Vec3i(
                    max.getX() - min.getX() + 1,
                    max.getY() - min.getY() + 1,
                    max.getZ() - min.getZ() + 1
            );
        }

        /**
         * Long arithmetic here as well; corners (0,0,0) and (3,4,2) give a volume of 4×5×3 = 60.
         */
        public long volume() {
            Vec3i size = size();
            return (long) size.getX() * size.getY() * size.getZ();
        }

        /**
         * Stores newMin as first and newMax as second, so the result is always locked.
         */
        public Selection withBounds(BlockPos newMin, BlockPos newMax) {
            return new Selection(dimension, newMin, newMax, face, range);
        }

        public Selection withRange(int newRange) {
            return new Selection(dimension, first, second, face, newRange);
        }
    }

    /**
     * localPosition is relative to the stored origin before rotation; position is the rotated
     * world target. The block entity data is copied on construction.
     */
    public record Entry(
            BlockPos localPosition, BlockPos position, BlockState state, CompoundTag blockEntityData
    ) {
        public Entry {
            blockEntityData = blockEntityData == null ? null : blockEntityData.copy();
        }
    }

    /**
     * index is the stored capture Index; position is the block containing the entity's transformed
     * point.
     */
    public record EntityEntry(
            int index, BlockPos position, CompoundTag entityData
    ) {
        public EntityEntry {
            position = position.immutable();
            entityData = entityData.copy();
        }
    }

    /**
     * size is the size after rotation. originalOrigin and originalSize describe the capture box
     * that saved block entity positions are checked against. transform is null only in EMPTY.
     */
    public record Plan(
            BlockPos anchor,
            Vec3i size,
            BlockPos originalOrigin,
            Vec3i originalSize,
            List<Entry> entries,
            List<EntityEntry> entities,
            UUID structureId,
            StructureTransform transform
    ) {
        /**
         * Returned when a crate has no payload or no usable template; its null transform makes the
         * preview loader skip position rewriting.
         */
        public static final Plan EMPTY = new Plan(
                BlockPos.ZERO, Vec3i.ZERO, BlockPos.ZERO, Vec3i.ZERO,
                List.of(), List.of(), new UUID(0L, 0L), null
        );

        /**
         * Target block positions in sorted entry order; entity positions are not included.
         */
        public List<BlockPos> footprint() {
            return entries.stream().map(Entry::position).toList();
        }
    }
}
