/*
 * Runs a flying spear boss as a tick-driven state machine: fight() switches on the inherited state
 * and each branch moves on with next(), so every attack is chosen from CHASE, ends in REST and
 * returns to CHASE. Several fields are shared across ticks and states: dir is aimed in CHARGE_WIND
 * and then used for the whole CHARGE, count counts repeats within one attack and is zeroed in
 * CHASE before a new attack is picked, and spearGone counts down the ticks during which the spear
 * model stays hidden. The announced flag makes the enraged line play once.
 */
package sai.slitmod.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.ModProjectile;
import sai.slitmod.util.Fx;

public class TruePierce extends BossEntity {

    /**
     * State ids compared against the inherited state field; REST is reached through the default
     * branch, so any unlisted value also behaves as REST.
     */
    private static final int CHASE = 0, THROW_UP = 1, THROW = 2, CHARGE_WIND = 3, CHARGE = 4,
            VANISH = 5, BOMBS = 6, REST = 7;

    private Vec3 dir = Vec3.ZERO;
    private int count;
    private int spearGone;
    private boolean announced;

    public TruePierce(EntityType<? extends TruePierce> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED, 0xEB5050);
        groups("spear");
    }

    public static AttributeSupplier.Builder attributes() {
        return BossEntity.attrs(520, 10, 0.30);
    }

    @Override
    protected void begin(ServerLevel sl, ServerPlayer tgt) {
        say("If you know what's good for you, you'll let me massacre those coloredbots.");
    }

    @Override
    protected String lastWords() {
        return "They shouldn't have... betrayed me...";
    }

    /** Eases the velocity toward a point, capped at the given speed. */
    private void flyTo(Vec3 point, double speed) {
        Vec3 want = point.subtract(position());
        double len = want.length();
        // The step length is min(speed, len * 0.25), so the boss slows as it nears the point: 10
        // blocks away at speed 0.9 gives 0.9, but 2 blocks away gives 0.5; under 0.01 the pull is
        // zero to avoid dividing by a near-zero length.
        want = len < 0.01 ? Vec3.ZERO : want.scale(Math.min(speed, len * 0.25) / len);
        // Keeps 75% of the old velocity and adds a quarter of the wanted step, so course changes
        // are smoothed over several ticks.
        setDeltaMovement(getDeltaMovement().scale(0.75).add(want.scale(0.25)));
        needsSync = true;
    }

    @Override
    protected void fight(ServerLevel sl, ServerPlayer tgt) {
        boolean rage = enraged();
        if (rage && !announced) {
            announced = true;
            say("Shut up, you ordinary human. This has nothing to do with you!");
        }

        // Always flies; the jet is always shown, the spear only while it isn't thrown
        setNoGravity(true);
        fallDistance = 0;
        // Decremented before the group string is built, so the spear reappears on the tick the
        // counter reaches zero.
        if (spearGone > 0) spearGone--;
        groups((spearGone > 0 ? "" : "spear ") + "jet");
        // An ember every third tick, 0.9 up and half a block behind the facing direction; skipped
        // while invisible so the vanish is not given away.
        if (tickCount % 3 == 0 && !isInvisible())
            Fx.burst(sl, Fx.EMBER, position().add(0, 0.9, 0).subtract(getLookAngle().scale(0.5)), 1, 0.1, 0);

        switch (state) {
            case CHASE -> {
                face(tgt);
                // Only the x and z of this offset are used; the height is fixed at 2.6 above the
                // target.
                Vec3 side = toward(tgt).scale(-5.5);
                flyTo(tgt.position().add(side.x, 2.6, side.z), 0.9);
                if (timer % 10 == 0) touch(sl, 0.5, 6, 0.5, 0.2);
                // Enraged, the chase lasts 40 ticks instead of 62 before an attack is picked.
                if (timer > (rage ? 40 : 62)) {
                    count = 0;
                    next(pick(THROW_UP, CHARGE_WIND, VANISH, BOMBS));
                }
            }
            case THROW_UP -> {
                face(tgt);
                if (timer == 1) {
                    animKeep("hover");
                    Fx.sound(sl, position(), SoundEvents.FIREWORK_ROCKET_LAUNCH, 1.2f, 0.6f);
                }
                // Climbs to 8 blocks above the target, 7 units back along toward(tgt), while
                // winding up the throw.
                flyTo(tgt.position().add(toward(tgt).scale(-7).x, 8, toward(tgt).scale(-7).z), 1.1);
                if (timer == 12) anim("throw_wind");
                if (timer >= 24) next(THROW);
            }
            case THROW -> {
                face(tgt);
                // Braking by 0.7 each tick holds the boss nearly still during the throw.
                setDeltaMovement(getDeltaMovement().scale(0.7));
                if (timer == 1) {
                    anim("throw");
                    Vec3 from = chest().add(0, 0.8, 0);
                    shoot(sl, ModProjectile.Kind.SPEAR, from, aim(tgt, from, 5).scale(1.6), 13);
                    Fx.sound(sl, from, SoundEvents.TRIDENT_THROW.value(), 1.4f, 0.8f);
                    // Hides the held spear for 34 ticks while the thrown one is in flight.
                    spearGone = 34;
                }
                if (timer > (rage ? 22 : 34)) {
                    // Only when enraged is count tested and incremented: first pass 0 < 1 goes
                    // back to THROW_UP, second pass 1 fails and goes to REST, giving two throws;
                    // calm, the check short-circuits and one throw leads to REST.
                    if (rage && count++ < 1) next(THROW_UP);
                    else next(REST);
                }
            }
            case CHARGE_WIND -> {
                face(tgt);
                setDeltaMovement(getDeltaMovement().scale(0.6));
                if (timer == 1) anim("charge");
                Vec3 from = chest();
                // Sparks 6 blocks along the current aim as a telegraph of the charge line.
                Fx.line(sl, Fx.SPARK, from, from.add(aim(tgt, from, 0).scale(6)), 0.7);
                if (timer >= (rage ? 10 : 15)) {
                    // The direction is locked here, so the charge does not steer after it starts.
                    dir = aim(tgt, chest(), 2);
                    Fx.sound(sl, position(), SoundEvents.TRIDENT_RIPTIDE_3.value(), 1.2f, 1.0f);
                    next(CHARGE);
                }
            }
            case CHARGE -> {
                // Velocity is overwritten each tick rather than eased, so the charge runs straight
                // at 1.35 times dir.
                setDeltaMovement(dir.scale(1.35));
                needsSync = true;
                touch(sl, 0.8, 13, 1.1, 0.35);
                Fx.burst(sl, Fx.SPARK, chest(), 3, 0.3, 0.1);
                // Ends after 12 ticks, or on a wall hit once past tick 2, so touching a wall at
                // launch does not cancel it at once.
                if (timer > 12 || horizontalCollision && timer > 2) {
                    setDeltaMovement(getDeltaMovement().scale(0.2));
                    // count rises per charge: calm 1 < 2 winds up again and 2 stops, giving two
                    // charges; enraged gives three.
                    if (++count < (rage ? 3 : 2)) next(CHARGE_WIND);
                    else { next(REST); anim(""); }
                }
            }
            case VANISH -> {
                setDeltaMovement(getDeltaMovement().scale(0.7));
                if (timer == 1) {
                    puff(sl, Fx.SMOKE, 40);
                    Fx.sound(sl, position(), SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.4f, 0.7f);
                    setInvisible(true);
                    // Invulnerability and the hidden spear cover the whole vanish, which ends
                    // after tick 62.
                    invul = 64;
                    spearGone = 70;
                }
                int every = rage ? 7 : 9;
                int shots = rage ? 7 : 5;
                // Counts intervals from tick 8: calm (every 9, shots 5) fires at ticks 17, 26, 35
                // and 44, since 45/9 = 5 fails the check; enraged (every 7, shots 7) fires six
                // spears at ticks 15 to 50.
                if (timer > 8 && (timer - 8) % every == 0 && (timer - 8) / every < shots) {
                    double a = random.nextDouble() * Math.PI * 2;
                    double up = 1 + random.nextDouble() * 3;
                    // Spawn point is a random angle on a 6.5 block circle around the target, 1 to
                    // 4 blocks up.
                    Vec3 from = tgt.position().add(Math.cos(a) * 6.5, up, Math.sin(a) * 6.5);
                    Fx.burst(sl, Fx.SPARK, from, 12, 0.2, 0.1);
                    Fx.sound(sl, from, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.4f, 1.8f);
                    // Each spear is held in place briefly before it flies
                    shoot(sl, ModProjectile.Kind.SPEAR, from, tgt.getEyePosition()
                            .subtract(from).normalize().scale(1.5), 10).holdFor(11);
                }
                if (timer > 62) {
                    stepNear(sl, tgt, 6);
                    // Lifted 2.5 after stepNear so the boss reappears in the air, as it has no
                    // gravity.
                    setPos(getX(), getY() + 2.5, getZ());
                    setInvisible(false);
                    puff(sl, Fx.SMOKE, 40);
                    spearGone = 0;
                    next(REST);
                }
            }
            case BOMBS -> {
                face(tgt);
                if (timer == 1) anim("bombs");
                // The angle grows 0.16 radians per tick, circling 3 blocks around a point 9 above
                // the target.
                double a = timer * 0.16;
                flyTo(tgt.position().add(Math.cos(a) * 3, 9, Math.sin(a) * 3), 1.2);
                // Drops start after tick 14, every 6 ticks: calm six bombs at 18 to 48, enraged
                // nine at 18 to 66, both before the state ends at 58 or 76.
                if (timer > 14 && timer % 6 == 0 && count < (rage ? 9 : 6)) {
                    count++;
                    shoot(sl, ModProjectile.Kind.BOMB, position().add(0, 0.3, 0),
                            new Vec3((random.nextDouble() - .5) * 0.3, -0.1, (random.nextDouble() - .5) * 0.3), 10);
                    Fx.sound(sl, position(), SoundEvents.TNT_PRIMED, 1f, 1.2f);
                }
                if (timer > (rage ? 76 : 58)) { next(REST); anim(""); }
            }
            default -> { // REST: hover and recover
                face(tgt);
                animKeep("hover");
                // A slower 0.6 approach to a point 3 up and 6 back gives the player an opening
                // before CHASE resumes.
                flyTo(tgt.position().add(toward(tgt).scale(-6).x, 3, toward(tgt).scale(-6).z), 0.6);
                if (timer > (rage ? 14 : 24)) next(CHASE);
            }
        }
    }
}
