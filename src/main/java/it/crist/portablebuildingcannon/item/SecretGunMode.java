/*
 * Watches a six-click mode sequence, SURFACE twice, REPLACE twice, RELOCATION twice, and sets the
 * EASTER_EGG_ACTIVE flag on the cannon stack when it completes. The caller keeps the progress
 * count and passes it back on every click, and isActive reports the mode only while the flag is
 * set and the cannon is in RELOCATION.
 */
package it.crist.portablebuildingcannon.item;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;

import net.minecraft.world.item.ItemStack;

/** Hidden mode-click sequence that toggles the cannon's secret firing mode. */
public final class SecretGunMode {

    private static final CannonMode[] SEQUENCE = {
            CannonMode.SURFACE, CannonMode.SURFACE,
            CannonMode.REPLACE, CannonMode.REPLACE,
            CannonMode.RELOCATION, CannonMode.RELOCATION
    };

    private SecretGunMode() {
    }

    /**
     * Returns the new progress. Example: after SURFACE, SURFACE, REPLACE the progress is 3, so
     * another REPLACE gives 4, while SURFACE restarts at 1.
     */
    public static int recordModeClick(ItemStack stack, int progress, CannonMode mode) {
        if (!stack.is(PortableBuildingCannon.CANNON.get())) {
            return 0;
        }
        // While active, RELOCATION clicks keep the flag, and any other mode clears it, with
        // SURFACE also counting as the first step.
        if (stack.getOrDefault(PortableBuildingCannon.EASTER_EGG_ACTIVE.get(), false)) {
            if (mode == CannonMode.RELOCATION) {
                return 0;
            }
            stack.remove(PortableBuildingCannon.EASTER_EGG_ACTIVE.get());
            return mode == SEQUENCE[0] ? 1 : 0;
        }
        // Clamping turns negative or oversized progress into a valid index.
        int position = Math.max(0, Math.min(progress, SEQUENCE.length - 1));
        int next = SEQUENCE[position] == mode ? position + 1 : (mode == SEQUENCE[0] ? 1 : 0);
        // Completing the sequence returns 0, so a new run starts fresh.
        if (next == SEQUENCE.length) {
            stack.set(PortableBuildingCannon.EASTER_EGG_ACTIVE.get(), true);
            return 0;
        }
        return next;
    }

    public static boolean isActive(ItemStack stack) {
        return stack.is(PortableBuildingCannon.CANNON.get())
                && stack.getOrDefault(PortableBuildingCannon.EASTER_EGG_ACTIVE.get(), false)
                && stack.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT).mode()
                == CannonMode.RELOCATION;
    }
}
