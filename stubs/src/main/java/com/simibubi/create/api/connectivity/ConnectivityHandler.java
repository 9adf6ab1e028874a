// Stand-in for Create's ConnectivityHandler: only what this mod uses.
package com.simibubi.create.api.connectivity;

import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Joins neighbouring multiblock-capable block entities of one kind into the largest multiblock. */
public class ConnectivityHandler {

    /**
     * With be as the lowest north-west corner, finds the widest square, then the tallest column of
     * such squares, made only of lone blocks of be's kind, and forms it with be as controller.
     * Nothing happens when be is already part of a multiblock or no larger shape fits.
     */
    public static <T extends BlockEntity & IMultiBlockEntityContainer> void formMulti(T be) {
        Level level = be.getLevel();
        if (level == null || !isLone(be)) return;
        BlockPos origin = be.getBlockPos();
        int bestWidth = 1;
        int bestHeight = 1;
        for (int width = be.getMaxWidth(); width >= 1; width--) {
            if (!layerFree(level, be, origin, width, 0)) continue;
            int height = 1;
            while (height < be.getMaxLength(width) && layerFree(level, be, origin, width, height)) height++;
            if (width * width * height > bestWidth * bestWidth * bestHeight) {
                bestWidth = width;
                bestHeight = height;
            }
        }
        if (bestWidth == 1 && bestHeight == 1) return;

        be.setController(origin);
        be.setWidth(bestWidth);
        be.setHeight(bestHeight);
        // The controller grows first, so members can pour their contents into it as they join.
        be.notifyMultiUpdated();
        for (int y = 0; y < bestHeight; y++) {
            for (int x = 0; x < bestWidth; x++) {
                for (int z = 0; z < bestWidth; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    if (level.getBlockEntity(origin.offset(x, y, z)) instanceof IMultiBlockEntityContainer member) {
                        member.setController(origin);
                    }
                }
            }
        }
    }

    private static boolean isLone(IMultiBlockEntityContainer container) {
        return container.isController() && container.getWidth() == 1 && container.getHeight() == 1;
    }

    private static boolean layerFree(Level level, BlockEntity be, BlockPos origin, int width, int layer) {
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                BlockEntity other = level.getBlockEntity(origin.offset(x, layer, z));
                if (other == null || other.getClass() != be.getClass()) return false;
                if (other != be && !(other instanceof IMultiBlockEntityContainer container && isLone(container))) return false;
            }
        }
        return true;
    }
}
