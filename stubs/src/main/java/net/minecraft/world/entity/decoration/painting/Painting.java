// Stand-in for Minecraft's Painting: a variant hung on a wall face, needing wall behind and room in front.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class Painting extends Entity {
    private final BlockPos pos;
    private final Direction face;
    private final Holder<PaintingVariant> variant;

    /** Hangs at {@code pos} (the block in front of the wall), facing {@code face}; it spreads sideways and up. */
    public Painting(Level level, BlockPos pos, Direction face, Holder<PaintingVariant> variant) {
        super(EntityType.PAINTING, level);
        this.pos = pos;
        this.face = face;
        this.variant = variant;
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    /** Every covered spot is free and has a solid block behind it, and no other painting overlaps. */
    public boolean survives() {
        Level level = level();
        Direction along = face.getClockWise();
        for (int w = 0; w < variant.value().width(); w++) {
            for (int h = 0; h < variant.value().height(); h++) {
                BlockPos at = pos.offset(along.getStepX() * w, h, along.getStepZ() * w);
                BlockPos wall = at.offset(-face.getStepX(), 0, -face.getStepZ());
                if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()
                        || level.getBlockState(wall).getCollisionShape(level, wall).isEmpty()) {
                    return false;
                }
            }
        }
        return level.getEntitiesOfClass(Painting.class, area(), p -> p != this).isEmpty();
    }

    private AABB area() {
        Direction along = face.getClockWise();
        int w = variant.value().width() - 1;
        BlockPos far = pos.offset(along.getStepX() * w, variant.value().height() - 1, along.getStepZ() * w);
        return new AABB(Math.min(pos.getX(), far.getX()) + 0.1, pos.getY() + 0.1, Math.min(pos.getZ(), far.getZ()) + 0.1,
                Math.max(pos.getX(), far.getX()) + 0.9, far.getY() + 0.9, Math.max(pos.getZ(), far.getZ()) + 0.9);
    }

    /** Sounds are not played by the stand-in. */
    public void playPlacementSound() {
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
