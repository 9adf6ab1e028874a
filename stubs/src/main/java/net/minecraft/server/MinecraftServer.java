// Stand-in for Minecraft's MinecraftServer: only what this mod uses. The host's one integrated server.
package net.minecraft.server;

public class MinecraftServer {
}
