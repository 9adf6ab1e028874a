// Stand-in for Catnip's Outline: only what this mod uses.
package net.createmod.catnip.outliner;

import java.util.Set;

import net.createmod.catnip.render.BindableTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** What one outliner slot shows: a box, or a cluster of whole blocks, and how it looks. */
public class Outline {
    /** The box, or null for a cluster. */
    public AABB bounds;
    /** The blocks of a cluster; empty for a box. */
    public final Set<BlockPos> cluster;
    public final OutlineParams params = new OutlineParams();
    int ticksTillRemoval = 1;

    Outline(AABB bounds, Set<BlockPos> cluster) {
        this.bounds = bounds;
        this.cluster = cluster;
    }

    public static class OutlineParams {
        public int color = 0xFFFFFF;
        public float lineWidth = 1 / 32F;
        public boolean lineNormals = true;
        public BindableTexture faceTexture;
        public BindableTexture highlightedFaceTexture;
        public Direction highlightedFace;

        public OutlineParams colored(int color) {
            this.color = color;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }

        public OutlineParams disableLineNormals() {
            this.lineNormals = false;
            return this;
        }

        public OutlineParams withFaceTexture(BindableTexture texture) {
            return withFaceTextures(texture, texture);
        }

        public OutlineParams withFaceTextures(BindableTexture texture, BindableTexture highlightTexture) {
            this.faceTexture = texture;
            this.highlightedFaceTexture = highlightTexture;
            return this;
        }

        public OutlineParams highlightFace(Direction face) {
            this.highlightedFace = face;
            return this;
        }
    }
}
