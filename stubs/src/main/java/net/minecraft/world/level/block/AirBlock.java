// Stand-in for Minecraft's AirBlock: only what this mod uses.
package net.minecraft.world.level.block;

public class AirBlock extends Block {
    public AirBlock(Properties properties) {
        super(properties);
    }
}
