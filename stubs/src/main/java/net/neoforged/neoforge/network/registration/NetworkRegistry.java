// Stand-in for NeoForge's NetworkRegistry: only what this mod uses.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The payloads registered through RegisterPayloadHandlersEvent, and the two one-way queues of the
 * single-player connection. Sending encodes the payload with its codec into bytes and decodes it
 * again (as the wire would); the receiving side runs the handler when the host drains its queue.
 */
public final class NetworkRegistry {
    public enum Flow {
        SERVERBOUND,
        CLIENTBOUND,
        BIDIRECTIONAL;

        boolean allows(Flow direction) {
            return this == BIDIRECTIONAL || this == direction;
        }
    }

    public record PayloadRegistration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version, Flow flow) {
    }

    private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();
    private static final Deque<Runnable> TO_SERVER = new ArrayDeque<>();
    private static final Deque<Runnable> TO_CLIENT = new ArrayDeque<>();
    private static final List<CustomPacketPayload> SENT = new ArrayList<>();
    private static Supplier<? extends Player> serverPlayer = () -> null;
    private static Supplier<? extends Player> clientPlayer = () -> null;

    private NetworkRegistry() {
    }

    static void register(PayloadRegistration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        PAYLOADS.put(id, registration);
    }

    public static Collection<PayloadRegistration<?>> registrations() {
        return Collections.unmodifiableCollection(PAYLOADS.values());
    }

    /** Host side: forgets every registration and queued packet (a fresh game). */
    public static void reset() {
        PAYLOADS.clear();
        TO_SERVER.clear();
        TO_CLIENT.clear();
        SENT.clear();
    }

    /** Stand-in record: every payload sent either way since the game started, oldest first. */
    public static List<CustomPacketPayload> sent() {
        return Collections.unmodifiableList(SENT);
    }

    /** Host side: the players on each end of the connection. */
    public static void connect(Supplier<? extends Player> server, Supplier<? extends Player> client) {
        serverPlayer = server;
        clientPlayer = client;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Player sender = serverPlayer.get();
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: not connected");
        }
        TO_SERVER.add(transmit(payload, Flow.SERVERBOUND, sender, serverPlayer));
    }

    public static void sendToClient(Player receiver, CustomPacketPayload payload) {
        TO_CLIENT.add(transmit(payload, Flow.CLIENTBOUND, receiver, clientPlayer));
    }

    /** Host side: runs the handlers of every payload queued towards the server; returns how many ran. */
    public static int handleServerbound() {
        return drain(TO_SERVER);
    }

    /** Host side: runs the handlers of every payload queued towards the client; returns how many ran. */
    public static int handleClientbound() {
        return drain(TO_CLIENT);
    }

    private static int drain(Deque<Runnable> queue) {
        int count = 0;
        Runnable next;
        while ((next = queue.poll()) != null) {
            next.run();
            count++;
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Runnable transmit(T payload, Flow direction, Player wireContext,
            Supplier<? extends Player> receiver) {
        PayloadRegistration<T> registration = (PayloadRegistration<T>) PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " was not registered");
        }
        if (!registration.flow().allows(direction)) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent "
                    + (direction == Flow.SERVERBOUND ? "to the server" : "to the client"));
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), wireContext.level().registryAccess());
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        SENT.add(payload);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes()
                    + " bytes unread after decoding");
        }
        return () -> registration.handler().handle(received, new Context(receiver.get(), direction));
    }

    private record Context(Player player, Flow direction) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            return CompletableFuture.completedFuture(task.get());
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            if (direction == Flow.SERVERBOUND) {
                sendToClient(player, payload);
            } else {
                sendToServer(payload);
            }
        }
    }
}
