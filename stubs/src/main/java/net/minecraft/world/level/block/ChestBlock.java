// Stand-in for Minecraft's ChestBlock: a chest facing one way.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);

    public ChestBlock(String name) { super(name, FACING); }
}
