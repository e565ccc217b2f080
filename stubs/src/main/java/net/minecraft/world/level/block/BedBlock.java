// Stand-in for Minecraft's BedBlock: a bed: foot and head halves facing one way.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);
    public static final Property<BedPart> PART = new Property<>("part", BedPart.FOOT);

    public BedBlock(String name) { super(name, FACING, PART); }
}
