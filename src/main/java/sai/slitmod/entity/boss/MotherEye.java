/*
 * Runs the Mother Eye boss as a state machine that the inherited boss loop drives by calling begin
 * and then fight with a per-state timer. The winged form flies with gravity off and moves between
 * HOVER, SWOOP, SPIN and DASHES. Once enraged it runs a single TRANSFORM that sets phase to 2,
 * turns gravity on and swaps its visible groups. From then on it loops between ROLL and the ground
 * attacks CHARGE, HOPS and CALL. The fields dir, count and wasAir carry attack data from tick to
 * tick, and go clears the last two whenever a new attack starts.
 */
package sai.slitmod.entity.boss;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.util.Fx;

// Mother Eye — flies and dives at the player, sheds its wings when enraged, then fights
// as a rolling boulder.
public class MotherEye extends BossEntity {
    /**
     * The first five states belong to the winged form and the last four to the boulder form; HOVER
     * and ROLL are the hubs that pick the next attack.
     */
    private static final int HOVER = 0, SWOOP = 1, SPIN = 2, DASHES = 3, TRANSFORM = 4,
            ROLL = 5, CHARGE = 6, HOPS = 7, CALL = 8;

    /**
     * Holds the direction locked at the start of a dive, dash or charge, so the move keeps its
     * line even if the player sidesteps.
     */
    private Vec3 dir = Vec3.ZERO;
    /**
     * Counts dashes in DASHES and leaps in HOPS; go resets it to zero.
     */
    private int count;
    /**
     * Records whether the body was airborne on the previous tick, so HOPS can spot the tick it
     * lands.
     */
    private boolean wasAir;

