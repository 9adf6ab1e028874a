// Stand-in for Catnip's Outliner: only what this mod uses.
package net.createmod.catnip.outliner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * The outlines shown in the world, by slot; this is what a frame draws and what tests read. An
 * outline stays while it is shown again every tick and goes away one tick after it is not.
 */
public class Outliner {
    private static final Outliner INSTANCE = new Outliner();

    private final Map<Object, Outline> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public Outline.OutlineParams showAABB(Object slot, AABB bounds) {
        return box(slot, bounds);
    }

    /** In the game the box glides towards these bounds; the target is what is kept. */
    public Outline.OutlineParams chaseAABB(Object slot, AABB bounds) {
        return box(slot, bounds);
    }

    public Outline.OutlineParams showCluster(Object slot, Iterable<BlockPos> selection) {
        Set<BlockPos> cluster = new LinkedHashSet<>();
        selection.forEach(pos -> cluster.add(pos.immutable()));
        Outline outline = new Outline(null, Collections.unmodifiableSet(cluster));
        outlines.put(slot, outline);
        return outline.params;
    }

    public void remove(Object slot) {
        outlines.remove(slot);
    }

    public Map<Object, Outline> getOutlines() {
        return Collections.unmodifiableMap(outlines);
    }

    /** Once per client tick: drops the outlines not shown since the tick before. */
    public void tickOutlines() {
        outlines.values().removeIf(outline -> --outline.ticksTillRemoval < 0);
    }

    /** A box slot keeps its outline and look; only the bounds change. */
    private Outline.OutlineParams box(Object slot, AABB bounds) {
        Outline outline = outlines.get(slot);
        if (outline == null || outline.bounds == null) {
            outline = new Outline(bounds, Set.of());
            outlines.put(slot, outline);
        }
        outline.bounds = bounds;
        outline.ticksTillRemoval = 1;
        return outline.params;
    }
}
