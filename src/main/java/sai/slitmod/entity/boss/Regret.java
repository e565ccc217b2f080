/*
 * Drives a three-phase boss fight as a state machine. Each tick, fight reads the health ratio to
 * advance the phase, then runs one branch of a switch keyed on the inherited state and timer. Most
 * attacks fire on set timer values and end by moving to REST, whose default branch returns to
 * STALK, and STALK chooses the next attack, ranged ones only when the player is over 10 blocks
 * away. A higher phase raises speed, hit counts and area sizes in many branches. hurtServer reads
 * the same state, so the rolling BALL refuses projectiles and the DAZED window takes extra damage.
 */
package sai.slitmod.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.ModProjectile;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Hazards;
import sai.slitmod.util.Later;

public class Regret extends BossEntity {

    /**
     * State ids for the switch in fight; RISE has no case of its own, so it runs the default rest
     * branch like REST.
     */
    private static final int STALK = 0, BLADES = 1, MACE_UP = 2, MACE = 3, VOLLEY = 4,
            ERUPT = 5, CURL = 6, BALL = 7, DAZED = 8, RAIN = 9, REST = 10, RISE = 11;

    /**
     * Model group sets passed to groups(), one per pose; branches that need a pose set it again
     * every tick.
     */
    private static final String NORMAL = "body hand_r hand_l";
    private static final String BLADE = "body blade blade_l";
    private static final String MACE_G = "body mace hand_l";
    private static final String CANNON = "body cannon hand_l";

    /**
     * One is said at random, on a one-in-three roll, at tick 25 of a STALK.
     */
    private static final String[] TAUNTS = {
            "Regret is all you'll have left.",
            "Kneel.",
            "Every one of them. Every Zull. I felt it.",
            "The Nemek does not forgive."
    };

    /**
     * Rolling heading for BALL, taken when CURL ends, re-aimed on each bounce and every 30 ticks.
     */
    private Vec3 dir = Vec3.ZERO;
    /**
     * Wall hits in the current roll; cleared when CURL hands over to BALL.
     */
    private int bounces;
    /**
     * Swings made in the current BLADES; cleared when STALK chooses a move.
     */
    private int slashes;

