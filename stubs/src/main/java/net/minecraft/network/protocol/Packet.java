// Stand-in for Minecraft's Packet: a message to one connection (handled in the same JVM, never serialized).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
