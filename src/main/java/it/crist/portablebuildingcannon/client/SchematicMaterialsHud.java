/*
 * Runs every GUI render pass while a schematic plan is active and no screen is open. When the plan
 * object changes, it regroups the plan's consumed or damaged item requirements into sorted lines,
 * one per item. Two sources then update the counts on those shared lines. One is a periodic server
 * request for held-item counts, polled each frame. The other is a local count of nested
 * inventories, redone every 10 game ticks. Finally it draws the lines in columns at 0.7 scale. All
 * state is static and lives only on the client render thread.
 */
package it.crist.portablebuildingcannon.client;

import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import it.crist.portablebuildingcannon.data.NestedInventory;
import it.crist.portablebuildingcannon.item.CannonMaterials;
import it.crist.portablebuildingcannon.item.CannonSchematic;
import it.crist.portablebuildingcannon.network.SchematicMaterialEntry;
import it.crist.portablebuildingcannon.network.SchematicMaterialsClientState;
import it.crist.portablebuildingcannon.network.SchematicMaterialsRequestPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Compact material overlay rendered only while a schematic plan is active. */
public final class SchematicMaterialsHud {
    /**
     * Every panel coordinate is in scaled units, so screen sizes are divided by this value and
     * margins multiplied by its inverse.
     */
    private static final float HUD_SCALE = 0.7f;
    private static final int ROW_HEIGHT = 18;
    /**
     * This counts render calls, not game ticks, because tickHeldAvailability runs once per frame.
     */
    private static final int REFRESH_TICKS = 20;
    /**
     * Compared by identity, so only a new Plan object triggers regrouping.
     */
    private static CannonSchematic.Plan cachedPlan;
    private static List<MaterialLine> cachedLines = List.of();
    /**
     * MIN_VALUE means "never counted for this plan" and forces a recount on the next frame.
     */
    private static int lastInventoryTick = Integer.MIN_VALUE;
    private static boolean visible = true;
    /**
     * -1 means no server request is outstanding.
     */
    private static int heldRequestId = -1;
    private static int heldRefreshTicks;

    private SchematicMaterialsHud() {
    }

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        CannonSchematic.Plan plan = CannonPreview.activeSchematicPlan();
        // The early return leaves all cached state alone, so hiding and reshowing keeps the lines
        // and any pending request.
        if (player == null || plan == null || !visible || minecraft.options.hideGui || minecraft.screen != null)
            return;

        if (plan != cachedPlan) {
            cachedPlan = plan;
            cachedLines = collect(plan);
            lastInventoryTick = Integer.MIN_VALUE;
            // Drops any reply still owed for the old plan so it cannot be applied to the new
            // lines.
            resetHeldRequest();
        }
        // With no lines, neither server requests nor local counts run.
        if (cachedLines.isEmpty())
            return;

