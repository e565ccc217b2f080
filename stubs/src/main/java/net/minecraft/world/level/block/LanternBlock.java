// Stand-in for Minecraft's LanternBlock: a lantern, standing or hanging.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class LanternBlock extends Block {
    public static final Property<Boolean> HANGING = new Property<>("hanging", false);

    /**
     * No waterlogged property here, unlike Minecraft's lantern.
     */
    public LanternBlock(String name) { super(name, HANGING); }
}
