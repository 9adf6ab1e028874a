/*
 * Client container screen for the cannon menu. It paints a configuration panel with mode buttons,
 * slot hints and a fuel gauge. In schematic mode with a schematic in the structure slot, it also
 * opens a materials panel to the right. Each container tick syncs the mode buttons with the menu,
 * opens or closes the panel (resizing the window and rebuilding widgets), and polls
 * SchematicMaterialsClientState for a pending materials request, asking the server again on a
 * cooldown or when the schematic stack changes. One scroll row offset is shared by the mouse
 * wheel, scrollbar drag, drawing and hover lookup, and drawing clamps it every frame.
 */
package it.crist.portablebuildingcannon.client;

import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.menu.CannonMenuLayout;
import it.crist.portablebuildingcannon.network.SchematicMaterialEntry;
import it.crist.portablebuildingcannon.network.SchematicMaterialsClientState;
import it.crist.portablebuildingcannon.network.SchematicMaterialsRequestPayload;
import it.crist.portablebuildingcannon.server.CannonFueling;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The container screen bound to CannonMenu, so the menu's settings, tool, slots and fuel counters
 * can be read directly while drawing.
 */
public final class CannonScreen extends AbstractSimiContainerScreen<CannonMenu> {
    /**
     * Ticks to wait after a materials result before asking the server again for the same
     * schematic; a changed schematic stack resets this wait to zero.
     */
    private static final int REFRESH_TICKS = 20;
    /**
     * Ticks between refreshOwnedCounts calls while the materials list is non-empty.
     */
    private static final int OWNED_REFRESH_TICKS = 10;

    /**
     * Placeholder icon drawn in the ammo slot while the menu reports zero stored charges.
     */
    private static final ResourceLocation FIRE_CHARGE_ICON =
            PortableBuildingCannon.id("textures/gui/fire_charge_icon.png");

    /**
     * Created in init and read by updateModeButtons; they stay null until the first init, which
     * updateModeButtons detects through surfaceButton.
     */
    private IconButton surfaceButton;
    private IconButton replaceButton;
    private IconButton schematicButton;
    private IconButton relocationButton;
    private IconButton clearSelectionButton;

    /**
     * Entries from the last server result, or an empty immutable list when none;
     * displayedMaterials may filter this list but never changes it.
     */
    private List<SchematicMaterialEntry> materials = List.of();
    /**
     * Sum of required over every received entry, computed once per result and unaffected by the
     * missing-only filter.
     */
    private int materialsTotalRequired;
    /**
     * Id of the request awaiting an answer, or -1 when none is pending; while it is set,
     * tickMaterialsRequest only polls for the result.
     */
    private int materialsRequestId = -1;
    /**
     * Ticks left before another request may be sent; counts down only while no request is pending.
     */
    private int materialsRequestCooldown;
    /**
     * Copy of the schematic stack at the time of the last request, compared by item and components
     * to notice a swapped or edited schematic.
     */
    private ItemStack lastRequestedSchematic = ItemStack.EMPTY;
    /**
     * Cached panel visibility, compared each tick against materialsPanelVisible so the window is
     * resized only when the answer flips.
     */
    private boolean materialsPanelOpen;
    private int ownedRefreshCooldown;
    /**
     * Index of the top visible grid row, not of an entry; the first drawn entry is this value
     * times MATERIALS_COLUMNS.
     */
    private int materialsScrollOffset;
    /**
     * True from a left press on the scrollbar track until any left release, so a drag keeps
     * working after the cursor leaves the track.
     */
    private boolean scrollingScrollbar;

    /**
     * Not reset by init, so the filter survives rebuildWidgets when the window is resized.
     */
    private boolean showOnlyMissing;
    /**
     * Created only by an init that runs with the panel open; updateMissingButton tolerates it
     * being null.
     */
    private IconButton showMissingButton;

    public CannonScreen(CannonMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        // The panel state must be known before setWindowSize, because the window width depends on
        // it. super.init then places the window from that size, so leftPos and topPos below
        // already reflect the wider window.
        materialsPanelOpen = materialsPanelVisible();
        int windowWidth = materialsPanelOpen
                ? CannonMenuLayout.WINDOW_WIDTH_WITH_MATERIALS : CannonMenuLayout.WINDOW_WIDTH;
        setWindowSize(windowWidth, CannonMenuLayout.WINDOW_HEIGHT);
        setWindowOffset(0, 0);
        super.init();
        int x = leftPos;
        int y = topPos;
        // The first four mode slots share MODE_Y and take their x from MODE_X[0..3], matching the
        // SURFACE, REPLACE, schematic and RELOCATION order.
        surfaceButton = modeButton(x + CannonMenuLayout.MODE_X[0], y + CannonMenuLayout.MODE_Y, AllIcons.I_PLACE, CannonMode.SURFACE);
        replaceButton = modeButton(x + CannonMenuLayout.MODE_X[1], y + CannonMenuLayout.MODE_Y, AllIcons.I_REPLACE, CannonMode.REPLACE);
        // Unlike the other mode buttons, this one sends OPEN_SCHEMATIC_TABLE_BUTTON_ID rather than
        // a mode ordinal.
        schematicButton = new IconButton(x + CannonMenuLayout.MODE_X[2], y + CannonMenuLayout.MODE_Y, AllIcons.I_SCHEMATIC);
        schematicButton.withCallback(() -> clickMenuButton(CannonMenu.OPEN_SCHEMATIC_TABLE_BUTTON_ID));
        schematicButton.setToolTip(Component.translatable("gui.portable_building_cannon.schematic_mode_and_table"));
        relocationButton = modeButton(x + CannonMenuLayout.MODE_X[3], y + CannonMenuLayout.MODE_Y, AllIcons.I_TOOLBOX, CannonMode.RELOCATION);
        clearSelectionButton = new IconButton(x + CannonMenuLayout.CLEAR_X, y + CannonMenuLayout.CLEAR_Y, AllIcons.I_TRASH);
        clearSelectionButton.withCallback(() -> clickMenuButton(CannonMenu.CLEAR_SELECTION_BUTTON_ID));
        clearSelectionButton.setToolTip(
                Component.translatable("gui.portable_building_cannon.clear_relocation_selection"));
        IconButton confirmButton = new IconButton(x + CannonMenuLayout.CONFIRM_X, y + CannonMenuLayout.CONFIRM_Y, AllIcons.I_CONFIRM);
        // Confirm simply closes the container; settings were already sent button by button, so
        // nothing more is submitted here.
        confirmButton.withCallback(() -> minecraft.player.closeContainer());
        confirmButton.setToolTip(Component.translatable("gui.portable_building_cannon.confirm"));

        // Positioned from WINDOW_WIDTH rather than the current window width, so it keeps the same
        // offset whether or not the materials panel widens the window.
        SmallUpArrowButton upgradesButton = new SmallUpArrowButton(x + CannonMenuLayout.WINDOW_WIDTH + 3, y + 2, 14, 14,
                btn -> {
                    if (this.minecraft != null) {
                        // Replaces this screen with the upgrade screen for the same hand the menu
                        // was opened with.
                        this.minecraft.setScreen(new CannonUpgradeScreen(this.menu.hand()));
                    }
                }, Component.translatable("gui.portable_building_cannon.upgrade_panel").withStyle(ChatFormatting.GOLD));
        // Both visibility and activity follow the config, so a hidden button also ignores clicks.
        upgradesButton.visible = PortableBuildingCannonConfig.upgradingEnabled();
        upgradesButton.active = PortableBuildingCannonConfig.upgradingEnabled();
        addRenderableWidgets(surfaceButton, replaceButton, schematicButton, relocationButton,
                clearSelectionButton, confirmButton, upgradesButton);

        // The filter toggle exists only while the panel is drawn; a 12-pixel button placed 15
        // pixels from the panel's right edge leaves a 3-pixel margin.
        if (materialsPanelOpen) {
            int panelX = x + CannonMenuLayout.WINDOW_WIDTH;
            showMissingButton = new IconButton(
                    panelX + CannonMenuLayout.MATERIALS_PANEL_WIDTH - 15,
                    y + 3, 12, 12, AllIcons.I_SKIP_MISSING);
            // The scroll offset returns to the top because the filtered list usually has a
            // different row count than the full one.
            showMissingButton.withCallback(() -> {
                showOnlyMissing = !showOnlyMissing;
                materialsScrollOffset = 0;
                updateMissingButton();
            });
            // Applies the current filter state immediately, since showOnlyMissing may already be
            // true from before a rebuild.
            updateMissingButton();
            addRenderableWidget(showMissingButton);
        }
        // Runs last so the freshly built buttons start with the correct highlight and active
        // flags.
        updateModeButtons();
    }

