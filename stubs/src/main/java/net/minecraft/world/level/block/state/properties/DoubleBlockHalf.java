// Stand-in for Minecraft's DoubleBlockHalf: the door/tall-plant half block state value.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
