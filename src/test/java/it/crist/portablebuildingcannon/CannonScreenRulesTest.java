/*
 * Drives the cannon's screens through simulated mouse and keyboard input and checks what they draw
 * and which payloads they send. shownAt moves the cursor and renders one frame, so the strings it
 * returns include the tooltip under that point. The arm and the click helper come from
 * CannonScreenTest, and KeyMappingsTest.sent lists the payloads of one type sent so far. The tests
 * cover the materials panel closing when Schematic mode is left, the upgrade screen's tooltips,
 * its maxed stat and its disabled notice, and the shape wheel's Shift-scroll radius and scope
 * chip.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.client.*;
import it.crist.portablebuildingcannon.data.*;
import it.crist.portablebuildingcannon.network.*;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

class CannonScreenRulesTest {
    private static List<String> shownAt(GameHost host, int x, int y) {
        // The move comes before the render so the frame's recorded strings include the tooltip for
        // this position.
        host.client().moveMouse(x, y);
        return host.render().recordedStrings();
    }

    @Test
    void leavingSchematicModeClosesTheMaterialsPanelAndEmptySlotsExplainThemselves() {
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC),
                new ItemStack(AllItems.SCHEMATIC.get()));
        CannonScreen screen = (CannonScreen) host.client().minecraft().screen;
        assertTrue(screen.isMaterialsPanelOpen());
        // With the materials panel open the window is 316 wide, so its centred left edge is (427 -
        // 316) / 2 = 55.
        int wide = (427 - 316) / 2;
        // The mode button 55 px into the window takes the arm out of Schematic mode, and the panel
        // must close with it.
        CannonScreenTest.click(host, wide + 55 + 9, 48 + 9);
        assertFalse(screen.isMaterialsPanelOpen());
        // Window 212 wide: (427 - 212) / 2 = 107, so every button moves left from where it sat
        // beside the panel.
        int left = (427 - 212) / 2; // the narrow window is centred again, its buttons with it
        // The button 77 px in sets Replace, as the assert below shows.
        CannonScreenTest.click(host, left + 77 + 9, 48 + 9);
        assertEquals(CannonMode.REPLACE, host.player().getMainHandItem().get(PortableBuildingCannon.SETTINGS.get()).mode());
        // Each hover checks that an empty slot or area explains itself: the fuel slot at (12, 106)
        // and the two areas along the top of the window.
        assertTrue(shownAt(host, left + 12 + 8, 106 + 8).contains("Fuel"));
        assertTrue(shownAt(host, left + 20, 30).contains("Block to Place"));
        assertTrue(shownAt(host, left + 150, 30).contains("Schematic or Package"));
        host.player().closeContainer();
    }

    @Test
    void theUpgradeScreenExplainsStatsShowsOnlyANoticeWhenDisabledAndMaxedStatsCannotBeHeld() {
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT, null);
        // The first stat is set to 5; the test relies on this being Speed's maximum.
        host.player().getMainHandItem().set(PortableBuildingCannon.CANNON_UPGRADES.get(), new CannonUpgrades(5, 0, 0, 0, 0, null));
        // A tick after giving 64 nuggets lets the client see them, so a failed purchase below
        // comes from the maxed stat and not from a lack of nuggets.
        host.give(new ItemStack(AllItems.EXP_NUGGET.get(), 64));
        host.tick();
        host.client().minecraft().setScreen(new CannonUpgradeScreen(InteractionHand.MAIN_HAND));
        // A 324 × 232 upgrade window centred on 427 × 240 gives left 51 and top 4.
        int left = (427 - 324) / 2;
        int top = (240 - 232) / 2;
        // Stat rows start 48 px below the top and sit 34 px apart; these four hovers read the
        // second to the fifth row, and their joined tooltips must name each effect.
        String tips = String.join("|", shownAt(host, left + 20, top + 48 + 34 + 10))
                + String.join("|", shownAt(host, left + 20, top + 48 + 34 * 2 + 10))
                + String.join("|", shownAt(host, left + 20, top + 48 + 34 * 3 + 10))
                + String.join("|", shownAt(host, left + 20, top + 48 + 34 * 4 + 10));
        for (String effect : List.of("block range", "fuel units", "fuel cost", "block schematic limit")) {
            assertTrue(tips.contains(effect), tips);
        }
        // Speed is maxed: holding its button buys nothing.
        host.client().moveMouse(left + 280, top + 60);
        host.client().pressMouse(0);
        // Forty-five frames with the button down is longer than the 41 frames that buy Speed in
        // CannonScreenTest.
        for (int i = 0; i < 45; i++) host.render();
        host.client().releaseMouse(0);
        host.tick();
        assertEquals(List.of(), KeyMappingsTest.sent(UpgradePurchasePayload.class));
        // The Stats tab takes the player back from Shapes.
        CannonScreenTest.click(host, left + 160, top + 30);
        CannonScreenTest.click(host, left + 60, top + 30);
        assertTrue(host.render().recordedStrings().contains("MAX"));

        // The config value is shared by every test, so the finally block turns upgrading back on
        // even when an assert fails.
        CannonScreenTest.enableUpgrading(false);
        try {
            host.client().minecraft().setScreen(new CannonUpgradeScreen(InteractionHand.MAIN_HAND));
            List<String> shown = host.render().recordedStrings();
            assertTrue(shown.contains("Upgrading is disabled") && !shown.contains("MAX") && !shown.contains("Stats"), shown::toString);
        } finally {
            CannonScreenTest.enableUpgrading(true);
            host.client().minecraft().setScreen(null);
        }
    }

    @Test
    void theWheelScrollsTheRadiusWithShiftAndItsScopeChipFlipsTheScopeOnAClick() {
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT.withMode(CannonMode.REPLACE), null);
        CannonSettings before = host.player().getMainHandItem().get(PortableBuildingCannon.SETTINGS.get());
        // The wheel opens directly with the arm's current settings and the default upgrades.
        host.client().minecraft().setScreen(new ShapeWheelScreen(InteractionHand.MAIN_HAND, before, CannonUpgrades.DEFAULT));
        // An unmodified scroll sends nothing, which is why only a single radius payload is
        // expected below.
        host.client().scroll(1); // without Shift: nothing
        host.client().pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        host.client().scroll(1);
        host.client().releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(List.of(new RadiusScrollPayload(InteractionHand.MAIN_HAND, 1)), KeyMappingsTest.sent(RadiusScrollPayload.class));
        // The expected label names the scope after the click has flipped it: the opposite of
        // before.exchangeMatchingOnly().
        String scope = before.exchangeMatchingOnly() ? "Scope: all exposed blocks (click to change)"
                : "Scope: matching blocks only (click to change)";
        // The scope chip sits 15 px below the screen centre.
        host.client().moveMouse(427 / 2.0, 240 / 2.0 + 15);
        // A right click on the chip must neither flip the scope nor close the wheel.
        host.client().pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.client().releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertInstanceOf(ShapeWheelScreen.class, host.client().minecraft().screen); // other buttons neither pick nor close
        host.client().pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // Checked while the left button is still down: the flip and its payload happen on the
        // press.
        assertTrue(host.render().recordedStrings().contains(scope));
        assertEquals(List.of(new ExchangeModePayload(InteractionHand.MAIN_HAND)), KeyMappingsTest.sent(ExchangeModePayload.class));
        host.client().releaseMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT); // the chip click's release keeps the wheel open
        assertInstanceOf(ShapeWheelScreen.class, host.client().minecraft().screen);
        // The centre of the wheel picks no shape, so the release closes it and no shape payload is
        // sent.
        host.client().moveMouse(427 / 2.0, 240 / 2.0);
        host.client().pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        host.client().releaseMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT); // in the centre: closes with no shape picked
        host.tick();
        assertNull(host.client().minecraft().screen);
        assertEquals(List.of(), KeyMappingsTest.sent(WandShapePayload.class));
        // The radius payload sent earlier has reached the server: the arm's stored radius is one
        // higher.
        assertEquals(before.radius() + 1, host.player().getMainHandItem().get(PortableBuildingCannon.SETTINGS.get()).radius());
    }
}
