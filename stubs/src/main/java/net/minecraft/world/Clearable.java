// Stand-in for Minecraft's Clearable: only what this mod uses.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
