// Stand-in for Minecraft's Fluid: only what this mod uses.
package net.minecraft.world.level.material;

/** A kind of fluid; each has one still (source) state, and a flowing one unless it is empty. */
public class Fluid {
    private final String name;
    private final FluidState source;
    private final FluidState flowing;

    protected Fluid(String name, boolean empty) {
        this.name = name;
        this.source = new FluidState(this, !empty, empty);
        this.flowing = empty ? source : new FluidState(this, false, false);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    public FluidState flowingFluidState() {
        return flowing;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    @Override
    public String toString() {
        return "Fluid{" + name + "}";
    }
}