    /**
     * Mirrors showOnlyMissing on the toggle: highlighted while filtering, with a tooltip naming
     * the action the next click will take.
     */
    private void updateMissingButton() {
        if (showMissingButton == null) {
            return;
        }
        showMissingButton.green = showOnlyMissing;
        showMissingButton.setToolTip(Component.translatable(showOnlyMissing
                ? "gui.portable_building_cannon.materials_show_all"
                : "gui.portable_building_cannon.materials_show_missing"));
    }

    /**
     * The menu button id is the mode's ordinal, so the order of CannonMode constants decides which
     * id each button sends.
     */
    private IconButton modeButton(int x, int y, AllIcons icon, CannonMode mode) {
        IconButton button = new IconButton(x, y, icon);
        button.withCallback(() -> clickMenuButton(mode.ordinal()));
        button.setToolTip(mode.displayName());
        return button;
    }

    /**
     * Applies the button locally through the menu, then handleInventoryButtonClick sends the same
     * id to the server, so client and server run the same handler. Buttons are refreshed at once
     * instead of waiting for the next tick.
     */
    private void clickMenuButton(int id) {
        menu.clickMenuButton(minecraft.player, id);
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        updateModeButtons();
    }

    /**
     * Called from init, every click and every container tick. The early return covers calls made
     * before init has built the buttons.
     */
    private void updateModeButtons() {
        if (surfaceButton == null) {
            return;
        }
        CannonMode mode = menu.settings().mode();
        // A schematic-and-quill in the structure slot locks the cannon to the schematic path:
        // every mode button except the schematic one is disabled.
        boolean quillLocked = AllItems.SCHEMATIC_AND_QUILL.isIn(menu.schematicStack());
        surfaceButton.green = mode == CannonMode.SURFACE;
        replaceButton.green = mode == CannonMode.REPLACE;
        schematicButton.green = mode == CannonMode.SCHEMATIC;
        relocationButton.green = mode == CannonMode.RELOCATION;
        // Clear is offered only in relocation mode while the tool holds a packed selection; its
        // active flag copies visible so a hidden button cannot fire.
        clearSelectionButton.visible = mode == CannonMode.RELOCATION
                && PackedStructure.selection(menu.tool()) != null;
        clearSelectionButton.active = clearSelectionButton.visible;

        if (quillLocked) {
            surfaceButton.active = false;
            replaceButton.active = false;
            schematicButton.active = true;
            relocationButton.active = false;
        } else {
            surfaceButton.active = true;
            replaceButton.active = true;
            schematicButton.active = true;
            relocationButton.active = true;
        }
    }

    /**
     * The panel needs both the SCHEMATIC mode and a plain schematic item; a schematic-and-quill or
     * an empty slot keeps it closed.
     */
    private boolean materialsPanelVisible() {
        return menu.settings().mode() == CannonMode.SCHEMATIC
                && AllItems.SCHEMATIC.isIn(menu.schematicStack());
    }

    /**
     * Order matters: buttons are synced first, then panel visibility, then the request is polled
     * only while the panel is open.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        updateModeButtons();
        // On a flip, any pending request is discarded so a late answer for the old state is
        // dropped, then the window is resized and widgets are rebuilt.
        if (materialsPanelOpen != materialsPanelVisible()) {
            materialsPanelOpen = !materialsPanelOpen;
            resetMaterialsRequest();
            repositionForMaterialsPanel();
        }
        if (!materialsPanelOpen) {
            return;
        }
        tickMaterialsRequest();
        // Owned counts are refreshed only once entries exist, every OWNED_REFRESH_TICKS ticks,
        // with the cooldown reloaded after each refresh.
        if (!materials.isEmpty()) {
            if (ownedRefreshCooldown > 0) {
                ownedRefreshCooldown--;
            } else {
                refreshOwnedCounts();
                ownedRefreshCooldown = OWNED_REFRESH_TICKS;
            }
        }
    }

    /**
     * rebuildWidgets clears the widgets and calls init again. init recomputes materialsPanelOpen
     * from materialsPanelVisible, which already matches the value just flipped, and re-places
     * every button for the new width.
     */
    private void repositionForMaterialsPanel() {
        int windowWidth = materialsPanelOpen
                ? CannonMenuLayout.WINDOW_WIDTH_WITH_MATERIALS : CannonMenuLayout.WINDOW_WIDTH;
        setWindowSize(windowWidth, CannonMenuLayout.WINDOW_HEIGHT);
        setWindowOffset(0, 0);
        rebuildWidgets();
    }

    /**
     * Wheel input over the grid scrolls one row per event, whatever the wheel delta; elsewhere it
     * falls through to the parent screen.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (materialsPanelOpen && insideMaterialsGrid(mouseX, mouseY)) {
            int columns = CannonMenuLayout.MATERIALS_COLUMNS;
            List<SchematicMaterialEntry> displayed = displayedMaterials();
            // Rows are a ceiling division; for example, 10 entries in 4 columns give (10 + 3) / 4
            // = 3 rows.
            int totalRows = (displayed.size() + columns - 1) / columns;
            // Wheel up (positive) moves toward the first row.
            int step = scrollY > 0 ? -1 : 1;
            // Clamped to 0..max(0, totalRows - rowsVisible), so a list that fits never scrolls and
            // the last row cannot scroll above the bottom.
            materialsScrollOffset = Math.max(0, Math.min(materialsScrollOffset + step,
                    Math.max(0, totalRows - rowsVisible())));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A left press on the track starts a drag and jumps the thumb to the cursor in the same
        // click.
        if (materialsPanelOpen && button == 0 && insideScrollbar(mouseX, mouseY)) {
            scrollingScrollbar = true;
            // Drops focus from any widget so the press is not also treated as widget input.
            setFocused(null);
            applyScrollbarDrag(mouseY);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scrollingScrollbar && button == 0) {
            applyScrollbarDrag(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any left release ends the drag, even outside the track.
        if (button == 0) {
            scrollingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Maps the cursor's y on the track to a top row, keeping the thumb centred under the cursor.
     * Example: track 100, 5 visible of 20 rows gives thumb max(8, 25) = 25, travel 75 and
     * maxTopRow 15. A cursor 50 pixels below trackTop gives (50 - 12.5) / 75 = 0.5, so the offset
     * is round(7.5) = 8.
     */
    private void applyScrollbarDrag(double mouseY) {
        int columns = CannonMenuLayout.MATERIALS_COLUMNS;
        List<SchematicMaterialEntry> displayed = displayedMaterials();
        int totalRows = (displayed.size() + columns - 1) / columns;
        int visible = rowsVisible();
        // With every row visible there is no thumb to drag, so the offset is pinned to the top.
        if (totalRows <= visible) {
            materialsScrollOffset = 0;
            return;
        }
        int panelX = leftPos + CannonMenuLayout.WINDOW_WIDTH;
        int panelY = topPos;
        int trackTop = panelY + CannonMenuLayout.MATERIALS_SCROLL_TRACK_TOP;
        int trackBottom = panelY + CannonMenuLayout.MATERIALS_SCROLL_TRACK_BOTTOM;
        int trackHeight = trackBottom - trackTop;
        // The same thumb formula as drawMaterialsScrollbar, so dragging matches what is drawn; the
        // thumb is at least 8 pixels tall.
        int thumbHeight = Math.max(8, trackHeight * visible / totalRows);
        // Travel is kept at least 1 so the division below never divides by zero when the thumb
        // fills the track.
        int travel = Math.max(1, trackHeight - thumbHeight);
        int maxTopRow = totalRows - visible;
        double relative = (mouseY - trackTop - thumbHeight / 2.0) / travel;
        // The fraction is clamped to 0..1 before scaling, so dragging past either end stops at the
        // first or last top row.
        materialsScrollOffset = (int) Math.round(Math.max(0.0, Math.min(1.0, relative)) * maxTopRow);
    }

