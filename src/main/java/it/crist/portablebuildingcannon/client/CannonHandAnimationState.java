/*
 * Keeps one deadline per hand: suppress sets it 350 ms ahead, and isSuppressed stays true until
 * System.nanoTime passes that deadline.
 */
package it.crist.portablebuildingcannon.client;

import net.minecraft.world.InteractionHand;

public final class CannonHandAnimationState {
    private static final long SUPPRESSION_NANOS = 350_000_000L;
    /**
     * Indexed by hand ordinal, one slot per hand.
     */
    private static final long[] SUPPRESSED_UNTIL = new long[InteractionHand.values().length];

    private CannonHandAnimationState() {
    }

    public static void suppress(InteractionHand hand) {
        SUPPRESSED_UNTIL[hand.ordinal()] = System.nanoTime() + SUPPRESSION_NANOS;
    }

    public static boolean isSuppressed(InteractionHand hand) {
        return System.nanoTime() < SUPPRESSED_UNTIL[hand.ordinal()];
    }
}
