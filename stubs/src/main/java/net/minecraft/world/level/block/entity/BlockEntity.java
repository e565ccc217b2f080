// Stand-in for Minecraft's BlockEntity: extra data kept beside a block (only signs have one in the stand-in).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    /** Stand-in: the block entity a newly placed block gets, or null if its block has none. */
    public static BlockEntity forBlock(BlockState state) {
        // Minecraft also gives chests, barrels and others one.
        return state.getBlock() instanceof WallSignBlock ? new SignBlockEntity() : null;
    }

    /** Takes its data from these components (each kind of block entity reads the ones it has). */
    public void applyComponents(DataComponentMap components, DataComponentPatch patch) {}
}
