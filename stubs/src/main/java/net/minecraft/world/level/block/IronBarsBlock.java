// Stand-in for Minecraft's IronBarsBlock: bars and panes, with one join flag per side.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class IronBarsBlock extends Block {
    public static final Property<Boolean> NORTH = new Property<>("north", false);
    public static final Property<Boolean> SOUTH = new Property<>("south", false);
    public static final Property<Boolean> EAST = new Property<>("east", false);
    public static final Property<Boolean> WEST = new Property<>("west", false);

    public IronBarsBlock(String name) { super(name, NORTH, SOUTH, EAST, WEST); }
}
