// Stand-in for Minecraft's LookAtPlayerGoal: now and then turn the head to the nearest entity of a kind for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override public boolean canUse() {
        // The chance is fixed at 0.02 here; Minecraft's goal also has a constructor that takes
        // this probability as an argument.
        if (mob.getRandom().nextFloat() >= 0.02f || !(mob.level() instanceof ServerLevel level)) return false;
        lookAt = null;
        double best = lookDistance * lookDistance;
        for (LivingEntity e : level.getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance), e -> e != mob && e.isAlive())) {
            double d = mob.distanceToSqr(e);
            if (d < best) { best = d; lookAt = e; }
        }
        return lookAt != null;
    }

    @Override public boolean canContinueToUse() {
        return lookAt.isAlive() && lookTime > 0 && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance;
    }

    @Override public void start() { lookTime = 40 + mob.getRandom().nextInt(40); }

    @Override public void tick() {
        lookTime--;
        mob.getLookControl().setLookAt(lookAt, 10f, 10f);
    }
}
