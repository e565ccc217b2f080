// Stand-in for Minecraft's ThrowableItemProjectile: flies by its delta each tick (gravity, drag) and hits what it meets.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableItemProjectile extends Projectile {

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected abstract Item getDefaultItem();

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    protected float getAirDrag() {
        return 0.99f;
    }

    /** One step along the delta: the nearer of an entity box or a solid block is hit, else the move is made. */
    @Override
    public void tick() {
        super.tick();
        if (!isAlive()) return;
        Vec3 from = position();
        Vec3 v = getDeltaMovement();
        Vec3 to = from.add(v);
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        Vec3 stop = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(this, from, stop,
                getBoundingBox().expandTowards(v).inflate(1.0), this::canHitEntity, Double.MAX_VALUE);
        if (entity != null) {
            onHitEntity(entity);
        } else if (block.getType() != HitResult.Type.MISS) {
            to = stop.subtract(v.normalize().scale(0.01)); // rest just before the face; a bounce flies on next tick
            setPos(to.x, to.y, to.z);
            onHitBlock(block);
        }
        if (!isAlive()) return;
        setPos(to.x, to.y, to.z);
        updateRotation();
        Vec3 now = getDeltaMovement();
        setDeltaMovement(now.scale(getAirDrag()).add(0, -getGravity(), 0));
    }
}
