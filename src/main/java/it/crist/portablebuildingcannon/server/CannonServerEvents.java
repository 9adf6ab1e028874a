/*
 * Runs the server side of the portable building cannon: presses become wand, schematic or
 * relocation jobs that advance on each player tick, and each player keeps one undo entry.
 * Per-player state sits in static maps keyed by UUID; a player is busy while a build, capture,
 * launch or return entry exists, and at most one of these ticks per tick. Relocation flies an
 * empty package to a selection, packs the blocks on arrival and flies it back; placing flies the
 * filled package out and builds on landing. Placements pass protection and events, charge fuel and
 * materials, and record what undo checks.
 */
package it.crist.portablebuildingcannon.server;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.Create;
import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.api.contraption.transformable.MovedBlockTransformerRegistries;
import com.simibubi.create.api.contraption.transformable.TransformableBlockEntity;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.content.kinetics.belt.item.BeltConnectorItem;
import com.simibubi.create.content.kinetics.simpleRelays.AbstractSimpleShaftBlock;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.utility.BlockHelper;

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
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.data.WandShapePoint;
import it.crist.portablebuildingcannon.entity.PackageProjectile;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;
import it.crist.portablebuildingcannon.item.CannonMaterials;
import it.crist.portablebuildingcannon.item.CannonPlacement;
import it.crist.portablebuildingcannon.item.CannonSchematic;
import it.crist.portablebuildingcannon.item.CannonTargeting;
import it.crist.portablebuildingcannon.item.CannonVirtualPlacement;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.item.SecretGunMode;
import it.crist.portablebuildingcannon.menu.RelocationNameMenu;
import it.crist.portablebuildingcannon.network.PlacementPulsePayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side handling of cannon builds, relocation captures, package flights and undo. Fuel,
 * materials and block events are checked and charged per target.
 */
public final class CannonServerEvents {
    /**
     * Running build jobs, one per player; a relocation job enters this map only when its package
     * lands.
     */
    private static final Map<UUID, BuildJob> JOBS = new HashMap<>();
    /**
     * Relocation captures whose empty package is still flying toward the selection; blocks are
     * taken only when it arrives.
     */
    private static final Map<UUID, CaptureJob> CAPTURE_JOBS = new HashMap<>();
    /**
     * Relocation placements whose filled package is flying toward the footprint; the attached
     * BuildJob starts on landing.
     */
    private static final Map<UUID, PackageLaunch> PACKAGE_LAUNCHES = new HashMap<>();
    /**
     * Visual package flights heading back to the player after a capture or an emptying relocation;
     * they carry no real item.
     */
    private static final Map<UUID, PackageReturn> PACKAGE_RETURNS = new HashMap<>();
    /**
     * The single undo entry per player; a newly finished job replaces it, and a capture or launch
     * drops it.
     */
    private static final Map<UUID, UndoAction> UNDO_ACTIONS = new HashMap<>();
    /**
     * Dedicated presses currently held, at most one per player; while one is stored, a repeated
     * press starts nothing new and the hold counts as build input.
     */
    private static final Map<UUID, DedicatedUseInput> DEDICATED_USE_INPUTS = new HashMap<>();
    /**
     * Players whose last job finished while the input was still held; cleared by onPlayerTick or
     * startBuild once no cannon input is held.
     */
    private static final Set<UUID> AWAITING_RELEASE = new HashSet<>();
    /**
     * A target failing this many times in a row is skipped; earlier failures end that tick's loop,
     * so a target gets one attempt per tick over up to five ticks.
     */
    private static final int MAX_RETRIES = 5;

    private CannonServerEvents() {
    }

    /**
     * Same busy test that startBuild applies; undo entries and held inputs do not count as busy.
     */
    public static boolean isBusy(ServerPlayer player) {
        UUID playerId = player.getUUID();
        return JOBS.containsKey(playerId)
                || CAPTURE_JOBS.containsKey(playerId)
                || PACKAGE_LAUNCHES.containsKey(playerId)
                || PACKAGE_RETURNS.containsKey(playerId);
    }

    /**
     * Entry point for dedicated press and release packets. A release drops the stored input only
     * when it comes from the same hand, but clears AWAITING_RELEASE either way. A press is ignored
     * unless the hand holds a cannon and no input is stored yet, so holding the key does not
     * repeat it; the secondary input then undoes or clears, secret gun mode fires once, and
     * otherwise a build starts at the target from dedicatedBuildHit.
     */
    public static void handleDedicatedUse(ServerPlayer player, InteractionHand hand, boolean secondary, boolean pressed) {
        UUID playerId = player.getUUID();
        if (!pressed) {
            DedicatedUseInput input = DEDICATED_USE_INPUTS.get(playerId);
            if (input != null && input.hand() == hand) {
                DEDICATED_USE_INPUTS.remove(playerId);
            }
            AWAITING_RELEASE.remove(playerId);
            return;
        }

        ItemStack tool = player.getItemInHand(hand);
        DedicatedUseInput input = new DedicatedUseInput(hand, secondary);
        // The tool test runs first, so a press without a cannon is never recorded; putIfAbsent
        // records the input and refuses a second press while one is held.
        if (!tool.is(PortableBuildingCannon.CANNON.get()) || DEDICATED_USE_INPUTS.putIfAbsent(playerId, input) != null) {
            return;
        }
        if (secondary) {
            handleSecondaryAction(player, hand);
        } else if (SecretGunMode.isActive(tool)) {
            if (SecretBlockCannon.fire(player, hand)) {
                // Arms the fire delay so tickDedicatedGunInput waits before the next automatic
                // shot.
                input.markGunShot();
            }
        } else {
            BlockHitResult hit = dedicatedBuildHit(player, tool);
            if (hit != null) {
                startBuildFromDedicatedPress(player, hand, hit);
            }
        }
    }

    /**
     * Resolves where a dedicated press aims. A block hit within the upgrade's targeting range is
     * used directly, or shifted out of a solid top or bottom face for an empty relocation crate. A
     * miss falls back to the virtual placement's synthetic air hit when that is active; otherwise
     * only an empty relocation crate gets a point in mid-air, and every other miss returns null so
     * nothing starts.
     */
    private static BlockHitResult dedicatedBuildHit(ServerPlayer player, ItemStack tool) {
        HitResult picked = player.pick(CannonUpgrades.of(tool).targetingRange(tool), 0.0F, false);
        if (picked instanceof BlockHitResult blockHit && picked.getType() == HitResult.Type.BLOCK) {
            // Only an empty relocation crate picking corners steps off a solid top or bottom face;
            // every other use targets the hit block itself.
            if (!PortableBuildingCannonItem.isEmptyRelocation(tool)) {
                return blockHit;
            }
            BlockPos target = blockHit.getBlockPos();
            if (blockHit.getDirection().getAxis().isVertical()
                    && !player.level().getBlockState(target).canBeReplaced()) {
                target = target.relative(blockHit.getDirection());
            }
            return new BlockHitResult(Vec3.atCenterOf(target), blockHit.getDirection(), target, blockHit.isInside());
        }
        if (CannonVirtualPlacement.isActive(tool)) {
            return CannonVirtualPlacement.syntheticAirHit(player, tool);
        }
        if (!PortableBuildingCannonItem.isEmptyRelocation(tool)) {
            return null;
        }
        PackedStructure.Selection selection = PackedStructure.selection(tool);
        // The selection's own range sets how far ahead a mid-air corner lands; without a selection
        // the default range is used.
        int range = selection == null ? PackedStructure.DEFAULT_SELECTION_RANGE : selection.range();
        // Example: eyes at y 64.6 looking straight down with range 5 give the block containing y
        // 59.6, so y 59.
        BlockPos target = BlockPos.containing(player.getEyePosition().add(player.getLookAngle().scale(range)));
        // The face points back toward the player: a look mostly toward north gives NORTH as
        // nearest, so the face is SOUTH.
        Direction face = Direction.getNearest(player.getLookAngle()).getOpposite();
        return new BlockHitResult(Vec3.atCenterOf(target), face, target, false);
    }

    /**
     * Counts a dedicated input held in this hand, or a vanilla use in progress with a cannon in
     * this hand.
     */
    private static boolean isBuildInputHeld(ServerPlayer player, InteractionHand hand) {
        DedicatedUseInput input = DEDICATED_USE_INPUTS.get(player.getUUID());
        if (input != null && input.hand() == hand) {
            return true;
        }
        return player.isUsingItem()
                && player.getUsedItemHand() == hand
                && player.getUseItem().is(PortableBuildingCannon.CANNON.get());
    }

    /**
     * Hand-independent variant used for the release gate: any stored dedicated input, or any
     * vanilla use of a cannon.
     */
    private static boolean isAnyBuildInputHeld(ServerPlayer player) {
        return DEDICATED_USE_INPUTS.containsKey(player.getUUID())
                || player.isUsingItem() && player.getUseItem().is(PortableBuildingCannon.CANNON.get());
    }

    /**
     * Ordinary item use path; the dedicatedPress flag stays false, so a locked preview is not
     * fired by a use whose input is still held.
     */
    public static boolean startBuild(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        return startBuild(player, hand, hit, false);
    }

    /**
     * Dedicated presses pass the flag because handleDedicatedUse has already stored their input,
     * which would otherwise count as a held input and block a locked preview.
     */
    public static boolean startBuildFromDedicatedPress(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        return startBuild(player, hand, hit, true);
    }

    /**
     * Routes a press to preview locking or to a mode-specific start. Returns false while any job
     * kind is running, or after a finished job until its input is released. When the selected
     * schematic or filled package uses a placement preview, the first accepted press only locks
     * the anchor and face; a later press with the preview locked builds from it.
     */
    private static boolean startBuild(ServerPlayer player, InteractionHand hand, BlockHitResult hit, boolean dedicatedPress) {
        UUID playerId = player.getUUID();
        if (JOBS.containsKey(playerId)
                || CAPTURE_JOBS.containsKey(playerId)
                || PACKAGE_LAUNCHES.containsKey(playerId)
                || PACKAGE_RETURNS.containsKey(playerId)) {
            return false;
        }
        // After a job finishes, the press that started it must be released before another
        // job can start, so a single held click does not chain jobs.
        if (AWAITING_RELEASE.contains(playerId)) {
            boolean stillHoldingCompletedUse = isAnyBuildInputHeld(player);
            if (stillHoldingCompletedUse) {
                return false;
            }
            AWAITING_RELEASE.remove(playerId);
        }

        ItemStack tool = player.getItemInHand(hand);
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            return false;
        }

        CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        boolean placementPreview = usesPlacementPreview(tool, settings);
        boolean previewLocked = CannonVirtualPlacement.isLocked(tool, player.level());
        // startUsingItem below keeps the locking press registered as held, so further use calls
        // from that same hold are refused here.
        if (placementPreview && previewLocked && !dedicatedPress && isBuildInputHeld(player, hand)) {
            return false;
        }

