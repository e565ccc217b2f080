package sai.slitmod.util;

import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.Prop;
import sai.slitmod.reg.ModEffects;

/**
 * Area effects that act on everything around them instead of one chosen victim.
 *
 * <p>Each helper takes the owning entity, and {@link #victims} decides from it who the hazard may hurt.
 */
public final class Hazards {

    private Hazards() {
    }

    /* --- who counts ------------------------------------------------------------------------ */

    /**
     * Who an area hazard may touch when fired by {@code owner}. A hostile owner hits only players
     * not in creative or spectator mode; any other owner hits hostile mobs and mobs targeting it,
     * never players or itself.
     */
    public static Predicate<LivingEntity> victims(Entity owner) {
        if (owner instanceof Enemy) {
            // A hostile owner never hurts other mobs or itself, only players in survival or
            // adventure.
            return e -> e instanceof Player p && !p.isCreative() && !p.isSpectator();
        }
        // The non-null target check stops a null owner from counting every mob without a target.
        // With a null owner, only Enemy entities qualify.
        return e -> e != owner && !(e instanceof Player)
                && (e instanceof Enemy
                || (e instanceof Mob m
                && (m.getTarget() != null && m.getTarget() == owner)));
    }

    /**
     * Who a direct hit from {@code owner} may strike. A hostile owner uses {@link #victims}; any other
     * owner hits anything but itself, players, armor stands, props and its own pets.
     */
    public static Predicate<LivingEntity> directHit(Entity owner) {
        if (owner instanceof Enemy) {
            return victims(owner);
        }
        return e -> e != owner && !(e instanceof Player)
                && !(e instanceof ArmorStand)
                && !(e instanceof Prop)
                && (!(e instanceof OwnableEntity pet)
                || (owner == null || pet.getOwner() != owner));
    }

    /* --- blasts ---------------------------------------------------------------------------- */

    private static DamageSource source(ServerLevel level, Entity owner) {
        // Player is tested before LivingEntity because every player is also a LivingEntity. Any
        // other owner, null included, yields magic damage.
        if (owner instanceof Player p) {
            return level.damageSources().playerAttack(p);
        }
        if (owner instanceof LivingEntity l) {
            return level.damageSources().mobAttack(l);
        }
        return level.damageSources().magic();
    }

