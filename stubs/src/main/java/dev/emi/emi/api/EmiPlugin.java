// Stand-in for EMI's EmiPlugin: only what this mod uses.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
