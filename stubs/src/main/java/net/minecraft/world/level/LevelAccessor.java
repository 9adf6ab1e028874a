// Stand-in for Minecraft's LevelAccessor: only what this mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    /** Sets the state; true when anything changed. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RegistryAccess registryAccess();

    long getGameTime();
}