    public MotherEye(EntityType<? extends MotherEye> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW, 0xF0DC96);
        groups("wings");
    }

    public static AttributeSupplier.Builder attributes() {
        return attrs(300.0, 6.0, 0.30);
    }

    private boolean boulder() {
        // Only TRANSFORM sets phase to 2 in this class, so the boulder form starts after the wings
        // are shed.
        return phase >= 2;
    }

    @Override
    protected void begin(ServerLevel level, ServerPlayer foe) {
        // The winged body floats with gravity off, while the boulder needs gravity to roll and
        // hop; if begin runs in phase 2 it goes straight into ROLL.
        setNoGravity(!boulder());
        groups(boulder() ? "boulder" : "wings");
        if (boulder())
            next(ROLL);
    }

    private void go(int attack) {
        // count and wasAir are cleared before switching, so DASHES and HOPS always start counting
        // from zero.
        count = 0;
        wasAir = false;
        next(attack);
    }

    private void flyTo(Vec3 point, double speed, double steer) {
        Vec3 to = point.subtract(position());
        double dist = to.length();
        // Speed is capped at 12% of the remaining distance, so it slows near the point: with speed
        // 0.5 a point 10 blocks away gives 0.5, one 2 blocks away gives 0.24, and under 0.05 it
        // stops to avoid dividing by a near-zero length.
        Vec3 want = dist < 0.05 ? Vec3.ZERO : to.scale(Math.min(speed, dist * 0.12) / dist);
        // Blends the current velocity toward the wanted one by the steer fraction; steer 0.1 keeps
        // 90% of the old motion each tick, which gives a smooth drift.
        setDeltaMovement(getDeltaMovement().scale(1.0 - steer).add(want.scale(steer)));
    }

    // Fires an angel projectile from above the body.
    private void angel(ServerLevel level, Vec3 direction) {
        shoot(level, ModProjectile.Kind.ANGEL, position().add(0, 1.6, 0), direction, 5.0f);
        Fx.sound(level, position(), SoundEvents.PHANTOM_FLAP, 1.0f, 1.6f);
    }

    @Override
    protected void fight(ServerLevel level, ServerPlayer player) {
        // The state check stops the transform from restarting every tick, and the boulder check
        // stops it once phase 2 is set.
        if (!boulder() && enraged() && state != TRANSFORM)
            go(TRANSFORM);

        switch (state) {
        case HOVER -> {
            face(player);
            // The sine and cosine run at different rates (0.06 and 0.045), so it traces a
            // wandering loop 6.5 above the player, up to 6.5 off in x and 4 in z.
            flyTo(player.position().add(Math.sin(timer * 0.06) * 6.5, 6.5, Math.cos(timer * 0.045) * 4.0), 0.5, 0.1);
            if (timer > 70)
                go(pick(SWOOP, SPIN, DASHES));
        }
        case SWOOP -> {
            // The swoop climbs to 9 blocks above the player for 16 ticks, locks its aim at tick
            // 16, dives, then brakes.
            if (timer < 16) {
                face(player);
                flyTo(player.position().add(0, 9, 0), 0.7, 0.2);
            } else if (timer == 16) {
                dir = aim(player, position().add(0, 1.0, 0), 4);
                anim("swoop");
                Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1.2f, 1.5f);
            } else if (timer <= 42 && (timer <= 20 || !(onGround() || horizontalCollision))) {
                setDeltaMovement(dir.scale(1.3));
                touch(level, 0.5, 9, 1.0, 0.4);
                if (timer % 2 == 0)
                    Fx.burst(level, Fx.dust(0xFFFFFF, 1.4f), position().add(0, 1.0, 0), 3, 0.6, 0);
            } else {
                // Braking adds a small upward drift to climb back after the dive, and HOVER
                // resumes after tick 54.
                setDeltaMovement(getDeltaMovement().scale(0.8).add(0, 0.05, 0));
                if (timer > 54) {
                    anim("");
                    go(HOVER);
                }
            }
        }
        case SPIN -> { // angels thrown out in random directions
            setDeltaMovement(getDeltaMovement().scale(0.85));
            animKeep("spin");
            // Throws an angel at each multiple of 12 up to 60, each in a random horizontal
            // direction with a slight upward tilt.
            if (timer % 12 == 0 && timer <= 60) {
                double a = random.nextDouble() * Math.PI * 2;
                angel(level, new Vec3(Math.cos(a) * 0.4, 0.15, Math.sin(a) * 0.4));
            }
            if (timer > 76) {
                anim("");
                go(HOVER);
            }
        }
        case DASHES -> { // quick repeated dive-bombs
            // Each dash takes a 24-tick cycle: it aims and counts at cycle 1, moves for cycles 1
            // to 13, then brakes.
            int cycle = timer % 24;
            if (cycle == 1) {
                face(player);
                dir = aim(player, position().add(0, 1.0, 0), 2);
                count++;
                Fx.sound(level, position(), SoundEvents.PHANTOM_FLAP, 1.4f, 0.7f);
            }
            if (cycle >= 1 && cycle < 14) {
                setDeltaMovement(dir.scale(0.95));
                touch(level, 0.5, 8, 0.8, 0.3);
            } else {
                setDeltaMovement(getDeltaMovement().scale(0.8));
            }
            // With the timer counting from 0, dashes start at ticks 1, 25 and 49, so count reaches
            // 3 and the state returns to HOVER at tick 71, the end of the third cycle.
            if (count >= 3 && cycle == 23)
                go(HOVER);
        }
        case TRANSFORM -> { // wings are torn away — groups swap to the boulder body
            setDeltaMovement(getDeltaMovement().scale(0.85));
            animKeep("shake");
            if (timer == 1) {
                // Sixty ticks of invulnerability cover the 50-tick transform.
                invul = 60;
                Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1.5f, 0.5f);
                for (ServerPlayer p : level.players()) {
                    // 4096 is the squared distance, so players within 64 blocks get the message.
                    if (p.distanceToSqr(this) < 4096)
                        p.sendSystemMessage(Component.literal("Mother Eye's wings tear away!")
                                .withStyle(s -> s.withColor(0xF0DC96)));
                }
            }
            if (timer % 3 == 0)
                Fx.burst(level, Fx.dust(0xFFFFFF, 1.8f), position().add(0, 1.2, 0), 8, 1.2, 0.05);
            // Setting phase here makes boulder() true, which also ends the enrage check at the top
            // of fight.
            if (timer >= 50) {
                phase = 2;
                setNoGravity(false);
                groups("boulder");
                anim("");
                FxEntity.ring(level, position().add(0, 0.6, 0), 4.0, "white");
                Fx.burst(level, Fx.dust(0x7A746C, 2.0f), position().add(0, 1.0, 0), 40, 1.2, 0.05);
                Fx.sound(level, position(), SoundEvents.STONE_BREAK, 1.5f, 0.5f);
                go(ROLL);
            }
        }
        case ROLL -> { // barrel toward the player, rolling as a ball
            face(player);
            walkTo(player, 1.2);
            animKeep("roll");
            // Contact damage is checked only every sixth tick, so the roll does not hit on every
            // tick.
            if (timer % 6 == 0)
                touch(level, 0.35, 9, 0.9, 0.3);
            if (timer > 80)
                go(pick(CHARGE, HOPS, CALL));
        }
        case CHARGE -> { // long full-speed rolling charge
            // During the first 30 ticks it re-aims each tick, so the charge follows the direction
            // from the last wind-up tick.
            if (timer < 30) {
                halt();
                face(player);
                animKeep("rev");
                Fx.burst(level, Fx.dust(0x7A746C, 1.6f), position().add(0, 0.2, 0), 3, 0.8, 0);
                dir = toward(player);
            } else if (timer < 78) {
                if (timer == 30)
                    Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1.3f, 0.6f);
                animKeep("roll");
                // When it is blocked by a wall on the ground it passes 0.5 in place of its current
                // vertical speed; otherwise it keeps its falling or rising speed.
                double settle = horizontalCollision && onGround() ? 0.5 : getDeltaMovement().y;
                dash(dir, 0.92, settle);
                touch(level, 0.5, 13, 1.4, 0.5);
            } else {
                go(ROLL);
            }
        }
        case HOPS -> { // bouncing boulder hops that slam the ground
            boolean ground = onGround();
            // A landing is a grounded tick after an airborne one; landings before the fifth leap
            // make small slams, and the landing after the fifth leap is the big one.
            if (ground && wasAir) { // hop lands
                anim("smash");
                boolean big = count >= 5;
                Fx.sound(level, position(), SoundEvents.GENERIC_EXPLODE.value(), big ? 1.2f : 0.6f, 0.6f);
                FxEntity.ring(level, position(), big ? 7.0 : 3.5, "white");
                Fx.burst(level, Fx.dust(0x7A746C, 1.8f), position().add(0, 0.2, 0), big ? 40 : 16,
                        big ? 2.0 : 1.2, 0.02);
                strike(level, position(), big ? 5.5 : 3.0, big ? 15 : 9, 0.9, big ? 0.8 : 0.4);
                // It returns early so the wasAir update below does not run after the switch.
                if (big) { // the big finishing slam ends the bouncing
                    wasAir = false;
                    go(ROLL);
                    return;
                }
            }
            // A leap needs more than 10 ticks since the last one; resetting the timer starts the
            // next wait.
            if (ground && timer > 10) { // leap toward the player
                timer = 0;
                count++;
                // Uses horizontal distance only, because the player's X and Z are paired with its
                // own Y.
                double dh = Math.sqrt(distanceToSqr(player.getX(), getY(), player.getZ()));
                anim("roll");
                // Leap speed grows with distance but is capped: at 7 blocks, 0.2 + 7/14 = 0.7; the
                // fifth leap at 12 blocks gives 1.2, capped to 1.1, with a higher 1.2 lift.
                if (count < 5)
                    dash(toward(player), Math.min(0.9, 0.2 + dh / 14.0), 0.72);
                else
                    dash(toward(player), Math.min(1.1, 0.2 + dh / 12.0), 1.2);
            }
            // On the fifth leap, once it is falling and within 2.5 blocks of the player on both X
            // and Z, it drops straight down.
            if (count >= 5 && !ground && getDeltaMovement().y < 0
                    && Math.abs(player.getX() - getX()) < 2.5 && Math.abs(player.getZ() - getZ()) < 2.5)
                setDeltaMovement(0, -1.5, 0); // slam down onto them
            wasAir = !ground;
        }
        default -> { // CALL — angels fired upward while revving in place
            halt();
            animKeep("rev");
            // Fires at ticks 4, 20, 36 and 52, which is four angels sent mostly upward with a
            // small random sideways spread.
            if (timer % 16 == 4 && timer < 64)
                angel(level, new Vec3((random.nextDouble() - 0.5) * 0.5, 0.5,
                        (random.nextDouble() - 0.5) * 0.5));
            if (timer > 70)
                go(ROLL);
        }
        }
    }
}
