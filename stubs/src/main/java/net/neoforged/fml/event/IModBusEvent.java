// Stand-in for FML's IModBusEvent: only what this mod uses.
package net.neoforged.fml.event;

/** Marks events that are posted on a mod's own bus. */
public interface IModBusEvent {
}
