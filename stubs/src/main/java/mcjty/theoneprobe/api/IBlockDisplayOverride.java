// Stand-in for The One Probe's IBlockDisplayOverride: only what this mod uses.
package mcjty.theoneprobe.api;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface IBlockDisplayOverride {
    /** True when this override replaced the standard info. */
    boolean overrideStandardInfo(ProbeMode mode, IProbeInfo probeInfo, Player player, Level world, BlockState blockState, IProbeHitData data);
}
