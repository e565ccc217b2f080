/*
 * Runs a smaller boss as a tick-driven state machine: WALK approaches the player, then picks one
 * of five attacks, each playing out on timer values and exiting to REST, WALK or BONKED. The
 * enraged flag from the base class shortens waits, adds extra throws, slams and rockets, and
 * widens shockwaves. The wind-up charge damages the boss itself when it hits a wall, opening a
 * stunned window. The rocket attack chains scheduled callbacks so each strike marks the player's
 * position, shows a shrinking warning ring, then blasts that spot.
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
import sai.slitmod.util.Hazards;
import sai.slitmod.util.Later;

public class ToyPierce extends BossEntity {

    /**
     * REST has no case and uses the default branch.
     */
    private static final int WALK = 0, SLAM_UP = 1, SLAM_AIR = 2, SPIN = 3,
            TEETH = 4, WIND = 5, DASH = 6, ROCKET = 7, REST = 8, BONKED = 9;

    private Vec3 dir = Vec3.ZERO;
    /**
     * Makes the enraged line play only once.
     */
    private boolean announced;

    public ToyPierce(EntityType<? extends ToyPierce> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE, 0x7A4AF0);
        groups("rocket");
    }

    public static AttributeSupplier.Builder attributes() {
        return attrs(420, 8, 0.27);
    }

    @Override protected void begin(ServerLevel level, ServerPlayer foe) {
        say("PLAYTIME! Wind me up! WIND ME UP!");
    }

    @Override protected String lastWords() { return "...my... spring..."; }

    @Override
    protected void fight(ServerLevel level, ServerPlayer p) {
        boolean mad = enraged();
        if (mad && !announced) {
            announced = true;
            say("You BROKE it! Now I'm REALLY wound up!");
        }

        switch (state) {
            case WALK -> {
                face(p);
                walkTo(p, mad ? 1.2 : 1.0);
                // Walks 58 ticks, or 38 when enraged, before choosing an attack.
                if (timer > (mad ? 38 : 58))
                    next(pick(SLAM_UP, SPIN, TEETH, WIND, ROCKET));
            }
            case SLAM_UP -> {
                halt(); face(p);
                if (timer == 1) anim("slam_up");
                if (timer >= 14) {
                    // Horizontal distance, since the boss's own Y replaces the player's; leap
                    // speed is d / 10 capped at 0.95, so 6 blocks gives 0.6 and anything past 9.5
                    // is capped, with a fixed 0.75 upward.
                    double d = Math.sqrt(distanceToSqr(p.getX(), getY(), p.getZ()));
                    // leaps toward the player and slams
                    dash(toward(p), Math.min(0.95, d / 10.0), 0.75);
                    next(SLAM_AIR);
                }
            }
            case SLAM_AIR -> {
                // timer > 5 skips the takeoff ticks when the boss may still be on the ground; the
                // 40-tick limit ends the slam if it never lands. Enraged adds a weaker 8 damage
                // slam 14 ticks later.
                if ((timer > 5 && onGround()) || timer > 40) {
                    anim("slam_down");
                    slam(level, 12f);
                    if (mad) Later.in(level, 14, () -> { if (isAlive()) slam(level, 8f); });
                    next(REST);
                }
            }
            case SPIN -> {
                if (timer == 1) { anim("spin"); say("WHEEEEE!"); }
                face(p);
                walkTo(p, 1.4);
                if (timer % 4 == 0) {
                    touch(level, 2.3, 6, 0.9, 0.25);
                    Fx.burst(level, Fx.CUT, chest().add(Math.cos(timer * 0.8) * 2, 0, Math.sin(timer * 0.8) * 2), 1, 0, 0);
                    Fx.sound(level, position(), SoundEvents.PLAYER_ATTACK_SWEEP, 0.7f, 0.7f);
                }
                if (timer > 60) { next(REST); anim(""); }
            }
            case TEETH -> {
                halt(); face(p);
                // Throws at timer 8 and 18, plus 28 when enraged; horizontal aim is cut to 0.62
                // with a fixed 0.28 lift added. Unlike most attacks it goes straight back to WALK.
                if (timer == 8 || timer == 18 || (mad && timer == 28)) {
                    anim("throw");
                    Vec3 from = chest().add(0, 0.6, 0);
                    Vec3 to = aim(p, from, 4.0);
                    // Lobbed toward the player.
                    shoot(level, ModProjectile.Kind.TEETH, from, new Vec3(to.x * 0.62, 0.28, to.z * 0.62), 6);
                    Fx.sound(level, from, SoundEvents.SKELETON_AMBIENT, 1f, 1.8f);
                }
                if (timer > 40) { next(WALK); anim(""); }
            }
            case WIND -> {
                halt(); face(p);
                if (timer == 1) anim("windup");
                // Clicks every 4 ticks with pitch climbing 0.03 per tick, 0.72 at tick 4 up to
                // 1.44 at tick 28.
                if (timer % 4 == 0) Fx.sound(level, position(), SoundEvents.TRIPWIRE_CLICK_ON, 1f, 0.6f + timer * 0.03f);
                if (timer >= 30) {
                    // The charge heading is locked here and not updated during DASH.
                    dir = toward(p);
                    next(DASH);
                    anim("dash");
                }
            }
            case DASH -> {
                dash(dir, 1.25, getDeltaMovement().y);
                touch(level, 0.7, 13, 1.3, 0.45);
                Fx.burst(level, Fx.PUFF, position().add(0, 0.3, 0), 2, 0.3, 0);
                // timer > 2 ignores a wall hit at the very start; a hit deals 18 damage to the
                // boss itself, knocks it back and stuns it until timer passes 50. Without a hit
                // the charge ends after 16 ticks.
                if (horizontalCollision && timer > 2) {
                    say("OW! My head!");
                    Fx.sound(level, position(), SoundEvents.ANVIL_LAND, 0.8f, 1.4f);
                    hurtServer(level, damageSources().flyIntoWall(), 18f);
                    dash(dir.scale(-1), 0.4, 0.4);
                    next(BONKED); anim("bonked");
                } else if (timer > 16) { next(REST); anim(""); }
            }
            case ROCKET -> {
                halt(); face(p);
                if (timer == 1) anim("rocket");
                if (timer == 10) {
                    // Model groups are cleared until the state ends, when "rocket" is set again.
                    groups("");
                    Vec3 top = position().add(0, getBbHeight() + 1.5, 0);
                    Fx.sound(level, top, SoundEvents.FIREWORK_ROCKET_LAUNCH, 1.5f, 0.8f);
                    Fx.line(level, Fx.GLINT, top, top.add(0, 14, 0), 0.5);
                    int shots = mad ? 3 : 1;
                    for (int i = 0; i < shots; i++) {
                        // Strike i is scheduled 4, 16 and 28 ticks after launch, and each reads
                        // the player's position only then. The ring shrinks from 3.4 by 0.12 per
                        // tick over 22 ticks, then a 3.6-radius, 13 damage blast hits the marked
                        // spot.
                        int delay = 26 + i * 12;
                        Later.in(level, delay - 22, () -> {
                            if (!isAlive() || foe == null) return;
                            Vec3 mark = foe.position();
                            Later.every(level, 22, t -> Fx.ring(level,
                                    Fx.dust(0xFF3020, 1.6f), mark.add(0, 0.2, 0), 3.4 - t * 0.12, 14));
                            Later.in(level, 22, () -> {
                                Fx.line(level, Fx.EMBER, mark.add(0, 12, 0), mark, 0.6);
                                Hazards.blast(level, this, mark, 3.6, 13, 1.0);
                            });
                        });
                    }
                }
                // Ends after 54 ticks, or 76 when enraged, restoring the rocket group.
                if (timer > (mad ? 76 : 54)) { groups("rocket"); next(WALK); anim(""); }
            }
            case BONKED -> {
                halt();
                if (timer > 50) { next(WALK); anim(""); }
            }
            default -> {
                halt();
                // REST waits 22 ticks, or 12 when enraged.
                if (timer > (mad ? 12 : 22)) { next(WALK); anim(""); }
            }
        }
    }

    /**
     * Hits a point 2.2 blocks ahead along the horizontal part of the look direction, then adds a
     * shockwave of radius 8, or 10 when enraged, at 70% of dmg (12 gives 8.4).
     */
    private void slam(ServerLevel level, float dmg) {
        Vec3 f = position().add(getLookAngle().multiply(1, 0, 1).normalize().scale(2.2));
        Fx.sound(level, f, SoundEvents.ANVIL_LAND, 1f, 0.6f);
        Fx.burst(level, Fx.BOOM, f.add(0, 0.4, 0), 2, 0.6, 0);
        strike(level, f, 3, dmg, 0.9, 0.5);
        Hazards.shockwave(level, this, f, enraged() ? 10 : 8, dmg * 0.7f, 0.7, Fx.PUFF);
    }
}
