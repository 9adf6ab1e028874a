// Stand-in for Minecraft's BakedModel: only what this mod uses.
package net.minecraft.client.resources.model;

/** A model ready to draw; no models are baked here. */
public interface BakedModel {
}