    public Regret(EntityType<? extends Regret> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED, 0xB0141C);
        groups(NORMAL);
    }

    public static AttributeSupplier.Builder attributes() {
        return attrs(1000, 14.0, 0.29);
    }

    @Override protected void begin(ServerLevel level, ServerPlayer foe) {
        say("You pulled my roots out of the ground, one by one. I am going to bury you where they grew.");
    }

    @Override protected String lastWords() { return "...I... regret... nothing..."; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float dmg) {
        // While rolling, projectile damage is refused with a shield sound, and returning false
        // reports that no hurt happened.
        if (state == BALL && source.is(DamageTypeTags.IS_PROJECTILE)) {
            Fx.sound(level, position(), SoundEvents.SHIELD_BLOCK.value(), 1f, 0.6f);
            return false;
        }
        // Dazed takes 1.5 times damage, so a 10 point hit lands as 15.
        return super.hurtServer(level, source, state == DAZED ? dmg * 1.5f : dmg);
    }

    @Override
    protected void fight(ServerLevel level, ServerPlayer p) {
        // Fraction of max health, computed before any heal this tick.
        float hp = getHealth() / getMaxHealth();

        // Each threshold fires once because it also advances phase; the else-if means phase 3 can
        // start no earlier than the tick after phase 2. The heal adds 120 of 1000 max, so a drop
        // to 49% rises to 61%.
        if (phase == 1 && hp < 0.5f) {
            phase = 2; invul = 60;
            banner("THE NEMEK ANSWERS", "Regret", 0xB0141C);
            say("Enough. THE NEMEK ANSWERS.");
            heal(getMaxHealth() * 0.12f);
            Fx.sound(level, position(), SoundEvents.WITHER_SPAWN, 1f, 0.6f);
            nova(level, 16);
        } else if (phase == 2 && hp < 0.2f) {
            phase = 3;
            say("I will not be the last thing the Nemek ever made!");
            nova(level, 20);
        }
        // In phase 3 a 12-spike ring fires every 90 ticks of tickCount, skipped while rolling.
        if (phase == 3 && tickCount % 90 == 0 && state != BALL) nova(level, 12);

        switch (state) {
            case STALK -> {
                groups(NORMAL); face(p); walkTo(p, 0.95 + phase * 0.1);
                if (timer % 10 == 0) touch(level, 0.4, 7, 0.4, 0.2);
                if (timer == 25 && random.nextInt(3) == 0)
                    say(TAUNTS[random.nextInt(TAUNTS.length)]);
                // Stalk lasts until timer exceeds 62 minus 10 per phase: 52 ticks in phase 1, 32
                // in phase 3. Beyond 10 blocks only ranged moves are offered, and in phase 1 the
                // fourth choice is VOLLEY again instead of RAIN.
                if (timer > 62 - phase * 10) {
                    slashes = 0;
                    if (dist(p) > 10) next(pick(VOLLEY, ERUPT, CURL, phase >= 2 ? RAIN : VOLLEY));
                    else next(phase >= 2 ? pick(BLADES, MACE_UP, VOLLEY, ERUPT, CURL, RAIN)
                            : pick(BLADES, MACE_UP, VOLLEY, ERUPT, CURL));
                }
            }
            case BLADES -> {
                groups(BLADE);
                if (timer == 1) Fx.sound(level, position(), SoundEvents.GRINDSTONE_USE, 1.2f, 1.6f);
                // A swing lands at timer 8, 20, 32 and so on: a short dash toward the player plus
                // a 2.5-radius strike 1.9 blocks ahead of the chest, alternating slash animations.
                if (timer % 12 == 8) {
                    face(p); dash(toward(p), 0.6, 0.2);
                    anim(slashes % 2 == 0 ? "slash1" : "slash2");
                    Vec3 f = chest().add(toward(p).scale(1.9));
                    Fx.burst(level, Fx.CUT, f, 2, 0.5, 0);
                    Fx.sound(level, f, SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.7f);
                    strike(level, f, 2.5, 10, 0.5, 0.2);
                    slashes++;
                }
                // Ends four ticks before the next swing slot once 2 + phase swings are done; in
                // phase 1, three swings at 8, 20, 32, then exit at 40.
                if (slashes >= 2 + phase && timer % 12 == 4) { next(REST); anim(""); }
            }
            case MACE_UP -> {
                groups(MACE_G); halt(); face(p);
                if (timer == 1) anim("mace_up");
                // An 18-tick wind-up, held still, comes before MACE lands.
                if (timer >= 18) next(MACE);
            }
            case MACE -> {
                halt();
                if (timer == 1) {
                    anim("mace_down");
                    // Impact point is 2.6 blocks toward the player; besides the direct strike it
                    // sends a shockwave of radius 7 + 1.5 per phase (8.5 to 11.5) and a ring of 10
                    // fangs at radius 4, 36 degrees apart.
                    Vec3 f = position().add(toward(p).scale(2.6));
                    Fx.sound(level, f, SoundEvents.MACE_SMASH_GROUND_HEAVY, 1.5f, 0.7f);
                    Fx.burst(level, Fx.BOOM, f.add(0, 0.5, 0), 3, 0.6, 0);
                    strike(level, f, 3, 15, 1.0, 0.5);
                    Hazards.shockwave(level, this, f, 7 + phase * 1.5, 9, 0.7, Fx.SHARD);
                    for (int i = 0; i < 10; i++) {
                        double a = i * Math.PI * 2 / 10;
                        fang(level, f.x + Math.cos(a) * 4, f.z + Math.sin(a) * 4, a, 6);
                    }
                }
                if (timer > 28) { next(REST); anim(""); }
            }
            case VOLLEY -> {
                groups(CANNON); halt(); face(p);
                if (timer == 1) anim("aim");
                // Volleys fire at timer 10, 16, 22 and on while below 10 + (2 + phase) * 6, so
                // phase 1 gets three and phase 3 five; the state ends 12 ticks past that bound.
                if (timer >= 10 && timer % 6 == 4 && timer < 10 + (2 + phase) * 6) {
                    Vec3 from = chest().add(toward(p).scale(1.0));
                    Vec3 to = aim(p, from, 4.0);
                    // Five spikes per volley, each the aim vector rotated about the vertical axis
                    // by -0.26 to 0.26 radians in 0.13 steps, giving a flat fan.
                    for (int i = -2; i <= 2; i++) {
                        double a = i * 0.13;
                        Vec3 v = new Vec3(to.x * Math.cos(a) - to.z * Math.sin(a), to.y,
                                to.x * Math.sin(a) + to.z * Math.cos(a));
                        shoot(level, ModProjectile.Kind.SPIKE, from, v.scale(1.3), 8);
                    }
                    Fx.sound(level, from, SoundEvents.CROSSBOW_SHOOT, 1.3f, 0.6f);
                }
                if (timer > 22 + (2 + phase) * 6) { next(REST); anim(""); }
            }
            case ERUPT -> {
                groups(NORMAL); halt(); face(p);
                if (timer == 1) { anim("raise");
                    Fx.sound(level, position(), SoundEvents.EVOKER_PREPARE_ATTACK, 1.5f, 0.6f); }
                if (timer == 12) {
                    double base = Math.atan2(p.getZ() - getZ(), p.getX() - getX());
                    for (int line = -1; line <= 1; line++) {
                        double a = base + line * 0.35;
                        for (int i = 0; i < 14; i++)
                            fang(level, getX() + Math.cos(a) * (2 + i * 1.25), getZ() + Math.sin(a) * (2 + i * 1.25), a, i);
                    }
                    // Phase 2 and up adds a closer ring of 12 fangs at radius 3 around the boss.
                    if (phase >= 2) for (int i = 0; i < 12; i++) {
                        double a = i * Math.PI * 2 / 12;
                        fang(level, getX() + Math.cos(a) * 3, getZ() + Math.sin(a) * 3, a, 4);
                    }
                }
                if (timer > 38) { next(REST); anim(""); }
            }
            case CURL -> {
                halt(); face(p);
                if (timer == 1) { anim("curl");
                    Fx.sound(level, position(), SoundEvents.ARMADILLO_ROLL, 2f, 0.5f); }
                if (timer >= 14) {
                    // Heading is fixed and the bounce count cleared before the roll starts.
                    groups("ball"); anim(""); bounces = 0; dir = toward(p); next(BALL);
                }
            }
            case BALL -> {
                // Keeps the current vertical speed, so gravity and bounce hops still act while
                // horizontal motion is forced along dir.
                dash(dir, 0.9 + phase * 0.1, getDeltaMovement().y);
                touch(level, 0.7, 14, 1.4, 0.5);
                if (timer % 2 == 0) Fx.burst(level, Fx.SHARD, position().add(0, 0.6, 0), 3, 0.5, 0.2);
                if (timer % 4 == 0) Fx.sound(level, position(), SoundEvents.ARMADILLO_ROLL, 0.8f, 0.7f);
                if (timer % 30 == 0) dir = toward(p); // slow homing
                // timer > 3 keeps a wall already touched at the start from counting; after 2 +
                // phase hits the boss recoils and is dazed, and return skips the re-aim and
                // timeout for this tick.
                if (horizontalCollision && timer > 3) {
                    bounces++;
                    Fx.sound(level, position(), SoundEvents.ANVIL_LAND, 1f, 0.8f);
                    if (phase >= 2) nova(level, 8);
                    if (bounces >= 2 + phase) {
                        groups(NORMAL); dash(dir.scale(-1), 0.4, 0.4);
                        say("...Hh."); next(DAZED); anim("dazed"); return;
                    }
                    dir = toward(p);
                    // Otherwise it re-aims and hops up at half horizontal speed.
                    setDeltaMovement(dir.x * 0.5, 0.42, dir.z * 0.5); // bounce
                }
                // A roll that never reaches enough wall hits ends after 170 ticks without the
                // dazed window.
                if (timer > 170) { groups(NORMAL); next(REST); }
            }
            case DAZED -> {
                groups(NORMAL); halt();
                // Dazed lasts until timer passes 56, while hurtServer applies the 1.5 damage
                // bonus.
                if (timer % 6 == 0) Fx.burst(level, Fx.SHARD, position().add(0, getBbHeight() + 0.3, 0), 3, 0.3, 0);
                if (timer > 56) { next(REST); anim(""); }
            }
            case RAIN -> {
                groups(NORMAL); halt(); face(p);
                if (timer == 1) { anim("rain"); say("Look up.");
                    Fx.sound(level, position(), SoundEvents.EVOKER_CAST_SPELL, 1.5f, 0.5f); }
                if (timer == 10) {
                    Vec3 c = p.position();
                    // Spikes land at random spots 1 to 8.5 blocks from where the player stood at
                    // timer 10.
                    double gap = random.nextDouble() * Math.PI * 2;
                    int n = phase >= 3 ? 30 : 22;
                    for (int i = 0; i < n; i++) {
                        double a = random.nextDouble() * Math.PI * 2;
                        double r = 1 + random.nextDouble() * 7.5;
                        // leave an angular gap free of spikes around the random "gap" direction
                        if (Math.abs(((a - gap + Math.PI * 3) % (Math.PI * 2)) - Math.PI) < 0.5) continue;
                        Vec3 at = c.add(Math.cos(a) * r, 0, Math.sin(a) * r);
                        // Each spike has its own 0 to 23 tick delay; a dust marker shows at the
                        // spot, and the spike drops from 15 blocks up only if the boss is still
                        // alive then.
                        int delay = random.nextInt(24);
                        Later.every(level, delay + 14, t -> { if (t % 3 == 0)
                            Fx.burst(level, Fx.dust(0xB0141C, 1.2f), at.add(0, 0.2, 0), 1, 0.3, 0); });
                        Later.in(level, delay, () -> {
                            if (isAlive()) shoot(level, ModProjectile.Kind.SPIKE, at.add(0, 15, 0), new Vec3(0, -1.1, 0), 9);
                        });
                    }
                }
                if (timer > 58) { next(REST); anim(""); }
            }
            // REST, RISE and any other value wait 16 minus 2 per phase ticks (14 in phase 1), then
            // return to STALK.
            default -> {
                groups(NORMAL); halt();
                if (timer > 16 - phase * 2) next(STALK);
            }
        }
    }

    /**
     * Spawns the steel spike effect at the boss's own Y at x, z, passing delay through to erupt.
     */
    private void fang(ServerLevel level, double x, double z, double ang, int delay) {
        erupt(level, "fx_steel_spikes", x, getY(), z, delay, 6);
    }

    /**
     * Fires n spikes evenly around the chest, 2π/n apart (16 gives 22.5 degrees), moving flat at
     * speed 0.9 with a slight upward drift.
     */
    private void nova(ServerLevel level, int n) {
        Vec3 from = chest();
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n;
            shoot(level, ModProjectile.Kind.SPIKE, from, new Vec3(Math.cos(a) * 0.9, 0.02, Math.sin(a) * 0.9), 8);
        }
        Fx.sound(level, from, SoundEvents.TRIDENT_THUNDER.value(), 0.6f, 1.6f);
    }
}
