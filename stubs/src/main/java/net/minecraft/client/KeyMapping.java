// Stand-in for Minecraft's KeyMapping: only what this mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/** A named binding with NeoForge's conflict context and modifier; the game's Options list the live ones. */
public class KeyMapping {
    private final String name;
    private final KeyConflictContext conflictContext;
    private final KeyModifier keyModifier;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    /**
     * Unlike the game, the mapping is registered nowhere on construction; click, set and
     * releaseAll reach only the mappings listed in Options.keyMappings.
     */
    public KeyMapping(String name, KeyConflictContext conflictContext, KeyModifier keyModifier,
            InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.conflictContext = conflictContext;
        this.keyModifier = keyModifier;
        this.key = type.getOrCreate(keyCode);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type, keyCode, category);
    }

    /** The key went down: each mapping bound to it whose context and modifier are active counts a click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.key.equals(key) && mapping.isActiveAndMatches()) {
                mapping.clickCount++;
            }
        }
    }

    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.key.equals(key) && (!held || mapping.isActiveAndMatches())) {
                mapping.setDown(held);
            }
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            mapping.isDown = false;
            mapping.clickCount = 0;
        }
    }

    private boolean isActiveAndMatches() {
        return conflictContext.isActive() && keyModifier.isActive();
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        // scanCode is ignored here; in the game, a key code of UNKNOWN makes this match on the
        // scan code instead.
        return key.type() == InputConstants.Type.KEYSYM && key.value() == keyCode;
    }

    public Component getTranslatedKeyMessage() {
        return keyModifier.getCombinedName(key, key::getDisplayName);
    }
}
