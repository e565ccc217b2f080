/*
 * Runs a ball-pit boss as a tick-driven state machine: fight switches on the current state, and
 * each branch acts on the timer and hands off through next. It opens submerged with a pit effect
 * entity and erupts. It then alternates between strafing at range, volleys of lobbed balls, and
 * diving under to chase the player before erupting beneath them. The pit field is shared by the
 * states that spawn it and by hidden, die and leave, which discard it.
 */
package sai.slitmod.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.util.Fx;

public class Chibbie extends BossEntity {

    /**
     * State codes stored in the inherited state field; FALL is reached only from ERUPT and is
     * handled by the default branch.
     */
    private static final int INTRO = 0, STRAFE = 1, THROW = 2, DIVE = 3,
            UNDER = 4, ERUPT = 5, FALL = 6;

    /** Dust colours picked at random for the splash particles. */
    private static final int[] SPLASH = {0xE8303A, 0x2A6AE8, 0xFFD21A, 0x2EB84A, 0xF070C8};

    /**
     * Throws remaining in the current THROW volley, set on entry from STRAFE and counted down once
     * per 20-tick cycle.
     */
    private int throwsLeft;
    /**
     * Pit effect entity following the boss while it is submerged; null while surfaced.
     */
    private FxEntity pit;

    public Chibbie(EntityType<? extends Chibbie> t, Level l) {
        super(t, l, BossEvent.BossBarColor.PINK, 0xF070C8);
        // Starts with the body group hidden, matching the submerged INTRO that ends in an
        // eruption.
        groups("");
    }

    public static AttributeSupplier.Builder attributes() {
        return attrs(280, 6.0, 0.24);
    }

    private void splash(ServerLevel level, int amount) {
        for (int i = 0; i < amount; i++) {
            Fx.burst(level, Fx.dust(SPLASH[random.nextInt(SPLASH.length)], 1.4f),
                    position().add(0, 0.4, 0), 2, 0.9, 0);
        }
    }

    private void throwBall(ServerLevel level, ServerPlayer p) {
        Vec3 from = position().add(0, 3.0, 0);
        // Aims at where the player will be after 8 ticks at their current velocity, 0.6 above
        // their feet.
        Vec3 to = p.position().add(p.getDeltaMovement().scale(8)).add(0, 0.6, 0);
        double time = 24, g = 0.025;
        // Splits the displacement evenly over a 24-tick flight and adds g*time to the vertical
        // part so the ball rises before dropping.
        Vec3 v = new Vec3((to.x - from.x) / time, (to.y - from.y) / time + g * time,
                (to.z - from.z) / time);
        double flat = Math.sqrt(v.x * v.x + v.z * v.z);
        // Caps horizontal speed at 1.1 per tick while keeping vertical speed; a target 30 blocks
        // away would need 30/24 = 1.25, so both horizontal parts are scaled by 1.1/1.25.
        if (flat > 1.1) {
            v = new Vec3(v.x * 1.1 / flat, v.y, v.z * 1.1 / flat);
        }
        shoot(level, ModProjectile.Kind.BALL, from, v, 7);
        Fx.sound(level, position(), SoundEvents.SNOWBALL_THROW, 1, 0.6f);
    }

    private void spray(ServerLevel level, int count) {
        for (int i = 0; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Random direction around the boss with horizontal speed 0.15–0.6 and upward speed
            // 0.45–0.95, so balls fountain outward.
            double out = 0.15 + random.nextDouble() * 0.45;
            shoot(level, ModProjectile.Kind.BALL, position().add(0, 0.8, 0),
                    new Vec3(Math.cos(a) * out, 0.45 + random.nextDouble() * 0.5, Math.sin(a) * out), 6);
        }
    }

    /** Hides the body while submerged; on surfacing shows it again and removes the pit. */
    private void hidden(boolean under) {
        groups(under ? "" : "body");
        if (!under && pit != null) {
            pit.discard();
            pit = null;
        }
    }

