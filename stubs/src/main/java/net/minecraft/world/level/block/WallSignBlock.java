// Stand-in for Minecraft's WallSignBlock: a sign on a wall, facing one way.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class WallSignBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);

    /**
     * No waterlogged property here, unlike Minecraft's sign.
     */
    public WallSignBlock(String name) { super(name, FACING); }
}
