// Stand-in for NeoForge's ICapabilityProvider: only what this mod uses.
package net.neoforged.neoforge.capabilities;

/** Answers a capability for an object (a block entity, an item stack) and a context (side or nothing). */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
