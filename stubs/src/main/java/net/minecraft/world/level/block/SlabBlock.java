// Stand-in for Minecraft's SlabBlock: a half block (bottom, top or double).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.Property;

public class SlabBlock extends Block {
    public static final Property<SlabType> TYPE = new Property<>("type", SlabType.BOTTOM);

    /**
     * No waterlogged property here, unlike Minecraft's slab.
     */
    public SlabBlock(String name) { super(name, TYPE); }
}
