// Stand-in for Mojang's InputConstants: only what this mod uses.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_E = 69;
    public static final int KEY_H = 72;
    public static final int KEY_U = 85;
    public static final int KEY_X = 88;
    public static final int KEY_Z = 90;
    public static final int KEY_RETURN = 257;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LSHIFT = 340;

    private InputConstants() {
    }

    public static boolean isKeyDown(long window, int key) {
        return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }

    public enum Type {
        KEYSYM,
        MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** A key or mouse button; equal when type and value are. */
    public record Key(Type type, int value) {
        /** Printable keys by their character, others by their translation key. */
        public Component getDisplayName() {
            if (type == Type.KEYSYM && value > 32 && value < 127) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.translatable(type == Type.MOUSE ? "key.mouse." + (value + 1) : "key.keyboard." + value);
        }
    }
}
