// Stand-in for Minecraft's FenceGateBlock: only what this mod uses.
package net.minecraft.world.level.block;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    public FenceGateBlock(Properties properties) {
        super(properties);
    }
}
