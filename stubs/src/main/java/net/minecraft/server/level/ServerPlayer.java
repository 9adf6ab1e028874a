// Stand-in for Minecraft's ServerPlayer: only what this mod uses.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

/** The server's player: game mode, connection and the open menu. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;
    private boolean disconnected;

    /** A player in the level at its origin, with a name-based UUID, as the offline game makes. */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, BlockPos.ZERO, 0.0F, new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name));
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return serverLevel().getServer();
    }

    public boolean setGameMode(GameType gameType) {
        // Only the mode and abilities change here; Minecraft also sends the new mode and abilities
        // to the client.
        return gameMode.changeGameModeForPlayer(gameType);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public void tick() {
        super.tick();
        // Here the open menu is not checked with stillValid; Minecraft closes it and returns to
        // the inventory menu when that check fails.
        containerMenu.broadcastChanges();
    }

    /** Plays a sound only this player hears; sound is a no-op in the stand-in. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    private int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buffer -> {
        });
    }

    /**
     * NeoForge: opens the provider's menu on the server (kept in containerMenu) after the
     * writer has written the extra data the client menu is built from.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        int containerId = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerId, getInventory(), this);
        // Nothing is shown here; Minecraft tells a spectator why the menu did not open.
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraDataWriter.accept(extraData);
        byte[] bytes = new byte[extraData.readableBytes()];
        extraData.readBytes(bytes);
        connection.openScreen(containerId, menu.getType(), provider.getDisplayName(), bytes);
        containerMenu = menu;
        if (connection.client != null) {
            menu.setSynchronizer(connection.client);
        }
        return OptionalInt.of(containerId);
    }

    @Override
    public void closeContainer() {
        if (connection.client != null) {
            connection.client.closeScreen(containerMenu.containerId);
        }
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        inventoryMenu.broadcastChanges();
        super.closeContainer();
    }
}
