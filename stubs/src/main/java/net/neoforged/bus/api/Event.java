// Stand-in for NeoForge's Event: the base of every event posted on a bus; keeps the cancelled flag.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
