// Stand-in for FML's InterModEnqueueEvent: only what this mod uses.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on each mod bus; mods send their inter-mod messages from it. */
public class InterModEnqueueEvent extends Event implements IModBusEvent {
}
