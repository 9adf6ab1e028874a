// Stand-in for Minecraft's GameTestInfo: only what this mod uses.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
    private final String testName;
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;
    private Throwable error;

    public GameTestInfo(String testName, ServerLevel level, BlockPos origin) {
        this.testName = testName;
        this.level = level;
        this.origin = origin.immutable();
    }

    public String getTestName() {
        return testName;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** The lowest corner of the test's area; helper positions are relative to it. */
    public BlockPos getStructureBlockPos() {
        return origin;
    }

    public void succeed() {
        if (!isDone()) succeeded = true;
    }

    public void fail(Throwable error) {
        if (!isDone()) this.error = error;
    }

    public boolean isDone() {
        return succeeded || error != null;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public Throwable getError() {
        return error;
    }
}
