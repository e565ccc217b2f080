// Stand-in for Minecraft's EntityDataSerializer: the kind of a synched value (one JVM: values are shared, not sent).
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(Class<T> type) {
}
