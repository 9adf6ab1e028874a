// Stand-in for Minecraft's WallBlock: only what this mod uses.
package net.minecraft.world.level.block;

public class WallBlock extends Block {
    public WallBlock(Properties properties) {
        super(properties);
    }
}
