// Stand-in for NeoForge's IPayloadContext: only what this mod uses.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the packet it handles: the receiving side's player. */
public interface IPayloadContext {
    /** The server player for server-bound payloads, the client's own player for client-bound ones. */
    Player player();

    /** Runs the work on the receiving side's main thread (the host runs handlers there already). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);

    /** Sends a payload back to the other side. */
    void reply(CustomPacketPayload payload);
}
