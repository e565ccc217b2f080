// Stand-in for Minecraft's NearestAttackableTargetGoal: every so often, target the nearest valid entity of a kind.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override public boolean canUse() {
        if (mob.getRandom().nextInt(10) != 0 || !(mob.level() instanceof ServerLevel level)) return false;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE), best = Double.MAX_VALUE;
        found = null;
        for (T e : level.getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range),
                e -> e != mob && TargetGoals.stillValid(mob, e) && (!mustSee || mob.hasLineOfSight(e)))) {
            double d = mob.distanceToSqr(e);
            if (d < best) { best = d; found = e; }
        }
        return found != null;
    }

    /**
     * Line of sight is not checked again here, even when mustSee is set; Minecraft's TargetGoal
     * drops a target that stays unseen for too long.
     */
    @Override public boolean canContinueToUse() { return TargetGoals.stillValid(mob, mob.getTarget()); }

    @Override public void start() { mob.setTarget(found); }

    @Override public void stop() { mob.setTarget(null); }
}
