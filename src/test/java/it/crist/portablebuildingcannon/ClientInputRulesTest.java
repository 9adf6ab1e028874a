/*
 * Checks how client input is routed to an arm held in the offhand while the main hand is empty:
 * the use key, scrolling with Shift or Ctrl, the middle click, and the H and X keys in each mode.
 * offhand builds the game with CannonScreenTest.arm and moves the arm's stack to the offhand.
 * cancels records whether each event of a type ended cancelled, and KeyMappingsTest.sent lists the
 * payloads sent, so each test compares what vanilla kept with what the arm took.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.client.QuillCapturePreview;
import it.crist.portablebuildingcannon.data.*;
import it.crist.portablebuildingcannon.network.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

class ClientInputRulesTest {
    /** A game whose arm, with these settings, is in the offhand; the main hand is empty. */
    private static GameHost offhand(CannonSettings settings) {
        GameHost host = CannonScreenTest.arm(settings, null);
        // The same stack moves to the offhand, and the main hand is then emptied.
        host.hold(InteractionHand.OFF_HAND, host.player().getMainHandItem());
        host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick();
        return host;
    }

    private static CannonSettings settings(GameHost host) {
        return host.player().getOffhandItem().get(PortableBuildingCannon.SETTINGS.get());
    }

    private static int slot(GameHost host) {
        return host.client().player().getInventory().selected;
    }

    private static void key(GameHost host, int key) {
        host.client().pressKey(key);
        host.client().releaseKey(key);
        host.tick();
    }

    /** Whether each posted event of the type reached the end of the bus cancelled. */
    private static <T extends net.neoforged.bus.api.Event & net.neoforged.bus.api.ICancellableEvent> List<Boolean> cancels(Class<T> type) {
        List<Boolean> cancelled = new ArrayList<>();
        // At LOWEST priority, with cancelled events still delivered, the listener sees each
        // event's final state after all other listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, type, event -> cancelled.add(event.isCanceled()));
        return cancelled;
    }

    @Test
    void theOffhandArmTakesUseOnceWhileHeldAndTheHoldEndsWhenTheArmLeavesTheHand() {
        GameHost host = offhand(CannonSettings.DEFAULT);
        List<Boolean> cancelled = cancels(InputEvent.InteractionKeyMappingTriggered.class);
        host.client().pressUse();
        host.tick(6); // the held key triggers use again after four ticks: swallowed, not sent again
        CannonUsePayload press = new CannonUsePayload(InteractionHand.OFF_HAND, false, true);
        assertEquals(List.of(press), KeyMappingsTest.sent(CannonUsePayload.class));
        // Each of the two triggers posts one event that stays uncancelled and one that ends
        // cancelled, giving four entries.
        assertEquals(List.of(false, true, false, true), cancelled); // the empty main hand is left to vanilla
        // Taking the arm out of the hand while use is held sends a release payload, whose last
        // flag is false.
        host.hold(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        host.tick();
        assertEquals(List.of(press, new CannonUsePayload(InteractionHand.OFF_HAND, false, false)),
                KeyMappingsTest.sent(CannonUsePayload.class));
        host.client().releaseUse();
        host.tick();
    }

    @Test
    void scrollIsTakenOnlyWithShiftForTheRadiusOrCtrlForARelocationSelection() {
        GameHost host = offhand(CannonSettings.DEFAULT.withMode(CannonMode.SURFACE));
        int radius = settings(host).radius();
        host.client().scroll(1);
        // Scrolling up from slot 0 wraps to slot 8.
        assertEquals(8, slot(host)); // no modifier: the hotbar moves
        host.client().sneak(true);
        host.client().scroll(1);
        host.client().sneak(false);
        host.tick();
        assertEquals(List.of(new RadiusScrollPayload(InteractionHand.OFF_HAND, 1)), KeyMappingsTest.sent(RadiusScrollPayload.class));
        // With Shift the scroll goes to the arm's radius, so the hotbar stays on slot 8.
        assertEquals(List.of(8, radius + 1), List.of(slot(host), settings(host).radius()));
        host.client().pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        host.client().scroll(1);
        // Ctrl is still held from here on; with no locked placement or selection the hotbar moves
        // from 8 to 7.
        assertEquals(7, slot(host)); // Ctrl without a locked placement or a selection: vanilla's

        // Relocation with an empty package: Ctrl + scroll sets the range, then resizes the locked box's aimed face.
        ItemStack arm = host.player().getOffhandItem();
        arm.set(PortableBuildingCannon.SETTINGS.get(), settings(host).withMode(CannonMode.RELOCATION));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())));
        // A first corner gives the arm a selection that has a range.
        PackedStructure.setSelection(arm, host.level(), new BlockPos(0, 61, 0));
        int range = PackedStructure.selection(arm).range();
        host.tick();
        // Ctrl with scroll down shrinks the range by one; the payload carries no face.
        host.client().scroll(-1);
        host.tick();
        assertEquals(range - 1, PackedStructure.selection(host.player().getOffhandItem()).range());
        // Locking the selection makes the next Ctrl scroll resize the face being aimed at.
        PackedStructure.lockSelection(host.player().getOffhandItem(), new BlockPos(0, 61, 2), Direction.UP);
        // The tick, frame and tick let the client register the aimed south face before scrolling.
        host.aimAt(new BlockPos(0, 61, 2), Direction.SOUTH);
        host.tick();
        host.render();
        host.tick();
        host.client().scroll(1);
        host.tick();
        host.client().releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals(List.of(new RelocationResizePayload(InteractionHand.OFF_HAND, -1, null),
                new RelocationResizePayload(InteractionHand.OFF_HAND, 1, Direction.SOUTH)), KeyMappingsTest.sent(RelocationResizePayload.class));
        assertEquals(new BlockPos(0, 61, 1), PackedStructure.selection(host.player().getOffhandItem()).max());
        // Both Ctrl scrolls went to the arm, so the hotbar is still on slot 7.
        assertEquals(7, slot(host));
    }

    @Test
    void middleClickAndKeysServeTheOffhandArmOnlyInTheModesTheyBelongTo() {
        GameHost host = offhand(CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC));
        List<Boolean> cancelled = cancels(InputEvent.MouseButton.Pre.class);
        // In Schematic mode the middle click posts two events and neither is cancelled, and H and
        // X change nothing.
        host.client().middleClick();
        key(host, InputConstants.KEY_H);
        key(host, GLFW.GLFW_KEY_X);
        assertEquals(List.of(false, false), cancelled); // Schematic has no shapes: pick-block is vanilla's
        assertEquals(CannonSettings.DEFAULT.shape(), settings(host).shape());

        host.player().getOffhandItem().set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.REPLACE));
        host.tick();
        host.client().middleClick();
        host.tick();
        // In Replace mode both events of the middle click are cancelled, and the arm picks a shape
        // for the offhand.
        assertEquals(List.of(false, false, true, true), cancelled);
        WandShapePayload picked = KeyMappingsTest.sent(WandShapePayload.class).getFirst();
        assertEquals(InteractionHand.OFF_HAND, picked.hand());
        assertEquals(picked.shape(), settings(host).shape());
        key(host, GLFW.GLFW_KEY_X);
        assertEquals(List.of(new ExchangeModePayload(InteractionHand.OFF_HAND)), KeyMappingsTest.sent(ExchangeModePayload.class));

        // H flips hollow back and forth where the shape can be hollow.
        host.player().getOffhandItem().set(PortableBuildingCannon.SETTINGS.get(),
                CannonSettings.DEFAULT.withShape(WandShape.CIRCLE));
        // Circle is unlocked so the arm accepts it as the current shape.
        host.player().getOffhandItem().set(PortableBuildingCannon.CANNON_UPGRADES.get(), CannonUpgrades.DEFAULT.withUnlockedShape(WandShape.CIRCLE));
        host.tick();
        // Two H presses turn hollow on and then off again.
        key(host, InputConstants.KEY_H);
        key(host, InputConstants.KEY_H);
        host.tick();
        assertFalse(settings(host).hollow());
        assertEquals("Circle: Solid", host.client().player().clientMessages().getLast().message().getString());
        // The first shape payload came from the middle click, so it is skipped.
        assertEquals(List.of(true, false), KeyMappingsTest.sent(WandShapePayload.class).stream().skip(1).map(WandShapePayload::hollow).toList());
    }

    @Test
    void shiftScrollWithAQuillInTheArmSetsItsRangeAndTheToolMenuKeyOpensTheConfigInstead() {
        // The arm is in the main hand here, in Schematic mode with a schematic-and-quill stored.
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC), null);
        host.player().getMainHandItem().set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(AllItems.SCHEMATIC_AND_QUILL.get())));
        host.tick();
        // The quill's capture range is kept on the client, so it changes without any payload.
        int range = QuillCapturePreview.getCannonRange();
        host.client().sneak(true);
        host.client().scroll(1);
        assertEquals(range + 1, QuillCapturePreview.getCannonRange());
        host.client().scroll(-1);
        host.client().sneak(false);
        // The scroll down restores the range, and Shift kept the hotbar on slot 0.
        assertEquals(List.of(range, 0), List.of(QuillCapturePreview.getCannonRange(), slot(host)));

        // With key code 342 held, use sends an open-config payload instead of setting the quill's
        // first corner.
        host.client().pressKey(342);
        host.client().pressUse();
        host.tick();
        host.client().releaseUse();
        host.client().releaseKey(342);
        assertEquals(List.of(new OpenConfigPayload(InteractionHand.MAIN_HAND)), KeyMappingsTest.sent(OpenConfigPayload.class));
        assertNull(QuillCapturePreview.getCannonFirstPos());
        host.tick();
        host.player().closeContainer();
    }
}
