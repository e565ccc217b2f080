// Stand-in for Minecraft's PathNavigation: walks a mob in straight steps towards an entity or a point.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private Vec3 targetPos;
    private double speedModifier;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always true, whereas Minecraft's navigation returns false when no path can be found.
     */
    public boolean moveTo(Entity entity, double speed) {
        targetEntity = entity;
        targetPos = null;
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        targetPos = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public void stop() { targetEntity = null; targetPos = null; }

    public boolean isDone() { return targetEntity == null && targetPos == null; }

    /** One step: sets the horizontal motion straight at the goal (speed × MOVEMENT_SPEED blocks a tick) and faces it. */
    public void tick() {
        if (targetEntity != null && !targetEntity.isAlive()) stop();
        if (isDone()) return;
        Vec3 goal = targetEntity != null ? targetEntity.position() : targetPos;
        double dx = goal.x - mob.getX(), dz = goal.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double reach = targetEntity != null ? (mob.getBbWidth() + targetEntity.getBbWidth()) / 2 : 0.5;
        if (dist <= reach) {
            if (targetPos != null) stop();
            return;
        }
        double step = Math.min(dist - reach, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        Vec3 v = mob.getDeltaMovement();
        // Moves in a straight line through obstacles, whereas Minecraft follows a computed block
        // path.
        mob.setDeltaMovement(dx / dist * step, v.y, dz / dist * step);
        float yaw = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
    }
}
