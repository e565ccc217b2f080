// Stand-in for Minecraft's SlabType: the slab half block state value.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP, BOTTOM, DOUBLE
}