        if (placementPreview && !previewLocked) {
            Direction face = CannonVirtualPlacement.supportFace(player, tool, hit);
            BlockPos anchor = CannonVirtualPlacement.anchor(player, tool, hit);
            CannonVirtualPlacement.lock(tool, player.level(), anchor, face);
            // Vanilla item use starts only when no dedicated input is tracking the hold.
            if (!DEDICATED_USE_INPUTS.containsKey(playerId)) {
                player.startUsingItem(hand);
            }
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.placement_preview_locked")
                    .withStyle(ChatFormatting.GOLD), true);
            return true;
        }

        if (settings.mode() == CannonMode.SCHEMATIC) {
            return startSchematic(player, hand, hit, tool, settings);
        }
        if (settings.mode() == CannonMode.RELOCATION) {
            return startRelocation(player, hand, hit, tool, settings);
        }
        return startWandAction(player, hand, hit, tool, settings);
    }

    /**
     * A preview is used for a Create schematic in schematic mode, or for a filled package in
     * relocation mode; an empty package goes through corner selection instead.
     */
    private static boolean usesPlacementPreview(ItemStack tool, CannonSettings settings) {
        ItemStack structure = PortableBuildingCannonItem.selectedSchematic(tool);
        return settings.mode() == CannonMode.SCHEMATIC && AllItems.SCHEMATIC.isIn(structure)
                || settings.mode() == CannonMode.RELOCATION
                && BuildingPackageItem.isPackage(structure)
                && PackedStructure.isFilled(structure);
    }

    /**
     * Cancels or reverts in priority order: a flying capture, a flying launch, a return flight, a
     * running job, and finally the stored undo entry. The first three only cancel and report
     * success. A running job is stopped and its partial progress replaces the stored entry, which
     * is then validated and applied in the same call, so undo during a build both stops and
     * reverts it.
     */
    public static boolean undoLastAction(ServerPlayer player, InteractionHand hand) {
        ItemStack tool = player.getItemInHand(hand);
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            return false;
        }
        UUID playerId = player.getUUID();
        CaptureJob capture = CAPTURE_JOBS.remove(playerId);
        if (capture != null) {
            capture.cancel(player);
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.relocation_capture_cancelled")
                    .withStyle(ChatFormatting.GOLD), true);
            return true;
        }
        PackageLaunch launch = PACKAGE_LAUNCHES.remove(playerId);
        if (launch != null) {
            launch.discard(player.serverLevel());
            // Launch jobs never entered JOBS, so the filled package is handed back here only when
            // no cannon or loose package with the same structure id remains.
            launch.job.restoreResidualPackage(player);
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.launch_cancelled")
                    .withStyle(ChatFormatting.GOLD), true);
            return true;
        }
        PackageReturn returning = PACKAGE_RETURNS.remove(playerId);
        if (returning != null) {
            // A return flight only carries a visual crate, so undo simply ends the flight.
            completePackageReturn(player, returning);
            return true;
        }
        BuildJob active = JOBS.remove(playerId);
        if (active != null) {
            // Stopping item use and clearing the release gate lets the next press start at once.
            player.stopUsingItem();
            AWAITING_RELEASE.remove(playerId);
            // Stop the running job first; its partial progress becomes the undo entry.
            active.discardConstructionPackage(player.serverLevel());
            UndoAction interrupted = active.toUndoAction();
            if (interrupted != null) {
                UNDO_ACTIONS.put(playerId, interrupted);
            } else if (active.mode == CannonMode.RELOCATION) {
                active.restoreResidualPackage(player);
                player.displayClientMessage(Component.translatable("message.portable_building_cannon.launch_cancelled")
                        .withStyle(ChatFormatting.GOLD), true);
                return true;
            }
        }
        UndoAction action = UNDO_ACTIONS.get(playerId);
        if (action == null) {
            showError(player, "message.portable_building_cannon.undo_empty");
            return false;
        }
        // Validation runs before any change, so a refused undo leaves world and inventory
        // untouched.
        UndoProblem problem = action.validate(player);
        if (problem != null) {
            showError(player, problem.translationKey);
            return false;
        }
        if (!action.apply(player)) {
            showError(player, "message.portable_building_cannon.undo_failed");
            return false;
        }
        // The two-argument remove drops only the entry that was applied.
        UNDO_ACTIONS.remove(playerId, action);
        player.displayClientMessage(Component.translatable("message.portable_building_cannon.undo_complete", action.changed)
                .withStyle(ChatFormatting.GREEN), true);
        return true;
    }

    /**
     * The secondary input undoes while any job kind runs; otherwise it first clears a locked
     * preview, then an in-progress relocation selection, and only with neither present falls back
     * to undo.
     */
    public static boolean handleSecondaryAction(ServerPlayer player, InteractionHand hand) {
        ItemStack tool = player.getItemInHand(hand);
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            return false;
        }
        if (JOBS.containsKey(player.getUUID())
                || CAPTURE_JOBS.containsKey(player.getUUID())
                || PACKAGE_LAUNCHES.containsKey(player.getUUID())
                || PACKAGE_RETURNS.containsKey(player.getUUID())) {
            return undoLastAction(player, hand);
        }
        if (CannonVirtualPlacement.isLocked(tool, player.level())) {
            CannonVirtualPlacement.reset(tool);
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.placement_preview_cleared")
                    .withStyle(ChatFormatting.GOLD), true);
            return true;
        }
        if (PackedStructure.selection(tool) != null) {
            PackedStructure.clearSelection(tool);
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.relocation_selection_cleared")
                    .withStyle(ChatFormatting.GOLD), true);
            return true;
        }
        return undoLastAction(player, hand);
    }

    /**
     * Resolves the effective shape for the mode, then handles two-point shapes: with no stored
     * point in this dimension the press only records the first point. The next press continues to
     * a destructive or a placing action, which reads the stored point.
     */
    private static boolean startWandAction(ServerPlayer player, InteractionHand hand, BlockHitResult hit, ItemStack tool, CannonSettings settings) {
        WandShape shape = settings.shape().fallbackFor(settings.mode());
        // A shape that isn't unlocked on this cannon falls back to FLOOD.
        if (!CannonUpgrades.of(tool).isUnlocked(shape)) {
            shape = WandShape.FLOOD;
        }
        if (shape.needsSecondPoint()) {
            WandShapePoint.Point stored = WandShapePoint.get(tool);
            if (stored == null || !stored.dimension().equals(player.level().dimension().location())) {
                WandShapePoint.set(player.level(), tool, hit.getBlockPos(), hit.getDirection());
                player.displayClientMessage(Component.translatable("message.portable_building_cannon.wand_first_point_set",
                        shape.displayName()).withStyle(ChatFormatting.GOLD), true);
                return true;
            }
        }
        if (shape.isDestructive()) {
            return startDestructiveAction(player, hand, hit, tool, settings, shape);
        }
        return startShapedPlacement(player, hand, hit, tool, settings, shape);
    }

    /**
     * Builds a wand placement job. In SURFACE mode the hit face must be affectable and an empty
     * material slot falls back to the hit block's clone item. The material must be a block item,
     * one fuel unit and one item must be present, and the target count is capped by the config
     * limit, the carried material and the affordable fuel.
     */
    private static boolean startShapedPlacement(ServerPlayer player, InteractionHand hand, BlockHitResult hit,
            ItemStack tool, CannonSettings settings, WandShape shape) {
        if (settings.mode() == CannonMode.SURFACE
                && !CannonPlacement.canAffect(player.level(), player, tool, hit.getBlockPos(), hit.getDirection())) {
            showError(player, "message.portable_building_cannon.no_targets");
            return false;
        }
        BlockState reference = player.level().getBlockState(hit.getBlockPos());
        ItemStack material = PortableBuildingCannonItem.selectedMaterial(tool).copyWithCount(1);
        if (material.isEmpty() && settings.mode() == CannonMode.SURFACE) {
            material = reference.getCloneItemStack(hit, player.level(), hit.getBlockPos(), player).copyWithCount(1);
        }
        if (!(material.getItem() instanceof BlockItem)) {
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.no_material")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!prepareFirstResource(player, tool, material)) {
            return false;
        }

        int resourceLimit = PortableBuildingCannonConfig.maxBlocksPerUse();
        if (!player.getAbilities().instabuild) {
            resourceLimit = Math.min(resourceLimit, countMaterial(player, material));
            // Example: 40 matching items and 100 fuel at a scaled unit cost of 2 give min(limit,
            // 40, 50), so at most 40 targets.
            resourceLimit = Math.min(resourceLimit, CannonFueling.availableFuelAmount(tool) / CannonFueling.scaledCost(tool, 1));
        }
        // Zero means nothing is affordable; this returns without a message, unlike the no-target
        // case below.
        if (resourceLimit <= 0) {
            return false;
        }

        // Effectively-final copy for the lambdas below.
        ItemStack finalMaterial = material;
        BlockPos firstCell = firstShapeCell(player, tool, settings.mode());
        // The predicate keeps only positions where the material resolves to a placeable state, and
        // the radius is clamped to the configured maximum.
        List<BlockPos> positions = CannonTargeting.targets(player.level(), settings.mode(), shape, settings.hollow(), hit.getBlockPos(), hit.getDirection(),
                Math.min(settings.radius(), PortableBuildingCannonConfig.maxRadius()), resourceLimit,
                settings.exchangeMatchingOnly(),
                pos -> CannonPlacement.stateFor(player.level(), player, tool, finalMaterial, pos, hit.getDirection(), hand, settings.mode(), reference) != null,
                firstCell);
        if (positions.isEmpty()) {
            showError(player, "message.portable_building_cannon.no_targets");
            return false;
        }
        // Every target gets the same one-item material and a fuel cost of one.
        List<BuildTarget> targets = positions.stream()
                .map(pos -> BuildTarget.normal(pos, finalMaterial))
                .toList();
        // The stored point is consumed only once targets were found; a failed second press keeps
        // it.
        WandShapePoint.clear(tool);
        beginJob(player, new BuildJob(hand, settings.mode(), hit.getDirection(), reference,
                targets, List.of(), null, null, null, null, shape));
        return true;
    }

    /**
     * Returns the stored point as a cell for this mode, or null when none is stored in this
     * dimension.
     */
    private static BlockPos firstShapeCell(ServerPlayer player, ItemStack tool, CannonMode mode) {
        WandShapePoint.Point stored = WandShapePoint.get(tool);
        if (stored == null || !stored.dimension().equals(player.level().dimension().location())) {
            return null;
        }
        return WandShapePoint.cell(stored, mode);
    }

    /**
     * Builds a destructive job. Each destroy target costs two fuel units, so the limit is the
     * count affordable at that cost; example: 60 fuel at a scaled cost of 4 allows 15 targets.
     * Targets are found as in surface mode with matching-only set and hollow off, filtered by the
     * structure-part protection check, and need no materials.
     */
    private static boolean startDestructiveAction(ServerPlayer player, InteractionHand hand, BlockHitResult hit,
            ItemStack tool, CannonSettings settings, WandShape shape) {
        int resourceLimit = PortableBuildingCannonConfig.maxBlocksPerUse();
        if (!player.getAbilities().instabuild) {
            resourceLimit = Math.min(resourceLimit,
                    CannonFueling.availableFuelAmount(tool) / CannonFueling.scaledCost(tool, 2));
        }
        if (resourceLimit <= 0) {
            return false;
        }
        List<BlockPos> positions = CannonTargeting.targets(player.level(), CannonMode.SURFACE, shape, false, hit.getBlockPos(), hit.getDirection(),
                Math.min(settings.radius(), PortableBuildingCannonConfig.maxRadius()), resourceLimit, true,
                pos -> CannonPlacement.canAffectStructurePart(player.level(), player, tool, pos, hit.getDirection()),
                null);
        if (positions.isEmpty()) {
            showError(player, "message.portable_building_cannon.no_targets");
            return false;
        }
        List<BuildTarget> targets = positions.stream().map(BuildTarget::destroy).toList();
        beginJob(player, new BuildJob(hand, CannonMode.SURFACE, hit.getDirection(),
                player.level().getBlockState(hit.getBlockPos()), targets, List.of(), null, null, null, null, shape));
        return true;
    }

    /**
     * Loads the selected schematic at the preview anchor and rejects the whole build before any
     * change if the interaction anchor, a footprint cell or an entity position is protected, a
     * cell is occupied, holds a block entity or a blacklisted block, or a planned state is
     * blacklisted. Outside creative, materials for every target and the summed scaled fuel are
     * checked up front; then the preview is cleared and the job starts.
     */
    private static boolean startSchematic(ServerPlayer player, InteractionHand hand, BlockHitResult hit, ItemStack tool, CannonSettings settings) {
        ItemStack selected = PortableBuildingCannonItem.selectedSchematic(tool);
        Direction supportFace = CannonVirtualPlacement.supportFace(player, tool, hit);
        BlockPos anchor = CannonVirtualPlacement.anchor(player, tool, hit);
        BlockPos interactionAnchor = CannonVirtualPlacement.interactionAnchor(player, tool, anchor);
        CannonSchematic.LoadResult loaded = CannonSchematic.load(player.level(), selected, anchor, settings.rotation(), tool);
        if (!loaded.success()) {
            showError(player, loaded.problem().translationKey());
            return false;
        }
        CannonSchematic.Plan plan = loaded.plan();
        if (!CannonPlacement.canAffect(player.level(), player, tool, interactionAnchor, supportFace)) {
            showError(player, "message.portable_building_cannon.schematic_obstructed");
            return false;
        }

        for (BlockPos position : plan.footprint()) {
            BlockState existing = player.level().getBlockState(position);
            if (!CannonPlacement.canAffectStructurePart(player.level(), player, tool, position, supportFace)
                    || !existing.canBeReplaced()
                    || existing.is(ModTags.CANNON_BLACKLIST)
                    || player.level().getBlockEntity(position) != null) {
                showError(player, "message.portable_building_cannon.schematic_obstructed");
                return false;
            }
        }
        for (CannonSchematic.SchematicEntityTarget entity : plan.entityTargets()) {
            if (!CannonPlacement.canAffectStructurePart(player.level(), player, tool, entity.position(), supportFace)) {
                showError(player, "message.portable_building_cannon.schematic_obstructed");
                return false;
            }
        }
        if (plan.targets().stream().anyMatch(target -> target.state().is(ModTags.CANNON_BLACKLIST))) {
            showError(player, "message.portable_building_cannon.schematic_obstructed");
            return false;
        }

        // Pre-sized with the plan's action count; block targets come first and entity targets
        // follow them in cursor order.
        List<BuildTarget> targets = new ArrayList<>(plan.actionCount());
        plan.targets().stream()
                .map(target -> BuildTarget.schematic(target.position(), target.state(), target.requirements(),
                        target.blockEntityData(), target.beltData()))
                .forEach(targets::add);
        plan.entityTargets().stream()
                .map(target -> BuildTarget.entity(target.position(), target.requirements(), target.entityData()))
                .forEach(targets::add);

        if (!player.getAbilities().instabuild) {
            CannonFueling.reload(tool);
            CannonMaterials.Audit materialAudit = auditMaterials(player, targets);
            if (!materialAudit.satisfied()) {
                showMissingSchematicMaterial(player, materialAudit);
                return false;
            }
            // Summed as a long so a large plan cannot overflow; a belt target's fuel cost is its
            // segment count.
            long neededFuel = targets.stream()
                    .mapToLong(target -> CannonFueling.scaledCost(tool, target.fuelCost))
                    .sum();
            if (CannonFueling.availableFuelAmount(tool) < neededFuel) {
                showError(player, "message.portable_building_cannon.schematic_fuel_missing");
                return false;
            }
        }

        BuildJob job = new BuildJob(hand, CannonMode.SCHEMATIC, supportFace, player.level().getBlockState(hit.getBlockPos()),
                targets, plan.footprint(), null, null, null, null, WandShape.FLOOD);
        // Clearing the preview means the next press locks a new anchor instead of rebuilding here.
        CannonVirtualPlacement.reset(tool);
        if (!DEDICATED_USE_INPUTS.containsKey(player.getUUID())) {
            player.startUsingItem(hand);
        }
        beginJob(player, job);
        return true;
    }

    /**
     * An empty package goes through three presses: set the first corner, lock the selection with
     * the second corner and face, and on a third press validate and open the name screen. A filled
     * package goes straight to placement. A stored selection from another dimension is replaced by
     * starting over with a new first corner.
     */
    private static boolean startRelocation(ServerPlayer player, InteractionHand hand, BlockHitResult hit,
            ItemStack tool, CannonSettings settings) {
        ItemStack crate = PortableBuildingCannonItem.selectedSchematic(tool);
        if (!BuildingPackageItem.isPackage(crate)) {
            showError(player, "message.portable_building_cannon.relocation_crate_missing");
            return false;
        }
        // A package holding more blocks than its capacity is refused at every stage.
        if (PackedStructure.blockCount(crate) > BuildingPackageItem.capacity(crate)) {
            showError(player, "message.portable_building_cannon.relocation_invalid");
            return false;
        }
        if (PackedStructure.isFilled(crate)) {
            return startRelocationPlacement(player, hand, hit, tool, crate, settings);
        }

        PackedStructure.Selection selection = PackedStructure.selection(tool);
        if (selection == null || !selection.dimension().equals(player.level().dimension().location())) {
            PackedStructure.setSelection(tool, player.level(), hit.getBlockPos());
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.relocation_first_corner",
                    hit.getBlockPos().toShortString()).withStyle(ChatFormatting.GOLD), true);
            return true;
        }
        if (!selection.locked()) {
            PackedStructure.lockSelection(tool, hit.getBlockPos(), hit.getDirection());
            PackedStructure.Selection lockedSelection = PackedStructure.selection(tool);
            if (lockedSelection != null) {
                RelocationSelectionResolver.Resolved lockedResolved = resolveTransferableSelection(
                        player.serverLevel(), lockedSelection);
                // Reject unsafe storage as soon as the region is locked, before the name screen.
                if (!hasSafeRelocationStorage(player, lockedResolved, lockedSelection)) {
                    return false;
                }
            }
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.relocation_selection_locked")
                    .withStyle(ChatFormatting.GOLD), true);
            return true;
        }
        // The third press repeats the checks made on locking, against the world as it is now.
        if (selection.volume() > PackedStructure.MAX_SELECTION_VOLUME) {
            showError(player, "message.portable_building_cannon.relocation_volume_too_large");
            return false;
        }
        RelocationSelectionResolver.Resolved resolved = resolveTransferableSelection(
                player.serverLevel(), selection);
        if (!hasSafeRelocationStorage(player, resolved, selection)) {
            return false;
        }
        // With nothing storable, the message separates a region of only ignored blocks from an
        // empty one.
        if (resolved.storedPositions().isEmpty()) {
            if (resolved.ignoredBlockCount() > 0) {
                showError(player, "message.portable_building_cannon.relocation_only_ignored",
                        resolved.ignoredBlockCount());
            } else {
                showError(player, "message.portable_building_cannon.relocation_empty");
            }
            return false;
        }
        if (resolved.logicalBlockCount() > BuildingPackageItem.capacity(crate)) {
            showError(player, "message.portable_building_cannon.relocation_too_large",
                    BuildingPackageItem.capacity(crate));
            return false;
        }
        // Capture itself waits for confirmRelocation from the name screen.
        openRelocationName(player, hand);
        return true;
    }

    /**
     * Opens the name screen for this hand; the hand and a single-count copy of the selected crate
     * are written to the buffer for the client side of the menu.
     */
    private static void openRelocationName(ServerPlayer player, InteractionHand hand) {
        ItemStack crate = PortableBuildingCannonItem.selectedSchematic(player.getItemInHand(hand)).copyWithCount(1);
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, menuPlayer) -> new RelocationNameMenu(id, inventory, hand, crate),
                Component.translatable("gui.portable_building_cannon.relocation_name_title")),
                buffer -> {
                    buffer.writeEnum(hand);
                    ItemStack.STREAM_CODEC.encode(buffer, crate);
                });
    }

    /**
     * Handles the name screen's confirmation. The name is stripped and must be non-empty, and
     * every precondition of the selection stage is checked again against the current tool, which
     * may have changed while the screen was open.
     */
    public static void confirmRelocation(ServerPlayer player, InteractionHand hand, String requestedName) {
        String name = requestedName == null ? "" : requestedName.strip();
        if (name.isEmpty()) {
            showError(player, "message.portable_building_cannon.relocation_name_required");
            return;
        }
        ItemStack tool = player.getItemInHand(hand);
        CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        ItemStack crate = PortableBuildingCannonItem.selectedSchematic(tool);
        PackedStructure.Selection selection = PackedStructure.selection(tool);
        if (!tool.is(PortableBuildingCannon.CANNON.get())
                || settings.mode() != CannonMode.RELOCATION
                || !BuildingPackageItem.isPackage(crate)
                || PackedStructure.isFilled(crate)
                || selection == null
                || !selection.locked()
                || !selection.dimension().equals(player.level().dimension().location())) {
            showError(player, "message.portable_building_cannon.relocation_invalid");
            return;
        }
        if (player.connection != null) {
            player.closeContainer();
        }
        captureRelocation(player, hand, tool, crate, selection, name);
    }

    /**
     * Validates the locked selection and launches the empty package toward it; the blocks stay in
     * place until CaptureJob lands. Checks cover volume, protection at the selection point nearest
     * the player, loaded chunks, the storage audit, emptiness, capacity, per-position protection
     * and chunks, and a break event for each removal position. On success the selection and
     * preview are cleared and a capture job is recorded.
     */
    private static boolean captureRelocation(ServerPlayer player, InteractionHand hand, ItemStack tool,
            ItemStack emptyPackage, PackedStructure.Selection selection, String name) {
        ServerLevel level = player.serverLevel();
        if (selection.volume() > PackedStructure.MAX_SELECTION_VOLUME) {
            showError(player, "message.portable_building_cannon.relocation_volume_too_large");
            return false;
        }
        if (!CannonPlacement.canAffect(level, player, tool, nearestSelectionPosition(player, selection), selection.face())) {
            showError(player, "message.portable_building_cannon.relocation_protected");
            return false;
        }
        if (!selectionChunksLoaded(level, selection)) {
            showError(player, "message.portable_building_cannon.relocation_protected");
            return false;
        }
        RelocationSelectionResolver.Resolved resolved = resolveTransferableSelection(
                level, selection);
        if (!hasSafeRelocationStorage(player, resolved, selection)) {
            return false;
        }
        int capacity = BuildingPackageItem.capacity(emptyPackage);
        if (resolved.storedPositions().isEmpty()) {
            if (resolved.ignoredBlockCount() > 0) {
                showError(player, "message.portable_building_cannon.relocation_only_ignored",
                        resolved.ignoredBlockCount());
            } else {
                showError(player, "message.portable_building_cannon.relocation_empty");
            }
            return false;
        }
        if (resolved.logicalBlockCount() > capacity) {
            showError(player, "message.portable_building_cannon.relocation_too_large", capacity);
            return false;
        }
        List<BlockPos> positions = resolved.removalPositions();
        for (BlockPos position : positions) {
            level.getBlockState(position);
            if (!level.hasChunk(position.getX() >> 4, position.getZ() >> 4)
                    || !CannonPlacement.canAffectStructurePart(level, player, tool, position, selection.face())) {
                showError(player, "message.portable_building_cannon.relocation_protected");
                return false;
            }
        }
        // Let protection mods veto every removal before the package is launched.
        for (BlockPos position : positions) {
            BlockState state = level.getBlockState(position);
            if (player.connection != null && CommonHooks.fireBlockBreak(
                    level, player.gameMode.getGameModeForPlayer(), player, position, state).isCanceled()) {
                showError(player, "message.portable_building_cannon.relocation_protected");
                return false;
            }
        }

        // Spawn point sits 0.85 blocks along the look direction and 0.35 below the eyes.
        Vec3 start = player.getEyePosition().add(player.getLookAngle().scale(0.85)).add(0.0, -0.35, 0.0);
        Vec3 target = structureCenter(positions);
        Vec3 path = target.subtract(start);
        // A path shorter than 0.1 blocks would normalize to nothing, so the package is sent
        // straight up instead.
        if (path.lengthSqr() < 1.0E-2) {
            path = new Vec3(0.0, 0.1, 0.0);
        }
        PackageProjectile projectile = new PackageProjectile(PortableBuildingCannon.PACKAGE_PROJECTILE.get(), level);
        projectile.setPos(start.x, start.y, start.z);
        projectile.setItem(emptyPackage.copyWithCount(1));
        projectile.setInvulnerable(true);
        // Initial speed is 1.35 blocks per tick; CaptureJob.tick steers it afterwards.
        projectile.setDeltaMovement(path.normalize().scale(1.35));
        if (!level.addFreshEntity(projectile)) {
            showError(player, "message.portable_building_cannon.relocation_failed");
            return false;
        }
        PackedStructure.clearSelection(tool);
        CannonVirtualPlacement.reset(tool);
        CAPTURE_JOBS.put(player.getUUID(), new CaptureJob(hand, selection, emptyPackage,
                name, projectile.getUUID(), target));
        level.playSound(null, player.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.65F, 0.7F);
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new PlacementPulsePayload(hand));
        }
        player.displayClientMessage(Component.translatable("message.portable_building_cannon.relocation_capture_started",
                resolved.logicalBlockCount(), resolved.ignoredBlockCount()).withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    /**
     * Clamps the block containing the player's eyes into the selection box on each axis. Example:
     * eyes at x 20 with the box spanning x 0 to 10 give x 10, while eyes inside the span keep
     * their own coordinate.
     */
    private static BlockPos nearestSelectionPosition(Player player, PackedStructure.Selection selection) {
        BlockPos eyeBlock = BlockPos.containing(player.getEyePosition());
        BlockPos min = selection.min();
        BlockPos max = selection.max();
        return new BlockPos(
                Math.max(min.getX(), Math.min(max.getX(), eyeBlock.getX())),
                Math.max(min.getY(), Math.min(max.getY(), eyeBlock.getY())),
                Math.max(min.getZ(), Math.min(max.getZ(), eyeBlock.getZ())));
    }

    /**
     * Resolves the box, treating positions the mod tag marks as ignored relocation blocks as not
     * transferable.
     */
    private static RelocationSelectionResolver.Resolved resolveTransferableSelection(
            ServerLevel level, PackedStructure.Selection selection) {
        return RelocationSelectionResolver.resolve(
                level, selection.min(), selection.max(),
                position -> !ModTags.isIgnoredRelocationBlock(level, position));
    }

    /**
     * Returns true when neither a stored block nor a decorative entity in the box reports a
     * problem; the entity audit runs only when the block audit finds nothing. On a problem it
     * shows the block name, its position and the kind of content found.
     */
    private static boolean hasSafeRelocationStorage(ServerPlayer player,
            RelocationSelectionResolver.Resolved resolved, PackedStructure.Selection selection) {
        RelocationSafetyAudit.Problem problem = RelocationSafetyAudit
                .firstProblem(player.serverLevel(), resolved.storedPositions())
                .or(() -> RelocationSafetyAudit.firstDecorativeEntityProblem(
                        player.serverLevel(), selection.min(), selection.max()))
                .orElse(null);
        if (problem == null) {
            return true;
        }
        showError(player, "message.portable_building_cannon.relocation_storage_not_empty",
                problem.state().getBlock().getName(), problem.position().toShortString(),
                Component.translatable(problem.content().translationKey()));
        return false;
    }

    /**
     * Walks every chunk column the box spans; a shift by 4 gives chunk coordinates, so x from -1
     * to 16 covers chunks -1, 0 and 1.
     */
    private static boolean selectionChunksLoaded(ServerLevel level, PackedStructure.Selection selection) {
        for (int chunkX = selection.min().getX() >> 4; chunkX <= selection.max().getX() >> 4; chunkX++) {
            for (int chunkZ = selection.min().getZ() >> 4; chunkZ <= selection.max().getZ() >> 4; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Plans the filled package at the preview anchor with the current rotation and rejects it
     * before any change if the plan is empty, the interaction anchor or a cell or entity is
     * protected, a cell is occupied, holds a block entity or is blacklisted, or fuel for every
     * entry and entity is missing. The job gets a copy of the crate and is handed to
     * launchPackage.
     */
    private static boolean startRelocationPlacement(ServerPlayer player, InteractionHand hand, BlockHitResult hit,
            ItemStack tool, ItemStack crate, CannonSettings settings) {
        Direction supportFace = CannonVirtualPlacement.supportFace(player, tool, hit);
        BlockPos anchor = CannonVirtualPlacement.anchor(player, tool, hit);
        BlockPos interactionAnchor = CannonVirtualPlacement.interactionAnchor(player, tool, anchor);
        PackedStructure.Plan plan = PackedStructure.plan(crate, player.level(), anchor, settings.rotation());
        if (plan.entries().isEmpty() && plan.entities().isEmpty()) {
            showError(player, "message.portable_building_cannon.relocation_invalid");
            return false;
        }
        if (!CannonPlacement.canAffect(player.level(), player, tool, interactionAnchor, supportFace)) {
            showError(player, "message.portable_building_cannon.relocation_obstructed");
            return false;
        }

        for (PackedStructure.Entry entry : plan.entries()) {
            BlockPos position = entry.position();
            BlockState existing = player.level().getBlockState(position);
            if (!CannonPlacement.canAffectStructurePart(player.level(), player, tool, position, supportFace)
                    || !existing.canBeReplaced()
                    || existing.is(ModTags.CANNON_BLACKLIST)
                    || entry.state().is(ModTags.CANNON_BLACKLIST)
                    || player.level().getBlockEntity(position) != null) {
                showError(player, "message.portable_building_cannon.relocation_obstructed");
                return false;
            }
        }
        for (PackedStructure.EntityEntry entity : plan.entities()) {
            if (!CannonPlacement.canAffectStructurePart(
                    player.level(), player, tool, entity.position(), supportFace)) {
                showError(player, "message.portable_building_cannon.relocation_obstructed");
                return false;
            }
        }
        if (!player.getAbilities().instabuild) {
            CannonFueling.reload(tool);
            // The landing charges the scaled cost of one unit per block entry and per entity.
            long neededFuel = (plan.entries().size() + plan.entities().size()) * (long) CannonFueling.scaledCost(tool, 1);
            if (CannonFueling.availableFuelAmount(tool) < neededFuel) {
                showError(player, "message.portable_building_cannon.schematic_fuel_missing");
                return false;
            }
        }

        List<BuildTarget> targets = new ArrayList<>(plan.entries().size() + plan.entities().size());
        plan.entries().stream()
                .map(entry -> BuildTarget.relocation(entry.position(), entry.state(),
                        entry.blockEntityData(), entry.localPosition()))
                .forEach(targets::add);
        plan.entities().stream().map(BuildTarget::relocationEntity).forEach(targets::add);
        BuildJob job = new BuildJob(hand, CannonMode.RELOCATION, supportFace,
                player.level().getBlockState(hit.getBlockPos()), targets, plan.footprint(), plan.structureId(),
                plan.transform(), plan.originalOrigin(), plan.originalSize(), WandShape.FLOOD);
        job.attachRelocationPackage(crate);
        return launchPackage(player, tool, crate, plan, job);
    }

    /**
     * Fires a visual copy of the crate at the footprint center and records a PackageLaunch; the
     * job only enters JOBS when the package lands in tickPackageLaunch. The preview is cleared,
     * the structure flag set and the previous undo entry dropped at launch.
     */
    private static boolean launchPackage(ServerPlayer player, ItemStack tool, ItemStack crate,
            PackedStructure.Plan plan, BuildJob job) {
        ServerLevel level = player.serverLevel();
        Vec3 start = player.getEyePosition().add(player.getLookAngle().scale(0.85)).add(0.0, -0.35, 0.0);
        Vec3 target = structureCenter(plan.footprint());
        Vec3 path = target.subtract(start);
        if (path.lengthSqr() < 1.0E-2) {
            path = new Vec3(0.0, 0.1, 0.0);
        }

        ItemStack visualPackage = crate.copyWithCount(1);
        // The flying copy is only visual, so it carries no packed payload.
        visualPackage.remove(PortableBuildingCannon.PACKED_STRUCTURE.get());
        PackageProjectile projectile = new PackageProjectile(PortableBuildingCannon.PACKAGE_PROJECTILE.get(), level);
        projectile.setPos(start.x, start.y, start.z);
        projectile.setItem(visualPackage);
        projectile.setInvulnerable(true);
        projectile.setDeltaMovement(path.normalize().scale(1.35));
        if (!level.addFreshEntity(projectile)) {
            showError(player, "message.portable_building_cannon.relocation_failed");
            return false;
        }
        // Initializing here pins the job's dimension at launch; beginJob's later call is then a
        // no-op.
        job.initialize(player);
        CannonVirtualPlacement.reset(tool);
        setStructureJobActive(tool, true);
        UNDO_ACTIONS.remove(player.getUUID());
        PACKAGE_LAUNCHES.put(player.getUUID(), new PackageLaunch(projectile.getUUID(), target, job));
        level.playSound(null, player.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.65F, 0.7F);
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new PlacementPulsePayload(job.hand));
        }
        player.displayClientMessage(Component.translatable("message.portable_building_cannon.crate_launched")
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    /**
     * Center of the bounding box on x and z, and 1.75 above its top, used as the flight target.
     * Example: x 0 to 3 and top y 70 give x (0 + 3 + 1) * 0.5 = 2.0 and y 71.75. An empty list
     * yields the center of the origin block.
     */
    private static Vec3 structureCenter(List<BlockPos> positions) {
        if (positions.isEmpty()) {
            return Vec3.atCenterOf(BlockPos.ZERO);
        }
        BlockPos min = positions.getFirst();
        BlockPos max = min;
        for (BlockPos position : positions) {
            min = new BlockPos(
                    Math.min(min.getX(), position.getX()),
                    Math.min(min.getY(), position.getY()),
                    Math.min(min.getZ(), position.getZ()));
            max = new BlockPos(
                    Math.max(max.getX(), position.getX()),
                    Math.max(max.getY(), position.getY()),
                    Math.max(max.getZ(), position.getZ()));
        }
        return new Vec3((min.getX() + max.getX() + 1) * 0.5, max.getY() + 1.75,
                (min.getZ() + max.getZ() + 1) * 0.5);
    }

    /**
     * Registers the job and marks the holding cannon for structure-type modes. Held-use jobs start
     * vanilla item use unless a dedicated input tracks the hold, and the start message tells held
     * jobs from automatic ones.
     */
    private static void beginJob(ServerPlayer player, BuildJob job) {
        job.initialize(player);
        JOBS.put(player.getUUID(), job);
        if (job.mode == CannonMode.SCHEMATIC
                || job.mode == CannonMode.RELOCATION
                || job.mode == CannonMode.SURFACE) {
            setStructureJobActive(player.getItemInHand(job.hand), true);
        }
        if (job.requiresHeldUse() && !DEDICATED_USE_INPUTS.containsKey(player.getUUID())) {
            player.startUsingItem(job.hand);
        }
        String message = job.requiresHeldUse()
                ? "message.portable_building_cannon.started"
                : "message.portable_building_cannon.started_automatic";
        player.displayClientMessage(Component.translatable(message, job.targets.size())
                .withStyle(ChatFormatting.GOLD), true);
    }

    /**
     * Creative players skip the check; others need fuel reloaded, at least one unit and at least
     * one matching item before a wand job is planned.
     */
    private static boolean prepareFirstResource(ServerPlayer player, ItemStack tool, ItemStack material) {
        if (player.getAbilities().instabuild) {
            return true;
        }
        CannonFueling.reload(tool);
        if (!hasFuel(tool, 1)) {
            showError(player, "message.portable_building_cannon.no_fuel");
            return false;
        }
        if (!hasMaterial(player, material)) {
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.material_missing",
                    material.getHoverName()).withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    /**
     * Per-tick driver: table sessions and gun input first, then fuel reloads every 10 ticks and
     * package slowness every 20, then the release gate, the active job and last the structure flag
     * sync, so the flag reflects the job state after this tick's work.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PortableSchematicTableSessions.tick(player);
        tickDedicatedGunInput(player);
        if (player.tickCount % 10 == 0) {
            refuelHeldArm(player, InteractionHand.MAIN_HAND);
            refuelHeldArm(player, InteractionHand.OFF_HAND);
        }
        if (player.tickCount % 20 == 0) {
            int slownessAmplifier = carriedPackageSlowness(player);
            if (slownessAmplifier >= 0) {
                // A short effect refreshed every second lapses soon after the package is gone.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, slownessAmplifier, true, false, true));
            }
        }
        // Clearing the gate as soon as input drops lets a fresh press start a job without
        // startBuild having to clear it.
        if (AWAITING_RELEASE.contains(player.getUUID()) && !isAnyBuildInputHeld(player)) {
            AWAITING_RELEASE.remove(player.getUUID());
        }
        tickActiveJob(player);
        synchronizeStructureJobFlag(player);
    }

    /**
     * Repeats gun shots while the primary dedicated input stays held in secret gun mode; secondary
     * inputs and busy players are skipped, and gunReady spaces the shots.
     */
    public static void tickDedicatedGunInput(ServerPlayer player) {
        DedicatedUseInput input = DEDICATED_USE_INPUTS.get(player.getUUID());
        if (input == null || input.secondary() || isBusy(player)) {
            return;
        }
        ItemStack tool = player.getItemInHand(input.hand());
        if (tool.is(PortableBuildingCannon.CANNON.get()) && SecretGunMode.isActive(tool) && input.gunReady()
                && SecretBlockCannon.fire(player, input.hand())) {
            input.markGunShot();
        }
    }

    /**
     * Ticks at most one job kind per player, checking capture, return, launch and build in that
     * order.
     */
    public static void tickActiveJob(ServerPlayer player) {
        CaptureJob capture = CAPTURE_JOBS.get(player.getUUID());
        if (capture != null) {
            capture.tick(player);
            return;
        }
        PackageReturn returning = PACKAGE_RETURNS.get(player.getUUID());
        if (returning != null) {
            tickPackageReturn(player, returning);
            return;
        }
        PackageLaunch launch = PACKAGE_LAUNCHES.get(player.getUUID());
        if (launch != null) {
            tickPackageLaunch(player, launch);
            return;
        }
        BuildJob job = JOBS.get(player.getUUID());
        if (job != null) {
            job.tick(player);
        }
    }

    /**
     * Advances a relocation launch. It is cancelled, discarding the entity and restoring the
     * residual package, if the hand no longer holds a cannon whose selected filled package has the
     * job's structure id, or the projectile is gone. Within about 1.12 blocks of the target
     * (squared distance 1.25) or after 60 ticks it snaps to the target, bursts and places the
     * whole structure at once.
     */
    private static void tickPackageLaunch(ServerPlayer player, PackageLaunch launch) {
        ServerLevel level = player.serverLevel();
        ItemStack tool = player.getItemInHand(launch.job.hand);
        ItemStack selectedPackage = PortableBuildingCannonItem.selectedSchematic(tool);
        Entity entity = level.getEntity(launch.entityId);
        boolean validTool = tool.is(PortableBuildingCannon.CANNON.get())
                && launch.job.hasRelocationPackage()
                && PackedStructure.isFilled(selectedPackage)
                && PackedStructure.structureId(selectedPackage).equals(launch.job.structureId);
        if (!validTool || !(entity instanceof PackageProjectile projectile)) {
            PACKAGE_LAUNCHES.remove(player.getUUID(), launch);
            if (entity != null) {
                entity.discard();
            }
            launch.job.restoreResidualPackage(player);
            showError(player, "message.portable_building_cannon.launch_cancelled");
            return;
        }
        launch.ticks++;
        Vec3 remaining = launch.target.subtract(projectile.position());
        if (remaining.lengthSqr() <= 1.25 || launch.ticks >= 60) {
            PACKAGE_LAUNCHES.remove(player.getUUID(), launch);
            projectile.setPos(launch.target.x, launch.target.y, launch.target.z);
            projectile.setDeltaMovement(Vec3.ZERO);
            projectile.hasImpulse = true;
            level.sendParticles(ParticleTypes.EXPLOSION,
                    launch.target.x, launch.target.y, launch.target.z, 8, 0.8, 0.8, 0.8, 0.08);
            level.sendParticles(ParticleTypes.POOF,
                    launch.target.x, launch.target.y, launch.target.z, 24, 1.0, 1.0, 1.0, 0.12);
            level.playSound(null, BlockPos.containing(launch.target), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.BLOCKS, 0.8F, 1.15F);
            // The landed projectile stays in the world as the construction package until finish
            // flies it back or discards it.
            launch.job.attachConstructionPackage(projectile.getUUID());
            beginJob(player, launch.job);
            launch.job.completeInstantly(player);
            return;
        }
        // Speed is 0.2 times the remaining distance, clamped to 0.55 to 1.5 blocks per tick: 4
        // blocks away gives 0.8, 10 away gives 1.5, 1.5 away gives 0.55.
        double speed = Math.min(1.5, Math.max(0.55, Math.sqrt(remaining.lengthSqr()) * 0.2));
        projectile.setDeltaMovement(remaining.normalize().scale(speed));
        projectile.hasImpulse = true;
    }

    /**
     * Steers the visual return package to just below the player's eyes. If the entity is gone the
     * return ends at once; within about 1.22 blocks (squared 1.5) or after 80 ticks it is
     * discarded and reported with a pickup sound. Speed is 0.22 times the distance, clamped to
     * 0.65 to 1.6.
     */
    private static void tickPackageReturn(ServerPlayer player, PackageReturn returning) {
        ServerLevel level = player.serverLevel();
        Entity entity = level.getEntity(returning.entityId);
        if (!(entity instanceof PackageProjectile projectile)) {
            PACKAGE_RETURNS.remove(player.getUUID(), returning);
            deliverReturnedPackage(player, returning.hand, returning.crate);
            return;
        }
        returning.ticks++;
        Vec3 target = player.getEyePosition().add(0.0, -0.45, 0.0);
        Vec3 remaining = target.subtract(projectile.position());
        if (remaining.lengthSqr() <= 1.5 || returning.ticks >= 80) {
            PACKAGE_RETURNS.remove(player.getUUID(), returning);
            projectile.discard();
            deliverReturnedPackage(player, returning.hand, returning.crate);
            level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.55F, 0.85F);
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.crate_returned",
                    returning.crate.getHoverName()).withStyle(ChatFormatting.GREEN), true);
            return;
        }
        double speed = Math.min(1.6, Math.max(0.65, Math.sqrt(remaining.lengthSqr()) * 0.22));
        projectile.setDeltaMovement(remaining.normalize().scale(speed));
        projectile.hasImpulse = true;
    }

    /**
     * Ends a return at once, discarding any flying entity; used by undo and logout.
     */
    private static void completePackageReturn(ServerPlayer player, PackageReturn returning) {
        Entity entity = player.serverLevel().getEntity(returning.entityId);
        if (entity != null) {
            entity.discard();
        }
        deliverReturnedPackage(player, returning.hand, returning.crate);
        player.displayClientMessage(Component.translatable("message.portable_building_cannon.crate_returned",
                returning.crate.getHoverName()).withStyle(ChatFormatting.GREEN), true);
    }

    private static void deliverReturnedPackage(ServerPlayer player, InteractionHand hand, ItemStack crate) {
        // The returning crate is only visual; the cannon already holds the real one, so no item
        // is created here and a missing match is only logged.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack candidate = player.getInventory().getItem(slot);
            // Matches by full stack equality against each cannon's selected crate and stops at the
            // first match.
            if (candidate.is(PortableBuildingCannon.CANNON.get())
                    && ItemStack.matches(PortableBuildingCannonItem.selectedSchematic(candidate), crate)) {
                return;
            }
        }
        Create.LOGGER.warn("Visual crate return for {} found no matching authoritative crate; "
                + "no replacement was created to prevent duplication", player.getGameProfile().getName());
    }

    /**
     * Drops every per-player entry on logout. For a server player, an in-flight capture is
     * cancelled, a running job's construction package discarded, a launch's projectile discarded,
     * the residual filled package restored when no copy remains, and a return flight ended. Undo,
     * held inputs and the release gate are cleared in every case, so nothing carries over to the
     * next login.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        BuildJob job = JOBS.remove(playerId);
        CaptureJob capture = CAPTURE_JOBS.remove(playerId);
        PackageLaunch launch = PACKAGE_LAUNCHES.remove(playerId);
        PackageReturn returning = PACKAGE_RETURNS.remove(playerId);
        if (event.getEntity() instanceof ServerPlayer player) {
            PortableSchematicTableSessions.close(player);
            if (capture != null) {
                capture.cancel(player);
            }
            if (job != null) {
                job.discardConstructionPackage(player.serverLevel());
                job.restoreResidualPackage(player);
            }
            if (launch != null) {
                launch.discard(player.serverLevel());
                launch.job.restoreResidualPackage(player);
            }
            if (returning != null) {
                completePackageReturn(player, returning);
            }
        }
        UNDO_ACTIONS.remove(playerId);
        DEDICATED_USE_INPUTS.remove(playerId);
        AWAITING_RELEASE.remove(playerId);
    }

    /**
     * Reloads fuel into a cannon held in this hand; called every 10 ticks for both hands.
     */
    private static void refuelHeldArm(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(PortableBuildingCannon.CANNON.get())) {
            CannonFueling.reload(stack);
        }
    }

    /**
     * Highest slowness amplifier among filled packages in the inventory, counting loose packages
     * and each cannon's selected package; -1 when there are none, which skips the effect.
     */
    private static int carriedPackageSlowness(ServerPlayer player) {
        int amplifier = -1;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (BuildingPackageItem.isPackage(stack) && PackedStructure.isFilled(stack)) {
                amplifier = Math.max(amplifier, BuildingPackageItem.slownessAmplifier(stack));
            }
            if (stack.is(PortableBuildingCannon.CANNON.get())) {
                ItemStack nested = PortableBuildingCannonItem.selectedSchematic(stack);
                if (BuildingPackageItem.isPackage(nested) && PackedStructure.isFilled(nested)) {
                    amplifier = Math.max(amplifier, BuildingPackageItem.slownessAmplifier(nested));
                }
            }
        }
        return amplifier;
    }

    /**
     * Ends a job once; the two-argument remove makes a second call for the same or a replaced job
     * a no-op. It clears the structure flag, sends an emptied relocation package home or discards
     * the construction entity, restores a still-filled package, runs deferred structure updates,
     * stores the undo entry, sets the release gate if input is still held, and reports full
     * completion, interruption with progress, or no progress.
     */
    private static void finish(ServerPlayer player, BuildJob job, Component reason, boolean completed) {
        if (!JOBS.remove(player.getUUID(), job)) {
            return;
        }
        setStructureJobActive(player.getItemInHand(job.hand), false);
        // An emptied package flies back on the construction entity; every other job just discards
        // that entity.
        if (job.mode == CannonMode.RELOCATION && !PackedStructure.isFilled(job.relocationPackage)) {
            job.startPackageReturn(player);
        } else {
            job.discardConstructionPackage(player.serverLevel());
        }
        if (job.mode == CannonMode.RELOCATION && PackedStructure.isFilled(job.relocationPackage)) {
            // Unplaced entries stay in the filled package, which is handed back if it went missing.
            job.restoreResidualPackage(player);
        }
        if ((job.mode == CannonMode.SCHEMATIC || job.mode == CannonMode.RELOCATION) && job.changed > 0) {
            // Neighbour updates for structures run once, after the whole job.
            job.sendBlockUpdates(player.serverLevel());
        }
        if (job.mode != CannonMode.RELOCATION && job.changed > 0) {
            // Record the live final states so undo can tell whether anything changed them since.
            job.refreshUndoExpectedStates(player.serverLevel());
        }
        UndoAction undo = job.toUndoAction();
        if (undo != null) {
            // Replaces the previous entry, so only the latest job can be undone.
            UNDO_ACTIONS.put(player.getUUID(), undo);
        }
        // With the triggering input still held, the next job must wait for a release.
        if (isBuildInputHeld(player, job.hand)) {
            AWAITING_RELEASE.add(player.getUUID());
        }
        if (completed && job.changed > 0 && job.mode == CannonMode.SCHEMATIC) {
            emitSchematicCompletionFeedback(player, job);
        }

        if (completed && job.changed > 0) {
            Component summary = job.skipped == 0
                    ? Component.translatable("message.portable_building_cannon.finished", job.changed)
                    : Component.translatable("message.portable_building_cannon.finished_partial", job.changed, job.skipped);
            player.displayClientMessage(summary.copy().withStyle(ChatFormatting.GREEN), true);
        } else if (job.changed > 0) {
            // The interrupted message gives the placed count and the targets still at or after the
            // cursor, never below zero.
            player.displayClientMessage(Component.translatable("message.portable_building_cannon.interrupted",
                    job.changed, Math.max(0, job.targets.size() - job.cursor), reason).withStyle(ChatFormatting.GOLD), true);
        } else {
            player.displayClientMessage((reason == null ? Component.translatable("message.portable_building_cannon.no_targets") : reason)
                    .copy().withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * Plays the schematic finish sound at the structure center and sends particles. Sampling
     * example: 100 placed blocks give 24 samples at indices 0, 4, 8 and so on up to 95, since
     * index * 100 / 24 rounds down; 10 blocks give one particle each.
     */
    private static void emitSchematicCompletionFeedback(ServerPlayer player, BuildJob job) {
        ServerLevel level = player.serverLevel();
        List<BlockPos> positions = List.copyOf(job.placedBlockPositions);
        if (positions.isEmpty()) {
            return;
        }
        Vec3 center = structureCenter(positions);
        AllSoundEvents.SCHEMATICANNON_FINISH.playOnServer(level, BlockPos.containing(center), 0.65F, 1.0F);

        // Particles go to at most 24 evenly spread placed blocks, however large the structure.
        int samples = Math.min(24, positions.size());
        for (int index = 0; index < samples; index++) {
            BlockPos position = positions.get(index * positions.size() / samples);
            Vec3 blockCenter = Vec3.atCenterOf(position);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, blockCenter.x, blockCenter.y, blockCenter.z,
                    1, 0.22, 0.22, 0.22, 0.02);
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z,
                12, 0.55, 0.35, 0.55, 0.06);
    }

    /**
     * Marks only the exact cannon stack instance, compared by reference, in the hand of a running
     * structure-type build or a pending launch, and clears the flag on every other cannon in the
     * inventory, so a cannon no longer in the job's hand loses it.
     */
    private static void synchronizeStructureJobFlag(ServerPlayer player) {
        ItemStack activeTool = ItemStack.EMPTY;
        BuildJob build = JOBS.get(player.getUUID());
        if (build != null && (build.mode == CannonMode.SCHEMATIC
                || build.mode == CannonMode.RELOCATION
                || build.mode == CannonMode.SURFACE)) {
            activeTool = player.getItemInHand(build.hand);
        } else {
            PackageLaunch launch = PACKAGE_LAUNCHES.get(player.getUUID());
            if (launch != null) {
                activeTool = player.getItemInHand(launch.job.hand);
            }
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack candidate = player.getInventory().getItem(slot);
            if (candidate.is(PortableBuildingCannon.CANNON.get())) {
                setStructureJobActive(candidate, candidate == activeTool);
            }
        }
    }

    /**
     * Only cannon stacks are touched; inactive removes the component rather than storing false.
     */
    private static void setStructureJobActive(ItemStack tool, boolean active) {
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            return;
        }
        if (active) {
            tool.set(PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get(), true);
        } else {
            tool.remove(PortableBuildingCannon.STRUCTURE_JOB_ACTIVE.get());
        }
    }

    /**
     * Places one target and returns false on any refusal so the job can retry or skip it. Entities
     * and destroy targets branch off first. Wand targets derive their state from the material;
     * schematic and relocation targets use their forced state after protection, replaceability,
     * blacklist and block-entity checks. Snapshots are taken before placing, and any later
     * refusal, from belt or block-entity failure, a cancelled place event or missing resources,
     * restores them.
     */
    private static boolean placeOne(ServerPlayer player, BuildJob job, BuildTarget target) {
        ServerLevel level = player.serverLevel();
        ItemStack tool = player.getItemInHand(job.hand);
        if (target.entityData != null) {
            return placeEntity(player, job, target, level, tool);
        }
        if (target.destroy) {
            return placeDestroyed(player, job, target, level, tool);
        }
        BlockPos position = target.position;
        BlockState existing = level.getBlockState(position);
        BlockState placement;
        if (target.forcedState == null) {
            placement = CannonPlacement.stateFor(level, player, tool, target.primaryMaterial(), position, job.face, job.hand, job.mode, job.reference);
        } else {
            placement = target.forcedState;
            // During relocation the same block already standing here counts as placeable.
            boolean matchingRelocationBlock = job.mode == CannonMode.RELOCATION && existing.is(placement.getBlock());
            boolean canAffect = CannonPlacement.canAffectStructurePart(
                    level, player, tool, position, job.face);
            if (!canAffect
                    || !(existing.canBeReplaced() || matchingRelocationBlock)
                    || existing.is(ModTags.CANNON_BLACKLIST)
                    || placement.is(ModTags.CANNON_BLACKLIST)
                    || (level.getBlockEntity(position) != null && !matchingRelocationBlock)) {
                return false;
            }
        }
        if (placement == null) {
            return false;
        }
        // REPLACE mode fires a break event for the block it overwrites and collects that block's
        // normal drops to return to the inventory.
        if (job.mode == CannonMode.REPLACE
                && CommonHooks.fireBlockBreak(level, player.gameMode.getGameModeForPlayer(), player, position, existing)
                .isCanceled()) {
            return false;
        }
        List<ItemStack> returned = job.mode == CannonMode.REPLACE ? normalBreakDrops(level, position, existing) : List.of();
        // The block behind the job face is passed to the place event as the placed-against state.
        BlockState placedAgainst = level.getBlockState(position.relative(job.face.getOpposite()));

        List<BlockSnapshot> snapshots = createSnapshots(level, target, placement);
        BlockSnapshot snapshot = snapshots.getFirst();
        boolean schematicPlacement = target.forcedState != null;
        if (job.mode == CannonMode.RELOCATION) {
            ItemStack crate = job.relocationPackage;
            // setBlock reports false when the state does not change, so an identical block already
            // standing here is accepted without setting it.
            boolean alreadyPlaced = existing.equals(placement);
            // Only place entries the package still holds.
            if (target.localPosition == null
                    || job.structureId == null
                    || !PackedStructure.contains(crate, target.localPosition, job.structureId)
                    || !(alreadyPlaced || level.setBlock(position, placement, 18))) {
                return false;
            }
            // A failed block-entity restore takes back the block just set.
            if (!loadRelocatedBlockEntity(level, position, target.blockEntityData,
                    job.structureTransform, job.originalOrigin, job.originalSize)) {
                restoreSnapshots(snapshots);
                return false;
            }
        } else if (schematicPlacement) {
            if (target.beltData != null) {
                if (!placeBelt(level, target, placement)) {
                    restoreSnapshots(snapshots);
                    return false;
                }
            } else {
                BlockHelper.placeSchematicBlock(level, placement, position,
                        target.primaryMaterial(), target.blockEntityData == null ? null : target.blockEntityData.copy());
            }
            // A schematic placement that left air behind counts as failed.
            if (level.getBlockState(position).isAir()) {
                restoreSnapshots(snapshots);
                return false;
            }
        } else if (!level.setBlock(position, placement, Block.UPDATE_ALL)) {
            return false;
        }
        BlockEvent.EntityPlaceEvent placeEvent =
                new BlockEvent.EntityPlaceEvent(snapshot, placedAgainst, player);
        NeoForge.EVENT_BUS.post(placeEvent);
        if (placeEvent.isCanceled()) {
            restoreSnapshots(snapshots);
            return false;
        }

        // Resources are charged only after the place event passes, and a failed charge takes back
        // the placement.
        if (!player.getAbilities().instabuild && !consumeResources(player, job, target, tool)) {
            restoreSnapshots(snapshots);
            return false;
        }
        // Only marks the entry; commitRelocationEntries rewrites the package once after all
        // targets.
        if (job.mode == CannonMode.RELOCATION && !consumeRelocationEntry(job, target.localPosition, job.structureId)) {
            restoreSnapshots(snapshots);
            return false;
        }
        BlockState placed = level.getBlockState(position);
        ItemStack placementStack = target.primaryMaterial();
        // Structure placements skip setPlacedBy and per-block neighbour updates; finish sends
        // their updates after the whole job.
        if (!schematicPlacement) {
            placed.getBlock().setPlacedBy(level, position, placed, player, placementStack);
            level.updateNeighborsAt(position, placed.getBlock());
        }
        level.gameEvent(GameEvent.BLOCK_PLACE, position, GameEvent.Context.of(player, placed));
        if (!returned.isEmpty()) {
            for (ItemStack drop : returned) {
                player.getInventory().placeItemBackInInventory(drop.copy());
            }
        }
        // Snapshots and their post-placement states become an undo step, except in relocation
        // jobs.
        job.recordBlocks(level, snapshots);
        job.recordPlacedBlock(position);
        return true;
    }

    /**
     * Re-forms Create fluid tank multiblocks among the placed positions, processing tanks
     * bottom-up in a fixed order.
     */
    private static void refreshPlacedFluidTanks(ServerLevel level, Set<BlockPos> placedPositions) {
        // Sorting by y, then x, then z makes the forming order independent of the set's iteration
        // order.
        List<FluidTankBlockEntity> tanks = placedPositions.stream()
                .map(level::getBlockEntity)
                .filter(FluidTankBlockEntity.class::isInstance)
                .map(FluidTankBlockEntity.class::cast)
                .sorted(Comparator.comparingInt((FluidTankBlockEntity tank) ->
                                tank.getBlockPos().getY())
                        .thenComparingInt(tank -> tank.getBlockPos().getX())
                        .thenComparingInt(tank -> tank.getBlockPos().getZ()))
                .toList();
        if (tanks.isEmpty()) {
            return;
        }
        // Every tank is detached first; then each block entity is read again at its position, and
        // only one still reporting itself as controller forms a multiblock, so tanks joined by an
        // earlier formMulti are skipped.
        for (FluidTankBlockEntity tank : tanks) {
            tank.removeController(false);
        }
        for (FluidTankBlockEntity tank : tanks) {
            BlockEntity current = level.getBlockEntity(tank.getBlockPos());
            if (current instanceof FluidTankBlockEntity currentTank && currentTank.isController()) {
                ConnectivityHandler.formMulti(currentTank);
            }
        }
    }

    /**
     * Restores saved block-entity data at a new position. Null data means nothing to restore and
     * counts as success; a missing block entity fails. The copy is cleaned of transient kinetic
     * fields for kinetic entities, position-remapped or left for Create's transform, stamped with
     * the new coordinates, loaded, then synced to tracking clients. Any runtime exception is
     * logged and reported as failure.
     */
    private static boolean loadRelocatedBlockEntity(ServerLevel level, BlockPos position,
            CompoundTag savedData, StructureTransform transform, BlockPos originalOrigin,
            Vec3i originalSize) {
        if (savedData == null) {
            return true;
        }
        BlockEntity blockEntity = level.getBlockEntity(position);
        if (blockEntity == null) {
            return false;
        }
        try {
            CompoundTag data = savedData.copy();
            if (blockEntity instanceof KineticBlockEntity) {
                PackedStructure.clearTransientKineticData(data);
            }
            // Create applies the transform itself for registered or transformable block entities.
            boolean createHandlesTransform = transform != null
                    && (MovedBlockTransformerRegistries.BLOCK_ENTITY_TRANSFORMERS.get(
                            blockEntity.getType()) != null
                    || blockEntity instanceof TransformableBlockEntity);
            if (transform != null && !createHandlesTransform
                    && originalOrigin != null && originalSize != null) {
                // Remap positions stored inside the NBT to the new placement.
                PackedStructure.transformSavedPositions(
                        data, originalOrigin, originalSize, transform);
            }
            // The stamped x, y and z match the block's new position, so the loaded data does not
            // keep the old one.
            data.putInt("x", position.getX());
            data.putInt("y", position.getY());
            data.putInt("z", position.getZ());
            blockEntity.loadWithComponents(data, level.registryAccess());
            if (createHandlesTransform) {
                // Applied after loading, so the transform acts on the data just loaded.
                transform.apply(blockEntity);
            }
            if (blockEntity instanceof KineticBlockEntity kinetic) {
                // Drop the saved kinetic network so it re-propagates from the new position.
                kinetic.clearKineticInformation();
                kinetic.updateSpeed = true;
                kinetic.networkDirty = true;
            }
            blockEntity.setChanged();
            syncRestoredBlockEntity(level, position, blockEntity);
            return true;
        } catch (RuntimeException exception) {
            Create.LOGGER.warn("Could not restore a relocated block entity at {}", position, exception);
            return false;
        }
    }

    /**
     * Sends the block and block-entity update packets for a restored block to every player
     * tracking its chunk.
     */
    private static void syncRestoredBlockEntity(ServerLevel level, BlockPos position,
            BlockEntity blockEntity) {
        CompoundTag updateTag = blockEntity.getUpdateTag(level.registryAccess());
        // An empty update tag means there is nothing to send.
        if (updateTag.isEmpty()) {
            return;
        }
        List<ServerPlayer> players = level.getChunkSource().chunkMap.getPlayers(
                new ChunkPos(position), false);
        if (players.isEmpty()) {
            return;
        }
        ClientboundBlockUpdatePacket blockPacket =
                new ClientboundBlockUpdatePacket(level, position);
        ClientboundBlockEntityDataPacket dataPacket =
                ClientboundBlockEntityDataPacket.create(blockEntity, (block, access) -> updateTag);
        for (ServerPlayer player : players) {
            player.connection.send(blockPacket);
            player.connection.send(dataPacket);
        }
    }

    /**
     * Fails unless the job still holds a package containing this local position under the same
     * structure id; on success it only records the position for commitRelocationEntries.
     */
    private static boolean consumeRelocationEntry(BuildJob job, BlockPos localPosition, UUID structureId) {
        ItemStack crate = job.relocationPackage;
        if (!BuildingPackageItem.isPackage(crate) || !PackedStructure.contains(crate, localPosition, structureId)) {
            return false;
        }
        job.consumedRelocationPositions.add(localPosition.immutable());
        return true;
    }

    /**
     * Spawns one entity target from its saved data. Relocation checks structure-part protection,
     * other modes plain affectability. The entity is discarded again if a hanging entity lacks
     * support, resources cannot be charged, or a relocation entity index is missing or already
     * used.
     */
    private static boolean placeEntity(ServerPlayer player, BuildJob job, BuildTarget target,
            ServerLevel level, ItemStack tool) {
        boolean canAffect = job.mode == CannonMode.RELOCATION
                ? CannonPlacement.canAffectStructurePart(level, player, tool, target.position, job.face)
                : CannonPlacement.canAffect(level, player, tool, target.position, job.face);
        if (!canAffect) {
            return false;
        }
        Entity entity;
        try {
            // Creating from a copy keeps the target's stored data unchanged; data that throws here
            // is logged and the target fails.
            entity = EntityType.create(target.entityData.copy(), level).orElse(null);
        } catch (RuntimeException exception) {
            Create.LOGGER.warn("Could not restore a Portable Building Cannon schematic entity", exception);
            return false;
        }
        if (entity == null) {
            return false;
        }
        if (job.mode == CannonMode.RELOCATION && job.structureTransform != null) {
            // Relocated entities take the plan's mirror first and then its rotation.
            entity.mirror(job.structureTransform.mirror);
            entity.rotate(job.structureTransform.rotation);
        }
        if (!level.addFreshEntity(entity)) {
            return false;
        }
        // Whether a hanging entity has support can only be checked once it is in the world.
        if (entity instanceof HangingEntity hanging && !hanging.survives()) {
            entity.discard();
            return false;
        }
        if (!player.getAbilities().instabuild && !consumeResources(player, job, target, tool)) {
            entity.discard();
            return false;
        }
        // Set.add returns false for a repeated index, so one packed entity spawns at most once per
        // job.
        if (job.mode == CannonMode.RELOCATION
                && (target.relocationEntityIndex == null
                || !job.consumedRelocationEntityIndices.add(target.relocationEntityIndex))) {
            entity.discard();
            return false;
        }
        job.recordEntity(entity.getUUID());
        level.gameEvent(GameEvent.ENTITY_PLACE, entity.position(), GameEvent.Context.of(player));
        return true;
    }

    /**
     * Rebuilds a whole belt from its first segment. The step between segments comes from the
     * segment's state, the shaft is vertical for sideways belts and otherwise horizontal across
     * the belt direction, and createBelts links the first to the last segment. Each segment must
     * end up as belt, and saved casings are reapplied; segments beyond the casing list get none.
     * Example: length 5 gives last 4 and an end four steps from the start.
     */
    private static boolean placeBelt(ServerLevel level, BuildTarget target, BlockState state) {
        boolean isStart = state.getValue(BeltBlock.PART) == BeltPart.START;
        BlockPos step = BeltBlock.nextSegmentPosition(state, BlockPos.ZERO, isStart);
        int last = target.beltData.length() - 1;
        Direction.Axis shaftAxis = state.getValue(BeltBlock.SLOPE) == BeltSlope.SIDEWAYS
                ? Direction.Axis.Y
                : state.getValue(BeltBlock.HORIZONTAL_FACING).getClockWise().getAxis();
        level.setBlockAndUpdate(target.position, AllBlocks.SHAFT.getDefaultState()
                .setValue(AbstractSimpleShaftBlock.AXIS, shaftAxis));
        BeltConnectorItem.createBelts(level, target.position,
                target.position.offset(step.getX() * last, step.getY() * last, step.getZ() * last));
        for (int index = 0; index < target.beltData.length(); index++) {
            BlockPos segmentPosition = target.position.offset(step.getX() * index, step.getY() * index, step.getZ() * index);
            if (!AllBlocks.BELT.has(level.getBlockState(segmentPosition))) {
                return false;
            }
            BeltBlockEntity.CasingType casing = index < target.beltData.casings().size()
                    ? target.beltData.casings().get(index) : BeltBlockEntity.CasingType.NONE;
            if (casing != BeltBlockEntity.CasingType.NONE
                    && level.getBlockEntity(segmentPosition) instanceof BeltBlockEntity belt) {
                belt.setCasingType(casing);
            }
        }
        return true;
    }

    /**
     * A plain target gets one snapshot; a belt target gets one per segment along the same step
     * placeBelt uses, so a failure can restore the whole run.
     */
    private static List<BlockSnapshot> createSnapshots(ServerLevel level, BuildTarget target, BlockState placement) {
        if (target.beltData == null) {
            return List.of(BlockSnapshot.create(level.dimension(), level, target.position, Block.UPDATE_ALL));
        }
        boolean isStart = placement.getValue(BeltBlock.PART) == BeltPart.START;
        BlockPos step = BeltBlock.nextSegmentPosition(placement, BlockPos.ZERO, isStart);
        List<BlockSnapshot> snapshots = new ArrayList<>(target.beltData.length());
        for (int index = 0; index < target.beltData.length(); index++) {
            snapshots.add(BlockSnapshot.create(level.dimension(), level,
                    target.position.offset(step.getX() * index, step.getY() * index, step.getZ() * index), Block.UPDATE_ALL));
        }
        return snapshots;
    }

    private static void restoreSnapshots(List<BlockSnapshot> snapshots) {
        // Restore in reverse order of capture.
        for (int index = snapshots.size() - 1; index >= 0; index--) {
            snapshots.get(index).restore(Block.UPDATE_ALL);
        }
    }

    /**
     * Reads the live state at each snapshot position, which after placement is the state undo
     * expects to find.
     */
    private static List<ExpectedBlock> expectedStates(ServerLevel level, List<BlockSnapshot> snapshots) {
        return snapshots.stream()
                .map(snapshot -> new ExpectedBlock(snapshot.getPos().immutable(), level.getBlockState(snapshot.getPos())))
                .toList();
    }

    private static List<ItemStack> inventorySnapshot(ServerPlayer player) {
        List<ItemStack> snapshot = new ArrayList<>(player.getInventory().getContainerSize());
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // Cannons are left out of undo inventory deltas; their fuel is tracked separately.
            snapshot.add(stack.is(PortableBuildingCannon.CANNON.get()) ? ItemStack.EMPTY : stack.copy());
        }
        return snapshot;
    }

    private static int currentFuel(ItemStack tool) {
        return CannonFueling.availableFuelAmount(tool);
    }

    /**
     * Copies every stack so undo validation can try the reversal without touching the real
     * inventory.
     */
    private static SimpleContainer copyInventory(Container source) {
        SimpleContainer copy = new SimpleContainer(source.getContainerSize());
        for (int slot = 0; slot < source.getContainerSize(); slot++) {
            copy.setItem(slot, source.getItem(slot).copy());
        }
        return copy;
    }

    /**
     * All-or-nothing removal: it totals matching stacks first and changes nothing unless the whole
     * count is present. Example: wanting 10 with matching stacks of 6 and 3 returns false
     * untouched; with 6 and 5 it takes 6, then 4.
     */
    private static boolean removeExact(Container inventory, ItemStack wanted) {
        int available = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack candidate = inventory.getItem(slot);
            if (ItemStack.isSameItemSameComponents(candidate, wanted)) {
                available += candidate.getCount();
            }
        }
        if (available < wanted.getCount()) {
            return false;
        }
        int remaining = wanted.getCount();
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
            ItemStack candidate = inventory.getItem(slot);
            if (ItemStack.isSameItemSameComponents(candidate, wanted)) {
                int removed = Math.min(remaining, candidate.getCount());
                candidate.shrink(removed);
                remaining -= removed;
            }
        }
        inventory.setChanged();
        return true;
    }

    /**
     * Adds a stack by topping up matching stacks to the smaller of the item and container limits,
     * then filling empty slots. Returns whether everything fitted; what was added before running
     * out stays added. Example: limit 64, an existing stack of 60 and 10 returned put 4 onto it
     * and a new stack of 6 in an empty slot.
     */
    private static boolean addExact(Container inventory, ItemStack returned) {
        int remaining = returned.getCount();
        int maxStackSize = Math.min(returned.getMaxStackSize(), inventory.getMaxStackSize());
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
            ItemStack candidate = inventory.getItem(slot);
            if (ItemStack.isSameItemSameComponents(candidate, returned) && candidate.getCount() < maxStackSize) {
                int added = Math.min(remaining, maxStackSize - candidate.getCount());
                candidate.grow(added);
                remaining -= added;
            }
        }
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
            if (inventory.getItem(slot).isEmpty()) {
                int added = Math.min(remaining, maxStackSize);
                inventory.setItem(slot, returned.copyWithCount(added));
                remaining -= added;
            }
        }
        inventory.setChanged();
        return remaining == 0;
    }

    private static boolean hasMaterial(Player player, ItemStack wanted) {
        return countMaterial(player, wanted) > 0;
    }

    /**
     * Creative players count as unlimited; otherwise InventoryScanner counts by item type alone.
     */
    public static int countMaterial(Player player, ItemStack wanted) {
        if (player.getAbilities().instabuild) {
            return Integer.MAX_VALUE;
        }
        return InventoryScanner.count(player, wanted.getItem());
    }

    /**
     * Flattens every target's requirements into one list and audits them against the player's
     * nested inventory.
     */
    private static CannonMaterials.Audit auditMaterials(Player player, List<BuildTarget> targets) {
        NestedInventory inventory = NestedInventory.of(player);
        return CannonMaterials.audit(inventory, targets.stream()
                .flatMap(target -> target.requirements.stream())
                .toList());
    }

    /**
     * Returns true after finishing the job with a detail message when the audit fails; callers
     * must then stop ticking.
     */
    private static boolean stopIfMaterialsMissing(ServerPlayer player, BuildJob job, List<BuildTarget> targets) {
        CannonMaterials.Audit audit = auditMaterials(player, targets);
        if (audit.satisfied()) {
            return false;
        }
        finish(player, job,
                Component.translatable("message.portable_building_cannon.schematic_material_missing_detail",
                        audit.missingCount(), audit.missingStack().getHoverName()),
                false);
        return true;
    }

    private static void showMissingSchematicMaterial(ServerPlayer player, CannonMaterials.Audit audit) {
        player.displayClientMessage(Component.translatable(
                        "message.portable_building_cannon.schematic_material_missing_detail",
                        audit.missingCount(), audit.missingStack().getHoverName())
                .withStyle(ChatFormatting.RED), true);
    }

    private static boolean hasFuel(ItemStack tool, int amount) {
        return CannonFueling.hasUnits(tool, amount);
    }

    private static ItemStack breakLootTool(ItemStack tool) {
        return tool.copy();
    }

    /**
     * Drops as if the block were mined with a fresh netherite pickaxe and no entity; used for
     * blocks REPLACE mode overwrites.
     */
    public static List<ItemStack> normalBreakDrops(ServerLevel level, BlockPos position, BlockState state) {
        return Block.getDrops(state, level, position, level.getBlockEntity(position), null, new ItemStack(Items.NETHERITE_PICKAXE));
    }

    /**
     * Breaks one destroy target. Air, block entities, unbreakable blocks (negative destroy speed),
     * blacklisted and protected blocks are refused, and so is a cancelled break event. Fuel is
     * charged before anything changes, the snapshots are taken before the block becomes air, then
     * drops are rolled and shape-specific effects play.
     */
    private static boolean placeDestroyed(ServerPlayer player, BuildJob job, BuildTarget target,
            ServerLevel level, ItemStack tool) {
        BlockPos position = target.position;
        BlockState existing = level.getBlockState(position);
        if (existing.isAir()
                || level.getBlockEntity(position) != null
                || existing.getDestroySpeed(level, position) < 0.0F
                || existing.is(ModTags.CANNON_BLACKLIST)
                || !CannonPlacement.canAffectStructurePart(level, player, tool, position, job.face)) {
            return false;
        }
        if (CommonHooks.fireBlockBreak(level, player.gameMode.getGameModeForPlayer(), player, position, existing).isCanceled()) {
            return false;
        }
        if (!player.getAbilities().instabuild && !CannonFueling.consume(tool, target.fuelCost)) {
            return false;
        }

        List<BlockSnapshot> snapshots = createSnapshots(level, target, existing);
        ItemStack lootTool = breakLootTool(tool);
        // The break effect is played for the old state before the block is removed.
        level.levelEvent(2001, position, Block.getId(existing));
        // Drops are rolled with a copy of the cannon as the tool.
        level.setBlock(position, Blocks.AIR.defaultBlockState(), 19);
        Block.dropResources(existing, level, position, null, player, lootTool);
        level.gameEvent(GameEvent.BLOCK_DESTROY, position, GameEvent.Context.of(player, existing));
        if (job.shape != null && job.shape.isDestructive()) {
            if (isBlastMode(job)) {
                level.sendParticles(ParticleTypes.EXPLOSION, position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5,
                        2, 0.15, 0.15, 0.15, 0.05);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5,
                        1, 0.1, 0.1, 0.1, 0.025);
                level.sendParticles(ParticleTypes.FLASH, position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5,
                        1, 0.0, 0.0, 0.0, 0.0);
                level.playSound(null, position, SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.BLOCKS, 0.3F, 1.2F);
            } else {
                level.sendParticles(ParticleTypes.EXPLOSION, position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5,
                        1, 0.075, 0.075, 0.075, 0.02);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5,
                        1, 0.05, 0.05, 0.05, 0.015);
                level.playSound(null, position, SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.BLOCKS, 0.18F, 1.35F);
            }
        }
        job.recordBlocks(level, snapshots);
        job.recordPlacedBlock(position);
        return true;
    }

    private static boolean isBlastMode(BuildJob job) {
        return job.shape == WandShape.BLAST;
    }

    /**
     * Maps hardness to a break cost: below 1.5 costs 1, below 3.5 costs 2, below 9 costs 4, below
     * 25 costs 8, below 50 costs 12, otherwise 18; unbreakable counts as 1. BuildJob.tick divides
     * this by the placement speed to get wait ticks.
     */
    private static int hardnessTicksCost(BlockState state, ServerLevel level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0.0F) return 1;
        if (hardness < 1.5F) return 1;
        if (hardness < 3.5F) return 2;
        if (hardness < 9.0F) return 4;
        if (hardness < 25.0F) return 8;
        if (hardness < 50.0F) return 12;
        return 18;
    }

    /**
     * Charges fuel and then materials for one target; if materials fail, the scaled fuel already
     * charged is refunded. Schematic jobs consume while keeping what later targets require.
     */
    private static boolean consumeResources(ServerPlayer player, BuildJob job, BuildTarget target, ItemStack tool) {
        int fuelCost = target.fuelCost;
        int chargedFuel = CannonFueling.scaledCost(tool, fuelCost);
        if (!CannonFueling.consume(tool, fuelCost)) {
            return false;
        }
        NestedInventory inventory = NestedInventory.of(player);
        // Schematic jobs keep materials that later targets still need.
        boolean consumed = job.mode == CannonMode.SCHEMATIC
                ? CannonMaterials.consumePreserving(inventory, target.requirements, job.futureRequirements())
                : CannonMaterials.consume(inventory, target.requirements);
        if (!consumed) {
            CannonFueling.refund(tool, chargedFuel);
        }
        return consumed;
    }

    private static void showError(ServerPlayer player, String key, Object... arguments) {
        player.displayClientMessage(Component.translatable(key, arguments).withStyle(ChatFormatting.RED), true);
    }

    /**
     * Reasons validate can refuse an undo, each carrying its message key.
     */
    private enum UndoProblem {
        DIMENSION("message.portable_building_cannon.undo_dimension"),
        TOOL("message.portable_building_cannon.undo_tool_changed"),
        WORLD("message.portable_building_cannon.undo_world_changed"),
        INVENTORY("message.portable_building_cannon.undo_inventory_changed");

        private final String translationKey;

        UndoProblem(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /** Remembers the held dedicated input so one press starts only one action. */
    private static final class DedicatedUseInput {
        private final InteractionHand hand;
        private final boolean secondary;
        /**
         * Ticks left before the next gun shot; set by markGunShot.
         */
        private int gunDelay;

        private DedicatedUseInput(InteractionHand hand, boolean secondary) {
            this.hand = hand;
            this.secondary = secondary;
        }

        private InteractionHand hand() {
            return hand;
        }

        private boolean secondary() {
            return secondary;
        }

        /**
         * Counts down once per call while positive and is ready when it reaches zero. Example:
         * with an interval of 3 after a shot, the next calls leave 2, 1 and 0, so the third call
         * is ready.
         */
        private boolean gunReady() {
            return gunDelay <= 0 || --gunDelay <= 0;
        }

        private void markGunShot() {
            gunDelay = SecretBlockCannon.FIRE_INTERVAL_TICKS;
        }
    }

    /**
     * A position and the state undo expects to find there.
     */
    private record ExpectedBlock(BlockPos position, BlockState state) {
    }

    /**
     * One placement's snapshots plus the states expected after it, both held as immutable copies
     * of the lists.
     */
    private record BlockUndoStep(List<BlockSnapshot> snapshots, List<ExpectedBlock> expected) {
        private BlockUndoStep {
            snapshots = List.copyOf(snapshots);
            expected = List.copyOf(expected);
        }

        private boolean restore() {
            // Restores in reverse with &=, so every snapshot is attempted even after one fails.
            boolean restored = true;
            for (int index = snapshots.size() - 1; index >= 0; index--) {
                restored &= snapshots.get(index).restore(Block.UPDATE_ALL);
            }
            return restored;
        }
    }

    /**
     * Net item change from one placement, holding copies of the stacks so later inventory edits
     * cannot alter it.
     */
    private record InventoryDelta(List<ItemStack> consumed, List<ItemStack> gained) {
        private InventoryDelta {
            consumed = consumed.stream().map(ItemStack::copy).toList();
            gained = gained.stream().map(ItemStack::copy).toList();
        }

        /**
         * Groups stacks by item and components and compares totals. Example: before 10 stone,
         * after 7 stone plus 1 dirt gives consumed 3 stone and gained 1 dirt.
         */
        private static InventoryDelta between(List<ItemStack> before, List<ItemStack> after) {
            List<ItemStack> keys = new ArrayList<>();
            before.forEach(stack -> addKey(keys, stack));
            after.forEach(stack -> addKey(keys, stack));
            List<ItemStack> consumed = new ArrayList<>();
            List<ItemStack> gained = new ArrayList<>();
            for (ItemStack key : keys) {
                int beforeCount = count(before, key);
                int afterCount = count(after, key);
                if (beforeCount > afterCount) {
                    consumed.add(key.copyWithCount(beforeCount - afterCount));
                } else if (afterCount > beforeCount) {
                    gained.add(key.copyWithCount(afterCount - beforeCount));
                }
            }
            return new InventoryDelta(consumed, gained);
        }

        private static void addKey(List<ItemStack> keys, ItemStack candidate) {
            if (candidate.isEmpty() || keys.stream().anyMatch(key -> ItemStack.isSameItemSameComponents(key, candidate))) {
                return;
            }
            keys.add(candidate.copyWithCount(1));
        }

        private static int count(List<ItemStack> stacks, ItemStack wanted) {
            return stacks.stream()
                    .filter(stack -> ItemStack.isSameItemSameComponents(stack, wanted))
                    .mapToInt(ItemStack::getCount)
                    .sum();
        }

        private boolean isEmpty() {
            return consumed.isEmpty() && gained.isEmpty();
        }

        /**
         * Takes back gained items first, which can free slots, then returns consumed ones; stops
         * at the first stack that cannot be moved.
         */
        private boolean reverse(Container inventory) {
            for (ItemStack stack : gained) {
                if (!removeExact(inventory, stack)) {
                    return false;
                }
            }
            for (ItemStack stack : consumed) {
                if (!addExact(inventory, stack)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Rollback for a capture whose removal failed partway: replans the filled package at its
     * captured minimum without rotation and sets each entry back.
     */
    private static final class PackedCaptureUndo {
        private final ItemStack crate;
        private final BlockPos origin;
        private final List<BlockPos> removedPositions;

        private PackedCaptureUndo(ItemStack crate, BlockPos origin, List<BlockPos> removedPositions) {
            this.crate = crate.copyWithCount(1);
            this.origin = origin.immutable();
            this.removedPositions = removedPositions.stream().map(BlockPos::immutable).toList();
        }

        private boolean restore(ServerLevel level) {
            PackedStructure.Plan plan = PackedStructure.plan(crate, level, origin, Rotation.NONE);
            if (plan.entries().isEmpty()) {
                return false;
            }
            Set<BlockPos> restoredPositions = new HashSet<>();
            boolean restored = true;
            for (PackedStructure.Entry entry : plan.entries()) {
                // Block-entity data is loaded only where the state now matches the entry, and
                // without a transform since the package returns to its own origin.
                restored &= level.setBlock(entry.position(), entry.state(), 18);
                if (level.getBlockState(entry.position()).equals(entry.state())) {
                    restoredPositions.add(entry.position().immutable());
                    restored &= loadRelocatedBlockEntity(level, entry.position(), entry.blockEntityData(), null,
                            plan.originalOrigin(), plan.originalSize());
                }
            }
            // Neighbour updates run only after all entries are back, then fluid tanks are
            // re-formed.
            for (BlockPos position : restoredPositions) {
                BlockState state = level.getBlockState(position);
                level.updateNeighborsAt(position, state.getBlock());
            }
            refreshPlacedFluidTanks(level, restoredPositions);
            return restored;
        }
    }

    /**
     * One undoable action: block steps, spawned entities, inventory deltas, total fuel spent and
     * the hand whose cannon gets the refund. validate must pass before apply.
     */
    private static final class UndoAction {
        private final ResourceLocation dimension;
        private final List<BlockUndoStep> blocks;
        private final List<UUID> entities;
        private final List<InventoryDelta> inventoryDeltas;
        private final int fuelRefund;
        private final InteractionHand hand;
        private final int changed;

        private UndoAction(ResourceLocation dimension, List<BlockUndoStep> blocks, List<UUID> entities,
                List<InventoryDelta> inventoryDeltas, int fuelRefund, InteractionHand hand, int changed) {
            this.dimension = dimension;
            this.blocks = List.copyOf(blocks);
            this.entities = List.copyOf(entities);
            this.inventoryDeltas = List.copyOf(inventoryDeltas);
            // Negative refunds are clamped to zero.
            this.fuelRefund = Math.max(0, fuelRefund);
            this.hand = hand;
            this.changed = changed;
        }

        /**
         * Checks the dimension, that the same hand still holds a cannon, that each position's last
         * expected state is present, that every spawned entity still exists, and that the
         * inventory deltas reverse on a copy of the inventory, newest first.
         */
        private UndoProblem validate(ServerPlayer player) {
            if (!dimension.equals(player.level().dimension().location())) {
                return UndoProblem.DIMENSION;
            }
            ItemStack tool = player.getItemInHand(hand);
            if (!tool.is(PortableBuildingCannon.CANNON.get())) {
                return UndoProblem.TOOL;
            }
            // Later steps overwrite earlier ones for a shared position, so only the final expected
            // state is compared.
            Map<BlockPos, BlockState> finalStates = new HashMap<>();
            for (BlockUndoStep step : blocks) {
                for (ExpectedBlock expected : step.expected) {
                    finalStates.put(expected.position, expected.state);
                }
            }
            for (Map.Entry<BlockPos, BlockState> expected : finalStates.entrySet()) {
                if (!player.level().getBlockState(expected.getKey()).equals(expected.getValue())) {
                    return UndoProblem.WORLD;
                }
            }
            for (UUID entityId : entities) {
                if (player.serverLevel().getEntity(entityId) == null) {
                    return UndoProblem.WORLD;
                }
            }
            SimpleContainer simulated = copyInventory(player.getInventory());
            for (int index = inventoryDeltas.size() - 1; index >= 0; index--) {
                if (!inventoryDeltas.get(index).reverse(simulated)) {
                    return UndoProblem.INVENTORY;
                }
            }
            return null;
        }

        /**
         * Reverts newest first: discards entities, restores blocks, reverses inventory deltas,
         * then refunds the fuel to the cannon in the recorded hand.
         */
        private boolean apply(ServerPlayer player) {
            ServerLevel level = player.serverLevel();
            for (int index = entities.size() - 1; index >= 0; index--) {
                Entity entity = level.getEntity(entities.get(index));
                if (entity != null) {
                    entity.discard();
                }
            }
            boolean restored = true;
            for (int index = blocks.size() - 1; index >= 0; index--) {
                restored &= blocks.get(index).restore();
            }
            if (!restored) {
                return false;
            }
            for (int index = inventoryDeltas.size() - 1; index >= 0; index--) {
                if (!inventoryDeltas.get(index).reverse(player.getInventory())) {
                    return false;
                }
            }
            ItemStack tool = player.getItemInHand(hand);
            CannonFueling.refund(tool, fuelRefund);
            player.getInventory().setChanged();
            return true;
        }
    }

    /**
     * Tracks a capture flight: the selection, the empty package it started from, the chosen name,
     * the projectile and its target point.
     */
    private static final class CaptureJob {
        private final InteractionHand hand;
        private final PackedStructure.Selection selection;
        private final ItemStack emptyPackage;
        private final String name;
        private final UUID entityId;
        private final Vec3 target;
        private int ticks;

        private CaptureJob(InteractionHand hand, PackedStructure.Selection selection, ItemStack emptyPackage,
                String name, UUID entityId, Vec3 target) {
            this.hand = hand;
            this.selection = selection;
            this.emptyPackage = emptyPackage.copyWithCount(1);
            this.name = name;
            this.entityId = entityId;
            this.target = target;
        }

        /**
         * Cancels if the hand no longer holds a cannon whose selected package is still empty and
         * component-equal to the launched one, or the projectile vanished. Otherwise steers like a
         * launch until within about 1.12 blocks or 60 ticks, then snaps the projectile to the
         * target and implodes.
         */
        private void tick(ServerPlayer player) {
            ServerLevel level = player.serverLevel();
            ItemStack tool = player.getItemInHand(hand);
            Entity entity = level.getEntity(entityId);
            ItemStack selected = PortableBuildingCannonItem.selectedSchematic(tool);
            if (!tool.is(PortableBuildingCannon.CANNON.get())
                    || !BuildingPackageItem.isPackage(selected)
                    || PackedStructure.isFilled(selected)
                    || !ItemStack.isSameItemSameComponents(selected, emptyPackage)
                    || !(entity instanceof PackageProjectile projectile)) {
                CAPTURE_JOBS.remove(player.getUUID(), this);
                cancel(player);
                showError(player, "message.portable_building_cannon.relocation_capture_cancelled");
                return;
            }
            ticks++;
            Vec3 remaining = target.subtract(projectile.position());
            if (remaining.lengthSqr() > 1.25 && ticks < 60) {
                double speed = Math.min(1.5, Math.max(0.55, Math.sqrt(remaining.lengthSqr()) * 0.2));
                projectile.setDeltaMovement(remaining.normalize().scale(speed));
                projectile.hasImpulse = true;
                return;
            }
            // The two-argument remove lets only the still-registered job implode.
            if (!CAPTURE_JOBS.remove(player.getUUID(), this)) {
                return;
            }
            projectile.setPos(target.x, target.y, target.z);
            projectile.setDeltaMovement(Vec3.ZERO);
            projectile.hasImpulse = true;
            implode(player, tool, projectile);
        }

        /**
         * Takes the blocks on arrival. Dimension, chunks and the storage audit are checked again,
         * the payload is captured within capacity, and every removal position is re-checked for
         * protection and break events before anything is removed. On removal failure the blocks
         * are put back and the capture cancelled; on success the cannon stores the named filled
         * package and the projectile becomes a visual return flight.
         */
        private void implode(ServerPlayer player, ItemStack tool, PackageProjectile projectile) {
            ServerLevel level = player.serverLevel();
            if (!selection.dimension().equals(level.dimension().location())
                    || !selectionChunksLoaded(level, selection)) {
                cancel(player);
                showError(player, "message.portable_building_cannon.relocation_protected");
                return;
            }
            RelocationSelectionResolver.Resolved resolved = resolveTransferableSelection(
                    level, selection);
            if (!hasSafeRelocationStorage(player, resolved, selection)) {
                cancel(player);
                return;
            }
            int capacity = BuildingPackageItem.capacity(emptyPackage);
            PackedStructure.CaptureResult captured = PackedStructure.capture(level, resolved.storedPositions(), capacity,
                    resolved.ignoredBlockCount(), selection.min(), selection.max());
            if (!captured.success()) {
                cancel(player);
                if (captured.problem() == PackedStructure.Problem.TOO_MANY_BLOCKS) {
                    showError(player, captured.problem().translationKey(), capacity);
                } else {
                    showError(player, captured.problem().translationKey());
                }
                return;
            }
            List<BlockPos> positions = resolved.removalPositions();
            for (BlockPos position : positions) {
                BlockState state = level.getBlockState(position);
                if (!CannonPlacement.canAffectStructurePart(level, player, tool, position, selection.face())
                        || player.connection != null && CommonHooks.fireBlockBreak(
                        level, player.gameMode.getGameModeForPlayer(), player, position, state).isCanceled()) {
                    cancel(player);
                    showError(player, "message.portable_building_cannon.relocation_protected");
                    return;
                }
            }
            List<UUID> capturedEntityIds = captured.entities().stream()
                    .map(PackedStructure.CapturedEntity::sourceId)
                    .toList();
            ItemStack filledPackage = emptyPackage.copyWithCount(1);
            filledPackage.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            PackedStructure.fill(filledPackage, captured.payload());
            // Built before removal so a partial removal can be put back from the same payload.
            PackedCaptureUndo packedUndo = new PackedCaptureUndo(filledPackage, captured.min(), positions);
            if (!RelocationRemoval.removeCaptured(level, positions, capturedEntityIds)) {
                if (!packedUndo.restore(level)) {
                    Create.LOGGER.error("Could not restore a partially removed package capture for {}",
                            player.getGameProfile().getName());
                }
                cancel(player);
                showError(player, "message.portable_building_cannon.relocation_failed");
                return;
            }
            tool.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(filledPackage));
            emitImplosion(level, positions, target);
            // A capture leaves no undo entry and drops the previous one.
            UNDO_ACTIONS.remove(player.getUUID());
            ItemStack visual = filledPackage.copyWithCount(1);
            // The returning projectile shows a copy without the packed payload.
            visual.remove(PortableBuildingCannon.PACKED_STRUCTURE.get());
            projectile.setItem(visual);
            projectile.setNoGravity(true);
            projectile.setDeltaMovement(Vec3.ZERO);
            PACKAGE_RETURNS.put(player.getUUID(), new PackageReturn(projectile.getUUID(), hand, filledPackage));
            Component summary = resolved.ignoredBlockCount() > 0
                    ? Component.translatable("message.portable_building_cannon.relocation_captured_ignored",
                    filledPackage.getHoverName(), PackedStructure.blockCount(filledPackage),
                    resolved.ignoredBlockCount())
                    : Component.translatable("message.portable_building_cannon.relocation_captured",
                    filledPackage.getHoverName(), PackedStructure.blockCount(filledPackage));
            player.displayClientMessage(summary.copy().withStyle(ChatFormatting.GREEN), true);
        }

        /**
         * Discards the projectile and runs the return check; the cannon still holds its empty
         * package, so nothing is handed out.
         */
        private void cancel(ServerPlayer player) {
            Entity entity = player.serverLevel().getEntity(entityId);
            if (entity != null) {
                entity.discard();
            }
            deliverReturnedPackage(player, hand, emptyPackage);
        }

        /**
         * Up to 64 sampled removed positions emit reverse-portal particles, passing the vector
         * toward the center, scaled by 0.06, as their offsets; a block 10 blocks away gives 0.6.
         * Then a flash, a poof cloud and an explosion sound at the center.
         */
        private static void emitImplosion(ServerLevel level, List<BlockPos> positions, Vec3 center) {
            int samples = Math.min(64, positions.size());
            for (int index = 0; index < samples; index++) {
                BlockPos position = positions.get(index * positions.size() / samples);
                Vec3 point = Vec3.atCenterOf(position);
                Vec3 inward = center.subtract(point);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                        point.x, point.y, point.z, 2,
                        inward.x * 0.06, inward.y * 0.06, inward.z * 0.06, 0.08);
            }
            level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(ParticleTypes.POOF, center.x, center.y, center.z, 32, 1.0, 1.0, 1.0, 0.14);
            level.playSound(null, BlockPos.containing(center), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.BLOCKS, 0.9F, 1.65F);
        }
    }

    /**
     * One unit of work. The fields set decide placeOne's branch: entityData makes it an entity,
     * destroy a removal, forcedState a schematic or relocation block, and none of these a wand
     * placement. fuelCost is in unscaled units.
     */
    private record BuildTarget(BlockPos position, BlockState forcedState, List<ItemRequirement.StackRequirement> requirements,
            CompoundTag blockEntityData, CannonSchematic.BeltData beltData, CompoundTag entityData,
            BlockPos localPosition, Integer relocationEntityIndex, int fuelCost, boolean destroy) {
        /**
         * Wand placement: one strict-components item consumed and one fuel unit.
         */
        private static BuildTarget normal(BlockPos position, ItemStack material) {
            return new BuildTarget(position, null,
                    List.of(new ItemRequirement.StrictNbtStackRequirement(
                            material.copyWithCount(1), ItemRequirement.ItemUseType.CONSUME)),
                    null, null, null, null, null, 1, false);
        }

        /**
         * Destruction needs no materials and costs two fuel units, the same cost used to size
         * destructive jobs.
         */
        private static BuildTarget destroy(BlockPos position) {
            return new BuildTarget(position, null, List.of(),
                    null, null, null, null, null, 2, true);
        }

        /**
         * Schematic blocks cost one unit, or one per segment for a belt; block-entity data is
         * copied.
         */
        private static BuildTarget schematic(BlockPos position, BlockState state,
                List<ItemRequirement.StackRequirement> requirements, CompoundTag blockEntityData,
                CannonSchematic.BeltData beltData) {
            return new BuildTarget(position, state, List.copyOf(requirements),
                    blockEntityData == null ? null : blockEntityData.copy(), beltData,
                    null, null, null, beltData == null ? 1 : beltData.length(), false);
        }

        /**
         * Schematic entities cost no fuel.
         */
        private static BuildTarget entity(BlockPos position,
                List<ItemRequirement.StackRequirement> requirements, CompoundTag entityData) {
            return new BuildTarget(position, null, List.copyOf(requirements), null, null,
                    entityData.copy(), null, null, 0, false);
        }

        private static BuildTarget relocation(BlockPos position, BlockState state,
                CompoundTag blockEntityData, BlockPos localPosition) {
            // Relocation targets need no materials, only one fuel unit each.
            return new BuildTarget(position, state, List.of(), blockEntityData == null ? null : blockEntityData.copy(),
                    null, null, localPosition.immutable(), null, 1, false);
        }

        /**
         * Relocated entities cost one unit and carry their package index for the duplicate check.
         */
        private static BuildTarget relocationEntity(PackedStructure.EntityEntry entity) {
            return new BuildTarget(entity.position(), null, List.of(), null, null,
                    entity.entityData().copy(), null, entity.index(), 1, false);
        }

        /**
         * The first requirement is the placement material; none gives an empty stack.
         */
        private ItemStack primaryMaterial() {
            return requirements.isEmpty() ? ItemStack.EMPTY : requirements.getFirst().stack.copyWithCount(1);
        }
    }

    /**
     * State of one running job: its targets and cursor, retry and skip counts, cooldowns,
     * relocation bookkeeping and the undo record built up placement by placement.
     */
    private static final class BuildJob {
        private final InteractionHand hand;
        private final CannonMode mode;
        private final Direction face;
        private final BlockState reference;
        private final List<BuildTarget> targets;
        /**
         * Positions that get neighbour updates in finish: the footprint for structure jobs, empty
         * for wand jobs.
         */
        private final List<BlockPos> updatePositions;
        private final UUID structureId;
        private final StructureTransform structureTransform;
        private final BlockPos originalOrigin;
        private final Vec3i originalSize;
        private final WandShape shape;
        private final List<BlockUndoStep> undoBlocks = new ArrayList<>();
        private final List<UUID> undoEntities = new ArrayList<>();
        private final List<InventoryDelta> undoInventory = new ArrayList<>();
        /**
         * Package entries placed so far, removed from the package together by
         * commitRelocationEntries.
         */
        private final Set<BlockPos> consumedRelocationPositions = new HashSet<>();
        private final Set<Integer> consumedRelocationEntityIndices = new HashSet<>();
        /**
         * Every placed or destroyed position, used for fluid tank re-forming and completion
         * particles.
         */
        private final Set<BlockPos> placedBlockPositions = new HashSet<>();
        /**
         * Fuel spent across placements, refunded on undo.
         */
        private int undoFuel;
        private ResourceLocation dimension;
        /**
         * Copy of the filled package this relocation places from.
         */
        private ItemStack relocationPackage = ItemStack.EMPTY;
        /**
         * The same crate stripped of payload, name and stack-size components; stored or flown back
         * once the package empties.
         */
        private ItemStack returnedPackage = ItemStack.EMPTY;
        private UUID constructionPackageEntity;
        private boolean initialized;
        /**
         * Index of the next target.
         */
        private int cursor;
        /**
         * Consecutive failures of the target at the cursor.
         */
        private int retries;
        private int changed;
        private int skipped;
        /**
         * Ticks before the operation click may play again.
         */
        private int operationSoundCooldown;
        /**
         * Ticks to wait after breaking a hard block.
         */
        private int destroyCooldown;

        private BuildJob(InteractionHand hand, CannonMode mode, Direction face, BlockState reference,
                List<BuildTarget> targets, List<BlockPos> updatePositions, UUID structureId,
                StructureTransform structureTransform, BlockPos originalOrigin, Vec3i originalSize,
                WandShape shape) {
            this.hand = hand;
            this.mode = mode;
            this.face = face;
            this.reference = reference;
            this.targets = List.copyOf(targets);
            this.updatePositions = List.copyOf(updatePositions);
            this.structureId = structureId;
            this.structureTransform = structureTransform;
            this.originalOrigin = originalOrigin;
            this.originalSize = originalSize;
            this.shape = shape;
        }

        /**
         * Runs once; records the dimension that undo later requires to match.
         */
        private void initialize(ServerPlayer player) {
            if (initialized) {
                return;
            }
            initialized = true;
            dimension = player.level().dimension().location();
        }

        private void attachRelocationPackage(ItemStack crate) {
            relocationPackage = crate.copyWithCount(1);
            returnedPackage = crate.copyWithCount(1);
            returnedPackage.remove(PortableBuildingCannon.PACKED_STRUCTURE.get());
            returnedPackage.remove(DataComponents.CUSTOM_NAME);
            returnedPackage.remove(DataComponents.MAX_STACK_SIZE);
        }

        /**
         * True while the job's copy is a filled package with this job's structure id.
         */
        private boolean hasRelocationPackage() {
            return BuildingPackageItem.isPackage(relocationPackage)
                    && PackedStructure.isFilled(relocationPackage)
                    && PackedStructure.structureId(relocationPackage).equals(structureId);
        }

        private void attachConstructionPackage(UUID entityId) {
            constructionPackageEntity = entityId;
        }

        private void discardConstructionPackage(ServerLevel level) {
            if (constructionPackageEntity == null) {
                return;
            }
            Entity entity = level.getEntity(constructionPackageEntity);
            if (entity != null) {
                entity.discard();
            }
            constructionPackageEntity = null;
        }

        /**
         * A still-existing construction entity is reused as the return flight carrying the
         * stripped crate; otherwise the return is resolved at once.
         */
        private void startPackageReturn(ServerPlayer player) {
            if (!BuildingPackageItem.isPackage(returnedPackage)) {
                discardConstructionPackage(player.serverLevel());
                return;
            }
            Entity entity = constructionPackageEntity == null
                    ? null : player.serverLevel().getEntity(constructionPackageEntity);
            if (entity instanceof PackageProjectile projectile) {
                projectile.setItem(returnedPackage.copyWithCount(1));
                projectile.setInvulnerable(true);
                PACKAGE_RETURNS.put(player.getUUID(), new PackageReturn(projectile.getUUID(), hand, returnedPackage));
                constructionPackageEntity = null;
            } else {
                constructionPackageEntity = null;
                deliverReturnedPackage(player, hand, returnedPackage);
            }
        }

        /**
         * Hands back the filled package only when no cannon selection or loose package in the
         * inventory has the same structure id; once found or handed back the job's copy is
         * cleared, so repeated calls add it at most once.
         */
        private void restoreResidualPackage(ServerPlayer player) {
            if (!BuildingPackageItem.isPackage(relocationPackage) || !PackedStructure.isFilled(relocationPackage)) {
                return;
            }
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack candidate = player.getInventory().getItem(slot);
                if (candidate.is(PortableBuildingCannon.CANNON.get())) {
                    ItemStack selected = PortableBuildingCannonItem.selectedSchematic(candidate);
                    if (PackedStructure.isFilled(selected)
                            && PackedStructure.structureId(selected).equals(structureId)) {
                        // A cannon still holds this package; adding another copy would duplicate it.
                        relocationPackage = ItemStack.EMPTY;
                        return;
                    }
                }
                if (BuildingPackageItem.isPackage(candidate) && PackedStructure.isFilled(candidate)
                        && PackedStructure.structureId(candidate).equals(structureId)) {
                    relocationPackage = ItemStack.EMPTY;
                    return;
                }
            }
            player.getInventory().placeItemBackInInventory(relocationPackage.copyWithCount(1));
            Create.LOGGER.warn("Interrupted relocation for {} found no authoritative crate; "
                    + "the filled package was returned to the player", player.getGameProfile().getName());
            relocationPackage = ItemStack.EMPTY;
        }

        /**
         * Relocation jobs record nothing here because they produce no undo entry.
         */
        private void recordBlocks(ServerLevel level, List<BlockSnapshot> snapshots) {
            if (mode == CannonMode.RELOCATION) {
                return;
            }
            undoBlocks.add(new BlockUndoStep(snapshots, expectedStates(level, snapshots)));
        }

        private void recordPlacedBlock(BlockPos position) {
            placedBlockPositions.add(position.immutable());
        }

        private void recordEntity(UUID entityId) {
            if (mode == CannonMode.RELOCATION) {
                return;
            }
            undoEntities.add(entityId);
        }

        private void recordInventory(InventoryDelta delta) {
            if (mode != CannonMode.RELOCATION && !delta.isEmpty()) {
                undoInventory.add(delta);
            }
        }

        /**
         * Only a drop in fuel counts; a reload that raised the level adds nothing.
         */
        private void recordFuel(int before, int after) {
            if (mode != CannonMode.RELOCATION) {
                undoFuel += Math.max(0, before - after);
            }
        }

        private UndoAction toUndoAction() {
            // Relocations and jobs that destroyed blocks leave no undo entry.
            if (mode == CannonMode.RELOCATION || hasDestroyTarget() || changed <= 0 || dimension == null) {
                return null;
            }
            return new UndoAction(dimension, undoBlocks, undoEntities, undoInventory, undoFuel, hand, changed);
        }

        private boolean hasDestroyTarget() {
            for (BuildTarget target : targets) {
                if (target.destroy()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Requirements of the targets after the cursor. Example: cursor 3 of 10 gives those of
         * targets 4 to 9.
         */
        private List<ItemRequirement.StackRequirement> futureRequirements() {
            if (cursor + 1 >= targets.size()) {
                return List.of();
            }
            return targets.subList(cursor + 1, targets.size()).stream()
                    .flatMap(target -> target.requirements.stream())
                    .toList();
        }

        /**
         * Updates neighbours around each non-air footprint position, then re-forms fluid tanks
         * among the placed blocks.
         */
        private void sendBlockUpdates(ServerLevel level) {
            for (BlockPos position : updatePositions) {
                BlockState state = level.getBlockState(position);
                if (!state.isAir()) {
                    level.updateNeighborsAt(position, state.getBlock());
                }
            }
            refreshPlacedFluidTanks(level, placedBlockPositions);
        }

        private void refreshUndoExpectedStates(ServerLevel level) {
            for (int index = 0; index < undoBlocks.size(); index++) {
                BlockUndoStep step = undoBlocks.get(index);
                undoBlocks.set(index, new BlockUndoStep(step.snapshots(),
                        expectedStates(level, step.snapshots())));
            }
        }

        /**
         * One job step. It finishes on a missing cannon, a released input for held jobs, or an
         * exhausted target list, and a destroy cooldown skips the tick. Up to placementsPerTick
         * targets are attempted, each checked for fuel and, outside schematics, materials; a
         * success records inventory and fuel deltas and advances, while a failure ends the loop
         * for a retry next tick or, on the fifth failure, skips the target.
         */
        private void tick(ServerPlayer player) {
            ItemStack tool = player.getItemInHand(hand);
            if (!tool.is(PortableBuildingCannon.CANNON.get())) {
                finish(player, this, Component.translatable("message.portable_building_cannon.cancelled"), false);
                return;
            }
            if (requiresHeldUse() && !isBuildInputHeld(player, hand)) {
                finish(player, this, Component.translatable("message.portable_building_cannon.released"), false);
                return;
            }
            if (cursor >= targets.size()) {
                finish(player, this, null, true);
                return;
            }
            // Throttle the shared operation click sound.
            if (operationSoundCooldown > 0) {
                operationSoundCooldown--;
            }
            // Breaking a hard block keeps the job waiting for a few ticks.
            if (destroyCooldown > 0) {
                destroyCooldown--;
                return;
            }
            if (!player.getAbilities().instabuild) {
                CannonFueling.reload(tool);
                // Schematic jobs audit all remaining targets each tick; other modes audit one
                // target at a time below.
                if (mode == CannonMode.SCHEMATIC
                        && stopIfMaterialsMissing(player, this, targets.subList(cursor, targets.size()))) {
                    return;
                }
            }

            boolean placedAny = false;
            // Upgrades raise how many targets are processed per tick.
            int speed = CannonUpgrades.of(tool).placementsPerTick(tool);
            int budget = speed;
            while (budget-- > 0 && cursor < targets.size()) {
                BuildTarget target = targets.get(cursor);
                if (!player.getAbilities().instabuild && !hasFuel(tool, target.fuelCost)) {
                    finish(player, this, Component.translatable("message.portable_building_cannon.no_fuel"), false);
                    return;
                }
                if (!player.getAbilities().instabuild && mode != CannonMode.SCHEMATIC
                        && stopIfMaterialsMissing(player, this, List.of(target))) {
                    return;
                }
                BlockState stateBefore = player.serverLevel().getBlockState(target.position);
                // Inventory and fuel are sampled around placeOne so the undo entry records just
                // what this placement changed.
                List<ItemStack> inventoryBefore = inventorySnapshot(player);
                int fuelBefore = currentFuel(tool);
                if (placeOne(player, this, target)) {
                    recordInventory(InventoryDelta.between(inventoryBefore, inventorySnapshot(player)));
                    recordFuel(fuelBefore, currentFuel(tool));
                    changed++;
                    cursor++;
                    retries = 0;
                    placedAny = true;
                    if (target.destroy) {
                        int hardnessCost = hardnessTicksCost(stateBefore, player.serverLevel(), target.position);
                        // Ceiling of hardness cost over speed. Example: cost 8 at speed 3 gives 3
                        // ticks, so the job waits 2 more ticks and ends this tick's loop; cost 2
                        // at speed 3 gives 1 and continues.
                        int ticksNeeded = Math.max(1, (hardnessCost + speed - 1) / speed);
                        if (ticksNeeded > 1) {
                            destroyCooldown = ticksNeeded - 1;
                            SoundType hardSound = stateBefore.getSoundType(player.level(), target.position, player);
                            player.level().playSound(null, target.position, hardSound.getBreakSound(),
                                    SoundSource.BLOCKS, (hardSound.getVolume() + 1.0F) / 4.0F,
                                    hardSound.getPitch() * 0.8F);
                            break;
                        }
                    }
                    // A destroyed block's sound comes from its state before breaking, since the
                    // position is now air.
                    BlockState soundState = target.destroy
                            ? stateBefore : player.level().getBlockState(target.position);
                    SoundType sound = soundState.getSoundType(player.level(), target.position, player);
                    player.level().playSound(null, target.position,
                            target.destroy ? sound.getBreakSound() : sound.getPlaceSound(), SoundSource.BLOCKS,
                            (sound.getVolume() + 1.0F) / 4.0F,
                            sound.getPitch() * (target.destroy ? 0.8F : 0.9F));
                    if (mode == CannonMode.RELOCATION) {
                        Entity source = constructionPackageEntity == null
                                ? null : player.serverLevel().getEntity(constructionPackageEntity);
                        if (source != null) {
                            // Puff at the landed package and spark at the new block.
                            player.serverLevel().sendParticles(ParticleTypes.POOF,
                                    source.getX(), source.getY(), source.getZ(),
                                    3, 0.25, 0.25, 0.25, 0.03);
                        }
                        Vec3 built = Vec3.atCenterOf(target.position);
                        player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK,
                                built.x, built.y, built.z,
                                5, 0.35, 0.35, 0.35, 0.08);
                    }
                } else if (++retries >= MAX_RETRIES) {
                    skipped++;
                    cursor++;
                    retries = 0;
                } else {
                    break;
                }
            }
            // Setting the cooldown to 5, counted down once per tick above, lets the click play at
            // most once every 5 ticks.
            if (placedAny && operationSoundCooldown == 0) {
                AllSoundEvents.CRAFTER_CLICK.playOnServer(player.level(), player.blockPosition(), 0.12F, 0.78F);
                operationSoundCooldown = 5;
            }
            // Relocation sends no pulse per placement; its pulse went out at launch.
            if (placedAny && mode != CannonMode.RELOCATION && player.connection != null) {
                PacketDistributor.sendToPlayer(player, new PlacementPulsePayload(hand));
            }
            if (cursor >= targets.size()) {
                finish(player, this, null, true);
            }
        }

        /**
         * Places every remaining relocation target in one call after landing. Fuel for all of them
         * is checked up front; each target is tried once and counted as placed or skipped. The
         * consumed entries are then removed from the package together, and a failed rewrite ends
         * the job as failed.
         */
        private void completeInstantly(ServerPlayer player) {
            ItemStack tool = player.getItemInHand(hand);
            if (!tool.is(PortableBuildingCannon.CANNON.get()) || !hasRelocationPackage()) {
                finish(player, this, Component.translatable("message.portable_building_cannon.launch_cancelled"), false);
                return;
            }
            if (!player.getAbilities().instabuild) {
                CannonFueling.reload(tool);
                long needed = targets.subList(cursor, targets.size()).stream()
                        .mapToLong(target -> CannonFueling.scaledCost(tool, target.fuelCost))
                        .sum();
                if (CannonFueling.availableFuelAmount(tool) < needed) {
                    finish(player, this, Component.translatable("message.portable_building_cannon.no_fuel"), false);
                    return;
                }
            }
            while (cursor < targets.size()) {
                BuildTarget target = targets.get(cursor);
                int fuelBefore = currentFuel(tool);
                if (placeOne(player, this, target)) {
                    recordFuel(fuelBefore, currentFuel(tool));
                    changed++;
                } else {
                    skipped++;
                }
                cursor++;
            }
            if (!commitRelocationEntries(tool)) {
                finish(player, this, Component.translatable("message.portable_building_cannon.relocation_failed"), false);
                return;
            }
            emitCapsuleExpansion(player.serverLevel(), targets);
            finish(player, this, null, true);
        }

        /**
         * Removes all consumed positions and entity indices at once, then stores a package in the
         * cannon: the filled copy if entries remain, otherwise the stripped empty crate. Nothing
         * consumed means nothing to commit.
         */
        private boolean commitRelocationEntries(ItemStack tool) {
            if (mode != CannonMode.RELOCATION
                    || consumedRelocationPositions.isEmpty() && consumedRelocationEntityIndices.isEmpty()) {
                return true;
            }
            if (!PackedStructure.removeAll(relocationPackage, consumedRelocationPositions,
                    consumedRelocationEntityIndices, structureId)) {
                return false;
            }
            ItemStack canonical = PackedStructure.isFilled(relocationPackage) ? relocationPackage : returnedPackage;
            tool.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(canonical));
            consumedRelocationPositions.clear();
            consumedRelocationEntityIndices.clear();
            return true;
        }

        /**
         * Up to 64 evenly sampled targets get spark particles.
         */
        private static void emitCapsuleExpansion(ServerLevel level, List<BuildTarget> targets) {
            if (targets.isEmpty()) {
                return;
            }
            int samples = Math.min(64, targets.size());
            for (int index = 0; index < samples; index++) {
                BlockPos position = targets.get(index * targets.size() / samples).position;
                Vec3 center = Vec3.atCenterOf(position);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        center.x, center.y, center.z, 3, 0.28, 0.28, 0.28, 0.09);
            }
        }

        /**
         * Wand jobs need the input held throughout; schematic and relocation jobs run on their
         * own.
         */
        private boolean requiresHeldUse() {
            return mode != CannonMode.SCHEMATIC && mode != CannonMode.RELOCATION;
        }
    }

    /**
     * A relocation flight: the projectile, its target point, the job to start on landing and the
     * elapsed ticks.
     */
    private static final class PackageLaunch {
        private final UUID entityId;
        private final Vec3 target;
        private final BuildJob job;
        private int ticks;

        private PackageLaunch(UUID entityId, Vec3 target, BuildJob job) {
            this.entityId = entityId;
            this.target = target;
            this.job = job;
        }

        private void discard(ServerLevel level) {
            Entity entity = level.getEntity(entityId);
            if (entity != null) {
                entity.discard();
            }
        }
    }

    /**
     * A visual return flight; the crate is a single-count copy used for the match check and the
     * message.
     */
    private static final class PackageReturn {
        private final UUID entityId;
        private final InteractionHand hand;
        private final ItemStack crate;
        private int ticks;

        private PackageReturn(UUID entityId, InteractionHand hand, ItemStack crate) {
            this.entityId = entityId;
            this.hand = hand;
            this.crate = crate.copyWithCount(1);
        }
    }
}
