// Stand-in for Create's IMultiBlockEntityContainer: only what this mod uses.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;

/**
 * A block entity that can join others into one multiblock (width x width across, height up) led
 * by a controller at the multiblock's lowest north-west corner.
 */
public interface IMultiBlockEntityContainer {
    /** The controller's position; a block on its own is its own controller. */
    BlockPos getController();

    boolean isController();

    /** Makes this block a member of the multiblock controlled at controller. */
    void setController(BlockPos controller);

    /** Leaves the multiblock and becomes a lone block again. */
    void removeController(boolean keepContents);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    int getMaxWidth();

    int getMaxLength(int width);

    /** Called on the controller once its size changed. */
    void notifyMultiUpdated();
}
