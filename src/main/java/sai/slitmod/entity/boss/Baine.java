/*
 * Runs a flail-and-mist boss as a state machine that fight() switches on, with STALK choosing
 * attacks by distance and each attack ending in REST before STALK resumes. Before the switch,
 * fight() announces enrage once, guarded by announced, with a speech line and a mist cloud, and it
 * trails mist particles while the boss is visible. THROW repeats while throwsLeft, set during
 * THROW_WIND, stays positive. VEIL leads straight into SLAM, and Hazards supplies the lingering
 * mist and shockwave damage.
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

/**
 * Бэйн: босс с цепом и туманом.
 * Фаза {@link #VEIL} сама урона не наносит: он исчезает и появляется за спиной игрока.
 */
public class Baine extends BossEntity {

    private static final int STALK = 0, SPIN = 1, THROW_WIND = 2, THROW = 3,
            SLAM_UP = 4, SLAM = 5, VEIL = 6, CHOKE = 7, REST = 8;

    /**
     * One colour serves both the boss-bar constructor argument and every mist dust particle.
     */
    private static final int MIST = 0x6AB8FF;

    private boolean announced;
    /**
     * Decremented after each flail throw, so THROW loops without replaying the wind-up.
     */
    private int throwsLeft;

    public Baine(EntityType<? extends Baine> t, Level l) {
        super(t, l, BossEvent.BossBarColor.BLUE, MIST);
        // The flail head group is shown at rest and hidden only while a thrown flail is in flight.
        groups("flail_head");
    }

    public static AttributeSupplier.Builder attributes() { return attrs(760.0, 12.0, 0.27); }

    @Override protected void begin(ServerLevel l, ServerPlayer p) { say("...Breathe while you can."); }
    @Override protected String lastWords() { return "...quiet... at last..."; }

