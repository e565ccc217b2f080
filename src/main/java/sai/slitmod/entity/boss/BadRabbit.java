/*
 * Runs a rabbit boss as a state machine: fight() switches on the inherited state, acts against the
 * given player, and moves on through go(), which clears the shared count and landed fields before
 * calling next(). Saw hits come from saw(), which hurts nearby non-creative, non-spectator players
 * and applies bleeding. trap() places ground traps that check for players from a scheduled
 * callback. Enrage scales movement by amp and shortens waits, and every attack chain ends in REST,
 * which falls back to STALK.
 */
package sai.slitmod.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Later;

/**
 * Фазы: STALK -> REV (разгон) -> CHARGE (рывок) / KNIVES (ножи веером) /
 * POUNCE_WIND+AIR (прыжок на игрока) / DIG -> UNDER -> UP (нора) / TRAPS (капканы) /
 * FRENZY (бешеный бег); после атаки — REST.
 */
public class BadRabbit extends BossEntity {

    /**
     * REST has no case of its own, so it and any unknown value are handled by the default branch
     * of fight().
     */
    private static final int STALK = 0, REV = 1, CHARGE = 2, KNIVES = 3, POUNCE_WIND = 4,
            POUNCE_AIR = 5, DIG = 6, UNDER = 7, UP = 8, TRAPS = 9, FRENZY = 10, REST = 11;

    /**
     * Charge heading, set once at the end of REV and steered a little each CHARGE tick.
     */
    private Vec3 dir = Vec3.ZERO;
    /**
     * Knife volleys thrown so far in the current KNIVES run; go() zeroes it.
     */
    private int count;
    /**
     * Set once the pounce contact hit has connected, so POUNCE_AIR damages only once per jump.
     */
    private boolean landed;

    public BadRabbit(EntityType<? extends BadRabbit> t, Level l) {
        super(t, l, BossEvent.BossBarColor.WHITE, 11577496);
        groups("body");
    }

    public static AttributeSupplier.Builder attributes() { return attrs(380.0, 6.0, 0.31); }

    /**
     * UP calls next() directly instead of this so landed stays true.
     */
    private void go(int s) { count = 0; landed = false; next(s); }

