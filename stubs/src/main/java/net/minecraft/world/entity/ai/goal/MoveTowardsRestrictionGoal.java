// Stand-in for Minecraft's MoveTowardsRestrictionGoal: a mob outside its home radius walks back home.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override public boolean canUse() {
        if (!mob.hasHome()) return false;
        BlockPos h = mob.getHomePosition();
        double r = mob.getHomeRadius();
        return mob.distanceToSqr(h.getX() + 0.5, h.getY(), h.getZ() + 0.5) > r * r;
    }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override public void start() {
        BlockPos h = mob.getHomePosition();
        // Walks straight to the home centre, whereas Minecraft picks a random reachable spot
        // towards home.
        mob.getNavigation().moveTo(h.getX() + 0.5, h.getY(), h.getZ() + 0.5, speedModifier);
    }
}