    /**
     * A contained detonation: a flash with embers and smoke, a red ring, and everything nearby hurt
     * and, if the hit lands, knocked away.
     */
    public static void blast(ServerLevel level, Entity owner, Vec3 at, double radius, float damage, double knock) {
        Fx.burst(level, Fx.BOOM, at, 2, radius * 0.25, 0);
        Fx.burst(level, Fx.EMBER, at, 18, radius * 0.3, 0.08);
        Fx.burst(level, Fx.SMOKE, at, 10, radius * 0.3, 0.03);
        FxEntity.ring(level, at, radius, "red");
        Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), 0.9f, 1.25f);
        for (LivingEntity e : Fx.around(level, at, radius, victims(owner))) {
            // Knockback applies only when the hurt lands. A blocked or ignored hit leaves the
            // entity in place.
            if (e.hurtServer(level, source(level, owner), damage)) {
                Fx.knock(e, at, knock, 0.3);
            }
        }
    }

    /**
     * A smoke burst: a blue cloud and ring, and everyone inside is hurt by {@code damage}, slowed
     * and blinded.
     */
    public static void smokeBurst(ServerLevel level, Entity owner, Vec3 at, double radius, float damage) {
        Fx.burst(level, Fx.dust(0x5AB8FF, 2.2f), at, 40, radius * 0.4, 0.02);
        Fx.burst(level, Fx.PUFF, at, 12, radius * 0.3, 0.04);
        FxEntity.ring(level, at, radius, "blue");
        Fx.sound(level, at, SoundEvents.FIRE_EXTINGUISH, 0.8f, 0.7f);
        for (LivingEntity e : Fx.around(level, at, radius, victims(owner))) {
            e.hurtServer(level, source(level, owner), damage);
            // The slowness and blindness apply even when the hurt did not land.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0));
        }
    }

    /**
     * A persistent cloud: re-applies {@code effect} to everything inside, and (if {@code damage} is
     * positive) hurts it, every ten ticks for {@code ticks} ticks. The area is painted with
     * {@code particle} every three ticks.
     */
    public static void cloud(ServerLevel level, Entity owner, Vec3 at, double radius, int ticks,
                             ParticleOptions particle,
                             MobEffectInstance effect, float damage) {
        // The predicate is built once, so the owner's kind at cast time decides the victims for
        // the cloud's whole life.
        Predicate<LivingEntity> who = victims(owner);
        // t runs from 0 to ticks - 1, so the first paint and pulse happen on the first step.
        // Example: 100 ticks gives 10 pulses and 34 paintings.
        Later.every(level, ticks, t -> {
            if (t % 3 == 0) {
                // Example: radius 3 gives 15 particles.
                Fx.burst(level, particle, at.add(0, 0.6, 0), (int) (radius * 5), radius * 0.45, 0.01);
            }
            if (t % 10 == 0) {
                for (LivingEntity e : Fx.around(level, at, radius, who)) {
                    // Each entity gets a fresh copy on each pulse, so no two entities share one
                    // instance's countdown.
                    e.addEffect(new MobEffectInstance(effect));
                    if (damage > 0) {
                        // Cloud damage is always magic and never credited to the owner.
                        e.hurtServer(level, level.damageSources().magic(), damage);
                    }
                }
            }
        });
    }

    /** A mist cloud that gives everyone inside the choking effect. Hurts nothing. */
    public static void mist(ServerLevel level, Entity owner, Vec3 at, double radius, int ticks) {
        // The 60-tick effect is refreshed every 10 ticks, so it keeps going while inside and fades
        // within 3 seconds of leaving.
        cloud(level, owner, at, radius, ticks, Fx.dust(0x6AB8FF, 2.5f),
                new MobEffectInstance(ModEffects.CHOKING, 60, 0), 0);
    }

    /** A lightning strike that hurts everything in reach. */
    public static void bolt(ServerLevel level, Entity owner, Vec3 at, double radius, float damage) {
        Fx.lightning(level, at);
        for (LivingEntity e : Fx.around(level, at, radius, victims(owner))) {
            // No knockback here, and the damage is not credited to the owner.
            e.hurtServer(level, level.damageSources().lightningBolt(), damage);
        }
    }

    /**
     * An expanding shockwave: a ring of particles sweeping out from {@code centre}, hitting and
     * lifting whoever on the ground it reaches as it passes.
     */
    public static void shockwave(ServerLevel level, Entity owner, Vec3 centre, double maxRadius, float damage,
                                 double up, ParticleOptions particle) {
        Predicate<LivingEntity> who = victims(owner);
        FxEntity.ring(level, centre, maxRadius, "white");
        // Example: maxRadius 8 gives 10 steps, with rings from r = 1.0 to r = 8.2.
        int steps = (int) (maxRadius / 0.8);
        Later.every(level, steps, t -> {
            double r = 1.0 + t * 0.8;
            Fx.ring(level, particle, centre.add(0, 0.15, 0), r, (int) (r * 7));
            // Found within r + 0.6 and kept if farther than r - 0.9, so the wave front is a band
            // 1.5 blocks wide.
            for (LivingEntity e : Fx.around(level, centre, r + 0.6, who)) {
                // This is the horizontal distance only; the entity's own height is used.
                double d = Math.sqrt(e.distanceToSqr(centre.x, e.getY(), centre.z));
                // A lifted entity leaves the ground, so the following rings skip it until it
                // lands.
                if (d > r - 0.9 && e.onGround() && e.hurtServer(level, source(level, owner), damage)) {
                    // Horizontal motion is kept and only the vertical part is replaced.
                    Fx.setMotion(e, new Vec3(e.getDeltaMovement().x, up, e.getDeltaMovement().z));
                }
            }
        });
    }
}
