// Stand-in for EMI's EmiStackInteraction: only what this mod uses.
package dev.emi.emi.api.stack;

/** What a screen offers EMI at a point: a stack, or nothing (EMPTY). */
public class EmiStackInteraction {
    public static final EmiStackInteraction EMPTY = new EmiStackInteraction(null);
    private final EmiStack stack;

    public EmiStackInteraction(EmiStack stack) {
        this.stack = stack;
    }

    public EmiStack getStack() {
        return stack;
    }

    public boolean isEmpty() {
        return stack == null;
    }
}
