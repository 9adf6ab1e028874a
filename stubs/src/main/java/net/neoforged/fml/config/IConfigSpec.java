// Stand-in for FML's IConfigSpec: only what this mod uses.
package net.neoforged.fml.config;

/** A config specification that a ModConfig can hold. */
public interface IConfigSpec {
}
