// Stand-in for Minecraft's RotatedPillarBlock: a log-like block lying along an axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class RotatedPillarBlock extends Block {
    public static final Property<Direction.Axis> AXIS = new Property<>("axis", Direction.Axis.Y);

    public RotatedPillarBlock(String name) { super(name, AXIS); }
}
