// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then walk a few blocks in a random direction.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override public boolean canUse() { return mob.getTarget() == null && mob.getRandom().nextInt(120) == 0; }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override public void start() {
        // Any direction, 2 to 7 blocks away, with no water or path check, unlike Minecraft's goal.
        double a = mob.getRandom().nextDouble() * Math.PI * 2, r = 2 + mob.getRandom().nextDouble() * 5;
        mob.getNavigation().moveTo(mob.getX() + Math.cos(a) * r, mob.getY(), mob.getZ() + Math.sin(a) * r, speedModifier);
    }

    @Override public void stop() { mob.getNavigation().stop(); }
}
