// Stand-in for Minecraft's Half: the stair half block state value.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
