package it.crist.portablebuildingcannon.client;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Apre la ruota delle forme quando il middle-mouse resta premuto abbastanza a lungo.
 */
public final class ShapeWheelOverlay {
    // Durata minima per aprire la ruota mentre il tasto/bottone resta tenuto premuto.
    private static final long WHEEL_OPEN_DELAY_MS = 180L;

    private static boolean pressed;
    private static long pressTime;
    private static InteractionHand hand = InteractionHand.MAIN_HAND;

    private ShapeWheelOverlay() {}

    /** Middle-mouse premuto: inizio della pressione. */
    public static void onMiddleDown(InteractionHand activeHand) {
        pressed = true;
        // Wall-clock time keeps the delay independent of tick rate. It is only checked in tick, so
        // opening waits for the next tick after the delay.
        pressTime = System.currentTimeMillis();
        // Remembered for heldTool and for the screen that opens.
        hand = activeHand;
    }

    /** true se la pressione è ancora in corso e la ruota non è stata aperta. */
    public static boolean isQuickRelease() {
        // Stays true until release, cancel, or tick trying to open the wheel. After a long hold it
        // is therefore false even while the button is still down.
        return pressed;
    }

    /** Middle-mouse rilasciato: reset dello stato. */
    public static void onQuickRelease() {
        pressed = false;
    }

    /** Annulla la pressione in corso (es. apertura di una screen). */
    public static void cancel() {
        pressed = false;
    }

    /** Decide se aprire la wheel dopo {@link #WHEEL_OPEN_DELAY_MS} ms tenendo premuto. */
    public static void tick(Minecraft minecraft) {
        // An open screen or missing player drops the press, so a hold that began before a screen
        // opened never opens the wheel afterwards.
        if (minecraft.player == null || minecraft.screen != null) {
            cancel();
            return;
        }
        if (pressed && System.currentTimeMillis() - pressTime >= WHEEL_OPEN_DELAY_MS) {
            // Cleared before the tool checks, so one hold tries to open the wheel at most once.
            pressed = false;
            ItemStack stack = heldTool(minecraft);
            // La ruota delle forme si apre solo nelle modalità SURFACE e REPLACE.
            CannonSettings settings = stack.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
            if (!stack.is(PortableBuildingCannon.CANNON.get())
                    || settings.mode() != CannonMode.SURFACE && settings.mode() != CannonMode.REPLACE) return;
            minecraft.setScreen(new ShapeWheelScreen(hand, settings, CannonUpgrades.of(stack)));
        }
    }

    public static ItemStack heldTool(Minecraft minecraft) {
        // Uses the hand from the last press, main hand until the first.
        return minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getItemInHand(hand);
    }
}
