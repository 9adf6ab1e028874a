// Stand-in for Minecraft's Options: only what this mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM,
            InputConstants.KEY_LSHIFT, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM,
            InputConstants.KEY_E, "key.categories.inventory");
    /** The number keys 1 to 9, one per hotbar slot. */
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    {
        for (int slot = 0; slot < keyHotbarSlots.length; slot++) {
            keyHotbarSlots[slot] = new KeyMapping("key.hotbar." + (slot + 1), InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_1 + slot, "key.categories.inventory");
        }
    }
    /** The vanilla mappings, then those RegisterKeyMappingsEvent added. */
    public KeyMapping[] keyMappings = {keyUse, keyShift, keyInventory};
    public boolean hideGui;
}
