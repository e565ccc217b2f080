// Stand-in for Minecraft's Heightmap: the kinds of "top block" a column can be asked for.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        OCEAN_FLOOR_WG(s -> s.getBlock().hasCollision()),
        MOTION_BLOCKING(s -> s.getBlock().hasCollision() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.getBlock().hasCollision() || !s.getFluidState().isEmpty())
                && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        /** Stand-in: whether a block of this state counts as the column's top for this kind. */
        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
