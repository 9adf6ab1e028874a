// Stand-in for Create's AllKeys: only what this mod uses.
package com.simibubi.create;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

/** Create's tool keys at their default bindings: Left Alt opens the tool menu, Left Ctrl activates a tool. */
public enum AllKeys {
    TOOL_MENU(342),
    ACTIVATE_TOOL(GLFW.GLFW_KEY_LEFT_CONTROL);

    private final int key;

    AllKeys(int key) {
        this.key = key;
    }

    public boolean isPressed() {
        return InputConstants.isKeyDown(Minecraft.getInstance().getWindow().getWindow(), key);
    }

    public static boolean ctrlDown() {
        return Screen.hasControlDown();
    }
}
