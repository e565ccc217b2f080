// Stand-in for Minecraft's RailBlock: a rail and its shape.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.block.state.properties.Property;

public class RailBlock extends Block {
    public static final Property<RailShape> SHAPE = new Property<>("shape", RailShape.NORTH_SOUTH);

    /**
     * No waterlogged property here, unlike Minecraft's rail.
     */
    public RailBlock(String name) { super(name, SHAPE); }
}
