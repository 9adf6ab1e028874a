// Stand-in for Minecraft's NbtOps: only what this mod uses. The stand-in codecs work on NBT alone, so this only names the format.
package net.minecraft.nbt;

public final class NbtOps {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }
}
