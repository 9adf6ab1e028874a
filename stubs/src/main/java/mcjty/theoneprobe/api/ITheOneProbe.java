// Stand-in for The One Probe's ITheOneProbe: only what this mod uses.
package mcjty.theoneprobe.api;

public interface ITheOneProbe {
    void registerElementFactory(IElementFactory factory);

    void registerBlockDisplayOverride(IBlockDisplayOverride override);
}