    /**
     * The grid starts 33 pixels below the panel top, under the title, the total line and the
     * divider at y + 28. At least one row is always reported, even if the panel is shorter than a
     * row.
     */
    private int rowsVisible() {
        int pad = CannonMenuLayout.MATERIALS_INNER_PADDING;
        int gridTop = topPos + 33;
        int gridBottom = topPos + CannonMenuLayout.MATERIALS_PANEL_HEIGHT - pad;
        return Math.max(1, (gridBottom - gridTop) / CannonMenuLayout.MATERIALS_ROW_HEIGHT);
    }

    /**
     * The hit area ends at cellWidth times columns, which can be a few pixels short of
     * MATERIALS_GRID_WIDTH when the width does not divide evenly.
     */
    private boolean insideMaterialsGrid(double mouseX, double mouseY) {
        if (!materialsPanelOpen) {
            return false;
        }
        int panelX = leftPos + CannonMenuLayout.WINDOW_WIDTH;
        int panelY = topPos;
        int pad = CannonMenuLayout.MATERIALS_INNER_PADDING;
        int innerX = panelX + pad;
        int gridTop = panelY + 33;
        int gridBottom = panelY + CannonMenuLayout.MATERIALS_PANEL_HEIGHT - pad;
        int innerWidth = CannonMenuLayout.MATERIALS_GRID_WIDTH;
        int cellWidth = innerWidth / CannonMenuLayout.MATERIALS_COLUMNS;
        return mouseX >= innerX
                && mouseX < innerX + cellWidth * CannonMenuLayout.MATERIALS_COLUMNS
                && mouseY >= gridTop
                && mouseY < gridBottom;
    }

    /**
     * Half-open hit test on the scrollbar track, in the same coordinates drawMaterialsScrollbar
     * uses.
     */
    private boolean insideScrollbar(double mouseX, double mouseY) {
        if (!materialsPanelOpen) {
            return false;
        }
        int panelX = leftPos + CannonMenuLayout.WINDOW_WIDTH;
        int panelY = topPos;
        int trackX = panelX + CannonMenuLayout.MATERIALS_SCROLL_TRACK_X;
        int trackTop = panelY + CannonMenuLayout.MATERIALS_SCROLL_TRACK_TOP;
        int trackBottom = panelY + CannonMenuLayout.MATERIALS_SCROLL_TRACK_BOTTOM;
        return mouseX >= trackX && mouseX < trackX + CannonMenuLayout.MATERIALS_SCROLLBAR_WIDTH
                && mouseY >= trackTop && mouseY < trackBottom;
    }

    /**
     * Discarding the pending id lets SchematicMaterialsClientState drop a result that arrives
     * later. Zeroing the cooldown lets the next tick send a fresh request at once.
     */
    private void resetMaterialsRequest() {
        if (materialsRequestId >= 0) {
            SchematicMaterialsClientState.discard(materialsRequestId);
            materialsRequestId = -1;
        }
        materials = List.of();
        materialsTotalRequired = 0;
        lastRequestedSchematic = ItemStack.EMPTY;
        materialsRequestCooldown = 0;
    }

    /**
     * Two phases: while an id is pending, only poll for its result; otherwise decide whether a new
     * request is due.
     */
    private void tickMaterialsRequest() {
        if (materialsRequestId >= 0) {
            // take returns null until the answer arrives; a non-null result is handed over once
            // and the id is freed.
            SchematicMaterialsClientState.Result result = SchematicMaterialsClientState.take(materialsRequestId);
            if (result != null) {
                materialsRequestId = -1;
                materials = result.entries();
                materialsTotalRequired = 0;
                // The total is summed here once per result rather than on every frame.
                for (SchematicMaterialEntry entry : materials) {
                    materialsTotalRequired += entry.required();
                }
                refreshOwnedCounts();
                // After a result, the same schematic is asked for again only after REFRESH_TICKS
                // ticks.
                materialsRequestCooldown = REFRESH_TICKS;
            }
            // Returning while waiting means a schematic swapped mid-request is noticed only after
            // the pending answer has been taken.
            return;
        }
        ItemStack current = menu.schematicStack();
        // A different item or different components cancel the cooldown, so a new schematic is
        // requested on this same tick.
        if (!ItemStack.isSameItemSameComponents(current, lastRequestedSchematic)) {
            materialsRequestCooldown = 0;
        }
        if (materialsRequestCooldown > 0) {
            materialsRequestCooldown--;
            return;
        }
        // No request is sent unless the slot holds a plain schematic item.
        if (!AllItems.SCHEMATIC.isIn(current)) {
            return;
        }
        materialsRequestId = SchematicMaterialsClientState.beginRequest();
        // A copy is kept so later changes to the slot's stack cannot alter what is compared
        // against.
        lastRequestedSchematic = current.copy();
        // The id travels with the payload and comes back with the answer, which is how take later
        // matches the result; SOURCE_MENU tags the request as coming from this screen.
        PacketDistributor.sendToServer(
                new SchematicMaterialsRequestPayload(materialsRequestId, SchematicMaterialsRequestPayload.SOURCE_MENU));
        materialsRequestCooldown = REFRESH_TICKS;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hints are checked in priority order: block filter, then structure, then fuel, and only
        // then the materials grid, so at most one custom tooltip is drawn per frame.
        super.render(graphics, mouseX, mouseY, partialTick);
        // The label rectangles are fixed offsets covering the captions drawn in renderBg, such as
        // the material caption centred at x + 29.
        boolean blockLabel = inside(mouseX, mouseY, leftPos + 6, topPos + 26, 44, 13);
        // A slot triggers its hint only while empty; the 18x18 area includes the 1-pixel frame
        // drawn around it in renderBg.
        boolean emptyBlockSlot = !menu.getSlot(CannonMenu.FILTER_SLOT).hasItem()
                && inside(mouseX, mouseY, leftPos + CannonMenuLayout.FILTER_X - 1,
                topPos + CannonMenuLayout.FILTER_Y - 1, 18, 18);
        boolean structureLabel = inside(mouseX, mouseY, leftPos + 144, topPos + 24, 64, 22);
        boolean emptyStructureSlot = !menu.getSlot(CannonMenu.SCHEMATIC_SLOT).hasItem()
                && inside(mouseX, mouseY, leftPos + CannonMenuLayout.STRUCTURE_X - 1,
                topPos + CannonMenuLayout.STRUCTURE_Y - 1, 18, 18);
        boolean fuelLabel = inside(mouseX, mouseY, leftPos + 43,
                topPos + 98, 128, 27);
        boolean emptyFuelSlot = !menu.getSlot(CannonMenu.AMMO_SLOT).hasItem()
                && inside(mouseX, mouseY, leftPos + CannonMenuLayout.AMMO_X - 1,
                topPos + CannonMenuLayout.AMMO_Y - 1, 18, 18);
        if (blockLabel || emptyBlockSlot) {
            // The filter hint text depends on whether the menu currently allows a filter.
            if (!menu.filterEnabled()) {
                renderSlotHint(graphics, mouseX, mouseY,
                        "gui.portable_building_cannon.filter_hint_title",
                        "gui.portable_building_cannon.filter_disabled_hint");
            } else {
                renderSlotHint(graphics, mouseX, mouseY,
                        "gui.portable_building_cannon.filter_hint_title",
                        "gui.portable_building_cannon.filter_hint");
            }
        } else if (structureLabel || emptyStructureSlot) {
            renderSlotHint(graphics, mouseX, mouseY,
                    "gui.portable_building_cannon.structure_hint_title",
                    "gui.portable_building_cannon.structure_hint");
        } else if (fuelLabel || emptyFuelSlot) {
            renderSlotHint(graphics, mouseX, mouseY,
                    "gui.portable_building_cannon.fuel_hint_title",
                    "gui.portable_building_cannon.fuel_hint");
        } else {
            renderMaterialsHover(graphics, mouseX, mouseY);
        }
    }

