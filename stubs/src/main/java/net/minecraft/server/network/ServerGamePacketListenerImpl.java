// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what this mod uses.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;

/** The server end of a player's connection; the stand-in records what is sent. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet<?>> sentPackets = new ArrayList<>();
    private final List<OpenScreen> openedScreens = new ArrayList<>();
    /** The client end in single player (the host's client), or null when no client joined. */
    public ClientEnd client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
    }

    /** Every packet sent, oldest first. */
    public List<Packet<?>> sentPackets() {
        return sentPackets;
    }

    /** Records a menu opened on the server with the extra data its client menu is built from; the client opens it. */
    public void openScreen(int containerId, MenuType<?> type, Component title, byte[] extraData) {
        OpenScreen screen = new OpenScreen(containerId, type, title, extraData);
        openedScreens.add(screen);
        if (client != null) {
            client.openScreen(screen);
        }
    }

    public List<OpenScreen> openedScreens() {
        return openedScreens;
    }

    /** What the client does with the menu packets: open and close screens, mirror the open menu's contents. */
    public interface ClientEnd extends ContainerSynchronizer {
        void openScreen(OpenScreen screen);

        void closeScreen(int containerId);
    }

    public record OpenScreen(int containerId, MenuType<?> type, Component title, byte[] extraData) {
    }
}
