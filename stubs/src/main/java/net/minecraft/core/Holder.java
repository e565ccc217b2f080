// Stand-in for Minecraft's Holder: a handle that gives a registry value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    /** A holder that simply wraps a value already known. */
    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
