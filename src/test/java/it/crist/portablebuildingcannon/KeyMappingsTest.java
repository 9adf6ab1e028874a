/*
 * Tests the builder arm's keys and the shape wheel by pressing keys and mouse buttons on a host,
 * ticking it, then checking what was drawn, which screen is open, which chat messages came back
 * and which payloads were sent. keys() holds a whole chord before letting go and then ticks once.
 * wheel() opens the wheel, points at an offset from its centre, and closes it by releasing the
 * button. sent() reads the network registry's record of sent payloads, and LockedPreviewTest also
 * uses it to count move payloads. Armed hosts come from the SchematicMaterialsTest and
 * CannonScreenTest helpers.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import it.crist.portablebuildingcannon.client.CannonScreen;
import it.crist.portablebuildingcannon.client.CannonUpgradeScreen;
import it.crist.portablebuildingcannon.client.ShapeWheelScreen;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.network.ExchangeModePayload;
import it.crist.portablebuildingcannon.network.WandShapePayload;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

class KeyMappingsTest {
    /** Presses the keys in order, lets go of them, then runs a tick. */
    private static void keys(GameHost host, int... keys) {
        // Every key is down before any is released, so a chord such as Ctrl+Z is seen as one
        // combination and not as two separate presses.
        for (int key : keys) host.client().pressKey(key);
        for (int key : keys) host.client().releaseKey(key);
        host.tick();
    }

    private static boolean materialsShown(GameHost host) {
        // The material list counts as shown when its title is among the strings recorded by the
        // host's renderer.
        return host.render().recordedStrings().contains("Schematic Materials");
    }

    @Test
    void ctrlZTogglesTheMaterialListAltAndUseOpenTheSettingsAndUTheUpgrades() throws Exception {
        // The schematic file is created on disk before the host loads it, and the finally block
        // deletes it even when an assertion fails.
        Path file = SchematicMaterialsTest.pillar("keys_materials", 2);
        try {
            GameHost host = SchematicMaterialsTest.armed(SchematicMaterialsTest.schematic("keys_materials.nbt"));
            // The list appears without any key, so after two ticks it must already be drawn,
            // before the first toggle.
            host.tick(2);
            assertTrue(materialsShown(host));
            keys(host, GLFW.GLFW_KEY_LEFT_CONTROL, InputConstants.KEY_Z);
            assertFalse(materialsShown(host));
            // Hiding the list also sends a chat message, read here as the player's newest client
            // message.
            assertEquals("Material list hidden", host.client().player().clientMessages().getLast().message().getString());
            // A second Ctrl+Z brings the list back, so the combination toggles and does not only
            // hide.
            keys(host, GLFW.GLFW_KEY_LEFT_CONTROL, InputConstants.KEY_Z);
            assertTrue(materialsShown(host));

            // Alt stays held through the use press and two ticks and is released only afterwards,
            // so use is handled while the modifier is still down.
            host.client().pressKey(342); // Left Alt, Create's tool-menu key
            host.client().pressUse();
            host.tick(2);
            host.client().releaseUse();
            host.client().releaseKey(342);
            assertInstanceOf(CannonScreen.class, host.client().minecraft().screen);
            // The settings screen is closed first, so U is pressed while no screen is open.
            host.player().closeContainer();
            keys(host, InputConstants.KEY_U);
            assertInstanceOf(CannonUpgradeScreen.class, host.client().minecraft().screen);
            host.client().minecraft().setScreen(null);
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void theKeysAskForTheirModifierModeAndConfigAndFallBackToTheOffhandArm() {
        // Default settings are not Schematic mode, so neither Ctrl+Z nor a plain Z may send any
        // message.
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT, null);
        keys(host, GLFW.GLFW_KEY_LEFT_CONTROL, InputConstants.KEY_Z); // not in Schematic mode
        keys(host, InputConstants.KEY_Z);
        assertTrue(host.client().player().clientMessages().isEmpty());

        // While upgrading is off in the config, U opens no screen.
        CannonScreenTest.enableUpgrading(false);
        keys(host, InputConstants.KEY_U);
        assertNull(host.client().minecraft().screen);
        CannonScreenTest.enableUpgrading(true);
        // The upgrades are set on the arm before it moves to the off hand. The stack carries them
        // there, so the opened screen draws "MAX".
        host.player().getMainHandItem().set(PortableBuildingCannon.CANNON_UPGRADES.get(), new CannonUpgrades(5, 0, 0, 0, 0, null));
        // With the arm in the off hand and the main hand empty, U has to find the arm in the off
        // hand.
        host.hold(InteractionHand.OFF_HAND, host.player().getMainHandItem());
        host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The tick lets the hand change register before U is pressed.
        host.tick();
        keys(host, InputConstants.KEY_U);
        assertTrue(host.render().recordedStrings().contains("MAX"));
        host.client().minecraft().setScreen(null);
    }

    /** Holds the middle button long enough for the wheel, points at (dx, dy) from its centre and lets go. */
    private static void wheel(GameHost host, int dx, int dy, int... keysOnTheWheel) throws InterruptedException {
        // The sleep keeps the middle button down for 200 ms of real time before the tick, long
        // enough for the wheel to open.
        host.client().pressMouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        Thread.sleep(200);
        host.tick();
        assertInstanceOf(ShapeWheelScreen.class, host.client().minecraft().screen);
        // The offsets are measured from the centre of the 427x240 screen. For example, dx 60 and
        // dy 0 put the pointer at (273.5, 120), on the right segment.
        host.client().moveMouse(427 / 2.0 + dx, 240 / 2.0 + dy);
        // Extra keys are pressed after the pointer moves and released only after the button, so
        // the wheel still sees them when it closes.
        for (int key : keysOnTheWheel) host.client().pressKey(key);
        // A render between pointing and releasing lets the wheel take in the hovered segment.
        host.render();
        host.client().releaseMouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        for (int key : keysOnTheWheel) host.client().releaseKey(key);
        host.tick();
        assertNull(host.client().minecraft().screen);
    }

    static <T> List<T> sent(Class<T> type) {
        // Returns, in send order, every recorded payload of the given type.
        return NetworkRegistry.sent().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void theWheelPicksTheShapeUnderThePointerAndLeavesTheShapeInItsCentre() throws InterruptedException {
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT.withMode(CannonMode.REPLACE), null);
        // Flood, single, row and column sit at the top, right, bottom and left.
        wheel(host, 60, 0);
        // A dy of 2 is slightly off the axis, yet the pointer still lands on the left segment,
        // column.
        wheel(host, -60, 2);
        assertEquals(List.of(WandShape.SINGLE, WandShape.COLUMN), sent(WandShapePayload.class).stream().map(WandShapePayload::shape).toList());
        // Besides the payloads, the held arm's settings now carry the last picked shape.
        assertEquals(WandShape.COLUMN, host.player().getMainHandItem().get(PortableBuildingCannon.SETTINGS.get()).shape());
        // In the centre nothing is picked; X there flips the exchange scope.
        wheel(host, 10, 10, GLFW.GLFW_KEY_X);
        // Still two shape payloads, because releasing in the centre picks nothing.
        assertEquals(2, sent(WandShapePayload.class).size());
        assertEquals(List.of(new ExchangeModePayload(InteractionHand.MAIN_HAND)), sent(ExchangeModePayload.class));
    }
}
