// Stand-in for Minecraft's DataComponentPatch: changes to components (only the empty patch is used).
package net.minecraft.core.component;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch();

    private DataComponentPatch() {}
}
