// Stand-in for Minecraft's ClientLevel: only what this mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelStorage;

/** The client's view of the world: in single player it reads the server level's storage. */
public class ClientLevel extends Level {
    public ClientLevel(LevelStorage storage) {
        super(storage, true);
    }
}
