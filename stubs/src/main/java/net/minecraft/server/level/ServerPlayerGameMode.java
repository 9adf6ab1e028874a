// Stand-in for Minecraft's ServerPlayerGameMode: only what this mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Switches mode and updates the player's abilities; false when already in it. */
    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) {
            return false;
        }
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = gameType;
        boolean creative = gameType == GameType.CREATIVE;
        player.getAbilities().instabuild = creative;
        player.getAbilities().mayfly = creative || gameType == GameType.SPECTATOR;
        player.getAbilities().invulnerable = creative || gameType == GameType.SPECTATOR;
        player.getAbilities().mayBuild = gameType == GameType.SURVIVAL || creative;
        // Spectator flight is left as it was here; Minecraft turns flying on for spectators.
        if (!player.getAbilities().mayfly) {
            player.getAbilities().flying = false;
        }
        return true;
    }

    /** The player breaks the block: it goes, and outside creative drops its loot when the held tool may harvest it. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem().copy();
        boolean harvest = !isCreative() && player.hasCorrectToolForDrops(state);
        // No break checks, tool wear or playerWillDestroy run here; Minecraft applies them around
        // the removal.
        level.removeBlock(pos, false);
        if (harvest) {
            Block.dropResources(state, level, pos, blockEntity, player, tool);
        }
        return true;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    public boolean isSurvival() {
        return gameModeForPlayer == GameType.SURVIVAL || gameModeForPlayer == GameType.ADVENTURE;
    }
}
