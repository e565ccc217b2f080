/*
 * Runs a duelist boss as a tick-by-tick state machine: fight reads the shared state and timer,
 * runs one case, and calls next when a timer threshold is reached. Every attack state ends in REST
 * (the default case), and REST leads back to STROLL, which picks the next attack at random.
 * INK_DOWN hands its stored mark to INK_UP, and GRAND_X reuses the same mark field. The enraged
 * flag is read every tick: it shortens STROLL and REST, widens the card fan, and adds the lash and
 * grand X to the pool.
 */
package sai.slitmod.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.ModProjectile;
import sai.slitmod.util.Fx;

/**
 * PIERCE X — a theatrical, well-dressed duelist boss.
 *
 * <ul>
 *   <li>STROLL — paces in, with the occasional taunt.</li>
 *   <li>THRUST — a wind-up, then a committed dash (the lunge).</li>
 *   <li>INK LASH — a tentacle that whips along a line and pulls you in.</li>
 *   <li>CARD THROW — a fan of cards.</li>
 *   <li>INK DOWN/UP — sinks out of sight, marks you, erupts where you stood.</li>
 *   <li>INK ORBS — lobs slow ink orbs.</li>
 *   <li>GRAND X — two lines in an X over your marked spot, punishing if you sit still.</li>
 *   <li>REST — a brief opening after each attack.</li>
 * </ul>
 * <em>Enraged:</em> more cards and a second volley, faster, and the lash and grand X join the rotation.
 */
public class PierceX extends BossEntity {
    private static final int STROLL = 0, THRUST_WIND = 1, THRUST = 2, LASH = 3, CARDS = 4, INK_DOWN = 5, INK_UP = 6,
            ORBS = 7, GRAND_X = 8, REST = 9;

    /**
     * Chosen uniformly by index during STROLL; the array must not be empty or nextInt throws.
     */
    private static final String[] TAUNTS = { "Posture, please.", "One must always dress for the occasion.",
            "Shall we waltz?", "Brother never did learn manners." };

    /**
     * dir is the stored lunge direction; mark is a ground point captured from the target and
     * reused by INK_UP and GRAND_X.
     */
    private Vec3 dir = Vec3.ZERO, mark = Vec3.ZERO;
    /**
     * One-shot flag so the tentacle group, line and ink puff happen only on the first enraged
     * tick.
     */
    private boolean announced;

