// Stand-in for The One Probe's ProbeMode: only what this mod uses.
package mcjty.theoneprobe.api;

public enum ProbeMode {
    NORMAL
}
