// Stand-in for Minecraft's CarvedPumpkinBlock: a carved pumpkin facing one way.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class CarvedPumpkinBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);

    public CarvedPumpkinBlock(String name) { super(name, FACING); }
}
