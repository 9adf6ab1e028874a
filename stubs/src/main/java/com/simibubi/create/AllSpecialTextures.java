// Stand-in for Create's AllSpecialTextures: only what this mod uses.
package com.simibubi.create;

import net.createmod.catnip.render.BindableTexture;

public enum AllSpecialTextures implements BindableTexture {
    CHECKERED,
    THIN_CHECKERED,
    HIGHLIGHT_CHECKERED
}
