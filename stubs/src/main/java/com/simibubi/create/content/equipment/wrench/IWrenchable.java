// Stand-in for Create's IWrenchable: only what this mod uses.
package com.simibubi.create.content.equipment.wrench;

/** A block Create's wrench can turn or pick up. The mod only marks its crate blocks with it. */
public interface IWrenchable {
}
