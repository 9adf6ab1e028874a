// Stand-in for Jade's IWailaClientRegistration: only what this mod uses.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Registering a provider also adds a config entry for its uid; a key may be added only once. */
public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);

    void registerBlockIcon(IBlockComponentProvider provider, Class<? extends Block> blockClass);

    void addConfig(ResourceLocation key, boolean defaultValue);
}
