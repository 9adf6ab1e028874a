// Stand-in for The One Probe's ElementAlignment: only what this mod uses.
package mcjty.theoneprobe.api;

public enum ElementAlignment {
    ALIGN_TOPLEFT, ALIGN_CENTER
}
