// Stand-in for Jade's IPluginConfig: only what this mod uses.
package snownee.jade.api.config;

/** The config values Jade hands providers; the mod reads none. */
public interface IPluginConfig {
}
