// Stand-in for NeoForge's NeoForge: only what this mod uses.
package net.neoforged.neoforge.common;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus: runtime events (ticks, player, block events). A real bus behind a handle the host can renew. */
    public static final IEventBus EVENT_BUS = new GameBus();

    private NeoForge() {
    }

    /** Host side: starts a new game with a fresh game bus (no listeners of a previous game). */
    public static void resetEventBus() {
        ((GameBus) EVENT_BUS).bus = BusBuilder.builder().build();
    }

    /**
     * In NeoForge, EVENT_BUS is the bus itself, but this wrapper forwards every call to whichever
     * bus resetEventBus built last, so listeners registered before a reset get no events posted
     * after it.
     */
    private static final class GameBus implements IEventBus {
        private IEventBus bus = BusBuilder.builder().build();

        @Override
        public void register(Object target) {
            bus.register(target);
        }

        @Override
        public <T extends Event> void addListener(Consumer<T> consumer) {
            bus.addListener(consumer);
        }

        @Override
        public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
            bus.addListener(eventType, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
            bus.addListener(priority, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> consumer) {
            bus.addListener(priority, eventType, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
            bus.addListener(priority, receiveCanceled, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
            bus.addListener(priority, receiveCanceled, eventType, consumer);
        }

        @Override
        public <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer) {
            bus.addListener(receiveCanceled, consumer);
        }

        @Override
        public <T extends Event> void addListener(boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
            bus.addListener(receiveCanceled, eventType, consumer);
        }

        @Override
        public void unregister(Object object) {
            bus.unregister(object);
        }

        @Override
        public <T extends Event> T post(T event) {
            return bus.post(event);
        }

        @Override
        public <T extends Event> T post(EventPriority phase, T event) {
            return bus.post(phase, event);
        }

        @Override
        public void start() {
            bus.start();
        }
    }
}