    /** Быстрый слэш пилой вокруг себя; накладывает кровотечение. */
    private boolean saw(ServerLevel lvl, double reach, float dmg) {
        // Becomes true only when hurtServer reports damage, and only those players get 80 ticks of
        // bleeding.
        boolean hit = false;
        for (LivingEntity e : Fx.around(lvl, position().add(0, 1.1, 0), reach + 0.5,
                x -> x instanceof Player p && !p.isCreative() && !p.isSpectator())) {
            if (e.hurtServer(lvl, hit(), dmg)) { hit = true;
                e.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 80, 0)); }
        }
        // The spark is placed one block toward foe rather than toward the fight's player argument.
        Fx.burst(lvl, Fx.SPARK, position().add(toward(foe).scale(1.0)).add(0, 1, 0), 3, 0.3, 0);
        return hit;
    }

    /** Ставит один капкан на землю в точке (x, z). */
    private void trap(ServerLevel lvl, double x, double z) {
        // The ground search starts one block above the boss's feet; on null no trap is placed.
        Double y = Oculaspora.groundY(lvl, x, getY() + 1.0, z);
        if (y == null) return;
        Vec3 trapPos = new Vec3(x, y, z);
        FxEntity t = FxEntity.spawn(lvl, "fx_trap", "set", trapPos, random.nextFloat() * 360, 320);
        Fx.sound(lvl, trapPos, SoundEvents.CHAIN_PLACE, 0.8f, 0.6f);
        // A one-element array so the lambda can flip the flag, since captured locals must be
        // effectively final.
        boolean[] off = {false};
        Later.every(lvl, 300, t2 -> {
            // Calls with t2 below 12 do nothing, and the trap stops reacting once it has snapped
            // or its entity is gone.
            if (!off[0] && t2 >= 12 && t.isAlive()) {
                for (LivingEntity e : Fx.around(lvl, trapPos.add(0, 0.5, 0), 0.9,
                        v -> v instanceof Player p && !p.isCreative() && !p.isSpectator())) {
                    // Only the first player found is caught: the flag is set and the return leaves
                    // the callback.
                    off[0] = true; t.anim("snap");
                    e.hurtServer(lvl, lvl.damageSources().magic(), 6f);
                    // Slowness amplifier 6 for 60 ticks nearly pins the victim in place.
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 6));
                    e.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 100, 0));
                    Fx.sound(lvl, trapPos, SoundEvents.ANVIL_LAND, 0.6f, 1.8f);
                    // The sprung trap lingers 60 ticks so the snap animation can play before it is
                    // removed.
                    Later.in(lvl, 60, t::discard);
                    return;
                }
            }
        });
    }

    @Override
    protected void fight(ServerLevel lvl, ServerPlayer p) {
        boolean r = enraged();
        // Enrage multiplies the chase, charge and burrow speeds by 1.3.
        double amp = r ? 1.3 : 1.0;
        // Velocity from before this tick's moves; CHARGE and UNDER reuse its y so gravity and
        // jumps carry on.
        Vec3 v = getDeltaMovement();
        switch (state) {
            case STALK -> {
                groups("body"); face(p); walkTo(p, amp);
                if (timer % 10 == 0) touch(lvl, 0.4, 6, 0.5, 0.2);
                if (timer > (r ? 36 : 56)) {
                    // Beyond 8 blocks only ranged or gap-closing attacks are offered; up close,
                    // REV appears twice unless enraged, when FRENZY takes the fourth slot.
                    if (dist(p) > 8) go(pick(KNIVES, POUNCE_WIND, DIG, TRAPS));
                    else go(pick(REV, KNIVES, DIG, r ? FRENZY : REV));
                }
            }
            case REV -> {
                halt(); face(p); animKeep("rev");
                if (timer % 4 == 0) Fx.sound(lvl, position(), SoundEvents.RAVAGER_STEP, 1.2f, 2f);
                // The heading is fixed from the player's position at the end of the 22-tick
                // wind-up.
                if (timer >= 22) { dir = toward(p); go(CHARGE); }
            }
            case CHARGE -> {
                animKeep("charge");
                Vec3 to = toward(p);
                // Blends 8% of the current bearing into the heading each tick, with y dropped: dir
                // (1,0,0) and to (0,0,1) give (0.92,0,0.08), normalized to about (0.996,0,0.087),
                // a turn of roughly 5 degrees.
                dir = new Vec3(dir.x * 0.92 + to.x * 0.08, 0, dir.z * 0.92 + to.z * 0.08).normalize();
                // When blocked by a wall while grounded it hops 0.5 upward to climb.
                dash(dir, 0.85 * amp, (horizontalCollision && onGround()) ? 0.5 : v.y);
                if (timer % 3 == 0) saw(lvl, 1.3, 5f);
                if (timer % 4 == 0) Fx.sound(lvl, position(), SoundEvents.RAVAGER_STEP, 1f, 2f);
                if (timer > 44) { anim(""); go(REST); }
            }
            case KNIVES -> {
                halt(); face(p);
                // Each 14-tick cycle plays the throw animation at 1, releases knives at 5 and
                // checks for the end at 13.
                int c = timer % 14;
                if (c == 1) anim("throw");
                if (c == 5) {
                    Vec3 from = chest();
                    Vec3 base = aim(p, from, 5.0);
                    for (int i = -1; i <= 1; i++) {
                        // Knives fan out at -0.14, 0 and 0.14 radians (about 8 degrees), rotating
                        // the aim vector about the vertical axis.
                        double a = i * 0.14;
                        Vec3 d = new Vec3(base.x * Math.cos(a) - base.z * Math.sin(a), base.y,
                                base.x * Math.sin(a) + base.z * Math.cos(a));
                        shoot(lvl, ModProjectile.Kind.KNIFE, from, d.scale(1.3), 5f);
                    }
                    Fx.sound(lvl, position(), SoundEvents.SNOWBALL_THROW, 1f, 0.6f);
                    count++;
                }
                // Two volleys, or three when enraged, before resting.
                if (c == 13 && count >= (r ? 3 : 2)) go(REST);
            }
            case POUNCE_WIND -> {
                halt(); face(p);
                if (timer >= 10) {
                    // Horizontal distance only, because the boss's own Y is used.
                    double d = Math.sqrt(distanceToSqr(p.getX(), getY(), p.getZ()));
                    // Launch speed grows with distance: 11 blocks gives 0.3 + 1.0 = 1.3, and the
                    // 1.5 cap is reached at 13.2 blocks.
                    dash(toward(p), Math.min(1.5, 0.3 + d / 11.0), 0.8);
                    anim("pounce"); go(POUNCE_AIR);
                }
            }
            case POUNCE_AIR -> {
                if (!landed && touch(lvl, 0.8, 10, 1.0, 0.4)) landed = true;
                // The timer > 5 check stops the launch tick counting as a landing; 40 ticks caps a
                // stuck jump.
                if ((timer > 5 && onGround()) || timer > 40) { anim(""); go(REST); }
            }
            case DIG -> {
                halt();
                if (timer == 1) Fx.sound(lvl, position(), SoundEvents.STONE_BREAK, 1.2f, 0.6f);
                Fx.burst(lvl, Fx.dust(0x6A5238, 1.8f), position().add(0, 0.3, 0), 4, 0.6, 0);
                // From tick 9 of digging the boss keeps topping up invulnerability.
                if (timer > 8) invul = 5;
                // Hiding the body group makes the boss look buried while UNDER.
                if (timer >= 16) { groups(""); go(UNDER); }
            }
            case UNDER -> {
                // Refreshed every tick, so the boss cannot be hurt for the whole tunnel run.
                invul = 5;
                Vec3 to = toward(p);
                setDeltaMovement(to.x * 0.42 * amp, (horizontalCollision && onGround()) ? 0.5 : v.y, to.z * 0.42 * amp);
                if (timer % 2 == 0) Fx.burst(lvl, Fx.dust(0x6A5238, 1.6f), position().add(0, 0.2, 0), 3, 0.4, 0);
                double hd = Math.sqrt(distanceToSqr(p.getX(), getY(), p.getZ()));
                // Surfaces once within 1.5 blocks horizontally after tick 20, or after 100 ticks
                // regardless.
                if ((hd < 1.5 && timer > 20) || timer > 100) go(UP);
            }
            case UP -> {
                groups("body"); anim("pounce");
                // UP lasts a single tick: an upward launch plus a radial strike, then it hands off
                // to POUNCE_AIR.
                setDeltaMovement(0, 0.75, 0); needsSync = true;
                Fx.sound(lvl, position(), SoundEvents.GENERIC_EXPLODE.value(), 0.7f, 1.2f);
                Fx.burst(lvl, Fx.dust(0x6A5238, 2f), position().add(0, 0.4, 0), 30, 1.2, 0.02);
                FxEntity.ring(lvl, position(), 3.2, "white");
                strike(lvl, position(), 2.8, 10f, 0.7, 0.7);
                // Setting landed blocks the pounce contact hit, since the strike already dealt the
                // damage.
                landed = true; next(POUNCE_AIR);
            }
            case TRAPS -> {
                halt(); face(p);
                if (timer == 1) anim("throw");
                if (timer == 6) {
                    double a0 = random.nextDouble() * Math.PI * 2;
                    for (int i = 0; i < 3; i++) {
                        // Three traps 120 degrees apart on a 2.6-block circle around the player:
                        // with a0 = 0 the offsets are (2.6, 0), (-1.3, 2.25) and (-1.3, -2.25).
                        double a = a0 + i * Math.PI * 2 / 3;
                        trap(lvl, p.getX() + Math.cos(a) * 2.6, p.getZ() + Math.sin(a) * 2.6);
                    }
                }
                if (timer > 20) go(REST);
            }
            case FRENZY -> {
                // Бешеный бег за игроком с частыми ударами пилой.
                animKeep("rev"); face(p); walkTo(p, 1.6);
                if (timer % 3 == 0) saw(lvl, 1.2, 4f);
                if (timer % 4 == 0) Fx.sound(lvl, position(), SoundEvents.RAVAGER_STEP, 1.2f, 2f);
                if (timer > 80) { anim(""); go(REST); }
            }
            // REST waits 16 ticks, or 8 when enraged, before returning to STALK.
            default -> { halt(); if (timer > (r ? 8 : 16)) go(STALK); }
        }
    }
}
