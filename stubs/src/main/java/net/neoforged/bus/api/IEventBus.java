// Stand-in for NeoForge's IEventBus: listeners by event type, posted to in the order they were added.
package net.neoforged.bus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /** A listener given as a lambda or method reference; Serializable so the bus can read its event type. */
    interface Listener<T extends Event> extends Consumer<T>, Serializable {
    }

    <T extends Event> void addListener(Listener<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** A Class: its static @SubscribeEvent methods; any other object: its instance ones. */
    void register(Object target);

    <T extends Event> T post(T event);
}
