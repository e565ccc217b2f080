// Stand-in for Minecraft's FloatGoal: a mob standing in a liquid bobs upwards.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override public boolean canUse() { return mob.level().getBlockState(mob.blockPosition()).liquid(); }

    /**
     * Minecraft instead jumps through the jump control on 80% of ticks.
     */
    @Override public void tick() { mob.setDeltaMovement(mob.getDeltaMovement().add(0, 0.04 + mob.getGravity(), 0)); }
}
