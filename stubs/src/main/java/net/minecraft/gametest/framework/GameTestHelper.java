// Stand-in for Minecraft's GameTestHelper: only what this mod uses.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** What a game test sees: its level, positions relative to its area, and pass/fail. */
public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) {
        this.testInfo = testInfo;
    }

    public ServerLevel getLevel() {
        return testInfo.getLevel();
    }

    public BlockPos absolutePos(BlockPos relative) {
        // The position is only shifted by the area's corner, whereas the game's helper also turns
        // it by the test's rotation.
        return testInfo.getStructureBlockPos().offset(relative);
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        getLevel().setBlock(absolutePos(relative), state, 3);
    }

    public BlockState getBlockState(BlockPos relative) {
        return getLevel().getBlockState(absolutePos(relative));
    }

    /** A player standing in the test's area, not added to the level. */
    public Player makeMockPlayer(GameType gameType) {
        ServerPlayer player = new ServerPlayer(getLevel(), "test-mock-player");
        player.setGameMode(gameType);
        BlockPos at = absolutePos(BlockPos.ZERO);
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return player;
    }

    public void succeed() {
        testInfo.succeed();
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void assertTrue(boolean condition, String failureMessage) {
        if (!condition) fail(failureMessage);
    }

    public void assertFalse(boolean condition, String failureMessage) {
        if (condition) fail(failureMessage);
    }

    public <N> void assertValueEqual(N actual, N expected, String name) {
        if (!expected.equals(actual)) fail("Expected " + name + " to be " + expected + ", but was " + actual);
    }
}
