// Stand-in for Minecraft's FenceBlock: only what this mod uses.
package net.minecraft.world.level.block;

public class FenceBlock extends Block {
    public FenceBlock(Properties properties) {
        super(properties);
    }
}
