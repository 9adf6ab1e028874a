// Stand-in for Minecraft's GameTestAssertException: only what this mod uses.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
