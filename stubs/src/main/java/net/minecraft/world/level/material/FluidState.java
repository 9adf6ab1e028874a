// Stand-in for Minecraft's FluidState: only what this mod uses.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final boolean source;
    private final boolean empty;

    FluidState(Fluid type, boolean source, boolean empty) {
        this.type = type;
        this.source = source;
        this.empty = empty;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isSource() {
        return source;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    @Override
    public String toString() {
        return "FluidState{" + type + (source ? ", source" : empty ? "" : ", flowing") + "}";
    }
}
