/*
 * Makes one hostile mob class serve four kinds, with `Kind` supplying stats and choosing goals.
 * Melee kinds get a melee goal, and SPORECULA poisons on hit. Ranged kinds instead keep their
 * distance and shoot from `customServerAiStep`. CRAWLER leaps and takes no fall damage. A single
 * cooldown, counted down each server step, paces shots and leaps, and in daytime a mob with no
 * player within 24 blocks is removed on its next 100-tick check.
 */
package sai.slitmod.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.util.Fx;
import sai.slitmod.world.BladeVisits;

/** Hostile night creatures; one class covers four kinds. */
public class Creep extends GeoMob implements Enemy {
    /**
     * `ranged` decides whether the melee goal is added; `health`, `speed` and `damage` feed
     * `attributes`.
     */
    public enum Kind {
        SPORECULA("sporecula", 24, 0.25, 4, false),
        WITCH("fungal_witch", 20, 0.24, 3, true),
        CRAWLER("balack_crawler", 18, 0.34, 5, false), // fast, leaps at its target
        CHIBBIE("chibbie_small", 12, 0.25, 2, true);

        public final String id;
        final double health, speed, damage;
        final boolean ranged;

        Kind(String id, double health, double speed, double damage, boolean ranged) {
            this.id = id; this.health = health; this.speed = speed; this.damage = damage;
            this.ranged = ranged;
        }
    }

    private final Kind kind;
    /**
     * Starting at 30 delays the first shot or leap by at least 30 steps after spawn.
     */
    private int cooldown = 30;

    public Creep(EntityType<? extends Creep> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        this.xpReward = 6;
        if (kind == Kind.CHIBBIE) groups("body");
        goalSelector.addGoal(0, new FloatGoal(this));
        // Ranged kinds get no melee goal, so their approach and retreat come only from
        // `customServerAiStep`.
        if (!kind.ranged) {
            // CRAWLER chases at a 1.15 speed modifier. The true flag keeps it pursuing when it
            // cannot see the target.
            goalSelector.addGoal(2, new MeleeAttackGoal(this, kind == Kind.CRAWLER ? 1.15 : 1.0, true));
        }
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true flag means a player must be in line of sight to become the target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public static AttributeSupplier.Builder attributes(Kind kind) {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, kind.health)
            .add(Attributes.MOVEMENT_SPEED, kind.speed)
            .add(Attributes.ATTACK_DAMAGE, kind.damage)
            .add(Attributes.FOLLOW_RANGE, 28.0);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // The cooldown decreases once per step and stops at zero.
        if (cooldown > 0) cooldown--;
        if (tickCount % 100 == 0 && !BladeVisits.isNight(level)
            && level.getNearestPlayer(this, 24) == null) {
            discard();
            return;
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        double d = distanceTo(target);
        if (kind.ranged) {
            // Distance bands: above 11 it approaches, below 5 it retreats, and in between it
            // stands still. At 8 blocks it stops and shoots.
            if (d > 11) getNavigation().moveTo(target, 1.0);
            else if (d < 5) {
                // The retreat point lies 4 blocks directly away from the target.
                Vec3 away = position().subtract(target.position()).normalize().scale(4).add(position());
                getNavigation().moveTo(away.x, away.y, away.z, 1.1);
            } else getNavigation().stop();
            getLookControl().setLookAt(target, 30, 30);
            if (cooldown == 0 && d < 16 && hasLineOfSight(target)) {
                // WITCH reloads in 60 steps; the other ranged kind, CHIBBIE, in 45.
                cooldown = kind == Kind.WITCH ? 60 : 45;
                // Shots start at 80% of the mob's height.
                Vec3 from = position().add(0, getBbHeight() * 0.8, 0);
                if (kind == Kind.WITCH) {
                    anim("cast");
                    // The witch fires straight at the target's eyes at 0.45 blocks per tick.
                    Vec3 dir = target.getEyePosition().subtract(from).normalize();
                    ModProjectile.fire(level, this, ModProjectile.Kind.SPORE, from, dir.scale(0.45), 3f);
                    Fx.sound(level, position(), SoundEvents.WITCH_THROW, 1.0f, 0.7f);
                } else {
                    anim("throw");
                    Vec3 to = target.position().add(0, 0.6, 0);
                    double t = 18;
                    // This is a lob timed for 18 ticks: horizontal speed is distance/18 and
                    // vertical speed gets an extra 0.025*18 = 0.45. For a target 9 blocks along X
                    // at equal height, velocity is (0.5, 0.45, 0).
                    Vec3 v = new Vec3((to.x - from.x) / t, (to.y - from.y) / t + 0.025 * t, (to.z - from.z) / t);
                    ModProjectile.fire(level, this, ModProjectile.Kind.BALL, from, v, 3f);
                    Fx.sound(level, position(), SoundEvents.SNOWBALL_THROW, 0.8f, 1.4f);
                }
            }
        } else if (kind == Kind.CRAWLER && cooldown == 0 && d > 3.5 && d < 9 && onGround()) {
            // Leap toward the target
            cooldown = 70;
            Vec3 to = Fx.flat(target.position().subtract(position()));
            // The horizontal velocity is 0.95 times the offset `Fx.flat` returns, plus a fixed
            // upward 0.45.
            setDeltaMovement(to.x * 0.95, 0.45, to.z * 0.95);
            // This forces the new velocity to be sent to clients.
            needsSync = true;
            anim("leap");
            Fx.sound(level, position(), SoundEvents.SPIDER_AMBIENT, 1.0f, 0.6f);
        } else if (kind == Kind.CRAWLER && cooldown == 55) {
            anim("");
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity le && kind == Kind.SPORECULA) {
            anim("attack");
            le.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
            Fx.burst(level, Fx.dust(0xD85AD0, 1.4f), le.position().add(0, 1, 0), 10, 0.4, 0);
        }
        return hit;
    }

    @Override
    public boolean causeFallDamage(double fall, float mult, DamageSource src) {
        // CRAWLER ignores fall damage so its own leaps never hurt it.
        return kind == Kind.CRAWLER ? false : super.causeFallDamage(fall, mult, src);
    }

}
