// Stand-in for Minecraft's TrapDoorBlock: only what this mod uses.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    public TrapDoorBlock(Properties properties) {
        super(properties);
    }
}
