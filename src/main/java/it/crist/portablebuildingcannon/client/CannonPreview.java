/*
 * Draws the cannon's client-side placement preview. Each client tick it finds the cannon in the
 * main hand, or failing that the off hand, reads its settings and shows outliner boxes or clusters
 * for the mode in use. The render-stage handler then draws a translucent ghost of whichever
 * schematic or packed-structure plan that tick left active. onClientTick clears the active plans
 * and placement face first, and then at most one mode branch sets them again; onRenderLevel only
 * reads them. Static fields keep loaded geometry, renderers, validation results and material
 * audits across ticks, keyed on item, rotation, anchor, tick count and an inventory hash, and a
 * level change resets them.
 */
package it.crist.portablebuildingcannon.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllSpecialTextures;
import com.simibubi.create.content.schematics.client.SchematicRenderer;

import it.crist.portablebuildingcannon.ModTags;
import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.InventoryScanner;
import it.crist.portablebuildingcannon.data.NestedInventory;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.RelocationSelectionResolver;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.data.WandShapePoint;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;
import it.crist.portablebuildingcannon.item.CannonMaterials;
import it.crist.portablebuildingcannon.item.CannonPlacement;
import it.crist.portablebuildingcannon.item.CannonSchematic;
import it.crist.portablebuildingcannon.item.CannonTargeting;
import it.crist.portablebuildingcannon.item.CannonVirtualPlacement;
import it.crist.portablebuildingcannon.item.ExchangeBlockPolicy;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.item.SecretGunMode;
import it.crist.portablebuildingcannon.server.CannonFueling;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state and static event handlers, so all preview state is shared by the one
 * client player.
 */
public final class CannonPreview {
    /**
     * Fixed outliner slot keys for the four kinds of outline; clearStructurePreview removes the
     * outlines under all four of them.
     */
    private static final String VALID_KEY = "create_builder_arm_valid";
    private static final String INVALID_KEY = "create_builder_arm_invalid";
    private static final String IGNORED_KEY = "create_builder_arm_ignored";
    private static final String EXCHANGE_BOUNDS_KEY = "create_builder_arm_exchange_bounds";
    /**
     * Schematic geometry cache: the base result is loaded at BlockPos.ZERO for the cached item and
     * rotation, cachedSchematicResult holds that plan shifted to cachedAnchor, and the renderer is
     * rebuilt only after the base changes.
     */
    private static ItemStack cachedSchematic = ItemStack.EMPTY;
    private static BlockPos cachedAnchor;
    private static Rotation cachedRotation;
    private static CannonSchematic.LoadResult cachedSchematicBaseResult;
    private static CannonSchematic.LoadResult cachedSchematicResult;
    private static SchematicRenderer cachedSchematicRenderer;
    /**
     * Set by the current tick's schematic or relocation branch and read by onRenderLevel;
     * onClientTick resets them to null first, so a ghost is drawn only while a branch keeps
     * setting its plan.
     */
    @Nullable private static CannonSchematic.Plan activeSchematicPlan;
    private static boolean activeSchematicValid;
    @Nullable private static PackedStructure.Plan activeRelocationPlan;
    private static boolean activeRelocationValid;
    /**
     * Relocation geometry cache, keyed by package item, stored structure id, block count and
     * rotation; cachedRelocationBasePlan sits at BlockPos.ZERO and cachedRelocationPlan is that
     * plan moved to cachedRelocationAnchor.
     */
    private static ItemStack cachedRelocationPackage = ItemStack.EMPTY;
    private static UUID cachedRelocationStructureId = new UUID(0, 0);
    private static int cachedRelocationStructureCount = -1;
    private static BlockPos cachedRelocationAnchor;
    private static Rotation cachedRelocationRotation;
    @Nullable private static PackedStructure.Plan cachedRelocationBasePlan;
    @Nullable private static PackedStructure.Plan cachedRelocationPlan;
    private static SchematicRenderer cachedRelocationRenderer;
    /**
     * What the relocation renderer was last built from; it is compared on its own so the renderer
     * is rebuilt when the plan's id, entry count or rotation differ from these.
     */
    private static UUID renderedRelocationId = new UUID(0, 0);
    private static int renderedRelocationBlockCount = -1;
    private static Rotation renderedRelocationRotation;
    /**
     * Level the caches were built against; when minecraft.level is a different object, all
     * geometry caches are reset.
     */
    private static Level cachedPreviewLevel;
    /**
     * Relocation selection caches: the first and second corners decide when the action-bar message
     * is sent again, while min and max decide when the block count and ignored positions are
     * resolved again.
     */
    private static BlockPos cachedSelectionFirst;
    private static BlockPos cachedSelectionSecond;
    private static BlockPos cachedSelectionMin;
    private static BlockPos cachedSelectionMax;
    private static int cachedSelectionCount;
    private static List<BlockPos> cachedSelectionIgnored = List.of();
    /**
     * Face of the selection box, or of the placed structure's bounds, that the camera ray meets
     * first; the two public accessors below expose these values.
     */
    @Nullable private static Direction selectedRelocationFace;
    @Nullable private static Direction selectedPlacementFace;
    /**
     * Placement validation caches: a result is reused for the same plan object, and for relocation
     * also the same support face, within a few ticks of being computed.
     */
    private static CannonSchematic.Plan cachedSchematicValidationPlan;
    private static int cachedSchematicValidationTick = Integer.MIN_VALUE;
    private static boolean cachedSchematicPlacementValid;
    /**
     * Material audit result, recomputed only when the plan object or the hash from
     * inventorySignature changes.
     */
    private static CannonSchematic.Plan cachedMaterialAuditPlan;
    private static int cachedMaterialInventorySignature;
    private static boolean cachedMaterialAuditValid;
    private static PackedStructure.Plan cachedRelocationValidationPlan;
    private static Direction cachedRelocationValidationFace;
    private static int cachedRelocationValidationTick = Integer.MIN_VALUE;
    private static boolean cachedRelocationPlacementValid;