        tickHeldAvailability(player);
        // Recounts on the first frame, after 10 game ticks, or when tickCount has fallen below the
        // stored tick, as happens with a fresh player entity.
        if (lastInventoryTick == Integer.MIN_VALUE || player.tickCount - lastInventoryTick >= 10
                || lastInventoryTick > player.tickCount) {
            // The local count can overwrite owned values that a server reply set in an earlier
            // frame.
            updateOwned(player);
            lastInventoryTick = player.tickCount;
        }
        draw(event.getGuiGraphics(), minecraft.font, cachedLines);
    }

    /**
     * Works as a small cycle. While a request is pending it polls for the reply each frame. A
     * reply is applied and starts a 20-frame wait. When the wait runs out a new request is sent.
     * Sending also restarts the wait, but the pending branch runs first, so the wait only counts
     * down once the reply has arrived.
     */
    private static void tickHeldAvailability(LocalPlayer player) {
        if (heldRequestId >= 0) {
            SchematicMaterialsClientState.Result result = SchematicMaterialsClientState.take(heldRequestId);
            if (result == null)
                return;
            heldRequestId = -1;
            applyOwnedFromServer(player, result);
            heldRefreshTicks = REFRESH_TICKS;
            return;
        }

        if (heldRefreshTicks > 0) {
            heldRefreshTicks--;
            return;
        }
        heldRequestId = SchematicMaterialsClientState.beginRequest();
        PacketDistributor.sendToServer(new SchematicMaterialsRequestPayload(
                heldRequestId, SchematicMaterialsRequestPayload.SOURCE_HELD));
        heldRefreshTicks = REFRESH_TICKS;
    }

    private static void resetHeldRequest() {
        if (heldRequestId >= 0) {
            SchematicMaterialsClientState.discard(heldRequestId);
            heldRequestId = -1;
        }
        heldRefreshTicks = 0;
    }

    private static void applyOwnedFromServer(LocalPlayer player, SchematicMaterialsClientState.Result result) {
        // A failed reply keeps the current counts, and in creative every line stays met. The
        // refresh delay still restarts.
        if (!result.success() || player.getAbilities().instabuild)
            return;
        // Sums entries that share an item. Entries of 3 and 5 give 8, which against a required
        // count of 6 is clamped to owned 6 and marked satisfied.
        Map<Item, Integer> ownedByItem = new HashMap<>();
        for (SchematicMaterialEntry entry : result.entries())
            ownedByItem.merge(entry.stack().getItem(), entry.owned(), Integer::sum);
        for (MaterialLine line : cachedLines) {
            Integer serverOwned = ownedByItem.get(line.stack.getItem());
            // Lines the reply does not mention keep their previous counts.
            if (serverOwned == null)
                continue;
            line.owned = Math.min(line.required, serverOwned);
            line.satisfied = line.owned >= line.required;
        }
    }

    /**
     * Returns single-count copies paired with the required totals. required is only set by
     * updateOwned, so lines not yet counted report 0 and are skipped.
     */
    public static List<SchematicMaterialEntry> activeEntries() {
        List<SchematicMaterialEntry> entries = new ArrayList<>();
        for (MaterialLine line : cachedLines)
            if (!line.stack.isEmpty() && line.required > 0)
                entries.add(new SchematicMaterialEntry(line.stack.copyWithCount(1), line.required));
        return entries;
    }

    /** @return {@code true} when the compact overlay should be shown after toggling. */
    public static boolean toggle() {
        visible = !visible;
        return visible;
    }

    /**
     * Keeps only non-empty CONSUME or DAMAGE requirements. It groups by Item alone, so stacks that
     * differ only in components share one line and the first stack's icon. It sorts
     * case-insensitively by display name and returns an unmodifiable list whose elements stay
     * mutable.
     */
    private static List<MaterialLine> collect(CannonSchematic.Plan plan) {
        Map<Item, MaterialLine> grouped = new LinkedHashMap<>();
        requirements(plan)
                .filter(requirement -> requirement != null
                        && (requirement.usage == ItemRequirement.ItemUseType.CONSUME
                        || requirement.usage == ItemRequirement.ItemUseType.DAMAGE)
                        && !requirement.stack.isEmpty())
                .forEach(requirement -> {
                    MaterialLine existing = grouped.get(requirement.stack.getItem());
                    if (existing == null)
                        grouped.put(requirement.stack.getItem(), new MaterialLine(requirement));
                    else
                        existing.add(requirement);
                });
        List<MaterialLine> result = new ArrayList<>(grouped.values());
        result.sort((first, second) -> first.stack.getHoverName().getString()
                .compareToIgnoreCase(second.stack.getHoverName().getString()));
        return List.copyOf(result);
    }

    private static Stream<ItemRequirement.StackRequirement> requirements(CannonSchematic.Plan plan) {
        // Block targets come before entity targets, which sets which requirement first creates
        // each line.
        return Stream.concat(
                plan.targets().stream().flatMap(target -> target.requirements().stream()),
                plan.entityTargets().stream().flatMap(target -> target.requirements().stream()));
    }

    /** In creative mode every line is shown as satisfied. */
    private static void updateOwned(LocalPlayer player) {
        NestedInventory inventory = NestedInventory.of(player);
        for (MaterialLine line : cachedLines) {
            // required also comes from here, so a line's total covers all of its grouped
            // requirements.
            CannonMaterials.DisplayAvailability availability =
                    CannonMaterials.displayAvailability(inventory, line.requirements);
            line.owned = availability.available();
            line.required = availability.required();
            line.satisfied = availability.satisfied();
            if (player.getAbilities().instabuild) {
                line.owned = line.required;
                line.satisfied = true;
            }
        }
    }

    private static void draw(GuiGraphics graphics, Font font, List<MaterialLine> lines) {
        // Converts the GUI height into scaled units. For example, a height of 240 gives floor(240
        // / 0.7) = 342. Minus round(50 / 0.7) = 71 that leaves 271, which fits 15 rows of 18, so
        // 40 lines need (40 + 14) / 15 = 3 columns.
        int guiHeight = (int) Math.floor(graphics.guiHeight() / HUD_SCALE);
        int availableHeight = Math.max(ROW_HEIGHT, guiHeight - Math.round(50 / HUD_SCALE));
        int entriesPerColumn = Math.max(1, availableHeight / ROW_HEIGHT);
        int columns = (lines.size() + entriesPerColumn - 1) / entriesPerColumn;
        int columnWidth = 0;
        for (MaterialLine line : lines)
            columnWidth = Math.max(columnWidth,
                    22 + font.width(line.owned + "/" + line.required + " " + line.stack.getHoverName().getString()));
        // Adds 8 px padding, then clamps the width to between 112 and 190.
        columnWidth = Math.max(112, Math.min(190, columnWidth + 8));
        int visibleRows = Math.min(entriesPerColumn, lines.size());
        Component title = Component.translatable("hud.portable_building_cannon.schematic_materials");
        Component hint = Component.translatable("hud.portable_building_cannon.schematic_materials_toggle_hint",
                PortableBuildingCannonClient.materialsToggleKeyName());
        int headerWidth = font.width(title) + font.width(hint) + 20;
        int panelWidth = columns * columnWidth + 8;
        // Widens every column by a ceiling share so the title and hint fit. Panel 120 with header
        // 250 in one column adds 130, giving a 250 px panel.
        if (panelWidth < headerWidth) {
            int extraPerColumn = (headerWidth - panelWidth + columns - 1) / columns;
            columnWidth += extraPerColumn;
            panelWidth = columns * columnWidth + 8;
        }
        // 17 px for the header, the rows, then 5 px of bottom padding.
        int panelHeight = 17 + visibleRows * ROW_HEIGHT + 5;
        // 8 GUI pixels become round(8 / 0.7) = 11 scaled units, so the panel lands 8 pixels from
        // the screen corner.
        int left = Math.round(8 * (1f / HUD_SCALE));
        int scaledTop = Math.round(8 * (1f / HUD_SCALE));
        graphics.pose().pushPose();
        graphics.pose().scale(HUD_SCALE, HUD_SCALE, 1f);
        // The outer fill minus the inset inner fill leaves a 1 px gold border around a dark
        // translucent body.
        graphics.fill(left, scaledTop, left + panelWidth, scaledTop + panelHeight, 0x80C6A15B);
        graphics.fill(left + 1, scaledTop + 1, left + panelWidth - 1, scaledTop + panelHeight - 1,
                0x8010151B);
        graphics.drawString(font, title, left + 6, scaledTop + 5, 0xFFFFC857, false);
        graphics.drawString(font, hint, left + panelWidth - font.width(hint) - 6,
                scaledTop + 5, 0xFFB8C0CC, false);
        for (int index = 0; index < lines.size(); index++) {
            MaterialLine line = lines.get(index);
            // Fills columns top to bottom. With 15 rows per column, index 16 goes to column 1, row
            // 1.
            int column = index / entriesPerColumn;
            int row = index % entriesPerColumn;
            int x = left + 5 + column * columnWidth;
            int y = scaledTop + 17 + row * ROW_HEIGHT;
            graphics.renderItem(line.stack, x, y);
            // The whole label, not just the numbers, is green when satisfied and red otherwise.
            int numberColor = line.satisfied ? 0xFF8FE38F : 0xFFFF6B6B;
            Component label = Component.literal(line.owned + "/" + line.required + " ")
                    .append(line.stack.getHoverName());
            graphics.drawString(font, label, x + 19, y + 4, numberColor, true);
        }
        graphics.pose().popPose();
    }

    /**
     * One display row per item. It keeps the original requirements for availability checks, and
     * both updaters mutate its counts in place.
     */
    private static final class MaterialLine {
        private final ItemStack stack;
        private final List<ItemRequirement.StackRequirement> requirements = new ArrayList<>();
        private int required;
        private int owned;
        private boolean satisfied;

        private MaterialLine(ItemRequirement.StackRequirement requirement) {
            // A single-count copy, used as the icon, as the grouping key's display name and in
            // activeEntries.
            stack = requirement.stack.copyWithCount(1);
            add(requirement);
        }

        private void add(ItemRequirement.StackRequirement requirement) {
            requirements.add(requirement);
        }
    }
}
