// Stand-in for Minecraft's StairBlock: stairs, facing one way, upright or upside down.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;

public class StairBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);
    public static final Property<Half> HALF = new Property<>("half", Half.BOTTOM);

    /**
     * Lacks Minecraft's stair shape and waterlogged properties.
     */
    public StairBlock(String name) { super(name, FACING, HALF); }
}
