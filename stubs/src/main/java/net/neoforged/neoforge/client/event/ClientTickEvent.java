// Stand-in for NeoForge's ClientTickEvent: posted every client tick (Post: after the client ticked).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {
    }
}