    /**
     * Two-line tooltip: a gold title over a gray description, both taken from translation keys.
     */
    private void renderSlotHint(GuiGraphics graphics, int mouseX, int mouseY,
            String titleKey, String descriptionKey) {
        graphics.renderComponentTooltip(font, List.of(
                Component.translatable(titleKey).withStyle(ChatFormatting.GOLD),
                Component.translatable(descriptionKey).withStyle(ChatFormatting.GRAY)
        ), mouseX, mouseY);
    }

    /**
     * Half-open rectangle test: the left and top edges are inside, the right and bottom edges are
     * not.
     */
    private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Drawing order gives the layering: panels first, then the player inventory, slot frames and
     * overlays, and the text last, so labels sit above every background fill.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        drawConfigurationPanel(graphics, x, y);
        if (materialsPanelOpen) {
            drawMaterialsPanel(graphics, x + CannonMenuLayout.WINDOW_WIDTH, y);
        }
        renderPlayerInventory(graphics, x + CannonMenuLayout.INVENTORY_X, y + CannonMenuLayout.INVENTORY_Y);
        AllGuiTextures.BUTTON.render(graphics, x + CannonMenuLayout.FILTER_X - 1, y + CannonMenuLayout.FILTER_Y - 1);
        AllGuiTextures.BUTTON.render(graphics, x + CannonMenuLayout.STRUCTURE_X - 1, y + CannonMenuLayout.STRUCTURE_Y - 1);
        AllGuiTextures.BUTTON.render(graphics, x + CannonMenuLayout.AMMO_X - 1, y + CannonMenuLayout.AMMO_Y - 1);

