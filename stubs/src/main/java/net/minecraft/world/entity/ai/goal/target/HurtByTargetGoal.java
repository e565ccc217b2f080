// Stand-in for Minecraft's HurtByTargetGoal: a mob targets whoever last hurt it.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private LivingEntity handled;

    /**
     * The classes are ignored, whereas Minecraft skips attackers of those classes.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override public boolean canUse() {
        LivingEntity by = mob.getLastHurtByMob();
        return by != null && by != handled && by.isAlive();
    }

    @Override public boolean canContinueToUse() { return TargetGoals.stillValid(mob, mob.getTarget()); }

    @Override public void start() {
        handled = mob.getLastHurtByMob();
        mob.setTarget(handled);
    }

    @Override public void stop() { mob.setTarget(null); }
}
