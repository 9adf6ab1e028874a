// Stand-in for The One Probe's IElementFactory: only what this mod uses.
package mcjty.theoneprobe.api;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Rebuilds, on the client, the elements with its id from the bytes they wrote on the server. */
public interface IElementFactory {
    IElement createElement(RegistryFriendlyByteBuf buffer);

    ResourceLocation getId();
}