    @Override
    protected void fight(ServerLevel level, ServerPlayer p) {
        boolean rage = enraged();
        double sp = rage ? 1.3 : 1.0;
        Vec3 v = getDeltaMovement();
        switch (state) {
            case INTRO -> {
                invul = 5;
                if (timer == 1) {
                    pit = FxEntity.spawn(level, "fx_ballpit", "", position(), 0, 400).follow(this, 0);
                }
                splash(level, 1);
                if (timer >= 30) {
                    next(ERUPT);
                }
            }
            case STRAFE -> {
                face(p);
                double d = dist(p);
                Vec3 to = toward(p);
                // Backs off when closer than 7 blocks, closes in beyond 13, and holds still inside
                // that band; enraged speed is 1.3 times higher.
                double want = d < 7 ? -0.24 * sp : d > 13 ? 0.24 * sp : 0;
                // Hops 0.5 when pushing into a wall on the ground, otherwise keeps the current
                // vertical speed.
                double up = horizontalCollision && onGround() ? 0.5 : v.y;
                // Moves 20% of the way from current to desired horizontal velocity each tick, so
                // direction changes ease in.
                setDeltaMovement(v.x + (to.x * want - v.x) * 0.2, up, v.z + (to.z * want - v.z) * 0.2);
                // After 72 ticks (50 enraged) picks a throw volley with 60% chance, else a dive.
                if (timer >= (rage ? 50 : 72)) {
                    if (random.nextFloat() < 0.6f) {
                        throwsLeft = rage ? 5 : 3;
                        next(THROW);
                    } else {
                        next(DIVE);
                    }
                }
            }
            case THROW -> {
                halt();
                face(p);
                // Each throw takes a 20-tick cycle: windup animation on tick 1, release on 11,
                // count on 19; three throws last 60 ticks.
                int cycle = timer % 20;
                if (cycle == 1) anim("throw");
                if (cycle == 11) throwBall(level, p);
                if (cycle == 19 && --throwsLeft <= 0) {
                    anim("");
                    next(STRAFE);
                }
            }
            case DIVE -> {
                halt();
                if (timer == 1) {
                    anim("dive");
                    Fx.sound(level, position(), SoundEvents.GENERIC_SPLASH, 1.2f, 0.7f);
                }
                splash(level, 2);
                // Invulnerable for the second half of the dive, once the body is going under.
                if (timer > 10) invul = 5;
                if (timer >= 22) {
                    hidden(true);
                    // A fresh pit with lifetime 200, instead of the intro's 400, marks where the
                    // submerged boss travels.
                    pit = FxEntity.spawn(level, "fx_ballpit", "", position(), 0, 200).follow(this, 0);
                    next(UNDER);
                }
            }
            case UNDER -> {
                invul = 5;
                Vec3 to = toward(p);
                double up = horizontalCollision && onGround() ? 0.5 : v.y;
                // Chases at a fixed 0.42 (0.546 enraged) with no easing.
                setDeltaMovement(to.x * 0.42 * sp, up, to.z * 0.42 * sp);
                if (timer % 2 == 0) splash(level, 1);
                // Uses the boss's own Y for the player, so only horizontal distance counts.
                double flat = Math.sqrt(distanceToSqr(p.getX(), getY(), p.getZ()));
                // Surfaces under the player once within 1.6 blocks after a 24-tick minimum, or
                // after 110 ticks regardless.
                if ((flat < 1.6 && timer > 24) || timer > 110) {
                    next(ERUPT);
                }
            }
            // Lasts one tick: it shows the body, launches straight up, damages around it and
            // sprays balls before handing off to FALL.
            case ERUPT -> {
                hidden(false);
                anim("erupt");
                setDeltaMovement(0, rage ? 1.0 : 0.9, 0);
                needsSync = true;
                Fx.sound(level, position(), SoundEvents.GENERIC_SPLASH, 1.5f, 0.5f);
                Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1, 1.7f);
                splash(level, 25);
                FxEntity.ring(level, position(), 4, "pink");
                strike(level, position(), 3, 9, 0.9, 0.6);
                spray(level, rage ? 16 : 11);
                next(FALL);
            }
            default -> {
                // Waits at least 10 ticks so the upward launch has left the ground before landing
                // is checked.
                if (onGround() && timer > 10) {
                    anim("");
                    next(STRAFE);
                }
            }
        }
    }

    @Override
    public void die(DamageSource src) {
        super.die(src);
        if (level() instanceof ServerLevel level) {
            // Surfaces the body and clears the pit before the death spray.
            hidden(false);
            spray(level, 20);
        }
    }

    @Override
    protected void leave(ServerLevel level) {
        // Discards the pit if one is still out when the boss leaves.
        if (pit != null) pit.discard();
        super.leave(level);
    }

    @Override
    protected String lastWords() {
        return null;
    }
}
