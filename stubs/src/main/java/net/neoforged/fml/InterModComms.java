// Stand-in for FML's InterModComms: only what this mod uses.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** Queues messages between mods; the target mod pulls its messages with getMessages. */
public final class InterModComms {
    private static final List<IMCMessage> QUEUE = new ArrayList<>();

    private InterModComms() {
    }

    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {
        @SuppressWarnings("unchecked")
        public <T> Supplier<T> getMessageSupplier() {
            return (Supplier<T>) messageSupplier;
        }
    }

    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        return sendTo(ModLoadingContext.get().getActiveNamespace(), modId, method, thing);
    }

    public static boolean sendTo(String senderModId, String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) {
            return false;
        }
        synchronized (QUEUE) {
            QUEUE.add(new IMCMessage(senderModId, modId, method, thing));
        }
        return true;
    }

    /** Removes and returns the messages sent to the mod whose method matches. */
    public static Stream<IMCMessage> getMessages(String modId, Predicate<String> methodMatcher) {
        // Matching messages leave the queue here, before the stream is read and even if it never
        // is, whereas FML's stream removes each message only as it reaches it.
        List<IMCMessage> taken = new ArrayList<>();
        synchronized (QUEUE) {
            for (Iterator<IMCMessage> it = QUEUE.iterator(); it.hasNext(); ) {
                IMCMessage message = it.next();
                if (message.modId().equals(modId) && methodMatcher.test(message.method())) {
                    taken.add(message);
                    it.remove();
                }
            }
        }
        return taken.stream();
    }

    public static Stream<IMCMessage> getMessages(String modId) {
        return getMessages(modId, method -> true);
    }
}
