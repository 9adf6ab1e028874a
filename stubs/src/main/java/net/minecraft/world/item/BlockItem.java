// Stand-in for Minecraft's BlockItem: only what this mod uses.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /**
     * Places the block by the clicked face, hands it the stack, and uses one item up. The client
     * level reads the server's block storage, so the client leaves the placing to the server.
     */
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        BlockState state = getBlock().getStateForPlacement(context);
        if (state == null || !state.canSurvive(level, context.getClickedPos())
                || !level.setBlock(context.getClickedPos(), state, Block.UPDATE_ALL_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        BlockState placed = level.getBlockState(context.getClickedPos());
        if (placed.is(state.getBlock())) {
            placed.getBlock().setPlacedBy(level, context.getClickedPos(), placed, context.getPlayer(), context.getItemInHand());
        }
        Player player = context.getPlayer();
        if (player == null || !player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return getBlock().getDescriptionId();
    }
}
