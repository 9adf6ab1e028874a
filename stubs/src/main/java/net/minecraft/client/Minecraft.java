// Stand-in for Minecraft's Minecraft: only what this mod uses.
package net.minecraft.client;

import net.minecraft.world.level.Level;

/** The client singleton; for now only the client level (null until the host sets one). */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Level level;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
