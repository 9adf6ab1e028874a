// Stand-in for FML's FMLClientSetupEvent: only what this mod uses.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on each mod bus once the client's registrations are done. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
