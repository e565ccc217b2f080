// Stand-in for Minecraft's RedstoneLampBlock: a lamp, lit or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class RedstoneLampBlock extends Block {
    public static final Property<Boolean> LIT = new Property<>("lit", false);

    public RedstoneLampBlock(String name) { super(name, LIT); }
}
