/*
 * Makes a floating decoy that hovers near the height where it first ticks and turns each server
 * tick to face whatever `watch` gave it. It removes itself with a blue dust burst in three cases:
 * the real entity is missing or dead, it has lived more than 440 ticks, or damage with a causing
 * entity reaches it. It never loses health.
 */
package sai.slitmod.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.util.Fx;

/** A floating decoy that bobs in place, keeps facing its target and vanishes in a puff when hit. */
public class BbkDecoy extends GeoMob {
    /**
     * The entity the decoy turns toward. It may stay null, and then the decoy only bobs.
     */
    private LivingEntity watching;
    /** The real entity; the decoy vanishes once it dies. */
    private LivingEntity real;
    /**
     * NaN means the height is not captured yet. The first AI step records the current Y as the
     * centre of the bob.
     */
    private double baseY = Double.NaN;

    public BbkDecoy(EntityType<? extends BbkDecoy> type, Level level) {
        super(type, level);
        // With gravity off, vertical motion comes only from the bob velocity set each AI step.
        setNoGravity(true);
        // Persistence stops normal despawning, so the decoy's lifetime is governed entirely by the
        // checks in `customServerAiStep`.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20).add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /**
     * Call this right after spawning. If `real` is still null, the first AI step poofs the decoy.
     */
    public void watch(LivingEntity target, LivingEntity real) {
        watching = target;
        this.real = real;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Vanish once the real one is gone or after 22 seconds.
        if (!(real != null && real.isAlive()) || tickCount > 440) {
            poof();
            return;
        }
        if (Double.isNaN(baseY)) baseY = getY();
        // The decoy is pulled 30% of the way toward `baseY + 0.3*sin(tick*0.08)` each tick. For
        // example, with `baseY` 64 at tick 20, the goal is about 64.3, so from Y 64.0 the vertical
        // speed is about 0.09.
        setDeltaMovement(new Vec3(0, (baseY + Math.sin(tickCount * 0.08) * 0.3 - getY()) * 0.3, 0));
        if (watching != null) {
            getLookControl().setLookAt(watching, 60, 60);
            // `atan2` measures the angle from +X, while yaw 0 faces +Z, hence the minus 90. A
            // target straight along +Z gives 90 − 90 = 0.
            float yaw = (float) (Math.atan2(watching.getZ() - getZ(), watching.getX() - getX())
                * 180 / Math.PI) - 90;
            setYRot(yaw);
            // Body and head are set as well as the view yaw, so the whole model snaps to the same
            // facing.
            yBodyRot = yaw;
            yHeadRot = yaw;
        }
    }

    public void poof() {
        // The `isAlive` guard means a second `poof` after `discard` in the same tick makes no
        // second burst.
        if (level() instanceof ServerLevel sl && isAlive()) {
            Fx.burst(sl, Fx.dust(0x5AA0FF, 1.6f), position().add(0, 1.2, 0), 24, 0.5, 0.02);
        }
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage with no causing entity, such as fire or falling, is ignored. Returning false
        // means no health is ever lost.
        if (source.getEntity() != null) poof();
        return false;
    }

    @Override public boolean isPushable() { return false; }
}
