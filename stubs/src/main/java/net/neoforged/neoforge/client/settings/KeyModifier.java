// Stand-in for NeoForge's KeyModifier: only what this mod uses.
package net.neoforged.neoforge.client.settings;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public enum KeyModifier {
    CONTROL,
    NONE;

    /** CONTROL while a Ctrl key is held, NONE while neither is. */
    public boolean isActive() {
        long window = Minecraft.getInstance().getWindow().getWindow();
        boolean control = InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_CONTROL)
                || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_CONTROL);
        return this == CONTROL == control;
    }

    public Component getCombinedName(InputConstants.Key key, Supplier<Component> keyName) {
        return this == NONE ? keyName.get() : Component.literal("Ctrl + ").append(keyName.get());
    }
}
