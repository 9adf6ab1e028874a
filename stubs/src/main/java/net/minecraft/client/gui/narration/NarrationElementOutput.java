// Stand-in for Minecraft's NarrationElementOutput: only what this mod uses.
package net.minecraft.client.gui.narration;

/** Narration is not spoken here; widgets only pass this along. */
public interface NarrationElementOutput {
}
