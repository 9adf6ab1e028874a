/*
 * Decides which blocks an exchange may replace and which may serve as replacements. Both paths go
 * through isAllowed, which requires an ordinary block type with a non-negative destroy speed.
 * Targets must also have no block entity and must not be ores, ancient debris, obsidian or crying
 * obsidian. isAllowedType applies only the type check, with no position.
 */
package it.crist.portablebuildingcannon.item;

import it.crist.portablebuildingcannon.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

public final class ExchangeBlockPolicy {
    private static final String CREATE_NAMESPACE = "create";
    private static final String CREATE_CLASS_PREFIX = "com.simibubi.create.";
    private static final String CREATE_DECORATION_PREFIX = "com.simibubi.create.content.decoration.";

    private ExchangeBlockPolicy() {
    }

    /**
     * Replacement states skip the block-entity and protected-target checks that targets must pass.
     */
    public static boolean canExchangeAt(BlockGetter level, BlockPos position) {
        return level.getBlockEntity(position) == null
            && isAllowed(level, position, level.getBlockState(position))
            && !isProtectedTarget(level.getBlockState(position));
    }

    public static boolean canUseAsReplacement(BlockGetter level, BlockPos position, BlockState state) {
        return isAllowed(level, position, state);
    }

    private static boolean isProtectedTarget(BlockState state) {
        return state.is(Tags.Blocks.ORES)
            || state.is(Blocks.ANCIENT_DEBRIS)
            || state.is(Blocks.OBSIDIAN)
            || state.is(Blocks.CRYING_OBSIDIAN);
    }

    public static boolean isAllowedType(BlockState state) {
        return isOrdinaryBlock(state);
    }

    private static boolean isAllowed(BlockGetter level, BlockPos position, BlockState state) {
        // Unbreakable blocks such as bedrock report a negative destroy speed, so they are never
        // allowed.
        return isOrdinaryBlock(state) && state.getDestroySpeed(level, position) >= 0.0F;
    }

    /**
     * Rejects air, blacklist-tagged blocks, any EntityBlock, signal sources and states with a
     * fluid, waterlogged ones included. Any block outside the create namespace then passes. A
     * create-namespaced block whose class is not under Create's package is also allowed.
     */
    private static boolean isOrdinaryBlock(BlockState state) {
        Block block = state.getBlock();
        if (state.isAir() || state.is(ModTags.EXCHANGE_BLACKLIST) || block instanceof EntityBlock || state.isSignalSource()
            || !state.getFluidState().isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (!CREATE_NAMESPACE.equals(id.getNamespace())) {
            return true;
        }
        // Create's own blocks outside its decoration package are only allowed as plain shape blocks.
        String className = block.getClass().getName();
        if (className.startsWith(CREATE_CLASS_PREFIX)
            && !className.startsWith(CREATE_DECORATION_PREFIX)) {
            return block instanceof StairBlock || block instanceof SlabBlock || block instanceof WallBlock
                || block instanceof FenceBlock || block instanceof FenceGateBlock || block instanceof DoorBlock
                || block instanceof TrapDoorBlock;
        }
        return true;
    }
}
