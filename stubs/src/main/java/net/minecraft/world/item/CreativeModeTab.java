// Stand-in for Minecraft's CreativeModeTab: only what this mod uses.
package net.minecraft.world.item;

public class CreativeModeTab {
}
