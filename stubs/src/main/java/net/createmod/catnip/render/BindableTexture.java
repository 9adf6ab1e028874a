// Stand-in for Catnip's BindableTexture: only what this mod uses.
package net.createmod.catnip.render;

/** A texture an outline can put on its faces. */
public interface BindableTexture {
}
