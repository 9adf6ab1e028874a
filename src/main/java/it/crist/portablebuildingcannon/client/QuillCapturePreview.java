/*
 * Shows a client-side preview of a Schematic-and-Quill area capture, whether the quill is held in
 * the main hand or stored as the selected schematic inside the portable building cannon. On each
 * client tick, onClientTick finds the two corners, from Create's quill handler or from this
 * class's own cannon corner fields, and turns them into a Selection. It then scans that box a
 * batch at a time, counting non-air blocks and checking whether any block or entity has a valid
 * item requirement. updateStatus turns those counts into a Status, which colors both the outline
 * and the HUD panel drawn by onRenderGui. All state is static and shared by the tick and render
 * handlers, so begin must reset progress before scan runs on a new box.
 */
package it.crist.portablebuildingcannon.client;

import com.simibubi.create.AllItems;
import com.simibubi.create.AllKeys;
import com.simibubi.create.AllSpecialTextures;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.schematics.client.SchematicAndQuillHandler;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.utility.RaycastHelper;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.mixin.client.SchematicAndQuillHandlerAccessor;
import it.crist.portablebuildingcannon.network.QuillModePayload;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.math.VecHelper;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class QuillCapturePreview {

    /**
     * Each constant pairs a HUD translation key with an ARGB text color; the top byte 0xFF makes
     * the text fully opaque.
     */
    private enum Status {
        CANNON("hud.portable_building_cannon.quill_status_cannon", 0xFF8FC7FF),
        SELECT_FIRST("hud.portable_building_cannon.quill_status_first", 0xFFFFD166),
        SELECT_SECOND("hud.portable_building_cannon.quill_status_second", 0xFFFFD166),
        SCANNING("hud.portable_building_cannon.quill_status_scanning", 0xFFFFD166),
        TOO_LARGE("hud.portable_building_cannon.quill_status_too_large", 0xFFFF6B6B),
        EMPTY("hud.portable_building_cannon.quill_status_empty", 0xFFFF6B6B),
        READY("hud.portable_building_cannon.quill_status_ready", 0xFF8FE38F);

        private final String translationKey;
        private final int color;

        Status(String translationKey, int color) {
            this.translationKey = translationKey;
            this.color = color;
        }
    }

    /**
     * Caps the positions read per tick, so a 64×64×64 box of 262,144 positions needs 16 ticks to
     * finish scanning.
     */
    private static final int POSITIONS_PER_TICK = 16384;
    /**
     * Every outliner call uses this one key, so each call updates the same outline instead of
     * adding another.
     */
    private static final String OUTLINE_KEY = "create_builder_arm_quill_selection";

    private static boolean quillHeld;
    private static boolean builderArmMode;
    /**
     * The box now being scanned; processedPositions counts the positions already read and
     * cursorX/Y/Z is the next position to read.
     */
    private static Selection selection;
    private static long processedPositions;
    private static long nonAirBlocks;
    private static long printableEntities;
    private static int cursorX;
    private static int cursorY;
    private static int cursorZ;
    /**
     * Set when any first-half block, or any non-player entity found at the end of the scan, has a
     * valid item requirement.
     */
    private static boolean hasPrintableContent;
    private static Status status = Status.CANNON;

    /**
     * Used only when the quill sits inside the cannon: first and second are fixed corners,
     * selected is the position aimed at this tick, and face is the box face under the look ray.
     */
    private static BlockPos cannonFirstPos;
    private static BlockPos cannonSecondPos;
    private static BlockPos cannonSelectedPos;
    private static Direction cannonSelectedFace;
    /**
     * Distance in blocks along the look direction at which the target floats while the
     * activate-tool key is held.
     */
    private static int cannonRange = 10;

    private QuillCapturePreview() {}

    /** Computes the chased selection bounds and scans them over per-tick batches. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Clearing sets quillHeld to false, which also hides the HUD panel, since onRenderGui
        // returns early in that case.
        if (level == null || minecraft.player == null || minecraft.screen != null) {
            clear();
            return;
        }
        ItemStack quill = minecraft.player.getMainHandItem();
        quillHeld = AllItems.SCHEMATIC_AND_QUILL.isIn(quill);
        ItemStack cannonQuill = ItemStack.EMPTY;
        ItemStack cannon = ItemStack.EMPTY;
        // Without a quill in the main hand, the cannon is searched for in the main hand and then
        // the off hand, and its selected schematic stands in as the quill if it is one.
        if (!quillHeld) {
            ItemStack main = minecraft.player.getMainHandItem();
            ItemStack off = minecraft.player.getOffhandItem();
            if (main.is(PortableBuildingCannon.CANNON.get())) {
                cannon = main;
            } else if (off.is(PortableBuildingCannon.CANNON.get())) {
                cannon = off;
            }
            if (!cannon.isEmpty()) {
                ItemStack stored = PortableBuildingCannonItem.selectedSchematic(cannon);
                if (AllItems.SCHEMATIC_AND_QUILL.isIn(stored)) {
                    quill = stored;
                    cannonQuill = stored;
                    quillHeld = true;
                }
            }
        }
        if (!quillHeld) {
            // A cannon holding a plain schematic drops any leftover cannon corners, so the next
            // quill selection starts from the first corner.
            if (!cannon.isEmpty()) {
                ItemStack stored = PortableBuildingCannonItem.selectedSchematic(cannon);
                if (AllItems.SCHEMATIC.isIn(stored) && (cannonFirstPos != null || cannonSecondPos != null)) {
                    clearCannonSelection();
                }
            }
            clear();
            return;
        }

        boolean quillInsideCannon = !cannonQuill.isEmpty();
        if (quillInsideCannon) {
            builderArmMode = true;
            // The stored quill must carry the builder-mode flag: a flagged copy is written back
            // into the cannon's stored stack and the server is sent a QuillModePayload, so this
            // runs only while the flag is missing.
            if (!quill.has(PortableBuildingCannon.QUILL_BUILDER_MODE.get())) {
                ItemStack fixed = quill.copy();
                fixed.set(PortableBuildingCannon.QUILL_BUILDER_MODE.get(), true);
                cannon.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(fixed));
                quill = fixed;
                PacketDistributor.sendToServer(new QuillModePayload(true));
            }
            // With the key held, the target floats cannonRange blocks from the eyes, e.g. eyes at
            // (0, 64, 0) looking along +X with range 10 give block (10, 64, 0).
            if (AllKeys.ACTIVATE_TOOL.isPressed()) {
                float pt = AnimationTickHolder.getPartialTicks();
                Vec3 targetVec = minecraft.player.getEyePosition(pt)
                    .add(minecraft.player.getLookAngle().scale(cannonRange));
                cannonSelectedPos = BlockPos.containing(targetVec);
                cannonSelectedFace = null;
            } else {
                BlockHitResult trace =
                    RaycastHelper.rayTraceRange(minecraft.player.level(), minecraft.player, 75);
                if (trace != null && trace.getType() == HitResult.Type.BLOCK) {
                    BlockPos hit = trace.getBlockPos();
                    boolean replaceable = minecraft.player.level().getBlockState(hit)
                        .canBeReplaced(new BlockPlaceContext(
                            new UseOnContext(minecraft.player, InteractionHand.MAIN_HAND, trace)));
                    // Hitting the top or bottom of a block that can't be replaced moves the target
                    // one block in the hit direction, so the corner rests against that face; side
                    // hits and replaceable blocks keep the hit block itself.
                    if (trace.getDirection().getAxis().isVertical() && !replaceable) {
                        hit = hit.relative(trace.getDirection());
                    }
                    cannonSelectedPos = hit;
                } else {
                    cannonSelectedPos = null;
                }
                cannonSelectedFace = null;
                // Once both corners are set, the box grows by 0.45 on each side and a ray is
                // traced until a block center crosses its boundary. From outside, the facing found
                // is the box face entered; from inside it is flipped, so leaving through the east
                // side reports EAST.
                if (cannonSecondPos != null && cannonFirstPos != null) {
                    AABB bb = new AABB(Vec3.atLowerCornerOf(cannonFirstPos), Vec3.atLowerCornerOf(cannonSecondPos))
                        .expandTowards(1, 1, 1).inflate(.45f);
                    Vec3 projectedView = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
                    boolean inside = bb.contains(projectedView);
                    RaycastHelper.PredicateTraceResult result = RaycastHelper.rayTraceUntil(minecraft.player, 70,
                        pos -> inside ^ bb.contains(VecHelper.getCenterOf(pos)));
                    cannonSelectedFace = result.missed() ? null :
                        inside ? result.getFacing().getOpposite() : result.getFacing();
                }
            }

            // With no first corner, only the aimed block is outlined, or the outline is removed
            // when nothing is aimed at, and no scan runs.
            if (cannonFirstPos == null) {
                resetScan();
                status = Status.SELECT_FIRST;
                if (cannonSelectedPos != null) {
                    Outliner.getInstance().chaseAABB(OUTLINE_KEY, new AABB(cannonSelectedPos))
                        .colored(0xE3AE55)
                        .withFaceTextures(AllSpecialTextures.CHECKERED,
                            AllSpecialTextures.HIGHLIGHT_CHECKERED)
                        .lineWidth(1 / 16f);
                } else {
                    Outliner.getInstance().remove(OUTLINE_KEY);
                }
                return;
            }

            // Until the second corner is fixed, the aimed position stands in for it, so the box
            // follows the cursor and restarts its scan whenever it changes.
            BlockPos second = cannonSecondPos;
            if (second == null) {
                second = cannonSelectedPos;
            }
            if (second == null) {
                resetScan();
                status = Status.SELECT_SECOND;
                Outliner.getInstance().chaseAABB(OUTLINE_KEY, new AABB(cannonFirstPos))
                    .colored(0xE3AE55)
                    .withFaceTextures(AllSpecialTextures.CHECKERED,
                        AllSpecialTextures.HIGHLIGHT_CHECKERED)
                    .lineWidth(1 / 16f);
                return;
            }

            Selection current = Selection.between(level, cannonFirstPos, second);
            // Selection is a record, so equals compares every component; unchanged corners keep
            // the scan's progress from earlier ticks.
            if (!current.equals(selection)) {
                begin(current);
            }
            scan(level);
            updateStatus();
            // At this point updateStatus has left SCANNING, TOO_LARGE, EMPTY or READY, so the
            // default arm gives red for the two failure states.
            int outlineColor = switch (status) {
                case SELECT_FIRST, SELECT_SECOND, SCANNING -> 0xE3AE55;
                case READY -> 0x65E37D;
                default -> 0xE35D55;
            };
            // The outline keeps its highlight between calls, so a face no longer picked is cleared.
            Outliner.getInstance().chaseAABB(OUTLINE_KEY, current.bounds())
                .colored(outlineColor)
                .withFaceTextures(AllSpecialTextures.CHECKERED,
                    AllSpecialTextures.HIGHLIGHT_CHECKERED)
                .lineWidth(1 / 16f)
                .highlightFace(null);
            // A second chase on the same key highlights the face the look ray picked out.
            if (cannonSelectedFace != null) {
                Outliner.getInstance().chaseAABB(OUTLINE_KEY, current.bounds())
                    .colored(outlineColor)
                    .highlightFace(cannonSelectedFace);
            }
            return;
        }

        // A quill held directly follows its own flag, which defaults to false, and cannon mode
        // does no scanning.
        builderArmMode = quill.getOrDefault(PortableBuildingCannon.QUILL_BUILDER_MODE.get(), false);
        if (!builderArmMode) {
            resetScan();
            status = Status.CANNON;
            return;
        }

        SchematicAndQuillHandler handler = CreateClient.SCHEMATIC_AND_QUILL_HANDLER;
        // Corners come from Create's quill handler, and a missing second corner falls back to the
        // handler's aimed position through the accessor.
        BlockPos first = handler.firstPos;
        if (first == null) {
            resetScan();
            status = Status.SELECT_FIRST;
            return;
        }
        BlockPos second = handler.secondPos;
        if (second == null) {
            second = ((SchematicAndQuillHandlerAccessor) handler).portableBuildingCannon$getSelectedPos();
        }
        if (second == null) {
            resetScan();
            status = Status.SELECT_SECOND;
            return;
        }

        Selection current = Selection.between(level, first, second);
        if (!current.equals(selection)) {
            begin(current);
        }
        scan(level);
        updateStatus();
        int outlineColor = switch (status) {
            case SELECT_FIRST, SELECT_SECOND, SCANNING -> 0xE3AE55;
            case READY -> 0x65E37D;
            default -> 0xE35D55;
        };
        Outliner.getInstance().chaseAABB(OUTLINE_KEY, current.bounds())
            .colored(outlineColor)
            .withFaceTextures(AllSpecialTextures.CHECKERED,
                AllSpecialTextures.HIGHLIGHT_CHECKERED)
            .lineWidth(1 / 16f);
    }

    /** Draws the capture preview summary panel. */
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // quillHeld is written by the tick handler, so the panel appears only on ticks where a
        // quill was found.
        if (!quillHeld) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || minecraft.player == null || minecraft.screen != null) {
            return;
        }

        List<Line> lines = new ArrayList<>();
        lines.add(new Line(Component.translatable(
                "hud.portable_building_cannon.quill_mode",
                Component.translatable(builderArmMode
                    ? "hud.portable_building_cannon.mode_builder"
                    : "hud.portable_building_cannon.mode_cannon")),
            builderArmMode ? 0xFFFFC857 : 0xFF8FC7FF));

        // Dimensions and the block count are shown only when there is a box to report on.
        if (builderArmMode && selection != null) {
            lines.add(new Line(Component.translatable(
                    "hud.portable_building_cannon.quill_dimensions",
                    selection.sizeX(), selection.sizeY(), selection.sizeZ(),
                    selection.totalPositions()),
                0xFFE7D6B1));

            int effectiveLimit = CannonUpgrades.effectiveSchematicLimit(minecraft.player);
            // Until the scan completes, the line also shows progress: positions read against the
            // total.
            boolean complete = processedPositions >= selection.totalPositions();
            Component count = complete
                ? Component.translatable("hud.portable_building_cannon.quill_count",
                    nonAirBlocks, effectiveLimit)
                : Component.translatable("hud.portable_building_cannon.quill_counting",
                    nonAirBlocks, processedPositions, selection.totalPositions(), effectiveLimit);
            // Red once the count is over the limit, e.g. 1,200 blocks against 1,000, even
            // mid-scan; green when complete within the limit; amber while still counting.
            int countColor = nonAirBlocks > effectiveLimit ? 0xFFFF6B6B
                : complete ? 0xFF8FE38F : 0xFFFFD166;
            lines.add(new Line(count, countColor));
        }

        lines.add(new Line(Component.translatable(status.translationKey), status.color));
        lines.add(new Line(
            Component.translatable("hud.portable_building_cannon.quill_switch_hint"), 0xFF9A9A9A));
        drawPanel(event.getGuiGraphics(), minecraft.font, lines);
    }

    /**
     * Restarts every counter and places the cursor on the minimum corner, where advanceCursor
     * begins its X, then Z, then Y walk.
     */
    private static void begin(Selection current) {
        selection = current;
        processedPositions = 0;
        nonAirBlocks = 0;
        printableEntities = 0;
        cursorX = current.minX();
        cursorY = current.minY();
        cursorZ = current.minZ();
        hasPrintableContent = false;
        status = Status.SCANNING;
    }

    private static void scan(ClientLevel level) {
        // A finished box returns here at once, so a complete scan costs nothing on later ticks.
        if (selection == null || processedPositions >= selection.totalPositions()) {
            return;
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int budget = POSITIONS_PER_TICK;
        // Stops at the per-tick budget or at the end of the box; e.g. 20,000 positions take one
        // batch of 16,384 and then 3,616 on the next tick.
        while (budget-- > 0 && processedPositions < selection.totalPositions()) {
            cursor.set(cursorX, cursorY, cursorZ);
            BlockState state = level.getBlockState(cursor);
            // Structure voids count as empty. Every other non-air block adds to nonAirBlocks, but
            // only a first half can mark the box as printable.
            if (!state.isAir() && !state.is(Blocks.STRUCTURE_VOID)) {
                nonAirBlocks++;
                BlockEntity blockEntity = level.getBlockEntity(cursor);
                if (!isSecondHalf(state) && isPrintable(state, blockEntity)) {
                    hasPrintableContent = true;
                }
            }
            processedPositions++;
            advanceCursor();
        }

        // Entities are counted once, on the tick that finishes the block scan, and players are
        // left out.
        if (processedPositions >= selection.totalPositions()) {
            List<Entity> entities = level.getEntities((Entity) null, selection.bounds(),
                entity -> !(entity instanceof Player));
            printableEntities = entities.stream().filter(QuillCapturePreview::isPrintable).count();
            hasPrintableContent |= printableEntities > 0;
        }
    }

    /**
     * True for the upper half of a two-block-tall block, the head of a bed and a piston head.
     */
    private static boolean isSecondHalf(BlockState state) {
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            return true;
        }
        if (state.hasProperty(BlockStateProperties.BED_PART)
            && state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD) {
            return true;
        }
        return state.getBlock() instanceof PistonHeadBlock;
    }

    /**
     * Any runtime exception from building the requirement counts as not printable, so one odd
     * block can't abort the scan.
     */
    private static boolean isPrintable(BlockState state, BlockEntity blockEntity) {
        try {
            return !ItemRequirement.of(state, blockEntity).isInvalid();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Entities follow the same rule: an exception counts as not printable.
     */
    private static boolean isPrintable(Entity entity) {
        try {
            return !ItemRequirement.of(entity).isInvalid();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * TOO_LARGE is checked first, so it can show mid-scan once the blocks pass the upgrade limit,
     * or the blocks plus printable entities pass the configured per-use maximum. EMPTY and READY
     * wait for the scan to finish.
     */
    private static void updateStatus() {
        if (selection == null) {
            return;
        }
        int effectiveLimit = CannonUpgrades.effectiveSchematicLimit(Minecraft.getInstance().player);
        if (nonAirBlocks > effectiveLimit
            || nonAirBlocks + printableEntities > PortableBuildingCannonConfig.maxBlocksPerUse()) {
            status = Status.TOO_LARGE;
        } else if (processedPositions < selection.totalPositions()) {
            status = Status.SCANNING;
        } else if (!hasPrintableContent) {
            status = Status.EMPTY;
        } else {
            status = Status.READY;
        }
    }

    /**
     * X moves fastest, then Z, then Y; in a box with X and Z from 0 to 1, cursor (1, y, 1) moves
     * to (0, y + 1, 0). Y has no upper bound here, because scan stops by counting positions.
     */
    private static void advanceCursor() {
        if (++cursorX <= selection.maxX()) {
            return;
        }
        cursorX = selection.minX();
        if (++cursorZ <= selection.maxZ()) {
            return;
        }
        cursorZ = selection.minZ();
        cursorY++;
    }

    /**
     * Lays out a right-aligned panel 8 pixels from the top-right corner, with a width clamped to
     * the screen less 16. Each line takes 12 pixels plus 8 of padding, so four lines make it 56
     * tall, drawn as a gold border with a dark translucent fill inset by one pixel.
     */
    private static void drawPanel(GuiGraphics graphics, Font font, List<Line> lines) {
        int contentWidth = 0;
        for (Line line : lines) {
            contentWidth = Math.max(contentWidth, font.width(line.text));
        }
        int panelWidth = Math.min(graphics.guiWidth() - 16, contentWidth + 12);
        int panelHeight = lines.size() * 12 + 8;
        int left = graphics.guiWidth() - panelWidth - 8;
        int top = 8;
        int right = graphics.guiWidth() - 8;
        graphics.fill(left, top, right, top + panelHeight, 0xFFC6A15B);
        graphics.fill(left + 1, top + 1, right - 1, top + panelHeight - 1, 0xD010151B);
        for (int index = 0; index < lines.size(); index++) {
            Line line = lines.get(index);
            graphics.drawString(font, line.text, left + 6, top + 5 + index * 12, line.color, false);
        }
    }

    /**
     * Drops the box and its counts but leaves status and the cursor unchanged; callers set status
     * themselves, and begin resets the cursor.
     */
    private static void resetScan() {
        selection = null;
        processedPositions = 0;
        nonAirBlocks = 0;
        printableEntities = 0;
        hasPrintableContent = false;
    }

    /**
     * Accessors for the cannon corner state, which the tick handler reads each tick to build the
     * cannon-mode box.
     */
    public static BlockPos getCannonFirstPos() { return cannonFirstPos; }
    public static void setCannonFirstPos(BlockPos p) { cannonFirstPos = p; }
    public static BlockPos getCannonSecondPos() { return cannonSecondPos; }
    public static void setCannonSecondPos(BlockPos p) { cannonSecondPos = p; }
    public static BlockPos getCannonSelectedPos() { return cannonSelectedPos; }
    public static int getCannonRange() { return cannonRange; }
    public static void setCannonRange(int r) { cannonRange = r; }
    public static Direction getCannonSelectedFace() { return cannonSelectedFace; }

    /**
     * Forgets both corners and the aim, removes the outline and returns to choosing the first
     * corner.
     */
    public static void clearCannonSelection() {
        cannonFirstPos = null;
        cannonSecondPos = null;
        cannonSelectedPos = null;
        cannonSelectedFace = null;
        Outliner.getInstance().remove(OUTLINE_KEY);
        resetScan();
        status = Status.SELECT_FIRST;
    }

    /**
     * Leaves the preview idle: no quill, cannon mode and no scan, with the cannon corners kept.
     */
    private static void clear() {
        quillHeld = false;
        builderArmMode = false;
        resetScan();
        status = Status.CANNON;
    }

    /**
     * An inclusive block box with per-axis sizes and a precomputed position count.
     */
    private record Selection(ClientLevel level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
            int sizeX, int sizeY, int sizeZ, long totalPositions) {

        private static Selection between(ClientLevel level, BlockPos first, BlockPos second) {
            int minX = Math.min(first.getX(), second.getX());
            int minY = Math.min(first.getY(), second.getY());
            int minZ = Math.min(first.getZ(), second.getZ());
            int maxX = Math.max(first.getX(), second.getX());
            int maxY = Math.max(first.getY(), second.getY());
            int maxZ = Math.max(first.getZ(), second.getZ());
            int sizeX = maxX - minX + 1;
            int sizeY = maxY - minY + 1;
            int sizeZ = maxZ - minZ + 1;
            long total;
            // The count is computed in long arithmetic, e.g. 10×5×3 gives 150; if it overflows, it
            // saturates at Long.MAX_VALUE, so that scan never reads as complete.
            try {
                total = Math.multiplyExact(
                    Math.multiplyExact((long) sizeX, sizeY), sizeZ);
            } catch (ArithmeticException ignored) {
                total = Long.MAX_VALUE;
            }
            return new Selection(level, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, total);
        }

        /**
         * Max bounds get +1 so the box covers whole blocks: corners (0,0,0) and (2,1,0) span 0–3,
         * 0–2 and 0–1.
         */
        private AABB bounds() {
            return new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
        }
    }

    /**
     * One HUD panel row, holding its text and its ARGB color.
     */
    private record Line(Component text, int color) {}
}
