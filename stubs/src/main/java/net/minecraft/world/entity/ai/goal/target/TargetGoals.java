// Stand-in helper (no Minecraft counterpart): the checks Minecraft's TargetGoal makes on a target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

final class TargetGoals {
    /** Alive, in the same level, within follow range, and not a creative or spectating player. */
    static boolean stillValid(Mob mob, LivingEntity target) {
        if (target == null || !target.isAlive() || target.level() != mob.level()) return false;
        if (target instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        return mob.distanceToSqr(target) <= range * range;
    }

    private TargetGoals() {}
}
