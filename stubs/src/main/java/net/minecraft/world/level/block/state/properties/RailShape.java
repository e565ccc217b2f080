// Stand-in for Minecraft's RailShape: the rail shape (the straight ones) block state value.
package net.minecraft.world.level.block.state.properties;

public enum RailShape {
    NORTH_SOUTH, EAST_WEST
}
