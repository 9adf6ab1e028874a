/*
 * Per-hand timing for a repeating pulse animation, with cycles of 180 ms measured on
 * System.nanoTime. trigger starts or extends a pulse, and isActive and progress read that state
 * for a given time. The static arrays are indexed by hand ordinal and shared by all callers.
 */
package it.crist.portablebuildingcannon.network;

import net.minecraft.world.InteractionHand;

public final class PlacementPulseAnimationState {
    private static final long CYCLE_NANOS = 180_000_000L;
    private static final long[] START_NANOS = new long[InteractionHand.values().length];
    private static final long[] ACTIVE_UNTIL_NANOS = new long[InteractionHand.values().length];

    private PlacementPulseAnimationState() {
    }

    /**
     * Starts a pulse if none is running. Either way, it sets the end time to the end of the
     * current cycle plus one more full cycle. A fresh trigger runs for 360 ms. A trigger 250 ms
     * into a pulse gives 250/180 + 2 = 3 cycles, so the pulse ends 540 ms after its start.
     */
    public static void trigger(InteractionHand hand) {
        int index = hand.ordinal();
        long now = System.nanoTime();
        long start = START_NANOS[index];
        // A start time of zero marks a hand that has never been triggered.
        if (start == 0L || now >= ACTIVE_UNTIL_NANOS[index]) {
            start = now;
            START_NANOS[index] = start;
        }
        long elapsed = Math.max(0L, now - start);
        long cycles = (elapsed / CYCLE_NANOS) + 2L;
        ACTIVE_UNTIL_NANOS[index] = start + (cycles * CYCLE_NANOS);
    }

    public static boolean isActive(InteractionHand hand, long now) {
        return START_NANOS[hand.ordinal()] != 0L && now < ACTIVE_UNTIL_NANOS[hand.ordinal()];
    }

    /**
     * Returns the fraction of the current cycle that has elapsed, or 0 when no pulse is active.
     * For example, 400 ms after the start is 40 ms into the third cycle, giving about 0.22.
     */
    public static float progress(InteractionHand hand, long now) {
        long start = START_NANOS[hand.ordinal()];
        if (start == 0L || now >= ACTIVE_UNTIL_NANOS[hand.ordinal()]) {
            return 0.0F;
        }
        return (float) ((now - start) % CYCLE_NANOS) / CYCLE_NANOS;
    }
}
