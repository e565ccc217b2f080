// Stand-in for Minecraft's DeltaTracker: handed to GUI layers; the stand-in draws whole ticks only.
package net.minecraft.client;

public final class DeltaTracker {
    public static final DeltaTracker ONE = new DeltaTracker();
}
