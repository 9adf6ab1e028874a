// Stand-in for NeoForge's BlockCapability: only what this mod uses.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A capability looked up on blocks. Providers are registered per block (RegisterCapabilitiesEvent);
 * Level.getCapability asks them through getCapability.
 */
public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new HashMap<>();
    private final List<IBlockCapabilityProvider<T, C>> fallbacks = new ArrayList<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    /**
     * Each call builds a new capability with its own empty provider lists and ignores
     * contextClass, unlike NeoForge, which hands back the one instance registered under a name.
     */
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name, typeClass);
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return new BlockCapability<>(name, typeClass);
    }

    public ResourceLocation name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    void register(IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            providers.computeIfAbsent(block, key -> new ArrayList<>()).add(provider);
        }
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void registerBlockEntity(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        // Block entity providers go to the fallbacks, so they are asked only after every per-block
        // provider, whatever order they were registered in.
        fallbacks.add((level, pos, state, blockEntity, context) -> blockEntity != null && blockEntity.getType() == type
                ? provider.getCapability((BE) blockEntity, context) : null);
    }

    /** Used for NeoForge's own defaults (e.g. vanilla containers): asked after the block providers. */
    void registerFallback(IBlockCapabilityProvider<T, C> provider) {
        fallbacks.add(provider);
    }

    /** The first non-null answer of the providers for the block at pos, or null. */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null && state.hasBlockEntity()) {
            blockEntity = level.getBlockEntity(pos);
        }
        for (IBlockCapabilityProvider<T, C> provider : providers.getOrDefault(state.getBlock(), List.of())) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        for (IBlockCapabilityProvider<T, C> provider : fallbacks) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