    public PierceX(EntityType<? extends PierceX> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE, 0xBE82FF);
    }

    public static AttributeSupplier.Builder attributes() { return attrs(620, 10, 0.29); }

    @Override
    protected void begin(ServerLevel level, ServerPlayer target) {
        say("Father made me first, you know. Before Slit, before Paneer, before that sad dog Nightwood. Shall we dance?");
    }

    @Override
    protected String lastWords() { return "How... uncouth... of you..."; }

    @Override
    protected void fight(ServerLevel level, ServerPlayer target) {
        boolean r = enraged();
        if (r && !announced) {
            announced = true;
            groups("tentacles");
            say("You creased the jacket. That was a mistake.");
            Fx.sound(level, position(), SoundEvents.SQUID_SQUIRT, 1.5f, 0.5f);
            puff(level, Fx.INK, 40);
        }
        switch (state) {
            case STROLL -> {
                face(target);
                walkTo(target, r ? 1.12 : 0.92);
                // Checked only on tick 30, with a one-in-three chance, so each stroll gives at
                // most one taunt.
                if (timer == 30 && random.nextInt(3) == 0) say(TAUNTS[random.nextInt(TAUNTS.length)]);
                // While enraged, LASH fills two of the seven slots, so it is the most likely pick
                // at 2/7.
                if (timer > (r ? 44 : 64)) next(r ? pick(THRUST_WIND, CARDS, INK_DOWN, ORBS, LASH, LASH, GRAND_X)
                        : pick(THRUST_WIND, CARDS, INK_DOWN, ORBS));
            }
            case THRUST_WIND -> {
                halt();
                face(target);
                if (timer == 1) anim("thrust_wind");
                if (timer >= 12) { dir = toward(target); next(THRUST); anim("thrust");
                    Fx.sound(level, position(), SoundEvents.PLAYER_ATTACK_STRONG, 1f, 1.3f); }
            }
            case THRUST -> {
                // The dash and contact damage run only for ticks 1 to 8; ticks 9 to 18 let the
                // boss coast before it rests.
                if (timer <= 8) { dash(dir, 1.0, getDeltaMovement().y); touch(level, 0.9, 10, 1.0, 0.3); }
                if (timer > 18) { next(REST); anim(""); }
            }
            case LASH -> {
                halt();
                face(target);
                if (timer == 1) anim("lash");
                // The lash fires twice, on ticks 10 and 24, each time re-aiming at the target's
                // current position.
                if (timer == 10 || timer == 24) {
                    Vec3 at = chest().add(0, 0.5, 0);
                    Vec3 d = aim(target, at, 2.0);
                    Fx.sound(level, at, SoundEvents.FISHING_BOBBER_THROW, 1.5f, 0.5f);
                    Fx.line(level, Fx.INK, at, at.add(d.scale(10)), 0.35);
                    // Samples points along the aim direction at s = 1.5, 3.0 up to 9.0, each with
                    // a 1.4-block radius, and pulls each hit player back toward the boss.
                    for (double s = 1.5; s <= 10; s += 1.5)
                        for (LivingEntity e : Fx.around(level, at.add(d.scale(s)), 1.4, x -> x instanceof Player pl && !pl.isCreative())) {
                            if (e.hurtServer(level, hit(), 11f)) {
                                Vec3 pull = position().subtract(e.position()).normalize();
                                Fx.setMotion(e, new Vec3(pull.x * 1.3, 0.4, pull.z * 1.3));
                            }
                        }
                }
                if (timer > 38) { next(REST); anim(""); }
            }
            case CARDS -> {
                halt();
                face(target);
                if (timer == 1) anim("cards");
                // Enraged, a second volley fires on tick 20, and the state lasts until tick 32
                // instead of 24 to make room for it.
                if (timer == 8 || (r && timer == 20)) {
                    Vec3 at = chest().add(0, 0.4, 0);
                    Vec3 d = aim(target, at, 4.0);
                    int n = r ? 7 : 5;
                    for (int i = 0; i < n; i++) {
                        // Spreads the cards by 0.14 radians each around the aim: with n = 5 the
                        // offsets are -0.28, -0.14, 0, 0.14, 0.28.
                        double off = (i - (n - 1) / 2.0) * 0.14;
                        // Rotates the aim about the vertical axis by off, keeping its vertical
                        // part, so the fan spreads only sideways.
                        Vec3 v = new Vec3(d.x * Math.cos(off) - d.z * Math.sin(off), d.y,
                                d.x * Math.sin(off) + d.z * Math.cos(off));
                        shoot(level, ModProjectile.Kind.CARD, at, v.scale(1.15), 6f);
                    }
                    Fx.sound(level, at, SoundEvents.BOOK_PAGE_TURN, 1.5f, 1.6f);
                }
                if (timer > (r ? 32 : 24)) { next(REST); anim(""); }
            }
            case INK_DOWN -> {
                halt();
                // invul is set to 34 on the first tick of the sink.
                if (timer == 1) { anim("sink"); invul = 34; Fx.sound(level, position(), SoundEvents.SQUID_SQUIRT, 1.2f, 0.6f); }
                Fx.burst(level, Fx.INK, position().add(0, 0.2, 0), 4, 0.6, 0.01);
                if (timer == 14) setInvisible(true);
                // The mark is taken on tick 22, so the eruption lands where the player stood then,
                // not where they are when it happens.
                if (timer >= 22) { mark = target.position(); next(INK_UP); }
            }
            case INK_UP -> {
                // The telegraph ring grows 0.16 per tick: it starts at 0.56 and reaches 2.32 on
                // tick 12, close to the 2.6 strike radius.
                Fx.ring(level, Fx.INK, mark.add(0, 0.15, 0), 0.4 + timer * 0.16, 10);
                if (timer == 12) {
                    // Reappearing here undoes the setInvisible(true) from INK_DOWN.
                    teleportTo(mark.x, mark.y, mark.z);
                    setInvisible(false);
                    anim("rise");
                    Fx.sound(level, mark, SoundEvents.SQUID_SQUIRT, 1.4f, 1.2f);
                    strike(level, mark, 2.6, 10, 0.4, 0.75);
                }
                if (timer > 26) { next(REST); anim(""); }
            }
            case ORBS -> {
                halt();
                face(target);
                if (timer == 1) anim("cards");
                if (timer == 6 || timer == 14 || timer == 22) {
                    Vec3 at = chest().add(0, 1.4, 0);
                    shoot(level, ModProjectile.Kind.INK_ORB, at, aim(target, at, 0).scale(0.45), 7f);
                    Fx.sound(level, at, SoundEvents.SQUID_SQUIRT, 0.8f, 1.6f);
                }
                if (timer > 34) { next(REST); anim(""); }
            }
            case GRAND_X -> {
                halt();
                face(target);
                // The X is centred on the target's position at tick 1, so moving away before tick
                // 26 avoids it.
                if (timer == 1) { anim("grandx"); say("Shall we waltz?"); mark = target.position(); }
                // Redrawn on every even tick before 26 as a warning; no damage is dealt until tick
                // 26.
                if (timer < 26 && timer % 2 == 0) {
                    // dirn -1 and +1 give the two diagonals, from mark - (7, 7·dirn) to mark + (7,
                    // 7·dirn), which form the X.
                    for (int dirn = -1; dirn <= 1; dirn += 2) {
                        Fx.line(level, Fx.dust(0xBE82FF, 1.4f), mark.add(-7, 0.2, -7 * dirn), mark.add(7, 0.2, 7 * dirn), 0.7);
                    }
                }
                if (timer == 26) {
                    Fx.sound(level, mark, SoundEvents.GENERIC_EXPLODE.value(), 1f, 1.5f);
                    for (int dirn = -1; dirn <= 1; dirn += 2)
                        for (double s = -7; s <= 7; s += 1.4) {
                            Vec3 p = mark.add(s, 0.5, s * dirn);
                            Fx.burst(level, Fx.INK, p, 4, 0.3, 0.2);
                            Fx.burst(level, Fx.dust(0xBE82FF, 2f), p, 3, 0.3, 0);
                            for (LivingEntity e : Fx.around(level, p, 1.5, x -> x instanceof Player pl && !pl.isCreative()))
                                e.hurtServer(level, hit(), 14f);
                        }
                }
                if (timer > 40) { next(REST); anim(""); }
            }
            default -> {
                halt();
                // Also catches any state value with no case of its own, sending it back to STROLL.
                if (timer > (r ? 12 : 18)) next(STROLL);
            }
        }
    }
}