    // Surface mode preview cache
    private static List<BlockPos> cachedSurfaceValid = List.of();
    private static List<BlockPos> cachedSurfaceInvalid = List.of();
    /**
     * Becomes true once a surface-mode tick has stored its valid and invalid split, which lets
     * onClientTick keep drawing that split while the cannon is in use.
     */
    private static boolean hasCachedSurfacePreview = false;
    @Nullable private static CannonSettings cachedSurfaceSettings = null;
    private static ItemStack cachedSurfaceTool = ItemStack.EMPTY;
    @Nullable private static BlockHitResult cachedSurfaceHit = null;
    private static ItemStack cachedSurfaceMaterial = ItemStack.EMPTY;

    private CannonPreview() {}

    /**
     * Rebuilds the preview once per client tick. The three fields cleared first keep the render
     * handler idle unless a branch below sets them again. Nothing is drawn while a screen is open
     * or there is no player or level. A cannon in the main hand takes precedence over one in the
     * off hand, and the matching hand is passed on to the placement check.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        activeSchematicPlan = null;
        activeRelocationPlan = null;
        selectedPlacementFace = null;
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null || minecraft.screen != null) {
            return;
        }
        // A new level object means the cached plans and renderers refer to the old level, so they
        // are all dropped before anything is computed.
        if (cachedPreviewLevel != minecraft.level) {
            cachedPreviewLevel = minecraft.level;
            invalidateGeometryCaches();
        }
        ItemStack tool = player.getMainHandItem();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            tool = player.getOffhandItem();
            hand = InteractionHand.OFF_HAND;
        }
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            return;
        }
        // Secret gun mode shows no preview at all and removes anything left from earlier ticks.
        if (SecretGunMode.isActive(tool)) {
            clearStructurePreview();
            return;
        }
        CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        // While a structure job runs, or the cannon is in use in one of these modes, the preview
        // is removed or frozen instead of being recomputed from the current look direction.
        if ((settings.mode() == CannonMode.SCHEMATIC || settings.mode() == CannonMode.RELOCATION
                || settings.mode() == CannonMode.SURFACE) && isBuildingStructure(player)) {
            // During active surface building, keep showing the cached outlines
            if (settings.mode() == CannonMode.SURFACE && hasCachedSurfacePreview) {
                showCachedSurfacePreview();
            } else {
                clearStructurePreview();
            }
            return;
        }
        // Ray length comes from the cannon's upgrades; the pick uses partial tick 0 and does not
        // stop at fluids.
        double previewDistance = CannonUpgrades.of(tool).targetingRange(tool);
        HitResult hit = player.pick(previewDistance, 0.0F, false);
        // A miss gives null. The schematic and relocation branches receive that null; the
        // remaining modes clear their bounds outline and surface cache and stop.
        BlockHitResult blockHit = hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK ? block : null;
        if (settings.mode() == CannonMode.SCHEMATIC) {
            Outliner.getInstance().remove(EXCHANGE_BOUNDS_KEY);
            previewSchematic(player, tool, blockHit);
            return;
        }
        if (settings.mode() == CannonMode.RELOCATION) {
            Outliner.getInstance().remove(EXCHANGE_BOUNDS_KEY);
            previewRelocation(player, tool, blockHit, settings);
            return;
        }
        if (blockHit == null) {
            Outliner.getInstance().remove(EXCHANGE_BOUNDS_KEY);
            invalidateSurfacePreviewCache();
            return;
        }
        // State of the hit block. It is the reference passed to CannonPlacement.stateFor, and in
        // surface mode it also supplies the material when none is selected.
        BlockState reference = minecraft.level.getBlockState(blockHit.getBlockPos());
        ItemStack material = PortableBuildingCannonItem.selectedMaterial(tool);
        // Surface mode with no selected material falls back to the hit block's pick-block stack,
        // reduced to a count of one.
        if (material.isEmpty() && settings.mode() == CannonMode.SURFACE) {
            material = reference.getCloneItemStack(blockHit, minecraft.level, blockHit.getBlockPos(), player).copyWithCount(1);
        }

        // Surface mode: cache and show preview
        boolean isSurfaceMode = settings.mode() == CannonMode.SURFACE;

        List<BlockPos> valid = new ArrayList<>();
        List<BlockPos> invalid = new ArrayList<>();
        // Effectively final copies so the filter lambda below can capture them, since tool, hand
        // and material may be reassigned above.
        ItemStack heldTool = tool;
        InteractionHand heldHand = hand;
        ItemStack previewMaterial = material;
        // configured is true only for a block item. For any other material, every non-destructive
        // target passes the filter, but the resource limit below stays 0, so every target is shown
        // as invalid.
        boolean configured = material.getItem() instanceof BlockItem;
        boolean exchangeMaterialAllowed = configured
                && material.getItem() instanceof BlockItem blockItem
                && ExchangeBlockPolicy.isAllowedType(blockItem.getBlock().defaultBlockState());
        // Flood replace outlines a square of side 2r+1 in the plane of the hit face around the hit
        // block, with r capped by the config. The colour depends on whether the material is an
        // allowed exchange type. Example: radius 3 on a top face spans 7 by 1 by 7 blocks.
        if (settings.mode() == CannonMode.REPLACE && settings.shape() == WandShape.FLOOD) {
            int radius = Math.min(settings.radius(), PortableBuildingCannonConfig.maxRadius());
            Outliner.getInstance().showAABB(
                            EXCHANGE_BOUNDS_KEY,
                            exchangeBounds(blockHit.getBlockPos(), blockHit.getDirection().getAxis(), radius))
                    .colored(exchangeMaterialAllowed ? 0x65E37D : 0xE3AE55)
                    .lineWidth(1.0F / 24.0F);
        } else {
            Outliner.getInstance().remove(EXCHANGE_BOUNDS_KEY);
        }
        // fallbackFor turns the stored shape into one the current mode accepts. Destructive shapes
        // keep every target position; the others keep only positions where a placement state can
        // be resolved.
        WandShape previewShape = settings.shape().fallbackFor(settings.mode());
        boolean destructive = previewShape.isDestructive();
        BlockPos firstCell = null;
        // Two-point shapes take their first corner from the point stored on the tool when it is
        // usable in this level; otherwise firstCell stays null.
        if (previewShape.needsSecondPoint() && WandShapePoint.isUsable(tool, minecraft.level)) {
            firstCell = WandShapePoint.cell(WandShapePoint.get(tool), settings.mode());
        }
        // The target list is bounded by the config's maximum radius and by maxBlocksPerUse, and it
        // is ordered by CannonTargeting, which decides which targets fall under the limit below.
        List<BlockPos> targets = CannonTargeting.targets(
                minecraft.level,
                settings.mode(),
                previewShape,
                settings.hollow(),
                blockHit.getBlockPos(),
                blockHit.getDirection(),
                Math.min(settings.radius(), PortableBuildingCannonConfig.maxRadius()),
                PortableBuildingCannonConfig.maxBlocksPerUse(),
                settings.exchangeMatchingOnly(),
                destructive ? position -> true : position -> !configured || CannonPlacement.stateFor(
                        minecraft.level, player, heldTool, previewMaterial, position, blockHit.getDirection(), heldHand,
                        settings.mode(), reference) != null,
                firstCell);
        // In creative mode this is the whole limit: maxBlocksPerUse, or 0 for non-block material
        // in a non-destructive shape.
        int resourceLimit = !destructive && !configured
                ? 0 : PortableBuildingCannonConfig.maxBlocksPerUse();
        // Survival only: a removal costs the scaled cost of 2 units, a placement that of 1, and
        // placing is also capped by the matching items carried. Example: 100 fuel at factor 1.5
        // allow 50 placements or 33 removals.
        if (!player.getAbilities().instabuild && (destructive || configured)) {
            resourceLimit = Math.min(resourceLimit,
                    CannonFueling.availableFuelAmount(tool) / CannonFueling.scaledCost(tool, destructive ? 2 : 1));
            if (!destructive) {
                resourceLimit = Math.min(resourceLimit, countMaterial(player, material));
            }
        }
        // Targets are split in order: the first resourceLimit go to valid and the rest to invalid.
        // Example: 12 targets with a limit of 8 give 8 valid and 4 invalid.
        for (int index = 0; index < targets.size(); index++) {
            (index < resourceLimit ? valid : invalid).add(targets.get(index));
        }
        // Surface mode stores this split so onClientTick can keep showing it once the cannon is in
        // use and targeting is no longer computed.
        if (isSurfaceMode) {
            cacheSurfacePreview(settings, tool, blockHit, material, valid, invalid);
        }
        if (!valid.isEmpty()) {
            Outliner.getInstance().showCluster(VALID_KEY, valid)
                    .colored(0x65E37D)
                    .disableLineNormals()
                    .lineWidth(1.0F / 24.0F)
                    .withFaceTexture(AllSpecialTextures.CHECKERED);
        }
        if (!invalid.isEmpty()) {
            Outliner.getInstance().showCluster(INVALID_KEY, invalid)
                    .colored(0xE3AE55)
                    .disableLineNormals()
                    .lineWidth(1.0F / 32.0F)
                    .withFaceTexture(AllSpecialTextures.THIN_CHECKERED);
        }
    }

    /**
     * Relocation mode. With an empty package it previews the selection box being drawn. With a
     * filled one it places the packed structure at the virtual anchor, validates it, checks fuel
     * and outlines its bounds. It returns early, leaving activeRelocationPlan null, when the
     * selected item is not a package or the plan has no entries.
     */
    private static void previewRelocation(LocalPlayer player, ItemStack tool, @Nullable BlockHitResult hit,
                                          CannonSettings settings) {
        Minecraft minecraft = Minecraft.getInstance();
        ItemStack crate = PortableBuildingCannonItem.selectedSchematic(tool);
        if (!BuildingPackageItem.isPackage(crate)) {
            return;
        }
        if (!PackedStructure.isFilled(crate)) {
            // An empty package means the region to pack is still being selected, so the selection
            // preview is shown instead of a ghost.
            previewRelocationSelection(player, tool, relocationTarget(player, tool, hit));
            return;
        }
        // Only the placement face is tracked while placing a filled package.
        selectedRelocationFace = null;
        Direction supportFace = CannonVirtualPlacement.supportFace(player, tool, hit);
        BlockPos anchor = CannonVirtualPlacement.anchor(player, tool, hit);
        // Validation uses this interaction anchor, while the plan itself is placed at anchor.
        BlockPos interactionAnchor = CannonVirtualPlacement.interactionAnchor(player, tool, anchor);
        UUID structureId = PackedStructure.structureId(crate);
        int structureCount = PackedStructure.blockCount(crate);
        // The untranslated plan depends only on the package item, the stored structure id and
        // count, and rotation. A change in any of them reloads the base plan at BlockPos.ZERO and
        // drops the translated plan and the renderer.
        boolean geometryChanged = cachedRelocationBasePlan == null
                || settings.rotation() != cachedRelocationRotation
                || !crate.is(cachedRelocationPackage.getItem())
                || !structureId.equals(cachedRelocationStructureId)
                || structureCount != cachedRelocationStructureCount;
        if (geometryChanged) {
            // Only the item type is kept, so the check above compares item types and relies on id
            // and count for the contents.
            cachedRelocationPackage = new ItemStack(crate.getItem());
            cachedRelocationStructureId = structureId;
            cachedRelocationStructureCount = structureCount;
            cachedRelocationRotation = settings.rotation();
            cachedRelocationBasePlan = PackedStructure.plan(
                    crate, minecraft.level, BlockPos.ZERO, settings.rotation());
            cachedRelocationPlan = null;
            cachedRelocationRenderer = null;
        }
        // A moved anchor only re-translates the cached base plan, so PackedStructure.plan is not
        // called again.
        if (cachedRelocationPlan == null || !anchor.equals(cachedRelocationAnchor)) {
            cachedRelocationAnchor = anchor.immutable();
            cachedRelocationPlan = translateRelocationPlan(cachedRelocationBasePlan, anchor);
        }
        PackedStructure.Plan plan = cachedRelocationPlan;
        // An empty plan leaves activeRelocationPlan null, so neither ghost nor outline is shown.
        if (plan.entries().isEmpty()) {
            return;
        }
        // The renderer is built from the base plan at the origin, and onRenderLevel translates the
        // pose to the anchor, so anchor moves never rebuild it.
        if (cachedRelocationRenderer == null
                || !plan.structureId().equals(renderedRelocationId)
                || plan.entries().size() != renderedRelocationBlockCount
                || settings.rotation() != renderedRelocationRotation) {
            cachedRelocationRenderer = createRelocationRenderer(minecraft, cachedRelocationBasePlan);
            renderedRelocationId = plan.structureId();
            renderedRelocationBlockCount = plan.entries().size();
            renderedRelocationRotation = settings.rotation();
        }
        // Valid only if the placement checks pass and, in survival, the fuel covers the cost
        // computed below.
        boolean valid = validateRelocationPlacement(player, tool, plan, interactionAnchor, supportFace);
        if (!player.getAbilities().instabuild) {
            // The scaled cost of one unit per block entry and per entity, e.g. 120 blocks and 2
            // entities at factor 1.5 need 122 * 2 = 244.
            long fuel = (plan.entries().size() + plan.entities().size()) * (long) CannonFueling.scaledCost(tool, 1);
            valid &= CannonFueling.availableFuelAmount(tool) >= fuel;
        }
        activeRelocationPlan = plan;
        activeRelocationValid = valid;
        // The outline encloses the translated footprint, and the face the camera ray meets first
        // is highlighted on it.
        AABB previewBounds = bounds(plan.footprint());
        selectedPlacementFace = lookedAtFace(
                previewBounds, minecraft.gameRenderer.getMainCamera().getPosition(), player.getLookAngle());
        Outliner.getInstance().showAABB(valid ? VALID_KEY : INVALID_KEY, previewBounds)
                .colored(valid ? 0x65E37D : 0xE35D55)
                .lineWidth(valid ? 1.0F / 24.0F : 1.0F / 32.0F)
                .highlightFace(selectedPlacementFace);
    }

