// Stand-in for Minecraft's block state Property: a named key a block state holds a value for.
package net.minecraft.world.level.block.state.properties;

public final class Property<T> {
    private final String name;
    private final T defaultValue;

    /** Stand-in: a property and the value a block's default state has for it. */
    public Property(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() { return name; }

    /** Stand-in: the value in a block's default state. */
    public T defaultValue() { return defaultValue; }

    @Override public String toString() { return name; }
}