        // When filtering is off, a fill is laid over the whole 18x18 filter slot frame.
        if (!menu.filterEnabled()) {
            int filterScreenX = x + CannonMenuLayout.FILTER_X - 1;
            int filterScreenY = y + CannonMenuLayout.FILTER_Y - 1;
            graphics.fill(filterScreenX, filterScreenY,
                    filterScreenX + 18, filterScreenY + 18, -1873784752);
        }
        // Centred on x + 106, the middle of the 212-pixel panel, and shrunk if wider than 184
        // pixels.
        drawFittedCenteredString(graphics, this.title, x + 106, y + 5,
                184, LABEL_DARK);
        int ammoX = x + CannonMenuLayout.AMMO_X;
        int ammoY = y + CannonMenuLayout.AMMO_Y;
        // The fire charge icon fills the empty ammo slot only when no charges are stored.
        if (menu.storedCharges() == 0) {
            graphics.blit(FIRE_CHARGE_ICON, ammoX, ammoY, 0.0F, 0.0F, 16, 16, 16, 16);
        }
        int gaugeX = x + 49;
        int gaugeY = y + 113;
        int maxCapacity = CannonFueling.capacity(menu.tool());
        // Float division keeps partial fuel visible. For example, 30 of 120 units gives 0.25, so
        // drawFuelGauge fills round(114 * 0.25) = 29 pixels.
        drawFuelGauge(graphics, gaugeX, gaugeY,
                Math.clamp((float) menu.powderUnits() / maxCapacity, 0.0F, 1.0F));
        drawFittedCenteredString(graphics, Component.translatable(
                        "gui.portable_building_cannon.fuel_status",
                        menu.powderUnits(), maxCapacity),
                x + 106, y + 100, 118, LABEL_LIGHT);
        Component selectedMode = Component.translatable("gui.portable_building_cannon.mode_selected",
                menu.settings().mode().displayName());
        // When the clear button is shown, the mode line moves left to x + 96 and is limited to 170
        // pixels so it does not run under the button.
        drawFittedCenteredString(graphics, selectedMode,
                x + (clearSelectionButton.visible ? 96 : 106),
                y + 83, clearSelectionButton.visible ? 170 : 190, LABEL_LIGHT);
        graphics.drawCenteredString(font,
                Component.translatable("gui.portable_building_cannon.material_short"), x + 29, y + 29, LABEL_DARK);
        graphics.drawCenteredString(font, Component.translatable("gui.portable_building_cannon.mode"),
                x + 97, y + 29, LABEL_DARK);
        graphics.drawCenteredString(font, Component.translatable("gui.portable_building_cannon.package_short"),
                x + 176, y + 25, LABEL_DARK);
        graphics.drawCenteredString(font, Component.translatable("gui.portable_building_cannon.schematic"),
                x + 176, y + 35, LABEL_DARK);
    }

    /**
     * Draws the panel frame, the title and total, then the grid window selected by the scroll
     * offset, then the scrollbar.
     */
    private void drawMaterialsPanel(GuiGraphics graphics, int x, int y) {
        List<SchematicMaterialEntry> displayed = displayedMaterials();
        int width = CannonMenuLayout.MATERIALS_PANEL_WIDTH;
        int height = CannonMenuLayout.MATERIALS_PANEL_HEIGHT;
        graphics.fill(x + 3, y + 3, x + width + 3, y + height + 3, SHADOW);
        drawBeveledPanel(graphics, x, y, width, height, CONTROL_TOP, CONTROL_BOTTOM);
        int pad = CannonMenuLayout.MATERIALS_INNER_PADDING;
        int innerX = x + pad;
        int innerWidth = width - pad * 2;
        Component title = Component.translatable("gui.portable_building_cannon.materials_title");
        GuiTextFitting.draw(graphics, font, title, innerX, y + 5,
                innerWidth, LABEL_LIGHT, false);
        // The total line counts the full list even while only missing entries are shown.
        int owned = countOwnedMaterials();
        Component total = Component.translatable("gui.portable_building_cannon.materials_total", owned, materialsTotalRequired);
        // The total uses one colour once the owned count meets a non-zero requirement and another
        // colour otherwise, so an empty result (0 of 0) never counts as complete.
        int totalColor = owned >= materialsTotalRequired && materialsTotalRequired > 0
                ? -7347313 : -14249;
        GuiTextFitting.draw(graphics, font, total, innerX, y + 16,
                innerWidth, totalColor, false);
        graphics.fill(x + pad, y + 28, x + width - pad, y + 29, CONTROL_DARK);

        int columns = CannonMenuLayout.MATERIALS_COLUMNS;
        int rowHeight = CannonMenuLayout.MATERIALS_ROW_HEIGHT;
        int gridTop = y + 33;
        int gridBottom = y + height - pad;
        int rowsVisible = Math.max(1, (gridBottom - gridTop) / rowHeight);
        int slotsVisible = rowsVisible * columns;
        int gridWidth = CannonMenuLayout.MATERIALS_GRID_WIDTH;
        int cellWidth = gridWidth / columns;
        // The same row and window arithmetic as rowsVisible and the hover methods; any change here
        // must be made in all of them so clicks and tooltips line up with what is drawn.
        int totalRows = (displayed.size() + columns - 1) / columns;
        int maxTopRow = Math.max(0, totalRows - rowsVisible);
        // Clamped each frame because a new result or a filter change can shrink the list under the
        // current offset. Because render draws the background first, the hover lookup afterwards
        // sees the clamped value.
        materialsScrollOffset = Math.max(0, Math.min(materialsScrollOffset, maxTopRow));
        // The scissor clips slots and count text to the grid so nothing spills over the divider or
        // the panel edge.
        graphics.enableScissor(innerX, gridTop, innerX + gridWidth, gridBottom);
        // For example, an offset of 2 with 4 columns starts at entry 8 and draws at most
        // rowsVisible * 4 entries.
        int firstVisible = materialsScrollOffset * columns;
        int lastVisible = Math.min(displayed.size(), firstVisible + slotsVisible);
        for (int index = firstVisible; index < lastVisible; index++) {
            int column = (index - firstVisible) % columns;
            int row = (index - firstVisible) / columns;
            int slotSize = 18;
            // Each 18-pixel slot is centred horizontally in its cell.
            int slotX = innerX + column * cellWidth + (cellWidth - slotSize) / 2;
            int slotY = gridTop + row * rowHeight;
            int iconX = slotX + 1;
            int iconY = slotY + 1;
            SchematicMaterialEntry entry = displayed.get(index);
            int entryOwned = ownedFor(entry);
            graphics.fill(slotX, slotY, slotX + slotSize, slotY + slotSize, OUTLINE);
            graphics.fill(slotX + 1, slotY + 1, slotX + slotSize - 1, slotY + slotSize - 1, -12700107);
            graphics.renderItem(entry.stack(), iconX, iconY);
            // The tint marks an entry as satisfied only when the owned count reaches a non-zero
            // requirement.
            int tint = entryOwned >= entry.required() && entry.required() > 0 ? COLOR_OK : COLOR_MISSING;
            graphics.fill(iconX, iconY, iconX + CannonMenuLayout.MATERIALS_ICON_SIZE, iconY + CannonMenuLayout.MATERIALS_ICON_SIZE, tint);
            String count = formatCount(entry.required());
            graphics.pose().pushPose();
            // Raises the count in depth so it draws over the item icon rendered just before.
            graphics.pose().translate(0.0F, 0.0F, 200.0F);
            float scale = 0.75F;
            graphics.pose().scale(scale, scale, 1.0F);
            int fontW = font.width(count);
            // Positions are divided by the scale to convert screen pixels into the scaled space,
            // right-aligning the text 1 pixel inside the slot and bottom-aligning it. Example:
            // slotX 100 and a 12-pixel string give (100 + 17 - 9) / 0.75 = 144, which lands at
            // screen x 108 and ends at 117.
            float targetX = (slotX + slotSize - 1 - fontW * scale) / scale;
            float targetY = (slotY + slotSize - 8.0F * scale) / scale;
            graphics.drawString(font, count, Math.round(targetX), Math.round(targetY), 0xFFFFFFFF, false);
            graphics.pose().popPose();
        }
        graphics.disableScissor();
        drawMaterialsScrollbar(graphics, x, y, rowsVisible, totalRows);
    }

    /**
     * Always draws the track; the thumb appears only when some rows are hidden.
     */
    private void drawMaterialsScrollbar(GuiGraphics graphics, int panelX, int panelY, int rowsVisible, int totalRows) {
        int trackX = panelX + CannonMenuLayout.MATERIALS_SCROLL_TRACK_X;
        int trackTop = panelY + CannonMenuLayout.MATERIALS_SCROLL_TRACK_TOP;
        int trackBottom = panelY + CannonMenuLayout.MATERIALS_SCROLL_TRACK_BOTTOM;
        int trackHeight = trackBottom - trackTop;
        graphics.fill(trackX, trackTop, trackX + CannonMenuLayout.MATERIALS_SCROLLBAR_WIDTH, trackBottom, OUTLINE);
        graphics.fill(trackX + 1, trackTop + 1, trackX + CannonMenuLayout.MATERIALS_SCROLLBAR_WIDTH - 1, trackBottom - 1, CONTROL_DARK);
        if (totalRows <= rowsVisible) {
            return;
        }
        int thumbHeight = Math.max(8, trackHeight * rowsVisible / totalRows);
        int maxTopRow = totalRows - rowsVisible;
        int travel = trackHeight - thumbHeight;
        // The thumb moves linearly with the offset; for example, travel 75, offset 8 and maxTopRow
        // 15 put it 75 * 8 / 15 = 40 pixels down.
        int thumbY = trackTop + (maxTopRow == 0 ? 0 : travel * materialsScrollOffset / maxTopRow);
        // The thumb changes colour while it is being dragged.
        int thumbColor = scrollingScrollbar ? BLUE_BOTTOM : CONTROL_TOP;
        graphics.fill(trackX, thumbY, trackX + CannonMenuLayout.MATERIALS_SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    private void refreshOwnedCounts() {
        // Owned counts arrive with the server's material entries.
    }

    /**
     * Owned is capped at required, so a surplus of one material cannot make up for a shortage of
     * another in the totals; an entry with an empty stack counts as owning nothing.
     */
    private int ownedFor(SchematicMaterialEntry entry) {
        if (entry.stack().isEmpty()) {
            return 0;
        }
        return Math.min(entry.required(), entry.owned());
    }

    /**
     * Returns the stored list unchanged when not filtering; otherwise builds a new list of the
     * entries still short, in their original order, on every call.
     */
    private List<SchematicMaterialEntry> displayedMaterials() {
        if (!showOnlyMissing) {
            return materials;
        }
        List<SchematicMaterialEntry> missing = new ArrayList<>();
        for (SchematicMaterialEntry entry : materials) {
            if (ownedFor(entry) < entry.required()) {
                missing.add(entry);
            }
        }
        return missing;
    }

    /**
     * Sums the capped per-entry counts and caps again at the total, so the owned number never
     * exceeds the required number shown beside it.
     */
    private int countOwnedMaterials() {
        if (materials.isEmpty()) {
            return 0;
        }
        int owned = 0;
        for (SchematicMaterialEntry entry : materials) {
            owned += ownedFor(entry);
        }
        return Math.min(owned, materialsTotalRequired);
    }

    /**
     * Counts of 10000 and above are shown in whole thousands, rounded down, so 12345 becomes "12k"
     * and 9999 stays as is, keeping the label short enough for an 18-pixel slot.
     */
    private static String formatCount(int amount) {
        if (amount >= 10000) {
            return (amount / 1000) + "k";
        }
        return Integer.toString(amount);
    }

    /**
     * Repeats the grid geometry of drawMaterialsPanel to find the slot under the cursor; the first
     * match draws its tooltip and stops.
     */
    private void renderMaterialsHover(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!materialsPanelOpen || materials.isEmpty()) {
            return;
        }
        List<SchematicMaterialEntry> displayed = displayedMaterials();
        if (displayed.isEmpty()) {
            return;
        }
        int panelX = leftPos + CannonMenuLayout.WINDOW_WIDTH;
        int panelY = topPos;
        int pad = CannonMenuLayout.MATERIALS_INNER_PADDING;
        int innerX = panelX + pad;
        int columns = CannonMenuLayout.MATERIALS_COLUMNS;
        int rowHeight = CannonMenuLayout.MATERIALS_ROW_HEIGHT;
        int gridTop = panelY + 33;
        int gridBottom = panelY + CannonMenuLayout.MATERIALS_PANEL_HEIGHT - pad;
        int rowsPerColumn = Math.max(1, (gridBottom - gridTop) / rowHeight);
        int slotsPerPanel = rowsPerColumn * columns;
        int cellWidth = CannonMenuLayout.MATERIALS_GRID_WIDTH / columns;
        int firstVisible = materialsScrollOffset * columns;
        int lastVisible = Math.min(displayed.size(), firstVisible + slotsPerPanel);
        for (int index = firstVisible; index < lastVisible; index++) {
            int column = (index - firstVisible) % columns;
            int row = (index - firstVisible) / columns;
            int slotSize = 18;
            int slotX = innerX + column * cellWidth + (cellWidth - slotSize) / 2;
            int slotY = gridTop + row * rowHeight;
            if (inside(mouseX, mouseY, slotX, slotY, slotSize, slotSize)) {
                SchematicMaterialEntry entry = displayed.get(index);
                int owned = ownedFor(entry);
                List<Component> tooltip = new ArrayList<>();
                tooltip.add(entry.stack().getHoverName());
                // The owned and required line is green once owned reaches required and red
                // otherwise; ownedFor already caps owned at required.
                tooltip.add(Component.translatable("gui.portable_building_cannon.materials_entry", owned, entry.required())
                        .withStyle(owned >= entry.required() ? ChatFormatting.GREEN : ChatFormatting.RED));
                graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Public view of the cached panel state, as last updated by init or containerTick.
     */
    public boolean isMaterialsPanelOpen() {
        return materialsPanelOpen;
    }

    /**
     * Screen-space rectangle of the materials panel, computed from the current window position
     * whether or not the panel is open.
     */
    public Rect2i getMaterialsPanelArea() {
        return new Rect2i(leftPos + CannonMenuLayout.WINDOW_WIDTH, topPos,
                CannonMenuLayout.MATERIALS_PANEL_WIDTH, CannonMenuLayout.MATERIALS_PANEL_HEIGHT);
    }

    /**
     * Same hit test as renderMaterialsHover, returning the entry's stack as stored (not copied
     * here), or EMPTY when the panel is closed, the list is empty or no slot is under the cursor.
     */
    public ItemStack getHoveredMaterialStack(double mouseX, double mouseY) {
        if (!materialsPanelOpen || materials == null || materials.isEmpty()) {
            return ItemStack.EMPTY;
        }
        List<SchematicMaterialEntry> displayed = displayedMaterials();
        if (displayed.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int panelX = leftPos + CannonMenuLayout.WINDOW_WIDTH;
        int panelY = topPos;
        int pad = CannonMenuLayout.MATERIALS_INNER_PADDING;
        int innerX = panelX + pad;
        int columns = CannonMenuLayout.MATERIALS_COLUMNS;
        int rowHeight = CannonMenuLayout.MATERIALS_ROW_HEIGHT;
        int gridTop = panelY + 33;
        int gridBottom = panelY + CannonMenuLayout.MATERIALS_PANEL_HEIGHT - pad;
        int rowsPerColumn = Math.max(1, (gridBottom - gridTop) / rowHeight);
        int slotsPerPanel = rowsPerColumn * columns;
        int cellWidth = CannonMenuLayout.MATERIALS_GRID_WIDTH / columns;
        int firstVisible = materialsScrollOffset * columns;
        int lastVisible = Math.min(displayed.size(), firstVisible + slotsPerPanel);
        for (int index = firstVisible; index < lastVisible; index++) {
            int column = (index - firstVisible) % columns;
            int row = (index - firstVisible) / columns;
            int slotSize = 18;
            int slotX = innerX + column * cellWidth + (cellWidth - slotSize) / 2;
            int slotY = gridTop + row * rowHeight;
            if (mouseX >= slotX && mouseX < slotX + slotSize
                    && mouseY >= slotY && mouseY < slotY + slotSize) {
                return displayed.get(index).stack();
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns the 18x18 screen rectangle of the hovered slot, with a zero-sized rectangle meaning
     * no slot is hovered.
     */
    public Rect2i getHoveredMaterialSlotArea(double mouseX, double mouseY) {
        if (!materialsPanelOpen || materials == null || materials.isEmpty()) {
            return new Rect2i(0, 0, 0, 0);
        }
        List<SchematicMaterialEntry> displayed = displayedMaterials();
        if (displayed.isEmpty()) {
            return new Rect2i(0, 0, 0, 0);
        }
        int panelX = leftPos + CannonMenuLayout.WINDOW_WIDTH;
        int panelY = topPos;
        int pad = CannonMenuLayout.MATERIALS_INNER_PADDING;
        int innerX = panelX + pad;
        int columns = CannonMenuLayout.MATERIALS_COLUMNS;
        int rowHeight = CannonMenuLayout.MATERIALS_ROW_HEIGHT;
        int gridTop = panelY + 33;
        int gridBottom = panelY + CannonMenuLayout.MATERIALS_PANEL_HEIGHT - pad;
        int rowsPerColumn = Math.max(1, (gridBottom - gridTop) / rowHeight);
        int slotsPerPanel = rowsPerColumn * columns;
        int cellWidth = CannonMenuLayout.MATERIALS_GRID_WIDTH / columns;
        int firstVisible = materialsScrollOffset * columns;
        int lastVisible = Math.min(displayed.size(), firstVisible + slotsPerPanel);
        for (int index = firstVisible; index < lastVisible; index++) {
            int column = (index - firstVisible) % columns;
            int row = (index - firstVisible) / columns;
            int slotSize = 18;
            int slotX = innerX + column * cellWidth + (cellWidth - slotSize) / 2;
            int slotY = gridTop + row * rowHeight;
            if (mouseX >= slotX && mouseX < slotX + slotSize
                    && mouseY >= slotY && mouseY < slotY + slotSize) {
                return new Rect2i(slotX, slotY, slotSize, slotSize);
            }
        }
        return new Rect2i(0, 0, 0, 0);
    }

    /**
     * Colour constants are packed ARGB ints for GuiGraphics.fill; SHADOW has alpha 0xA0.
     */
    private static final int SHADOW = 0xA0000000;
    private static final int OUTLINE = -14016479;
    private static final int BROWN_DARK = -11192010;
    private static final int BROWN_MID = -7774891;
    private static final int BROWN_LIGHT = -3764867;
    private static final int PARCHMENT_DARK = -6524330;
    private static final int PARCHMENT = -1845836;
    private static final int PARCHMENT_LIGHT = -3889;
    private static final int CONTROL_DARK = -9934753;
    private static final int CONTROL_TOP = -4672613;
    private static final int CONTROL_BOTTOM = -7238022;
    private static final int BLUE_TOP = -6641712;
    private static final int BLUE_BOTTOM = -9141330;
    private static final int BLUE_DOT = -9930849;
    private static final int LABEL_DARK = -11979208;
    private static final int LABEL_LIGHT = -593176;
    /**
     * These two colours are filled over each material icon to mark it satisfied or missing.
     */
    private static final int COLOR_OK = 1349116009;
    private static final int COLOR_MISSING = 1356880200;

    /**
     * The 212-by-128 panel is stacked in bands: a title bar at 0-19, controls at 21-76, a mode
     * strip at 78-95 and a fuel bar at 97-128. The two double lines at x + 40 and x + 170 frame
     * the gauge, which runs from x + 49 to x + 163.
     */
    private static void drawConfigurationPanel(GuiGraphics graphics, int x, int y) {
        int width = 212;
        graphics.fill(x + 3, y + 3, x + width + 3, y + 128 + 3, SHADOW);
        drawBeveledPanel(graphics, x, y, width, 19, BROWN_LIGHT, BROWN_MID);
        drawTitlePlate(graphics, x + 9, y + 3, width - 18, 13);
        drawBeveledPanel(graphics, x + 4, y + 21, width - 8, 55, CONTROL_TOP, CONTROL_BOTTOM);
        drawControlDetail(graphics, x, y);
        drawBeveledPanel(graphics, x + 4, y + 78, width - 8, 17, BLUE_TOP, BLUE_BOTTOM);
        drawBlueDither(graphics, x + 8, y + 81, width - 16, 11);
        drawBeveledPanel(graphics, x + 4, y + 97, width - 8, 31, BROWN_LIGHT, BROWN_MID);
        graphics.fill(x + 40, y + 101, x + 41, y + 125, BROWN_DARK);
        graphics.fill(x + 41, y + 101, x + 42, y + 125, BROWN_LIGHT);
        graphics.fill(x + 170, y + 101, x + 171, y + 125, BROWN_DARK);
        graphics.fill(x + 171, y + 101, x + 172, y + 125, BROWN_LIGHT);
    }

    /**
     * Overlapping fills build a plate whose corners are notched by drawing the outer layer in two
     * offset rectangles, with caps painted at both ends.
     */
    private static void drawTitlePlate(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y + 2, x + width, y + height - 1, PARCHMENT_DARK);
        graphics.fill(x + 4, y, x + width - 4, y + height, PARCHMENT_DARK);
        graphics.fill(x + 5, y + 1, x + width - 5, y + height - 2, PARCHMENT);
        graphics.fill(x + 6, y + 1, x + width - 6, y + 2, PARCHMENT_LIGHT);
        graphics.fill(x + 6, y + height - 3, x + width - 6, y + height - 2, -4085373);
        graphics.fill(x, y + 3, x + 2, y + height - 2, -6594517);
        graphics.fill(x + 2, y + 1, x + 4, y + height, -1594293);
        graphics.fill(x + 3, y + 3, x + 5, y + height - 2, -10123);
        graphics.fill(x + width - 4, y + 1, x + width - 2, y + height, -1594293);
        graphics.fill(x + width - 2, y + 3, x + width, y + height - 2, -6594517);
    }

    /**
     * The vertical double lines at x + 49 and x + 143 separate the material, mode and structure
     * columns, whose captions sit at x + 29, x + 97 and x + 176. Dots every 5 pixels along y + 72
     * and four rivets finish the corners.
     */
    private static void drawControlDetail(GuiGraphics graphics, int x, int y) {
        graphics.fill(x + 49, y + 25, x + 50, y + 72, CONTROL_DARK);
        graphics.fill(x + 50, y + 25, x + 51, y + 72, -3093584);
        graphics.fill(x + 143, y + 25, x + 144, y + 72, CONTROL_DARK);
        graphics.fill(x + 144, y + 25, x + 145, y + 72, -3093584);
        for (int dotX = x + 8; dotX < x + CannonMenuLayout.WINDOW_WIDTH - 8; dotX += 5) {
            graphics.fill(dotX, y + 72, dotX + 2, y + 73, -8948381);
        }
        drawRivet(graphics, x + 8, y + 25);
        drawRivet(graphics, x + CannonMenuLayout.WINDOW_WIDTH - 10, y + 25);
        drawRivet(graphics, x + 8, y + 69);
        drawRivet(graphics, x + CannonMenuLayout.WINDOW_WIDTH - 10, y + 69);
    }

    /**
     * The top row gets a dot every 4 pixels; bottom dots alternate an offset of 0 and 2, so
     * columns 0, 4 and 8 put bottom dots at 0, 6 and 8.
     */
    private static void drawBlueDither(GuiGraphics graphics, int x, int y, int width, int height) {
        for (int column = 0; column < width; column += 4) {
            graphics.fill(x + column, y, x + column + 1, y + 1, BLUE_DOT);
            int bottomOffset = ((column / 4) & 1) * 2;
            graphics.fill(x + column + bottomOffset, y + height - 1,
                    x + column + bottomOffset + 1, y + height, BLUE_DOT);
        }
    }

    private static void drawRivet(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 2, y + 2, CONTROL_DARK);
        graphics.fill(x, y, x + 1, y + 1, -2040639);
    }

    /**
     * Layers, back to front: a shadow offset by 2, a 1-pixel outline, a dark border, a vertical
     * gradient inset by 2, then a top and left highlight mixed 28% toward white and a bottom and
     * right shade mixed 42% toward OUTLINE.
     */
    private static void drawBeveledPanel(GuiGraphics graphics, int x, int y,
            int width, int height, int topColor, int bottomColor) {
        graphics.fill(x + 2, y + 2, x + width + 2, y + height + 2, SHADOW);
        graphics.fill(x, y, x + width, y + height, OUTLINE);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BROWN_DARK);
        fillVerticalGradient(graphics, x + 2, y + 2, width - 4, height - 4, topColor, bottomColor);
        int highlight = blend(topColor, 0xFFFFFFFF, 0.28F);
        int shade = blend(bottomColor, OUTLINE, 0.42F);
        graphics.fill(x + 2, y + 2, x + width - 2, y + 3, highlight);
        graphics.fill(x + 2, y + 2, x + 3, y + height - 2, highlight);
        graphics.fill(x + 2, y + height - 3, x + width - 2, y + height - 2, shade);
        graphics.fill(x + width - 3, y + 2, x + width - 2, y + height - 2, shade);
    }

    /**
     * Draws one 1-pixel row per fill. Dividing by height - 1 makes the last row exactly
     * bottomColor, and the max with 1 keeps a 1-row gradient from dividing by zero.
     */
    private static void fillVerticalGradient(GuiGraphics graphics, int x, int y, int width,
            int height, int topColor, int bottomColor) {
        int denominator = Math.max(1, height - 1);
        for (int row = 0; row < height; row++) {
            graphics.fill(x, y + row, x + width, y + row + 1,
                    blend(topColor, bottomColor, (float) row / denominator));
        }
    }

    /**
     * Linear mix of each RGB channel, rounded, with the alpha forced opaque, so translucent inputs
     * lose their alpha. Example: halfway between black and white gives round(127.5) = 128 per
     * channel.
     */
    private static int blend(int first, int second, float progress) {
        int red = Math.round(((first >> 16) & 0xFF) * (1.0F - progress)
                + ((second >> 16) & 0xFF) * progress);
        int green = Math.round(((first >> 8) & 0xFF) * (1.0F - progress)
                + ((second >> 8) & 0xFF) * progress);
        int blue = Math.round((first & 0xFF) * (1.0F - progress)
                + (second & 0xFF) * progress);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Draws the frame and an empty striped track, then repeats the gradient and stripes in the
     * fill colours, clipped by a scissor to the filled width, and finally draws three quarter
     * markers.
     */
    private static void drawFuelGauge(GuiGraphics graphics, int x, int y, float progress) {
        int width = 114;
        int height = 10;
        int clampedFill = Math.round(width * Math.max(0.0F, Math.min(1.0F, progress)));
        graphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, OUTLINE);
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, -4027527);
        graphics.fill(x, y, x + width, y + height, -13355462);
        fillVerticalGradient(graphics, x + 1, y + 1, width - 2, height - 2, -10723229, -12499896);
        // Each stripe moves one column right per row, giving a diagonal. Starting at -height lets
        // stripes that begin left of the bar still cover its lower-left corner, and the column
        // check keeps them inside the 1-pixel border.
        for (int stripe = -height; stripe < width; stripe += 7) {
            for (int row = 1; row < height - 1; row++) {
                int column = stripe + row;
                if (column >= 1 && column < width - 1) {
                    graphics.fill(x + column, y + row, x + column + 1, y + row + 1, -9670542);
                }
            }
        }
        // Nothing is filled at zero; otherwise the scissor ends at x + clampedFill, so full fuel
        // covers up to the inner right edge.
        if (clampedFill > 0) {
            graphics.enableScissor(x + 1, y + 1, x + clampedFill, y + height - 1);
            fillVerticalGradient(graphics, x + 1, y + 1, width - 2, height - 2, -10642, -4690385);
            graphics.fill(x + 1, y + 1, x + width - 1, y + 2, -4709);
            for (int stripe = -height; stripe < width; stripe += 7) {
                for (int row = 2; row < height - 1; row++) {
                    int column = stripe + row;
                    if (column >= 1 && column < width - 1) {
                        graphics.fill(x + column, y + row, x + column + 1, y + row + 1, -2584516);
                    }
                }
            }
            graphics.disableScissor();
        }
        // Markers fall at width * 1/4, 2/4 and 3/4, which for 114 pixels is 28, 57 and 85 in
        // integer division.
        for (int marker = 1; marker < 4; marker++) {
            int markerX = x + width * marker / 4;
            graphics.fill(markerX, y + 1, markerX + 1, y + height - 1, 1614815264);
        }
    }

    /**
     * Scales text down only, never up, to fit maxWidth. It is centred by translating to centerX
     * and drawing at minus half the unscaled width in scaled space. Example: 240-pixel text in 184
     * pixels draws at scale 184 / 240, about 0.77.
     */
    private void drawFittedCenteredString(GuiGraphics graphics, Component text, int centerX,
            int y, int maxWidth, int color) {
        // The max with 1 keeps an empty text from causing a division by zero.
        int textWidth = Math.max(1, font.width(text));
        float scale = Math.min(1.0F, (float) maxWidth / textWidth);
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, -textWidth / 2, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * Minimal widget that paints its own button with an up arrow, shows its tooltip on hover and
     * calls onPress when clicked.
     */
    private static class SmallUpArrowButton extends AbstractWidget {
        interface OnPress { void onPress(SmallUpArrowButton b); }
        private final OnPress onPress;
        private Component tooltip;

        SmallUpArrowButton(int x, int y, int w, int h, OnPress onPress, Component tooltip) {
            super(x, y, w, h, tooltip);
            this.onPress = onPress;
            this.tooltip = tooltip;
        }

        void setToolTip(Component t) { this.tooltip = t; }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
            boolean hov = isHovered();
            int x = getX(), y = getY(), w = width, h = height;
            g.fill(x + 1, y + 1, x + w + 1, y + h + 1, SHADOW);
            g.fill(x, y, x + w, y + h, OUTLINE);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BROWN_DARK);
            // Gradient over h - 2 rows, each mixed 35% toward a lighter colour while hovered.
            for (int r = 0; r < h - 2; r++) {
                int col = blend(-1594293, -6594517, (float) r / Math.max(1, h - 3));
                if (hov) col = blend(col, -10123, 0.35F);
                g.fill(x + 1, y + 1 + r, x + w - 1, y + 2 + r, col);
            }
            g.fill(x + 1, y + 1, x + w - 1, y + 2, hov ? -10123 : BROWN_LIGHT);
            g.fill(x + 1, y + 1, x + 2, y + 2, BROWN_DARK);
            g.fill(x + w - 2, y + 1, x + w - 1, y + 2, BROWN_DARK);
            // The arrow is a tip, three widening rows and a stem around the centre, drawn first as
            // a shadow shifted 1 pixel right and then on top in white.
            int cx = x + w / 2, cy = y + h / 2;
            int arrowCol = 0xFFFFFFFF, shadowCol = -10867187;
            g.fill(cx - 3 + 1, cy + 1, cx + 4 + 1, cy + 2, shadowCol);
            g.fill(cx - 2 + 1, cy, cx + 3 + 1, cy + 1, shadowCol);
            g.fill(cx - 1 + 1, cy - 1, cx + 2 + 1, cy, shadowCol);
            g.fill(cx + 1, cy, cx + 1 + 1, cy + 4, shadowCol);
            g.fill(cx - 3, cy + 1, cx + 4, cy + 2, arrowCol);
            g.fill(cx - 2, cy, cx + 3, cy + 1, arrowCol);
            g.fill(cx - 1, cy - 1, cx + 2, cy, arrowCol);
            g.fill(cx, cy - 2, cx + 1, cy - 1, arrowCol);
            g.fill(cx, cy, cx + 1, cy + 3, arrowCol);
            // The tooltip is drawn from inside renderWidget while hovered, using the client font.
            if (tooltip != null && hov) g.renderTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
        }

        /**
         * Same per-channel mix as the outer blend, including the forced opaque alpha.
         */
        private int blend(int from, int to, float t) {
            int r = Math.round(((from >> 16) & 0xFF) * (1 - t) + ((to >> 16) & 0xFF) * t);
            int gch = Math.round(((from >> 8) & 0xFF) * (1 - t) + ((to >> 8) & 0xFF) * t);
            int b = Math.round((from & 0xFF) * (1 - t) + (to & 0xFF) * t);
            return 0xFF000000 | (r << 16) | (gch << 8) | b;
        }

        /**
         * Reached through AbstractWidget's click handling, which checks active and visible, so the
         * config-driven flags set in init gate the press.
         */
        @Override
        public void onClick(double mx, double my) { if (onPress != null) onPress.onPress(this); }

        /**
         * Narrates as a standard button using the message passed to the constructor, which is the
         * tooltip text.
         */
        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) { defaultButtonNarrationText(out); }
    }
}