    @Override
    protected void fight(ServerLevel lvl, ServerPlayer p) {
        boolean r = enraged();
        // Without this flag the enrage speech and mist would repeat on every call once enraged.
        if (r && !announced) {
            announced = true;
            say("The mist remembers every breath you took.");
            // При переходе в ярость — облако тумана вокруг себя.
            Hazards.mist(lvl, this, position(), 6.0, 100);
        }
        // Skipped while invisible so the particle trail does not give VEIL away.
        if (tickCount % 6 == 0 && !isInvisible())
            Fx.burst(lvl, Fx.dust(MIST, 2.0f), position().add(0, 0.2, 0), 3, 0.7, 0);

        switch (state) {
            case STALK -> {
                face(p); walkTo(p, r ? 1.1 : 0.95);
                if (timer % 10 == 0) touch(lvl, 0.4, 6, 0.4, 0.2);
                // Beyond 9 blocks SPIN and SLAM_UP are left out, since both hit only nearby.
                if (timer > (r ? 40 : 60)) next(dist(p) > 9
                        ? pick(THROW_WIND, VEIL, CHOKE)
                        : pick(SPIN, THROW_WIND, SLAM_UP, VEIL, CHOKE));
            }
            case SPIN -> {
                // Вращение цепом: бьёт по кругу, идя к игроку.
                if (timer == 1) anim("spin");
                face(p); walkTo(p, 1.25);
                if (timer % 5 == 0) {
                    // A 3.2-block hit around the boss every 5 ticks while it keeps walking in.
                    touch(lvl, 3.2, 8, 0.9, 0.3);
                    Fx.ring(lvl, Fx.dust(MIST, 1.6f), chest(), 3.4, 18);
                    Fx.sound(lvl, position(), SoundEvents.CHAIN_PLACE, 1.2f, 0.5f);
                }
                // The spin lasts 50 ticks, or 64 when enraged.
                if (timer > (r ? 64 : 50)) { next(REST); anim(""); }
            }
            case THROW_WIND -> {
                halt(); face(p);
                // Enraged gives two throws, otherwise one.
                if (timer == 1) { anim("throw_wind"); throwsLeft = r ? 2 : 1; }
                if (timer >= 14) next(THROW);
            }
            case THROW -> {
                // Бросок цепа; пока он в полёте, голова цепа на модели скрыта.
                halt(); face(p);
                if (timer == 1) {
                    anim("throw"); groups("");
                    Vec3 from = chest().add(0, 0.5, 0);
                    // The flail carries 12 damage.
                    shoot(lvl, ModProjectile.Kind.FLAIL, from, aim(p, from, 3.0).scale(1.25), 12f);
                    Fx.sound(lvl, from, SoundEvents.CHAIN_BREAK, 1.5f, 0.6f);
                }
                if (timer > 44) {
                    groups("flail_head");
                    // Enraged: 2 drops to 1 and THROW runs again; the next pass drops it to 0 and
                    // goes to REST.
                    if (--throwsLeft > 0) next(THROW);
                    else { next(REST); anim(""); }
                }
            }
            case SLAM_UP -> {
                halt(); face(p);
                if (timer == 1) anim("slam_up");
                if (timer >= 16) next(SLAM);
            }
            case SLAM -> {
                halt();
                if (timer == 1) {
                    anim("slam_down");
                    // The slam lands 3 blocks in front of the boss, toward the player.
                    Vec3 g = position().add(toward(p).scale(3.0));
                    Fx.sound(lvl, g, SoundEvents.ANVIL_LAND, 1.2f, 0.5f);
                    Fx.burst(lvl, Fx.BOOM, g.add(0, 0.5, 0), 2, 0.5, 0);
                    strike(lvl, g, 2.6, 14f, 0.8, 0.4);
                    // Расходящаяся волна по земле.
                    Hazards.shockwave(lvl, this, g, r ? 10.0 : 8.0, 9f, 0.75,
                            Fx.dust(MIST, 2.0f));
                    Hazards.mist(lvl, this, g, 3.0, 120);
                }
                if (timer > 26) { next(REST); anim(""); }
            }
            case VEIL -> {
                // Растворяется в тумане и выходит за спиной игрока, затем бьёт SLAM.
                halt();
                if (timer == 1) {
                    // 52 ticks covers the fade, the teleport at tick 40 and the wind-up until SLAM
                    // at tick 48.
                    anim("veil"); invul = 52;
                    Fx.sound(lvl, position(), SoundEvents.FIRE_EXTINGUISH, 1.2f, 0.5f);
                }
                if (timer == 10) {
                    puff(lvl, Fx.dust(MIST, 3f), 60);
                    setInvisible(true);
                    // Четыре облака тумана вокруг игрока на расстоянии 6 блоков.
                    for (int i = 0; i < 4; i++) {
                        // Quarter-turn spacing, each shifted by a random 0 to 1 radian so the
                        // clouds are not on fixed axes.
                        double a = i * Math.PI / 2 + random.nextDouble();
                        Hazards.mist(lvl, this, p.position().add(Math.cos(a) * 6,
                                0, Math.sin(a) * 6), 2.5, 80);
                    }
                }
                if (timer == 40) {
                    // The look vector is flattened and normalized, then 3 blocks of it are
                    // subtracted, placing the boss behind the player.
                    Vec3 back = p.position().subtract(
                            p.getLookAngle().multiply(1, 0, 1).normalize().scale(3.0));
                    // The player's Y is used so the boss reappears at their height.
                    teleportTo(back.x, p.getY(), back.z);
                    setInvisible(false);
                    puff(lvl, Fx.dust(MIST, 3f), 60);
                    Fx.sound(lvl, position(), SoundEvents.FIRE_EXTINGUISH, 1.2f, 0.8f);
                    face(p); anim("slam_up");
                }
                if (timer >= 48) next(SLAM);
            }
            case CHOKE -> {
                // Кольцо-предупреждение вокруг игрока, затем туман на его месте.
                halt(); face(p);
                if (timer == 1) { anim("choke"); say("Breathe."); }
                // The warning ring has the same 4.5 radius as the mist that follows at tick 12.
                if (timer < 12) Fx.ring(lvl, Fx.dust(MIST, 1.4f),
                        p.position().add(0, 0.2, 0), 4.5, 16);
                if (timer == 12) {
                    // The mist lasts 120 ticks, or 170 when enraged.
                    Hazards.mist(lvl, this, p.position(), 4.5, r ? 170 : 120);
                    Fx.sound(lvl, p.position(), SoundEvents.FIRE_EXTINGUISH, 1f, 0.4f);
                }
                if (timer > 30) { next(REST); anim(""); }
            }
            // REST waits 18 ticks, or 12 when enraged.
            default -> { halt(); if (timer > (r ? 12 : 18)) next(STALK); }
        }
    }
}
