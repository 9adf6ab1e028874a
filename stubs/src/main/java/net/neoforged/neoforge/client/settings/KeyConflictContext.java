// Stand-in for NeoForge's KeyConflictContext: only what this mod uses.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    UNIVERSAL,
    IN_GAME;

    /** In-game keys act only while no screen is open. */
    public boolean isActive() {
        return this == UNIVERSAL || Minecraft.getInstance().screen == null;
    }
}
