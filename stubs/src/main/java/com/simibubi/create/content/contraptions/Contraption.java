// Stand-in for Create's Contraption: only what this mod uses.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.contraption.ContraptionType;

/** A structure that moves as one; each kind names its registered type. */
public abstract class Contraption {

    public abstract ContraptionType getType();
}
