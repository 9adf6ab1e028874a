/*
 * Decides which block states structure relocation skips, using three block tag keys in the mod's
 * namespace whose contents come from data packs. isIgnoredRelocationBlock reads the state at a
 * position and returns true when any of several exclusion tests match. The natural-terrain test is
 * switched by a config value, and isSpecialNonRelocatableBlock holds a fixed list of vanilla
 * blocks. All members are static and keep no state.
 */
package it.crist.portablebuildingcannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class ModTags {
    /**
     * The tag id is builder_blacklist; any block in it is reported as ignored by
     * isIgnoredRelocationBlock.
     */
    public static final TagKey<Block> CANNON_BLACKLIST = TagKey.create(
            Registries.BLOCK,
            PortableBuildingCannon.id("builder_blacklist")
    );

    public static final TagKey<Block> EXCHANGE_BLACKLIST = TagKey.create(
            Registries.BLOCK,
            PortableBuildingCannon.id("exchange_blacklist")
    );

    public static final TagKey<Block> RELOCATION_NATURAL_BLOCKS = TagKey.create(
            Registries.BLOCK,
            PortableBuildingCannon.id("relocation_natural_blocks")
    );

    private ModTags() {
    }

    /**
     * Returns false for every state while the option is off, so the terrain tag then has no
     * effect. Otherwise the state must be in the tag and its registry id must not use either
     * excluded namespace; an id such as minecraft:stone has namespace minecraft and passes.
     */
    public static boolean isNaturalRelocationBlock(BlockState state) {
        if (!PortableBuildingCannonConfig.ignoreNaturalBlocks()) return false;

        // The configurable terrain tag decides what is skipped.
        String blockNamespace = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace();
        return state.is(RELOCATION_NATURAL_BLOCKS)
                // Blocks from these namespaces are never treated as natural terrain.
                && !blockNamespace.equals("create")
                && !blockNamespace.equals("chipped");
    }

    public static boolean isIgnoredRelocationBlock(BlockGetter level, BlockPos position) {
        BlockState state = level.getBlockState(position);

        // Air is never reported as ignored, and returning here skips the hardness query for it.
        if (state.isAir()) return false;

        // Java binds && tighter than ||, so the last two lines form one test that matches only
        // states carrying EXTENDED set to true, such as an extended piston base. A non-empty fluid
        // state also catches waterlogged blocks.
        return isNaturalRelocationBlock(state)
                || state.is(CANNON_BLACKLIST)
                || state.getDestroySpeed(level, position) < 0.0F  // Block is unbreakable.
                || isSpecialNonRelocatableBlock(state)
                || !state.getFluidState().isEmpty()
                || state.is(Blocks.MOVING_PISTON)
                || state.is(Blocks.PISTON_HEAD)
                || state.hasProperty(BlockStateProperties.EXTENDED)
                && state.getValue(BlockStateProperties.EXTENDED);
    }

    /**
     * Each && pairs with the is() check before it, so CHARGE or LEVEL is only read from a state
     * that has it; a charge or fill level of 0 does not match.
     */
    private static boolean isSpecialNonRelocatableBlock(BlockState state) {
        return state.is(Blocks.SPAWNER)
                || state.is(Blocks.TRIAL_SPAWNER)
                || state.is(Blocks.VAULT)
                || state.is(Blocks.REINFORCED_DEEPSLATE)
                || state.is(Blocks.BUDDING_AMETHYST)
                || state.is(Blocks.SUSPICIOUS_SAND)
                || state.is(Blocks.SUSPICIOUS_GRAVEL)

                || state.is(Blocks.END_PORTAL)
                || state.is(Blocks.END_PORTAL_FRAME)
                || state.is(Blocks.NETHER_PORTAL)

                || state.is(Blocks.COMMAND_BLOCK)
                || state.is(Blocks.CHAIN_COMMAND_BLOCK)
                || state.is(Blocks.REPEATING_COMMAND_BLOCK)
                || state.is(Blocks.STRUCTURE_BLOCK)
                || state.is(Blocks.JIGSAW)

                || state.is(Blocks.BARRIER)
                || state.is(Blocks.LIGHT)

                || state.is(Blocks.WATER_CAULDRON)
                || state.is(Blocks.LAVA_CAULDRON)
                || state.is(Blocks.POWDER_SNOW_CAULDRON)

                // Charged respawn anchors and non-empty composters.
                || state.is(Blocks.RESPAWN_ANCHOR)
                && state.getValue(RespawnAnchorBlock.CHARGE) > 0
                || state.is(Blocks.COMPOSTER)
                && state.getValue(ComposterBlock.LEVEL) > 0;
    }
}
