/*
 * Shows a radial menu for picking a wand shape for the cannon held in one hand. The constructors
 * filter the shape list by the settings and upgrades. Each frame works out the hovered slot from
 * the cursor angle. Releasing the left or middle button writes the chosen shape onto the local
 * stack, sends a WandShapePayload and closes. In REPLACE mode a scope line can be toggled by
 * clicking it or pressing X, which sends ExchangeModePayload. Shift-scrolling changes the radius
 * locally and on the server without closing the wheel. Releasing before the cursor has ever left
 * the central dead zone closes with no change.
 */
package it.crist.portablebuildingcannon.client;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.network.ExchangeModePayload;
import it.crist.portablebuildingcannon.network.RadiusScrollPayload;
import it.crist.portablebuildingcannon.network.WandShapePayload;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class ShapeWheelScreen extends Screen {
    /**
     * Side of each square slot in GUI pixels; the 16-pixel item is drawn at offset 3, which leaves
     * a 3-pixel margin on every side.
     */
    private static final int SLOT_SIZE = 22;
    /**
     * Distance from the screen centre to each slot centre, as a percent of the smaller screen
     * side.
     */
    private static final int SLOT_RADIUS_PERCENT = 32;
    // Icon stacks are created lazily on first use
    private static final Map<WandShape, ItemStack> ICONS = new EnumMap<>(WandShape.class);
    private final InteractionHand hand;
    private final List<WandShape> options;
    private final boolean exchangeMode; // REPLACE machines get the exchange-scope toggle
    /**
     * Scope flag as displayed; it starts from the settings and after each toggle is set to the
     * inverse of the held stack's value.
     */
    private boolean exchangeMatching;
    /**
     * Index into options of the highlighted slot; -1 means nothing is highlighted.
     */
    private int selected = -1;
    private boolean scopeClicked; // the left press toggled the scope, so its release does not commit

    public ShapeWheelScreen(InteractionHand hand, CannonSettings settings) {
        super(Component.translatable("message.portable_building_cannon.wand_wheel_hint"));
        this.hand = hand;
        // Without explicit upgrades the shape list is filtered against CannonUpgrades.DEFAULT.
        this.options = shapesFor(settings, CannonUpgrades.DEFAULT);
        this.exchangeMode = settings.mode() == CannonMode.REPLACE;
        this.exchangeMatching = settings.exchangeMatchingOnly();
    }

    public ShapeWheelScreen(InteractionHand hand, CannonSettings settings, CannonUpgrades upgrades) {
        super(Component.translatable("message.portable_building_cannon.wand_wheel_hint"));
        this.hand = hand;
        this.options = shapesFor(settings, upgrades);
        this.exchangeMode = settings.mode() == CannonMode.REPLACE;
        this.exchangeMatching = settings.exchangeMatchingOnly();
    }

    @Override
    protected void init() {
        super.init();
        // Clears the highlight whenever the screen is laid out again, so a stale index from an
        // earlier layout is never committed.
        this.selected = -1;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the wheel instead of pausing it.
        return false;
    }

    /**
     * Left empty to suppress the default background; render draws its own half-transparent black
     * fill instead.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0x80000000);
        double center_x = this.width / 2.0D;
        double center_y = this.height / 2.0D;
        double radius = this.wheelRadius();
        // Selection is refreshed before drawing so the highlighted slot always matches the cursor
        // of this frame.
        this.updateSelection(mouseX, mouseY, center_x, center_y, radius);
        for (int index = 0; index < this.options.size(); index++) {
            WandShape shape = this.options.get(index);
            // Slot 0 sits straight up (-π/2, because GUI y grows downward) and the rest follow
            // clockwise at equal steps; with 4 options, index 1 lands at angle 0, to the right.
            double angle = -Math.PI / 2.0D + index * (Math.PI * 2.0D / this.options.size());
            // Subtracting half the slot size centres the square on the point on the circle.
            int slot_x = (int) Math.round(center_x + Math.cos(angle) * radius) - SLOT_SIZE / 2;
            int slot_y = (int) Math.round(center_y + Math.sin(angle) * radius) - SLOT_SIZE / 2;
            boolean isSel = index == this.selected;
            int bg = isSel ? 0xFFE8DCC7 : 0xFF3A3A3A;
            int inner = isSel ? 0xFFF7E0A6 : 0xFF5A5A5A;
            graphics.fill(slot_x - 1, slot_y - 1, slot_x + SLOT_SIZE + 1, slot_y + SLOT_SIZE + 1, bg);
            graphics.fill(slot_x, slot_y, slot_x + SLOT_SIZE, slot_y + SLOT_SIZE, inner);
            if (isSel) {
                graphics.renderOutline(slot_x - 1, slot_y - 1, SLOT_SIZE + 2, SLOT_SIZE + 2, 0xFFF2C75C);
            }
            graphics.renderItem(shapeIcon(shape), slot_x + 3, slot_y + 3);
        }
        WandShape hi = this.selected >= 0 && this.selected < this.options.size() ? this.options.get(this.selected) : null;
        Component label = hi != null ? hi.displayName() : Component.translatable("message.portable_building_cannon.wand_wheel_hint");
        graphics.drawCenteredString(this.font, label.copy().withStyle(ChatFormatting.GOLD), this.width / 2, this.height / 2 - 10, 0xFFFFFFFF);
        graphics.drawCenteredString(this.font, Component.translatable("message.portable_building_cannon.wand_wheel_size_hint").withStyle(ChatFormatting.GRAY), this.width / 2, this.height / 2 + 2, 0xFFFFFFFF);
        if (this.exchangeMode) { // clickable scope chip
            graphics.drawCenteredString(this.font,
                    Component.translatable(this.exchangeMatching
                            ? "message.portable_building_cannon.wand_wheel_scope_matched"
                            : "message.portable_building_cannon.wand_wheel_scope_all").withStyle(ChatFormatting.GRAY),
                    this.width / 2, this.height / 2 + 14, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing left or middle closes the wheel, except the left release of a scope chip
        // click. It only applies a shape when one is selected.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.scopeClicked) {
            // Clearing the flag here means only this one release is swallowed, and the next left
            // release commits normally.
            this.scopeClicked = false;
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE || button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            this.commit();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.exchangeMode && button == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && this.scopeHintBounds().contains((int) mouseX, (int) mouseY)) {
            this.toggleScope();
            this.scopeClicked = true;
            return true;
        }
        // Consumes left presses without calling super; other buttons report unhandled, yet a
        // middle release still commits in mouseReleased.
        return button == GLFW.GLFW_MOUSE_BUTTON_LEFT;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // X toggles only in exchange mode; every other key goes to the default handling, so Escape
        // closes without committing.
        if (this.exchangeMode && keyCode == GLFW.GLFW_KEY_X) {
            this.toggleScope();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void toggleScope() {
        // The server applies the toggle; locally the flag is predicted by inverting the value
        // currently stored on the held stack, and the HUD shows that prediction.
        PacketDistributor.sendToServer(new ExchangeModePayload(this.hand));
        if (this.minecraft != null && this.minecraft.player != null) {
            ItemStack tool = this.minecraft.player.getItemInHand(this.hand);
            CannonSettings s = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
            this.exchangeMatching = !s.exchangeMatchingOnly();
            ExchangeModeHud.show(this.exchangeMatching);
        }
    }

    private Rect2i scopeHintBounds() {
        // Same y as the scope line in render; the clickable box is 180 pixels wide, centred, and
        // runs from 2 pixels above the text to 2 pixels below one line height.
        int cy = this.height / 2 + 14;
        return new Rect2i(this.width / 2 - 90, cy - 2, 180, this.font.lineHeight + 4);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Only the sign of the vertical scroll is used, so any scroll amount changes the radius by
        // one step; the event is consumed even when no cannon is held.
        if (sy != 0 && hasShiftDown()) {
            if (this.minecraft != null && this.minecraft.player != null) {
                ItemStack tool = this.minecraft.player.getItemInHand(this.hand);
                if (tool.is(PortableBuildingCannon.CANNON.get())) {
                    // Applies the same step to the client stack right away so the change shows
                    // before the server confirms it.
                    RadiusScrollPayload.adjust(tool, (int) Math.signum(sy));
                    PacketDistributor.sendToServer(new RadiusScrollPayload(this.hand, (int) Math.signum(sy)));
                }
            }
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    private void commit() {
        // With no player there is nothing to update, so the wheel just closes.
        if (this.minecraft == null || this.minecraft.player == null) {
            this.onClose();
            return;
        }
        ItemStack tool = this.minecraft.player.getItemInHand(this.hand);
        // Needs a valid highlighted index and a cannon still in the hand; otherwise the wheel
        // closes without sending anything.
        if (this.selected >= 0 && this.selected < this.options.size() && tool.is(PortableBuildingCannon.CANNON.get())) {
            WandShape shape = this.options.get(this.selected);
            CannonSettings s = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
            // Writes the shape locally for immediate feedback; the payload carries the shape and
            // the hollow flag of the updated settings.
            tool.set(PortableBuildingCannon.SETTINGS.get(), s.withShape(shape));
            PacketDistributor.sendToServer(new WandShapePayload(this.hand, shape, s.withShape(shape).hollow()));
        }
        this.onClose();
    }

    private void updateSelection(double mx, double my, double cx, double cy, double r) {
        double dx = mx - cx;
        double dy = my - cy;
        // Dead zone: a squared distance below 0.12·r² (a radius of about 0.35·r) keeps the
        // previous selection instead of picking a slot.
        if (dx * dx + dy * dy < r * r * 0.12D) return;
        double slice = 2.0D * Math.PI / this.options.size();
        // atan2 counts from +x, so adding π/2 puts slot 0 at the top as in render; rounding picks
        // the nearest slot centre and floorMod wraps negatives. With 4 options, a cursor up-left
        // at -0.9π gives (-0.4π)/(0.5π) = -0.8, which rounds to -1 and wraps to slot 3.
        this.selected = Math.floorMod(Math.round((Math.atan2(dy, dx) + Math.PI / 2.0D) / slice), this.options.size());
    }

    private double wheelRadius() {
        // For example, a 480×270 GUI gives 270 × 32 / 100 = 86.4 pixels.
        return Math.min(this.width, this.height) * SLOT_RADIUS_PERCENT / 100.0D;
    }

    public static ItemStack shapeIcon(WandShape shape) {
        // Each shape gets one cached stack, built on first request and reused on every later frame
        // and by any other caller.
        return ICONS.computeIfAbsent(shape, t -> new ItemStack(iconItem(t)));
    }

    private static Item iconItem(WandShape shape) {
        // The switch expression covers the enum with no default branch, so adding a WandShape
        // constant without an icon will not compile.
        return switch (shape) {
            case SINGLE -> Items.BRICK;
            case LINE -> Items.STRING;
            case ROW -> Items.RAIL;
            case COLUMN -> Items.LADDER;
            case GRID -> Items.IRON_BARS;
            case CIRCLE -> Items.ENDER_EYE;
            case SPHERE -> Items.SLIME_BALL;
            case BOX -> Items.BARREL;
            case FILL -> Items.WHITE_WOOL;
            case PRECISE -> Items.DIAMOND_PICKAXE;
            case SHAPELESS -> Items.IRON_PICKAXE;
            case ROCK -> Items.COBBLESTONE;
            case CHECKER -> Items.BLACK_WOOL;
            case FLOOD -> Items.SPONGE;
            case BLAST -> Items.TNT;
        };
    }

    // Display filter — delegates to CannonUpgrades.shapesFor.
    public static List<WandShape> shapesFor(CannonSettings s, CannonUpgrades u) {
        return CannonUpgrades.shapesFor(s, u);
    }
}
