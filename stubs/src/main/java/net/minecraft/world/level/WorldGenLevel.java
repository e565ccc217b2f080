// Stand-in for Minecraft's WorldGenLevel: what structure pieces build into (the stand-in's server level itself).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public interface WorldGenLevel extends BlockGetter, LevelHeightAccessor {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    int getHeight(Heightmap.Types type, int x, int z);

    BlockEntity getBlockEntity(BlockPos pos);

    ServerLevel getLevel();

    void addFreshEntityWithPassengers(Entity entity);
}