    /**
     * Outlines the box from the selection's first corner to either its locked second corner or the
     * current target. Without a selection in this dimension, only the target block is outlined.
     * Blocks are counted only for volumes up to 65,536, and only when the box bounds change.
     * Ignored blocks get their own cluster, and the count goes to the action bar.
     */
    private static void previewRelocationSelection(LocalPlayer player, ItemStack tool, BlockPos target) {
        PackedStructure.Selection selection = PackedStructure.selection(tool);
        if (selection == null
                || !selection.dimension().equals(player.level().dimension().location())) {
            selectedRelocationFace = null;
            Outliner.getInstance().showCluster(VALID_KEY, List.of(target))
                    .colored(0x65E37D)
                    .disableLineNormals()
                    .lineWidth(1.0F / 24.0F);
            return;
        }
        BlockPos first = selection.first();
        // An unlocked selection's second corner follows the looked-at target every tick, so min
        // and max are derived here rather than read from the selection.
        BlockPos second = selection.locked() ? selection.second() : target;
        BlockPos min = selection.locked() ? selection.min()
                : new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()),
                Math.min(first.getZ(), second.getZ()));
        BlockPos max = selection.locked() ? selection.max()
                : new BlockPos(Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()),
                Math.max(first.getZ(), second.getZ()));
        // Inclusive extents, multiplied as long so a large box cannot overflow int. Example:
        // corners (0,0,0) and (15,15,255) give 16 * 16 * 256 = 65,536, the largest volume still
        // counted.
        long volume = (long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1)
                * (max.getZ() - min.getZ() + 1);
        ItemStack crate = PortableBuildingCannonItem.selectedSchematic(tool);
        int blockLimit = BuildingPackageItem.capacity(crate);
        boolean refreshCount = !min.equals(cachedSelectionMin) || !max.equals(cachedSelectionMax);
        // Above the limit, no resolve runs and min and max are not cached, so shrinking the box
        // back under the limit triggers a fresh count.
        if (volume <= 65_536L && refreshCount) {
            RelocationSelectionResolver.Resolved resolved = RelocationSelectionResolver.resolve(
                    player.level(), min, max,
                    position -> !ModTags.isIgnoredRelocationBlock(player.level(), position));
            cachedSelectionMin = min.immutable();
            cachedSelectionMax = max.immutable();
            cachedSelectionCount = resolved.logicalBlockCount();
            cachedSelectionIgnored = resolved.ignoredPositions();
        }
        int count = cachedSelectionCount;
        int ignored = cachedSelectionIgnored.size();
        // Valid needs a counted volume and 1 to capacity blocks. Example: a package of capacity
        // 256 holding a box of 300 counted blocks is invalid, and so is a box with no counted
        // blocks.
        boolean valid = volume <= 65_536L && count > 0 && count <= blockLimit;
        // Only a locked selection gets a highlighted face; while the second corner follows the
        // target, none is chosen.
        selectedRelocationFace = selection.locked()
                ? lookedAtFace(AABB.encapsulatingFullBlocks(min, max),
                Minecraft.getInstance().gameRenderer.getMainCamera().getPosition(), player.getLookAngle())
                : null;
        Outliner.getInstance().showAABB(valid ? VALID_KEY : INVALID_KEY, AABB.encapsulatingFullBlocks(min, max))
                .colored(valid ? 0x65E37D : 0xE35D55)
                .lineWidth(valid ? 1.0F / 24.0F : 1.0F / 16.0F)
                .highlightFace(selectedRelocationFace);
        if (!cachedSelectionIgnored.isEmpty()) {
            Outliner.getInstance().showCluster(IGNORED_KEY, cachedSelectionIgnored)
                    .colored(0xFFAA33)
                    .disableLineNormals()
                    .lineWidth(1.0F / 16.0F)
                    .withFaceTexture(AllSpecialTextures.THIN_CHECKERED);
        } else {
            Outliner.getInstance().remove(IGNORED_KEY);
        }
        // The message is re-sent only when a corner moves, not every tick, and it shows the cached
        // count against the package capacity, plus the ignored count when there is one.
        if (!first.equals(cachedSelectionFirst) || !second.equals(cachedSelectionSecond)) {
            cachedSelectionFirst = first.immutable();
            cachedSelectionSecond = second.immutable();
            String key = selection.locked()
                    ? "message.portable_building_cannon.relocation_preview_locked"
                    : "message.portable_building_cannon.relocation_preview";
            MutableComponent message = Component.translatable(key, count, blockLimit);
            if (ignored > 0) {
                message.append(Component.literal("  |  ")).append(Component.translatable(
                                "message.portable_building_cannon.relocation_ignored", ignored)
                        .withStyle(ChatFormatting.GOLD));
            }
            player.displayClientMessage(message, true);
        }
    }

    /**
     * Picks the block that the selection's moving corner follows. A hit on a top or bottom face of
     * a non-replaceable block steps to the neighbour in the face's direction; side faces and
     * replaceable blocks keep the hit position. With no hit, it uses the point range blocks along
     * the look vector, with range taken from the selection or 20 without one.
     */
    private static BlockPos relocationTarget(LocalPlayer player, ItemStack tool, @Nullable BlockHitResult hit) {
        if (hit != null) {
            BlockPos target = hit.getBlockPos();
            BlockState state = player.level().getBlockState(target);
            if (hit.getDirection().getAxis().isVertical() && !state.canBeReplaced()) {
                target = target.relative(hit.getDirection());
            }
            return target;
        }
        PackedStructure.Selection selection = PackedStructure.selection(tool);
        int range = selection == null ? 20 : selection.range();
        return BlockPos.containing(player.getEyePosition().add(player.getLookAngle().scale(range)));
    }

    @Nullable
    public static Direction selectedRelocationFace() {
        return selectedRelocationFace;
    }

    @Nullable
    public static Direction selectedPlacementFace() {
        return selectedPlacementFace;
    }

    /**
     * Ray test against the bounds grown by 0.45 on every side. For each face, it finds the ray
     * distance to that face's plane and keeps the nearest one whose hit point lies within the
     * face; distances of 70 or more are ignored, so null means no face in reach. Example: camera
     * at x=0 looking along +x, box minX 10: the west plane at 9.55 is hit before the east one.
     */
    @Nullable
    private static Direction lookedAtFace(AABB bounds, Vec3 start, Vec3 look) {
        AABB target = bounds.inflate(0.45D);
        Direction bestFace = null;
        double bestDistance = 70.0D;
        for (Direction face : Direction.values()) {
            double direction = axisValue(look, face.getAxis());
            // Skips faces whose axis the ray is parallel to, where the division would be by almost
            // zero.
            if (Math.abs(direction) < 0.0000001D) {
                continue;
            }
            double plane = face.getAxisDirection() == Direction.AxisDirection.POSITIVE
                    ? axisMax(target, face.getAxis()) : axisMin(target, face.getAxis());
            double distance = (plane - axisValue(start, face.getAxis())) / direction;
            // A negative distance means the plane lies behind the camera.
            if (distance < 0.0D || distance >= bestDistance) {
                continue;
            }
            Vec3 point = start.add(look.scale(distance));
            if (insideFace(target, point, face.getAxis())) {
                bestFace = face;
                bestDistance = distance;
            }
        }
        return bestFace;
    }

    /**
     * True when the point lies within the box on the two axes other than the face's own, with a
     * 0.00001 tolerance for rounding in the plane intersection.
     */
    private static boolean insideFace(AABB box, Vec3 point, Direction.Axis ignoredAxis) {
        double epsilon = 0.00001D;
        return (ignoredAxis == Direction.Axis.X || point.x >= box.minX - epsilon && point.x <= box.maxX + epsilon)
                && (ignoredAxis == Direction.Axis.Y || point.y >= box.minY - epsilon && point.y <= box.maxY + epsilon)
                && (ignoredAxis == Direction.Axis.Z || point.z >= box.minZ - epsilon && point.z <= box.maxZ + epsilon);
    }

    /**
     * Axis selectors that let the face test be written once for X, Y and Z.
     */
    private static double axisValue(Vec3 vector, Direction.Axis axis) {
        return axis == Direction.Axis.X ? vector.x : axis == Direction.Axis.Y ? vector.y : vector.z;
    }

    private static double axisMin(AABB box, Direction.Axis axis) {
        return axis == Direction.Axis.X ? box.minX : axis == Direction.Axis.Y ? box.minY : box.minZ;
    }

    private static double axisMax(AABB box, Direction.Axis axis) {
        return axis == Direction.Axis.X ? box.maxX : axis == Direction.Axis.Y ? box.maxY : box.maxZ;
    }

    /**
     * Smallest full-block box containing all positions; an empty list gives the single block at
     * the origin.
     */
    private static AABB bounds(List<BlockPos> positions) {
        if (positions.isEmpty()) {
            return new AABB(BlockPos.ZERO);
        }
        BlockPos min = positions.getFirst();
        BlockPos max = min;
        for (BlockPos position : positions) {
            min = new BlockPos(Math.min(min.getX(), position.getX()), Math.min(min.getY(), position.getY()),
                    Math.min(min.getZ(), position.getZ()));
            max = new BlockPos(Math.max(max.getX(), position.getX()), Math.max(max.getY(), position.getY()),
                    Math.max(max.getZ(), position.getZ()));
        }
        return AABB.encapsulatingFullBlocks(min, max);
    }

    /**
     * Flat square spanning radius blocks each way in the plane perpendicular to the hit face's
     * axis, grown by 0.002 so the outline sits just outside the block faces.
     */
    private static AABB exchangeBounds(BlockPos center, Direction.Axis normal, int radius) {
        BlockPos min = switch (normal) {
            case X -> center.offset(0, -radius, -radius);
            case Y -> center.offset(-radius, 0, -radius);
            case Z -> center.offset(-radius, -radius, 0);
        };
        BlockPos max = switch (normal) {
            case X -> center.offset(0, radius, radius);
            case Y -> center.offset(radius, 0, radius);
            case Z -> center.offset(radius, radius, 0);
        };
        return AABB.encapsulatingFullBlocks(min, max).inflate(0.002D);
    }

    /**
     * Schematic mode. It loads the selected schematic at BlockPos.ZERO once per item and rotation,
     * re-translates it when the anchor moves, and checks placement and, in survival, materials and
     * fuel. A failed load returns with activeSchematicPlan still null, so neither outline nor
     * ghost is shown.
     */
    private static void previewSchematic(LocalPlayer player, ItemStack tool, BlockHitResult hit) {
        Minecraft minecraft = Minecraft.getInstance();
        Direction supportFace = CannonVirtualPlacement.supportFace(player, tool, hit);
        BlockPos anchor = CannonVirtualPlacement.anchor(player, tool, hit);
        ItemStack source = PortableBuildingCannonItem.selectedSchematic(tool);
        Rotation rotation = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT).rotation();

        // Items are compared with their components, so a different schematic on the same item type
        // also reloads; the stored copy keeps the cache key from following changes to the held
        // stack.
        boolean geometryChanged = cachedSchematicBaseResult == null
                || rotation != cachedRotation
                || !ItemStack.isSameItemSameComponents(source, cachedSchematic);
        if (geometryChanged) {
            cachedRotation = rotation;
            cachedSchematic = source.copy();
            cachedSchematicBaseResult = CannonSchematic.load(minecraft.level, source, BlockPos.ZERO, rotation, tool);
            cachedSchematicResult = null;
            cachedSchematicRenderer = null;
        }
        if (!cachedSchematicBaseResult.success()) {
            return;
        }
        if (cachedSchematicResult == null || !anchor.equals(cachedAnchor)) {
            cachedAnchor = anchor.immutable();
            cachedSchematicResult = CannonSchematic.LoadResult.loaded(
                    translateSchematicPlan(cachedSchematicBaseResult.plan(), anchor));
        }
        CannonSchematic.Plan plan = cachedSchematicResult.plan();

        // The ghost is drawn from a separate preview level built from the source at this rotation.
        // If none can be built, the renderer stays null and is tried again on the next tick.
        if (cachedSchematicRenderer == null) {
            SchematicLevel schematicLevel = CannonSchematic.previewLevel(minecraft.level, source, rotation);
            cachedSchematicRenderer = schematicLevel == null ? null : new SchematicRenderer(schematicLevel);
        }
        boolean valid = validateSchematicPlacement(
                player, tool, plan, CannonVirtualPlacement.interactionAnchor(player, tool, anchor), supportFace);
        if (!player.getAbilities().instabuild) {
            valid &= hasSchematicMaterials(player, plan);
            // The scaled cost of each target's units, as the server charges: one unit, or the belt
            // data's length for a target carrying belt data. For example, at factor 1.5, 10 plain
            // targets and one belt of length 4 need 10 * 2 + 6 = 26.
            long neededFuel = plan.targets().stream().mapToLong(target -> CannonFueling.scaledCost(
                    tool, target.beltData() == null ? 1 : target.beltData().length())).sum();
            valid &= CannonFueling.availableFuelAmount(tool) >= neededFuel;
        }
        activeSchematicPlan = plan;
        activeSchematicValid = valid;
        AABB previewBounds = bounds(plan.footprint());
        selectedPlacementFace = lookedAtFace(
                previewBounds, minecraft.gameRenderer.getMainCamera().getPosition(), player.getLookAngle());
        Outliner.getInstance().showAABB(valid ? VALID_KEY : INVALID_KEY, previewBounds)
                .colored(valid ? 0x65E37D : 0xE35D55)
                .lineWidth(valid ? 1.0F / 24.0F : 1.0F / 32.0F)
                .highlightFace(selectedPlacementFace);
    }

    /**
     * Draws the ghost of the plan the latest tick left active, at the after-particles stage. The
     * schematic plan takes precedence over the relocation plan when choosing both the renderer and
     * the anchor. The pose is translated from the camera to the plan's anchor, so the renderer
     * draws in anchor-local coordinates.
     */
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || (activeSchematicPlan == null && activeRelocationPlan == null)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        // Repeats the tick's check, so a job starting between ticks hides the ghost and outlines
        // at once.
        if (isBuildingStructure(minecraft.player)) {
            clearStructurePreview();
            return;
        }
        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        SchematicRenderer renderer = activeSchematicPlan != null
                ? cachedSchematicRenderer : cachedRelocationRenderer;
        BlockPos anchor = activeSchematicPlan != null
                ? activeSchematicPlan.anchor() : activeRelocationPlan.anchor();
        if (renderer == null) {
            return;
        }
        // Depth pass first, then the translucent preview pass
        PreviewDepthBuffer depthBuffer = PreviewDepthBuffer.getInstance();
        TransparentPreviewBuffer buffer = TransparentPreviewBuffer.getInstance();
        poseStack.pushPose();
        poseStack.translate(anchor.getX() - camera.x, anchor.getY() - camera.y, anchor.getZ() - camera.z);
        renderer.render(poseStack, depthBuffer);
        depthBuffer.draw();
        renderer.render(poseStack, buffer);
        buffer.draw();
        RenderSystem.enableCull();
        poseStack.popPose();
    }

    /**
     * Returns null for an empty plan or a missing level; previewRelocation then tries again each
     * tick while the renderer stays null.
     */
    private static SchematicRenderer createRelocationRenderer(Minecraft minecraft, PackedStructure.Plan plan) {
        if (plan.entries().isEmpty() || minecraft.level == null) {
            return null;
        }
        SchematicLevel schematic = PackedStructure.previewLevel(minecraft.level, plan);
        return new SchematicRenderer(schematic);
    }

    /**
     * Shifts every footprint, block, target and entity-target position by the new anchor minus the
     * base anchor, keeping size, states, requirements, block-entity and belt data. Example: base
     * anchor (0,0,0) and new anchor (5,64,-3) move a block at (1,2,0) to (6,66,-3).
     */
    private static CannonSchematic.Plan translateSchematicPlan(CannonSchematic.Plan base, BlockPos anchor) {
        BlockPos delta = anchor.subtract(base.anchor());
        return new CannonSchematic.Plan(anchor.immutable(), base.size(),
                base.footprint().stream().map(position -> position.offset(delta)).toList(),
                base.blocks().stream().map(block ->
                        new CannonSchematic.SchematicBlock(block.position().offset(delta), block.state())).toList(),
                base.targets().stream().map(target -> new CannonSchematic.SchematicTarget(
                        target.position().offset(delta), target.state(), target.requirements(),
                        target.blockEntityData(), target.beltData())).toList(),
                base.entityTargets().stream().map(target -> new CannonSchematic.SchematicEntityTarget(
                        target.position().offset(delta), target.requirements(), target.entityData())).toList());
    }

    /**
     * Applies the same shift to a packed plan; local positions, original origin and size,
     * structure id and transform are carried over unchanged.
     */
    private static PackedStructure.Plan translateRelocationPlan(PackedStructure.Plan base, BlockPos anchor) {
        BlockPos delta = anchor.subtract(base.anchor());
        return new PackedStructure.Plan(anchor.immutable(), base.size(), base.originalOrigin(), base.originalSize(),
                base.entries().stream().map(entry -> new PackedStructure.Entry(
                        entry.localPosition(), entry.position().offset(delta),
                        entry.state(), null)).toList(),
                base.entities().stream().map(entity -> new PackedStructure.EntityEntry(
                        entity.index(), entity.position().offset(delta),
                        entity.entityData())).toList(),
                base.structureId(), base.transform());
    }

    /**
     * True while either hand holds an item whose structure-job flag is set, or while the player is
     * using a cannon set to schematic, relocation or surface mode. The job flag is read from any
     * held item, not only from a cannon.
     */
    private static boolean isBuildingStructure(LocalPlayer player) {
        if (player.getMainHandItem().getOrDefault(
                PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get(), false)
                || player.getOffhandItem().getOrDefault(
                PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get(), false)) {
            return true;
        }
        if (!player.isUsingItem()) {
            return false;
        }
        ItemStack usedItem = player.getUseItem();
        if (!usedItem.is(PortableBuildingCannon.CANNON.get())) {
            return false;
        }
        CannonMode mode = usedItem.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT).mode();
        return mode == CannonMode.SCHEMATIC || mode == CannonMode.RELOCATION
                || mode == CannonMode.SURFACE;
    }

    /**
     * Drops the active plans, the placement face, the surface cache and all four outlines, while
     * the geometry caches stay so the preview can return without reloading.
     */
    private static void clearStructurePreview() {
        activeSchematicPlan = null;
        activeRelocationPlan = null;
        selectedPlacementFace = null;
        invalidateSurfacePreviewCache();
        Outliner outliner = Outliner.getInstance();
        outliner.remove(VALID_KEY);
        outliner.remove(INVALID_KEY);
        outliner.remove(IGNORED_KEY);
        outliner.remove(EXCHANGE_BOUNDS_KEY);
    }

    /**
     * Returns every geometry, renderer, validation and audit cache to its starting value, so the
     * next tick loads and validates everything again.
     */
    private static void invalidateGeometryCaches() {
        cachedSchematic = ItemStack.EMPTY;
        cachedAnchor = null;
        cachedRotation = null;
        cachedSchematicBaseResult = null;
        cachedSchematicResult = null;
        cachedSchematicRenderer = null;
        cachedRelocationPackage = ItemStack.EMPTY;
        cachedRelocationStructureId = new UUID(0, 0);
        cachedRelocationStructureCount = -1;
        cachedRelocationAnchor = null;
        cachedRelocationRotation = null;
        cachedRelocationBasePlan = null;
        cachedRelocationPlan = null;
        cachedRelocationRenderer = null;
        renderedRelocationId = new UUID(0, 0);
        renderedRelocationBlockCount = -1;
        renderedRelocationRotation = null;
        cachedSchematicValidationPlan = null;
        cachedSchematicValidationTick = Integer.MIN_VALUE;
        cachedMaterialAuditPlan = null;
        cachedMaterialInventorySignature = 0;
        cachedRelocationValidationPlan = null;
        cachedRelocationValidationFace = null;
        cachedRelocationValidationTick = Integer.MIN_VALUE;
        invalidateSurfacePreviewCache();
    }

    /**
     * Audits the combined requirements of all block and entity targets against the player's nested
     * inventory. The result is reused until the plan object or the inventory hash changes; since
     * each anchor move creates a new plan object, moving also re-runs the audit.
     */
    private static boolean hasSchematicMaterials(LocalPlayer player, CannonSchematic.Plan plan) {
        int signature = inventorySignature(player);
        if (plan != cachedMaterialAuditPlan || signature != cachedMaterialInventorySignature) {
            cachedMaterialAuditPlan = plan;
            cachedMaterialInventorySignature = signature;
            cachedMaterialAuditValid = CannonMaterials.audit(NestedInventory.of(player),
                            Stream.concat(plan.targets().stream().flatMap(target -> target.requirements().stream()),
                                    plan.entityTargets().stream().flatMap(target -> target.requirements().stream())).toList())
                    .satisfied();
        }
        return cachedMaterialAuditValid;
    }

    /**
     * Valid when the interaction anchor can be affected, no target state is blacklisted, and every
     * footprint position can be affected, is replaceable, is not blacklisted and holds no block
     * entity; after that, every entity target must be affectable too. The first failure ends the
     * scan, and the result is cached per plan object.
     */
    private static boolean validateSchematicPlacement(LocalPlayer player, ItemStack tool, CannonSchematic.Plan plan,
                                                      BlockPos interactionAnchor, Direction supportFace) {
        // Reused for the same plan object checked fewer than 5 ticks ago, and never when the tick
        // count is below the cached one. Example: checked at tick 100, reused at ticks 101 to 104,
        // checked again at 105.
        if (plan == cachedSchematicValidationPlan && player.tickCount - cachedSchematicValidationTick < 5
                && player.tickCount >= cachedSchematicValidationTick) {
            return cachedSchematicPlacementValid;
        }
        cachedSchematicValidationPlan = plan;
        cachedSchematicValidationTick = player.tickCount;
        boolean valid = CannonPlacement.canAffect(player.level(), player, tool, interactionAnchor, supportFace)
                && plan.targets().stream().noneMatch(target -> target.state().is(ModTags.CANNON_BLACKLIST));
        for (BlockPos position : plan.footprint()) {
            BlockState existing = player.level().getBlockState(position);
            if (!CannonPlacement.canAffectStructurePart(player.level(), player, tool, position, supportFace)
                    || !existing.canBeReplaced()
                    || existing.is(ModTags.CANNON_BLACKLIST)
                    || player.level().getBlockEntity(position) != null) {
                valid = false;
                break;
            }
        }
        if (valid) {
            for (CannonSchematic.SchematicEntityTarget entity : plan.entityTargets()) {
                if (!CannonPlacement.canAffectStructurePart(player.level(), player, tool, entity.position(), supportFace)) {
                    valid = false;
                    break;
                }
            }
        }
        cachedSchematicPlacementValid = valid;
        return valid;
    }

    /**
     * Same checks as the schematic version, except that each entry's own state is tested against
     * the blacklist in the same loop as the world state. The cache is also keyed on the support
     * face, so turning to another face re-validates within the same tick window.
     */
    private static boolean validateRelocationPlacement(LocalPlayer player, ItemStack tool, PackedStructure.Plan plan,
                                                       BlockPos interactionAnchor, Direction supportFace) {
        if (plan == cachedRelocationValidationPlan && supportFace == cachedRelocationValidationFace
                && player.tickCount - cachedRelocationValidationTick < 5
                && player.tickCount >= cachedRelocationValidationTick) {
            return cachedRelocationPlacementValid;
        }
        cachedRelocationValidationPlan = plan;
        cachedRelocationValidationFace = supportFace;
        cachedRelocationValidationTick = player.tickCount;
        boolean valid = CannonPlacement.canAffect(player.level(), player, tool, interactionAnchor, supportFace);
        for (PackedStructure.Entry entry : plan.entries()) {
            BlockState existing = player.level().getBlockState(entry.position());
            if (!CannonPlacement.canAffectStructurePart(player.level(), player, tool, entry.position(), supportFace)
                    || !existing.canBeReplaced()
                    || existing.is(ModTags.CANNON_BLACKLIST)
                    || entry.state().is(ModTags.CANNON_BLACKLIST)
                    || player.level().getBlockEntity(entry.position()) != null) {
                valid = false;
                break;
            }
        }
        if (valid) {
            for (PackedStructure.EntityEntry entity : plan.entities()) {
                if (!CannonPlacement.canAffectStructurePart(player.level(), player, tool, entity.position(), supportFace)) {
                    valid = false;
                    break;
                }
            }
        }
        cachedRelocationPlacementValid = valid;
        return valid;
    }

    /**
     * Order-sensitive hash of every slot's count and item-with-components hash, combined with
     * multiplier 31 and letting int overflow wrap; a change to any slot almost always changes it,
     * though different inventories can collide.
     */
    private static int inventorySignature(LocalPlayer player) {
        int signature = 1;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            signature = 31 * signature + stack.getCount();
            signature = 31 * signature + ItemStack.hashItemAndComponents(stack);
        }
        return signature;
    }

    @Nullable
    public static CannonSchematic.Plan activeSchematicPlan() {
        return activeSchematicPlan;
    }

    /**
     * Counts by item type through InventoryScanner, so stacks of the same item with different
     * components all count.
     */
    private static int countMaterial(LocalPlayer player, ItemStack wanted) {
        return InventoryScanner.count(player, wanted.getItem());
    }

    /**
     * Stores copies, so later changes to the tool stack or to the caller's lists leave the cached
     * preview unchanged.
     */
    private static void cacheSurfacePreview(CannonSettings settings, ItemStack tool, BlockHitResult hit,
            ItemStack material, List<BlockPos> valid, List<BlockPos> invalid) {
        cachedSurfaceSettings = settings;
        cachedSurfaceTool = tool.copy();
        cachedSurfaceHit = hit;
        cachedSurfaceMaterial = material.copy();
        cachedSurfaceValid = List.copyOf(valid);
        cachedSurfaceInvalid = List.copyOf(invalid);
        hasCachedSurfacePreview = true;
    }

    /**
     * Redraws the stored split with the same keys and styles as the live surface preview.
     */
    private static void showCachedSurfacePreview() {
        if (!cachedSurfaceValid.isEmpty()) {
            Outliner.getInstance().showCluster(VALID_KEY, cachedSurfaceValid)
                    .colored(0x65E37D).disableLineNormals().lineWidth(1.0F / 24.0F)
                    .withFaceTexture(AllSpecialTextures.CHECKERED);
        }
        if (!cachedSurfaceInvalid.isEmpty()) {
            Outliner.getInstance().showCluster(INVALID_KEY, cachedSurfaceInvalid)
                    .colored(0xE3AE55).disableLineNormals().lineWidth(1.0F / 32.0F)
                    .withFaceTexture(AllSpecialTextures.THIN_CHECKERED);
        }
    }

    /**
     * Clears the stored surface split. It is called when no block is hit, from
     * clearStructurePreview, and when the level changes.
     */
    private static void invalidateSurfacePreviewCache() {
        cachedSurfaceSettings = null;
        cachedSurfaceTool = ItemStack.EMPTY;
        cachedSurfaceHit = null;
        cachedSurfaceMaterial = ItemStack.EMPTY;
        cachedSurfaceValid = List.of();
        cachedSurfaceInvalid = List.of();
        hasCachedSurfacePreview = false;
    }
}
