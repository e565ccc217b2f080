// Stand-in for Minecraft's LadderBlock: a ladder on the wall it faces away from.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class LadderBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);

    /**
     * No waterlogged property here, unlike Minecraft's ladder.
     */
    public LadderBlock(String name) { super(name, FACING); }
}
