// Stand-in for The One Probe's IProbeHitData: only what this mod uses.
package mcjty.theoneprobe.api;

import net.minecraft.core.BlockPos;

public interface IProbeHitData {
    BlockPos getPos();
}
