// Stand-in for Minecraft's BedPart: the bed half block state value.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
