package it.crist.portablebuildingcannon.client;

import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.network.UpgradePurchasePayload;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Upgrade screen. Two tabs inside one panel:
 *
 * <ul>
 *   <li><b>Stats</b> — five rows (speed / range / capacity / efficiency /
 *       schematic) with level pips hand-drawn with {@link GuiGraphics#fill},
 *       each with an "Upgrade" button; holding the mouse on it buys the next
 *       level via {@link UpgradePurchasePayload} kind 0.</li>
 *   <li><b>Shapes</b> — grid of every shape available in the wand's current
 *       mode that's NOT already in the default unlocked set.
 *       Holding the mouse on a locked tile buys it (kind 1).</li>
 * </ul>
 *
 * <p>Purchases only go through when the player has enough Exp Nuggets.
 */
public final class CannonUpgradeScreen extends Screen {

    /** Tab identifiers. */
    public enum Tab { STATS, SHAPES }

    private static final int PANEL_WIDTH = 324;
    private static final int PANEL_HEIGHT = 232;

    private final InteractionHand hand;
    private final List<StatRow> statRows = new ArrayList<>();
    private List<WandShape> shapeOptions = List.of();
    private ItemStack nuggetIcon = ItemStack.EMPTY;

    private Tab currentTab = Tab.STATS;
    private Button tabStatsButton;
    private Button tabModesButton;

    private record StatRow(CannonUpgrades.StatType type, ItemStack icon, int y) {}
    /** One buy-button per stat row; its {@code active} bit is cleared in
     *  {@link #renderStatRow} once the stat is maxed. */
    private final Map<CannonUpgrades.StatType, Button>
            buyButtons = new EnumMap<>(CannonUpgrades.StatType.class);

    public CannonUpgradeScreen(InteractionHand hand) {
        super(Component.translatable("gui.portable_building_cannon.upgrades.title"));
        this.hand = hand;
    }

    /**
     * Re-reads whatever is in the given hand on each call, or EMPTY when there is no player.
     */
    private ItemStack tool() {
        return minecraft != null && minecraft.player != null
                ? minecraft.player.getItemInHand(hand) : ItemStack.EMPTY;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the window is resized. Clearing first keeps rows and buttons from
        // being added twice.
        statRows.clear();
        buyButtons.clear();
        int left = (width - PANEL_WIDTH) / 2;
        int top = (height - PANEL_HEIGHT) / 2;

        // Tab buttons (Stats / Shapes). The click is wired to selectTab()
        // which swaps a field and refreshes the button states.
        tabStatsButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.portable_building_cannon.upgrades.tab_stats"),
                button -> selectTab(Tab.STATS))
                .bounds(left + 10, top + 24, 104, 18).build());
        tabModesButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.portable_building_cannon.upgrades.tab_modes"),
                button -> selectTab(Tab.SHAPES))
                .bounds(left + 118, top + 24, 114, 18).build());

        // Stats window rows (drawn only in Stats tab), 34 px apart.
        int firstRow = top + 48;
        int rowStep = 34;
        statRows.add(new StatRow(CannonUpgrades.StatType.SPEED,
                new ItemStack(Items.SUGAR), firstRow));
        statRows.add(new StatRow(CannonUpgrades.StatType.RANGE,
                new ItemStack(Items.SPYGLASS), firstRow + rowStep));
        statRows.add(new StatRow(CannonUpgrades.StatType.CAPACITY,
                new ItemStack(Items.BLAZE_POWDER), firstRow + rowStep * 2));
        statRows.add(new StatRow(CannonUpgrades.StatType.EFFICIENCY,
                new ItemStack(Items.REDSTONE), firstRow + rowStep * 3));
        statRows.add(new StatRow(CannonUpgrades.StatType.SCHEMATIC,
                AllItems.SCHEMATIC.asStack(), firstRow + rowStep * 4));

        // Buy buttons, vanilla-styled, right-aligned. No-op callback: the
        // purchase happens through the hold-to-confirm check in render();
        // the buttons only mark the area that has to be held.
        for (StatRow row : statRows) {
            Button btn =
                    addRenderableWidget(Button.builder(
                            Component.translatable("gui.portable_building_cannon.upgrades.upgrade"),
                            button -> { /* no-op — hold progress triggers purchase */ })
                            .bounds(left + 252, row.y() + 4, 62, 18).build());
            buyButtons.put(row.type(), btn);
        }

        // Shapes tile grid populated from the active wand's mode.
        refreshShapes();

        nuggetIcon = AllItems.EXP_NUGGET.asStack();
        updateTabVisibilities();
    }

    /** Switch tabs and refresh the tab and buy-button states. */
    private void selectTab(Tab tab) {
        currentTab = tab;
        // Reset any in-progress upgrade hold timer when the player switches tabs
        activeHoldTarget = null;
        holdProgressTicks = 0;
        completedHoldTarget = null;
        updateTabVisibilities();
    }

    /**
     * Flip the {@code visible} and {@code active} bits on both tab buttons
     * and the {@code visible} bit on all five stat buy-buttons, based on the
     * current tab and on whether upgrading is enabled. Runs at
     * {@link #init} and on every {@link #selectTab} call.
     */
    private void updateTabVisibilities() {
        boolean upgradingEnabled = PortableBuildingCannonConfig.upgradingEnabled();

        // Tab buttons
        if (tabStatsButton != null) {
            tabStatsButton.visible = upgradingEnabled;
            // The button for the tab already shown is inactive, so clicking it again does nothing
            // and it reads as the selected tab.
            tabStatsButton.active = upgradingEnabled && currentTab != Tab.STATS;
        }
        if (tabModesButton != null) {
            tabModesButton.visible = upgradingEnabled;
            tabModesButton.active = upgradingEnabled && currentTab != Tab.SHAPES;
        }

        // Stat buy buttons: only visible in Stats tab
        for (Button btn : buyButtons.values()) {
            if (btn != null) {
                // Hidden buy buttons also drop out of getHoveredUpgradeableTarget, which only
                // considers visible buttons.
                btn.visible = upgradingEnabled && currentTab == Tab.STATS;
            }
        }
    }

    /**
     * Re-derive the Shapes tab from the active wand's CannonSettings: every
     * shape available in the current mode that isn't unlocked by default.
     */
    private void refreshShapes() {
        // Called only from init, so the list reflects the wand mode at open time or at the last
        // resize.
        ItemStack tool = tool();
        // Falls back to CannonSettings.DEFAULT when the held stack has no settings, including the
        // empty stack returned when there is no player.
        CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(),
                CannonSettings.DEFAULT);
        List<WandShape> options = new ArrayList<>();
        for (WandShape shape : WandShape.values()) {
            if (!shape.availableIn(settings.mode())) continue;
            // Only shapes locked by default are listed. Shapes bought later stay in the list and
            // render as "Unlocked".
            if (CannonUpgrades.DEFAULT.isUnlocked(shape)) continue;
            options.add(shape);
        }
        shapeOptions = options;
    }

    private void buy(int kind, int index) {
        PacketDistributor.sendToServer(new UpgradePurchasePayload(hand, (byte) kind, (byte) index));
        // The server validates and applies the purchase; local state isn't
        // changed here because render() re-reads the upgrades from tool()
        // every frame.
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty: render() draws its own flat dim instead of
        // the vanilla background.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Modal background dim (replaces vanilla's background).
        graphics.fill(0, 0, this.width, this.height, 0x70000000);

        // ── Upgrading-disabled short-circuit ───────────────────────────
        // When upgrading is disabled in the config, do NOT render any of
        // the Stats / Shapes chrome. Show a message explaining the block
        // instead, then return early so the tab strip / stat rows / shape
        // grid below never draw.
        if (!PortableBuildingCannonConfig.upgradingEnabled()) {
            int cx = this.width / 2;
            int cy = this.height / 2;
            graphics.drawCenteredString(this.font,
                    Component.translatable("gui.portable_building_cannon.upgrades.disabled")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                    cx, cy - 10, 0xFFFFFFFF);
            graphics.drawCenteredString(this.font,
                    Component.translatable("gui.portable_building_cannon.upgrades.disabled_hint")
                            .withStyle(ChatFormatting.GRAY),
                    cx, cy + 4, 0xFFFFFFFF);
            // super.render still runs, but updateTabVisibilities has already hidden every tab and
            // buy button while upgrading is off.
            super.render(graphics, mouseX, mouseY, partialTick);
            return;
        }

        ItemStack tool = tool();
        // Upgrades are re-read from the held item every frame, so a purchase applied by the server
        // shows up without any local bookkeeping.
        CannonUpgrades upgrades = CannonUpgrades.of(tool);

        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;

        // Panel frame.
        graphics.fill(left - 4, top - 4, left + PANEL_WIDTH + 4, top + PANEL_HEIGHT + 4, SHADOW);
        drawBeveledPanel(graphics, left - 2, top - 2, PANEL_WIDTH + 4, PANEL_HEIGHT + 4, BROWN_LIGHT, BROWN_MID);
        if (currentTab == Tab.STATS) {
            fillVerticalGradient(graphics, left, top + 18, PANEL_WIDTH, PANEL_HEIGHT - 20, PARCHMENT_LIGHT, PARCHMENT);
        } else {
            fillVerticalGradient(graphics, left, top + 18, PANEL_WIDTH, PANEL_HEIGHT - 20, 0xFFDDE8F5, 0xFFB8C9E5);
            // The dot grid uses a 12 px pitch and is drawn only on the Shapes tab, starting at top
            // + 44 below the tab strip.
            for (int dotX = left + 8; dotX < left + PANEL_WIDTH - 8; dotX += 12) {
                for (int dotY = top + 44; dotY < top + PANEL_HEIGHT - 8; dotY += 12) {
                    graphics.fill(dotX, dotY, dotX + 1, dotY + 1, 0x4086879F);
                }
            }
        }
        graphics.renderOutline(left, top + 18, PANEL_WIDTH, PANEL_HEIGHT - 18, BROWN_DARK);

        // ── Pressed-tin cartouche behind the title ─────────────────────
        drawTitlePlate(graphics, left + 10, top + 1, 252, 14);
        // Centred on the 252 px title plate: left + 10 + 126.
        graphics.drawCenteredString(this.font,
                title.copy().withStyle(ChatFormatting.BOLD),
                left + 10 + 252 / 2, top + 5, LABEL_DARK);
        drawRivet(graphics, left + 4, top + 22);
        drawRivet(graphics, left + PANEL_WIDTH - 6, top + 22);

        // Nugget balance badge in the upper-right corner.
        if (minecraft != null && minecraft.player != null) {
            // The balance is recounted from the player every frame, so it follows pickups and
            // purchases while the screen is open.
            int balance = CannonUpgrades.countNuggets(minecraft.player);
            int badgeX = left + PANEL_WIDTH - 76;
            int badgeY = top + 2;
            graphics.fill(badgeX - 2, badgeY - 1, badgeX + 56, badgeY + 14, OUTLINE);
            graphics.fill(badgeX - 1, badgeY, badgeX + 55, badgeY + 13, BROWN_DARK);
            fillVerticalGradient(graphics, badgeX, badgeY + 1, 54, 11, CONTROL_TOP, CONTROL_BOTTOM);
            graphics.renderItem(nuggetIcon, badgeX + 2, badgeY - 1);
            graphics.drawString(this.font, Component.literal("x" + balance).withStyle(ChatFormatting.BOLD),
                    badgeX + 2 + 18, badgeY + 3, LABEL_DARK, false);
        }

        // Underline beneath the active tab.
        int tabY = top + 24;
        if (currentTab == Tab.STATS) {
            // Underline spans match the tab button bounds: Stats from left + 10 over 104 px,
            // Shapes from left + 118 over 114 px.
            graphics.fill(left + 10, tabY + 18, left + 10 + 104, tabY + 20, BRASS_MID);
        } else {
            graphics.fill(left + 118, tabY + 18, left + 118 + 114, tabY + 20, BLUE_BOTTOM);
        }


        // Runs before the tab body is drawn so the progress fill drawn this frame uses this
        // frame's count.
        processHoldToConfirm(mouseX, mouseY, upgrades);

        if (currentTab == Tab.STATS) {
            renderStatsWindow(graphics, mouseX, mouseY, upgrades, left);
        } else {
            renderShapesWindow(graphics, mouseX, mouseY, upgrades, left, top);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render, which paints the buy buttons. Fill width is the button width
        // times the progress fraction. For example, 20 of 40 frames on the 62 px button gives 31 px.
        Button button = buyButtons.get(activeHoldTarget);
        if (button != null && holdProgressTicks > 0) {
            // Hold progress fills the button horizontally
            int fillW = (int) Math.round(button.getWidth() * ((double) holdProgressTicks / REQUIRED_HOLD_TICKS));
            graphics.fill(button.getX(), button.getY(),
                    button.getX() + fillW, button.getY() + button.getHeight(), 0x8080FF20); // semi-transparent green fill

            graphics.renderOutline(button.getX(), button.getY(), button.getWidth(), button.getHeight(), 0xFF55FF00);
        }
    }

    /**
     * Holds either a StatType or a WandShape. Targets are compared with equals, so the two kinds
     * never match each other.
     */
    private Object activeHoldTarget = null;
    private int holdProgressTicks = 0;
    private Object completedHoldTarget = null;
    // Counted once per rendered frame
    private static final int REQUIRED_HOLD_TICKS = 40;

    private void processHoldToConfirm(int mouseX, int mouseY, CannonUpgrades upgrades) {
        if (minecraft == null) return;
        // Polls the left mouse button straight from GLFW each frame instead of relying on click
        // events. This lets a press held across many frames count, while the buy buttons' own
        // callbacks do nothing.
        boolean isMouseDown = GLFW.glfwGetMouseButton(minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

        if (!isMouseDown) {
            activeHoldTarget = null;
            holdProgressTicks = 0;
            completedHoldTarget = null;
            return;
        }

        Object currentlyHovered = getHoveredUpgradeableTarget(mouseX, mouseY, upgrades);
        // Leaving every target restarts progress but keeps completedHoldTarget. Returning to a
        // just-bought target without releasing still buys nothing.
        if (currentlyHovered == null) {
            activeHoldTarget = null;
            holdProgressTicks = 0;
            return;
        }

        // If we just completed an upgrade on this hovered button, wait for mouse up
        if (currentlyHovered.equals(completedHoldTarget)) {
            return;
        }

        // Check if we are hovering the exact same button
        if (currentlyHovered.equals(activeHoldTarget)) {
            // Progress counts rendered frames, so real hold time depends on frame rate. For
            // example, 40 frames take about two thirds of a second at 60 fps and one third at 120
            // fps.
            holdProgressTicks++;
            // Orb pickup ticker sound every third step, pitch rising with progress
            if (holdProgressTicks % 3 == 1 && minecraft.player != null) {
                // Pitch runs from 0.7 + 0.8 * 1/40 = 0.72 on the first step to 1.5 at frame 40.
                // Since 40 % 3 == 1, the last ticker plays on the completing frame.
                float pitch = 0.7F + (0.8F * ((float) holdProgressTicks / REQUIRED_HOLD_TICKS));
                minecraft.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.35F, pitch);
            }

            if (holdProgressTicks >= REQUIRED_HOLD_TICKS) {
                // Hold complete! Execute purchase
                int cost = (currentlyHovered instanceof CannonUpgrades.StatType stat) 
                        ? CannonUpgrades.statCost(stat, upgrades) 
                        : CannonUpgrades.shapeCost((WandShape) currentlyHovered);
                // Affordability uses the nugget count seen on the client. When it falls short, no
                // packet is sent, yet the hold still completes below, so another try needs a
                // release first.
                boolean affordable = minecraft.player != null && CannonUpgrades.countNuggets(minecraft.player) >= cost;
                
                if (affordable) {
                    if (currentlyHovered instanceof CannonUpgrades.StatType stat) {
                        // The payload carries the kind (0 = stat, 1 = shape) and the enum ordinal
                        // cast to a byte. The index depends on declaration order of StatType and
                        // WandShape, and an ordinal above 127 would wrap negative.
                        buy(UpgradePurchasePayload.KIND_STAT, stat.ordinal());
                    } else if (currentlyHovered instanceof WandShape shape) {
                        buy(UpgradePurchasePayload.KIND_SHAPE, shape.ordinal());
                    }
                }
                
                // Mark as completed so player must release the mouse and click again to buy the next level
                completedHoldTarget = currentlyHovered;
                activeHoldTarget = null;
                holdProgressTicks = 0;
            }
        } else {
            // New target
            activeHoldTarget = currentlyHovered;
            holdProgressTicks = 0;
        }
    }

    private Object getHoveredUpgradeableTarget(int mouseX, int mouseY, CannonUpgrades upgrades) {
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;

        if (currentTab == Tab.STATS) {
            for (StatRow row : statRows) {
                int level = CannonUpgrades.levelOf(row.type(), upgrades);
                // Level 5 is the cap here, as in renderStatRow, getStatEffectString and the five
                // pips. A maxed row is never a hold target.
                if (level >= CannonUpgrades.MAX_LEVEL) continue; // maxed, not upgradeable
                Button btn = buyButtons.get(row.type());
                if (btn != null && btn.visible) {
                    if (mouseX >= btn.getX() && mouseX < btn.getX() + btn.getWidth() &&
                        mouseY >= btn.getY() && mouseY < btn.getY() + btn.getHeight()) {
                        return row.type();
                    }
                }
            }
        } else if (currentTab == Tab.SHAPES) {
            final int CARD_W = 70;
            final int CARD_H = 36;
            final int GAP_X = 6;
            final int GAP_Y = 4;
            final int PER_ROW = (PANEL_WIDTH - 24 + GAP_X) / (CARD_W + GAP_X); // (324 - 24 + 6) / 76 = 4

            // This grid geometry (card size, gaps, left + 10, top + 68, PER_ROW) is repeated in
            // renderShapesWindow. Change both together or holds will register on the wrong tile.
            int gridTop = top + 68; // matches renderShapesWindow's gridTop = top + 68
            int index = 0;
            for (WandShape shape : shapeOptions) {
                boolean unlocked = upgrades.isUnlocked(shape);
                if (unlocked) {
                    // Unlocked tiles still take a grid slot in renderShapesWindow, so the index
                    // must advance past them too. Otherwise every later locked tile's hit box
                    // would shift one slot away from where it is drawn.
                    index++;
                    continue;
                }
                int col = index % PER_ROW;
                int row = index / PER_ROW;
                int x = left + 10 + col * (CARD_W + GAP_X);
                int y = gridTop + row * (CARD_H + GAP_Y);

                if (mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H) {
                    return shape;
                }
                index++;
            }
        }
        return null;
    }

    /** Stats tab body — one row per stat with level pips and a buy button. */
    private void renderStatsWindow(GuiGraphics graphics, int mouseX, int mouseY, CannonUpgrades upgrades,
                                    int left) {
        for (StatRow row : statRows) {
            renderStatRow(graphics, row, upgrades, left, mouseX, mouseY);
        }

        // Hold-to-buy hint beneath the last row.
        Component hint = Component.translatable("gui.portable_building_cannon.upgrades.hold_hint")
                .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY);
        int hintX = left + (PANEL_WIDTH - this.font.width(hint)) / 2;
        // Rows are 30 px tall. The last row sits at top + 184, so the hint lands at top + 216,
        // still inside the 232 px panel.
        int hintY = statRows.get(statRows.size() - 1).y() + 30 + 2;
        graphics.drawString(this.font, hint, hintX, hintY,
                0xFF6B5A4A, false);

        // Draw tooltips for rows on hover
        for (StatRow row : statRows) {
            int rowX = left + 8;
            int rowY = row.y() - 2;
            // 324 - 16 is PANEL_WIDTH minus the 8 px margin on each side. It matches the row
            // background drawn in renderStatRow.
            int rowW = PANEL_WIDTH - 16;
            int rowH = 30;
            if (mouseX >= rowX && mouseX < rowX + rowW && mouseY >= rowY && mouseY < rowY + rowH) {
                String effect = getStatEffectString(row.type(), upgrades, tool());
                List<Component> tip = List.of(
                        statTitle(row.type()).copy().withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                        Component.literal(effect).withStyle(ChatFormatting.GREEN)
                );
                graphics.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                // Rows are 30 px tall on a 34 px step and never overlap, so at most one tooltip
                // can apply.
                break;
            }
        }
    }

    private void renderStatRow(GuiGraphics graphics, StatRow row, CannonUpgrades upgrades, int left,
                                int mouseX, int mouseY) {
        int level = CannonUpgrades.levelOf(row.type(), upgrades);
        boolean maxed = level >= CannonUpgrades.MAX_LEVEL;

        int rowX = left + 8;
        int rowY = row.y() - 2;
        int rowW = PANEL_WIDTH - 16;
        int rowH = 30;
        int bgTop = maxed ? 0xFFE8DCC7 : CONTROL_TOP;
        int bgBottom = maxed ? 0xFFD8C8A8 : CONTROL_BOTTOM;
        drawBeveledPanel(graphics, rowX, rowY, rowW, rowH, bgTop, bgBottom);

        // Item icon
        graphics.renderItem(row.icon(), rowX + 6, rowY + 7);

        // Title text
        int titleY = rowY + 11;
        graphics.drawString(this.font, statTitle(row.type()).copy().withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_RED),
                rowX + 26, titleY, LABEL_DARK, false);

        // Minecraft-style XP level pips
        int barY = rowY + 11;
        renderMinecraftXpBar(graphics, rowX + 110, barY, level, CannonUpgrades.MAX_LEVEL);

        // Nugget cost badge, or the "maxed" label
        if (!maxed) {
            int cost = CannonUpgrades.statCost(row.type(), upgrades);
            int badgeY = rowY + 8;
            graphics.renderItem(nuggetIcon, rowX + 182, badgeY - 3);
            String costStr = "x" + cost;
            int costTextY = badgeY + 3;
            graphics.drawString(this.font, costStr, rowX + 199, costTextY, 0xFFFFF0CF, false);

        } else {
            graphics.drawString(this.font, Component.translatable("gui.portable_building_cannon.upgrades.maxed").getString(),
                    rowX + 186, rowY + 11, 0xFF776655, false);
        }

        Button button = buyButtons.get(row.type());
        if (button != null) {
            // Deactivated once the stat reaches level 5, which greys the button while leaving it
            // visible.
            button.active = !maxed;
        }
    }

    private void renderMinecraftXpBar(GuiGraphics graphics, int x, int y, int level, int maxLevel) {
        int pipW = 11;
        int pipH = 8;
        int gap = 2;
        for (int i = 0; i < maxLevel; i++) {
            // Pips step 13 px. Five span 5 * 11 + 4 * 2 = 63 px, ending at rowX + 173, just left
            // of the cost icon at rowX + 182.
            int px = x + i * (pipW + gap);
            boolean filled = i < level;

            // Border
            graphics.fill(px, y, px + pipW, y + pipH, 0xFF000000);

            if (filled) {
                // Green filled XP pip
                graphics.fill(px + 1, y + 1, px + pipW - 1, y + 2, 0xFFB3FF66); // top highlight
                graphics.fill(px + 1, y + 2, px + pipW - 1, y + pipH - 2, 0xFF80FF20); // main green fill
                graphics.fill(px + 1, y + pipH - 2, px + pipW - 1, y + pipH - 1, 0xFF408010); // bottom shadow
            } else {
                // Dark empty pip
                graphics.fill(px + 1, y + 1, px + pipW - 1, y + pipH - 1, 0xFF1C2417); // dark empty slot fill
            }
        }
    }

    private String getStatEffectString(CannonUpgrades.StatType stat, CannonUpgrades upgrades, ItemStack tool) {
        int level = CannonUpgrades.levelOf(stat, upgrades);
        boolean maxed = level >= CannonUpgrades.MAX_LEVEL;
        return switch (stat) {
            case SPEED -> {
                int cur = upgrades.placementsPerTick(tool);
                yield maxed ? Component.translatable("gui.portable_building_cannon.upgrades.effect_speed_max", cur).getString()
                           : Component.translatable("gui.portable_building_cannon.upgrades.effect_speed", cur).getString();
            }
            case RANGE -> {
                int cur = upgrades.targetingRange(tool);
                yield maxed ? Component.translatable("gui.portable_building_cannon.upgrades.effect_range_max", cur).getString()
                           : Component.translatable("gui.portable_building_cannon.upgrades.effect_range", cur).getString();
            }
            case CAPACITY -> {
                int cur = upgrades.fuelCapacity(tool);
                yield maxed ? Component.translatable("gui.portable_building_cannon.upgrades.effect_capacity_max", cur).getString()
                           : Component.translatable("gui.portable_building_cannon.upgrades.effect_capacity", cur).getString();
            }
            case EFFICIENCY -> {
                int cur = upgrades.efficiencyPercent();
                yield maxed ? Component.translatable("gui.portable_building_cannon.upgrades.effect_efficiency_max", cur).getString()
                           : Component.translatable("gui.portable_building_cannon.upgrades.effect_efficiency", cur).getString();
            }
            case SCHEMATIC -> {
                int cur = upgrades.schematicLimit();
                yield maxed ? Component.translatable("gui.portable_building_cannon.upgrades.effect_schematic_max", cur).getString()
                           : Component.translatable("gui.portable_building_cannon.upgrades.effect_schematic", cur).getString();
            }
        };
    }

    private Component statTitle(CannonUpgrades.StatType type) {
        // The translation key is built from the stat's serializedName.
        return Component.translatable("upgrade.portable_building_cannon." + type.serializedName);
    }

    /** Shapes tab body — four-column tile grid. */
    private void renderShapesWindow(GuiGraphics graphics, int mouseX, int mouseY, CannonUpgrades upgrades,
                                     int left, int top) {
        graphics.drawString(this.font,
                Component.translatable("gui.portable_building_cannon.upgrades.shapes_title")
                        .withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_RED),
                left + 12, top + 46, LABEL_DARK);
        graphics.drawString(this.font,
                Component.translatable("gui.portable_building_cannon.upgrades.shapes_desc")
                        .withStyle(ChatFormatting.GRAY),
                left + 12, top + 56, 0xFF5A4A3E);

        // Grid layout: 4 columns of 70-px tiles with 6 px between them
        // (76 px step starting at left + 10), rows 40 px apart. Two body
        // lines (name + price) fit inside each tile.
        final int CARD_W = 70;
        final int CARD_H = 36;
        final int GAP_X = 6;
        final int GAP_Y = 4;
        // Evaluates to (324 - 24 + 6) / 76 = 4 columns.
        final int PER_ROW = (PANEL_WIDTH - 24 + GAP_X) / (CARD_W + GAP_X);
        int gridTop = top + 68;
        int index = 0;

        WandShape hoveredShape = null;

        for (WandShape shape : shapeOptions) {
            boolean unlocked = upgrades.isUnlocked(shape);
            int col = index % PER_ROW;
            int row = index / PER_ROW;
            int x = left + 10 + col * (CARD_W + GAP_X);
            int y = gridTop + row * (CARD_H + GAP_Y);
            boolean hovered = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
            if (hovered) hoveredShape = shape;

            int bgTop = hovered ? 0xFFC8D8F0 : BLUE_TOP;
            int bgBottom = hovered ? 0xFFB0C4E8 : BLUE_BOTTOM;
            drawBeveledPanel(graphics, x, y, CARD_W, CARD_H, bgTop, bgBottom);
            graphics.fill(x + 3, y + 3, x + 4, y + 4,
                    BLUE_DOT);
            graphics.renderOutline(x + 2, y + 2, CARD_W - 4, CARD_H - 4,
                    0x30FFFFFF);

            // 16 px icon at the tile's left.
            graphics.renderItem(ShapeWheelScreen.shapeIcon(shape), x + 4, y + 4);

            // Shape name on the first row, truncated to fit (CARD_W 70).
            String shapeName = shape.displayName().getString();
            // Names wider than 44 px (tile width minus the 24 px icon offset and a 2 px margin)
            // keep at most five characters plus "..".
            if (font.width(shapeName) > CARD_W - 26) {
                shapeName = shapeName.substring(0, Math.min(shapeName.length(), 5)) + "..";
            }
            graphics.drawString(this.font, shapeName, x + 24, y + 4, LABEL_DARK, false);

            if (unlocked) {
                // Unlocked — show "Unlocked" on the second line of the tile.
                graphics.drawString(this.font,
                        Component.translatable("gui.portable_building_cannon.upgrades.unlocked").getString(),
                        x + 24, y + 18, 0xFF1C3A27);
            } else {
                // Locked — second line with x cost
                int cost = CannonUpgrades.shapeCost(shape);
                graphics.renderItem(nuggetIcon, x + 20, y + 14);
                graphics.drawString(this.font, "x" + cost, x + 36, y + 18, 0xFF2A3A5A, false);
            }

            // Hold progress fill over the tile being held
            boolean isHovering = shape.equals(activeHoldTarget);
            if (isHovering && holdProgressTicks > 0) {
                // For example, 20 of 40 frames on a 70 px tile fills 35 px.
                int fillW = (int) Math.round(CARD_W * ((double) holdProgressTicks / REQUIRED_HOLD_TICKS));
                graphics.fill(x, y, x + fillW, y + CARD_H, 0x8080FF20); // semi-transparent green fill
                graphics.renderOutline(x, y, CARD_W, CARD_H, 0xFF55FF00);
            }

            index++;
        }

        // Draw tooltips for shapes on hover
        if (hoveredShape != null) {
            boolean unlocked = upgrades.isUnlocked(hoveredShape);
            int cost = CannonUpgrades.shapeCost(hoveredShape);
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(hoveredShape.displayName().copy().withStyle(ChatFormatting.GOLD));
            if (unlocked) {
                tooltip.add(Component.translatable("gui.portable_building_cannon.upgrades.shape_status_unlocked").withStyle(ChatFormatting.GREEN));
            } else {
                tooltip.add(Component.translatable("gui.portable_building_cannon.upgrades.shape_status_locked", cost).withStyle(ChatFormatting.YELLOW));
            }
            graphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
        }
    }

    // ── Pressed-tin palette and drawing helpers ─────────────────────────────
    private static final int SHADOW                   = 0xA0000000;
    private static final int OUTLINE                  = 0xFF2A2021;
    private static final int BROWN_DARK               = 0xFF553936;
    private static final int BROWN_MID                = 0xFF895D55;
    private static final int BROWN_LIGHT              = 0xFFC68D7D;
    private static final int PARCHMENT_DARK           = 0xFF9C7256;
    private static final int PARCHMENT                = 0xFFE3D5B4;
    private static final int PARCHMENT_LIGHT          = 0xFFFFF0CF;
    private static final int CONTROL_DARK             = 0xFF68685F;
    private static final int CONTROL_TOP              = 0xFFB8B39B;
    private static final int CONTROL_BOTTOM           = 0xFF918E7A;
    private static final int BLUE_TOP                 = 0xFF9AA7D0;
    private static final int BLUE_BOTTOM              = 0xFF7483AE;
    private static final int BLUE_DOT                 = 0xFF68779F;
    private static final int LABEL_DARK               = 0xFF493638;
    private static final int LABEL_LIGHT              = 0xFFF6F2E8;
    private static final int BRASS_DARK               = 0xFF9B602B;
    private static final int BRASS_MID                = 0xFFE7AC4B;
    private static final int BRASS_LIGHT              = 0xFFFFD875;

    private static void drawTitlePlate(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y + 2, x + w, y + h - 1, PARCHMENT_DARK);
        graphics.fill(x + 4, y, x + w - 4, y + h, PARCHMENT_DARK);
        graphics.fill(x + 5, y + 1, x + w - 5, y + h - 2, PARCHMENT);
        graphics.fill(x + 6, y + 1, x + w - 6, y + 2, PARCHMENT_LIGHT);
        graphics.fill(x + 6, y + h - 3, x + w - 6, y + h - 2, 0xFFC1A983);
        graphics.fill(x, y + 3, x + 2, y + h - 2, BRASS_DARK);
        graphics.fill(x + 2, y + 1, x + 4, y + h, BRASS_MID);
        graphics.fill(x + 3, y + 3, x + 5, y + h - 2, BRASS_LIGHT);
        graphics.fill(x + w - 4, y + 1, x + w - 2, y + h, BRASS_MID);
        graphics.fill(x + w - 2, y + 3, x + w, y + h - 2, BRASS_DARK);
    }

    private static void drawRivet(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 2, y + 2, CONTROL_DARK);
        graphics.fill(x, y, x + 1, y + 1, 0xFFE0DCC1);
    }

    private static void drawBeveledPanel(GuiGraphics graphics, int x, int y, int w, int h,
                                          int topColor, int bottomColor) {
        // The shadow is offset 2 px and drawn first, so the panel covers it except along the right
        // and bottom edges.
        graphics.fill(x + 2, y + 2, x + w + 2, y + h + 2, SHADOW);
        graphics.fill(x, y, x + w, y + h, OUTLINE);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, BROWN_DARK);
        fillVerticalGradient(graphics, x + 2, y + 2, w - 4, h - 4, topColor, bottomColor);
        // Top and left edges get the top colour moved 28% toward white. Bottom and right edges get
        // the bottom colour moved 42% toward the outline colour.
        int highlight = blend(topColor, 0xFFFFFFFF, 0.28f);
        int shade = blend(bottomColor, OUTLINE, 0.42f);
        graphics.fill(x + 2, y + 2, x + w - 2, y + 3, highlight);
        graphics.fill(x + 2, y + 2, x + 3, y + h - 2, highlight);
        graphics.fill(x + 2, y + h - 3, x + w - 2, y + h - 2, shade);
        graphics.fill(x + w - 3, y + 2, x + w - 2, y + h - 2, shade);
    }

    private static void fillVerticalGradient(GuiGraphics graphics, int x, int y, int w, int h,
                                              int topColor, int bottomColor) {
        // Dividing by h - 1 makes the last row exactly bottomColor. The floor of 1 avoids division
        // by zero when h is 1, and a height of 0 or less draws nothing.
        int den = Math.max(1, h - 1);
        for (int r = 0; r < h; r++) {
            graphics.fill(x, y + r, x + w, y + r + 1, blend(topColor, bottomColor, (float) r / den));
        }
    }

    /**
     * Mixes the RGB channels linearly and always returns full alpha, so any alpha in a or b is
     * dropped. For example, blend(0xFF000000, 0xFFFFFFFF, 0.5f) rounds 127.5 to 128 per channel
     * and gives 0xFF808080.
     */
    private static int blend(int a, int b, float p) {
        int r = Math.round((((a >> 16) & 0xFF) * (1.0f - p) + ((b >> 16) & 0xFF) * p));
        int g = Math.round((((a >> 8) & 0xFF)  * (1.0f - p) + ((b >> 8) & 0xFF)  * p));
        int bl = Math.round(((a & 0xFF) * (1.0f - p) + (b & 0xFF) * p));
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }
}
