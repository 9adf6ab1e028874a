// Stand-in for LWJGL's GLFW: only what this mod uses.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

/** No window or devices: keys and mouse buttons are the host's simulated ones. */
public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_MOUSE_BUTTON_MIDDLE = 2;
    public static final int GLFW_KEY_1 = 49;
    public static final int GLFW_KEY_X = 88;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;
    public static final int GLFW_KEY_RIGHT_SHIFT = 344;
    public static final int GLFW_KEY_RIGHT_CONTROL = 345;
    private static final Set<Integer> HELD_KEYS = new HashSet<>();
    private static final Set<Integer> HELD_BUTTONS = new HashSet<>();

    private GLFW() {
    }

    public static int glfwGetKey(long window, int key) {
        return HELD_KEYS.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        return HELD_BUTTONS.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** Host side: the simulated keyboard or mouse presses or releases a key or button. */
    public static void simulate(boolean mouse, int code, boolean down) {
        Set<Integer> held = mouse ? HELD_BUTTONS : HELD_KEYS;
        if (down) {
            held.add(code);
        } else {
            held.remove(code);
        }
    }

    /** Host side: every key and button up (a fresh game). */
    public static void releaseAll() {
        HELD_KEYS.clear();
        HELD_BUTTONS.clear();
    }
}
