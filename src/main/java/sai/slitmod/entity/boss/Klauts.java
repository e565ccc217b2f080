/*
 * Runs the Klauts boss, a melee fighter built around the bleeding effect, as a per-tick state
 * machine over the inherited `state` and `timer`. STALK walks at the player and, after a wait,
 * picks a ranged set of attacks if the player is over 9 blocks away and a close set otherwise,
 * with enrage swapping BLITZ and WHIRL into those sets. Each attack exits through `go`, which
 * resets the shared `count` that attacks use to number their strikes or dashes. Damage flows
 * mostly through `bleed`, and `hangingCut` schedules a delayed bleed at a spot. The `hurtServer`
 * override lets the boss sometimes sidestep hits while stalking.
 */
package sai.slitmod.entity.boss;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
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
 * Bleed-focused melee boss: slash flurries, bone rain, a pulling whip,
 * blood geysers, rib spikes, a leaping impale and, when enraged, dash blitzes.
 */
public class Klauts extends BossEntity {

    /**
     * State ids for the `state` switch; any other value rests and then returns to STALK.
     */
    private static final int STALK=0, FLURRY=1, BONES=2, WHIP=3, GEYSERS=4,
            RIBS=5, IMPALE_WIND=6, IMPALE_AIR=7, WHIRL=8, BLITZ=9, REST=10;

    /**
     * Direction locked at the start of each BLITZ dash, so the dash keeps going straight while the
     * player moves.
     */
    private Vec3 dir = Vec3.ZERO;
    /**
     * Strikes or dashes done in the current attack; `go` resets it on every state change.
     */
    private int count;
    /**
     * Makes the enrage roar and banner happen only once per boss.
     */
    private boolean announced;

    public Klauts(EntityType<? extends Klauts> type, Level level) {
        super(type,level, BossEvent.BossBarColor.RED, 0xFF8A1A);
    }

    public static AttributeSupplier.Builder attributes() {
        return attrs(420, 8,0.30);
    }

    @Override protected void begin(ServerLevel level, ServerPlayer foe) {
        say("Look at you. All in one piece. We can fix that.");
        anim("roar");
    }

    /**
     * Every state change here goes through this, so FLURRY and BLITZ start counting from zero.
     */
    private void go(int next) { count=0; next(next); }

    /**
     * Hits only players who are neither creative nor spectating. BLEEDING (100 ticks) is added
     * only when `hurtServer` reports the hit landed.
     */
    private void bleed(ServerLevel level, Vec3 at, double radius, float damage) {
        for (LivingEntity e : Fx.around(level, at, radius, x -> x instanceof Player pl&&!pl.isCreative()&&!pl.isSpectator())) {
            if (e.hurtServer(level,hit(),damage))
                e.addEffect(new MobEffectInstance(ModEffects.BLEEDING,100,0));
        }
    }

    /** Klauts' hanging slashes: 16 ticks after they're drawn, a bleed-cut opens where they hang. */
    private void hangingCut(ServerLevel level, Vec3 at) {
        Fx.burst(level, Fx.dust(0xFF2A2A,1.6f), at, 8, 0.4, 0);
        // The cut fires 16 ticks later at the spot captured now. It is skipped if the boss has
        // died by then.
        Later.in(level, 16, () -> {
            if (!isAlive()) return;
            FxEntity.ring(level, at.subtract(0,0.8,0), 2.2, "red");
            Fx.burst(level, Fx.dust(0xC8142A,2f), at, 20, 0.8, 0.02);
            Fx.sound(level, at, SoundEvents.PLAYER_ATTACK_SWEEP, 1, 0.6f);
            bleed(level, at, 2.4, 7);
        });
    }

    @Override protected void fight(ServerLevel level, ServerPlayer p) {
        boolean rage = enraged();
        double spMul = rage ? 1.3 : 1.0;

        // The first enraged tick also sets `invul` to 20.
        if (rage && !announced) { announced=true; invul=20; anim("roar");
            Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1.5f, 0.7f);
            banner("BLOODRUSH","",0xC8142A); say("Now we're having FUN."); }

        if (rage && tickCount%3==0) Fx.burst(level, Fx.dust(0xC8142A,1.3f), position().add(0,1.2,0), 2, 0.5, 0);

        switch (state) {
            case STALK -> {
                face(p); walkTo(p, spMul);
                // Contact damage every 10 ticks while walking.
                if (timer%10==0) touch(level, 0.4, 6, 0.5, 0.2);
                if (timer > (rage?40:60)) {
                    // Far away, it picks from five options, with BLITZ replacing RIBS when
                    // enraged. Close in, it picks from four, with WHIRL replacing GEYSERS.
                    if (dist(p)>9) go(pick(BONES,WHIP,GEYSERS,IMPALE_WIND,rage?BLITZ:RIBS));
                    else go(pick(FLURRY,RIBS,WHIP,rage?WHIRL:GEYSERS));
                }
            }
            case FLURRY -> {
                // Uses a 9-tick cycle: dash at 1, hit at 4, exit check at 8. When calm, hits land
                // at timer 4, 13, 22 and 31, and the boss rests at 35. When enraged it makes six
                // hits, adding a hanging cut after the 2nd, 4th and 6th.
                int c = timer%9;
                if (c==1) { face(p); anim(count%2==0?"slash":"slash2"); dash(toward(p), 0.55*spMul, getDeltaMovement().y);
                    Fx.sound(level, position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1, 1.2f); }
                if (c==4) {
                    Vec3 front = position().add(toward(p).scale(1.3)).add(0,1.2,0);
                    Fx.burst(level, Fx.CUT, front, 1, 0.3, 0);
                    bleed(level, front, 2, 7);
                    if (rage && count%2==1) hangingCut(level, front);
                    count++;
                }
                if (count >= (rage?6:4) && c==8) go(REST);
            }
            case BONES -> {
                halt(); face(p);
                if (timer==1) { anim("roar"); Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1,1.3f); }
                int n = rage?12:8;
                // Fires at timer 14, 18, …, 42 for 8 bones, or up to 58 for 12 when enraged, then
                // stalks again once past 14+n*4+10.
                if (timer>=14 && timer<14+n*4 && timer%4==2) {
                    // Each bone drops from 12 blocks above a random point within 4 blocks of the
                    // player.
                    Vec3 over = p.position().add((random.nextDouble()-.5)*8,12,(random.nextDouble()-.5)*8);
                    shoot(level, ModProjectile.Kind.BONE, over, new Vec3(0,-0.85,0), 6);
                }
                if (timer>14+n*4+10) go(STALK);
            }
            case WHIP -> {
                halt(); face(p);
                if (timer==1) anim("whip");
                if (timer==8) {
                    Vec3 from = chest();
                    Vec3 d = aim(p, from, 2);
                    FxEntity.aimed(level, "fx_whip", "crack", from, d, 11).groups("bone").size(1.45f);
                    Fx.sound(level, from, SoundEvents.FISHING_BOBBER_THROW, 1.5f, 0.4f);
                    // The eight 1.2-radius sample spheres overlap, so the ID set keeps each entity
                    // from being hit more than once per crack.
                    Set<Integer> done = new HashSet<>();
                    for (double r=1; r<=8; r+=1) for (LivingEntity e : Fx.around(level, from.add(d.scale(r)), 1.2,
                            x -> x instanceof Player pl&&!pl.isCreative()&&!pl.isSpectator()))
                        if (done.add(e.getId()) && e.hurtServer(level,hit(),8)) {
                            e.addEffect(new MobEffectInstance(ModEffects.BLEEDING,120,0));
                            // Pulls the victim toward the boss at 1.3 horizontally with a 0.35
                            // lift.
                            Vec3 pull = position().subtract(e.position()).normalize();
                            Fx.setMotion(e, new Vec3(pull.x*1.3, 0.35, pull.z*1.3));
                        }
                }
                if (timer>26) go(REST);
            }
            case GEYSERS -> {
                halt(); face(p);
                if (timer==1) anim("roar");
                int n = rage?7:5;
                // Calm: five geysers at timer 8, 14, 20, 26 and 32, each within 1.25 blocks of the
                // player's position at that tick.
                if (timer>=8 && timer<8+n*6 && timer%6==2) {
                    double x = p.getX()+(random.nextDouble()-.5)*2.5, z=p.getZ()+(random.nextDouble()-.5)*2.5;
                    Fx.ring(level, Fx.dust(0xC8142A,1.5f), new Vec3(x,p.getY()+0.15,z), 1.1, 12);
                    erupt(level,"fx_blood_geyser",x,p.getY(),z,9,8);
                }
                if (timer>8+n*6+12) go(STALK);
            }
            case RIBS -> {
                halt(); face(p);
                if (timer==1) anim("roar");
                if (timer==10) {
                    int n = rage?14:10;
                    for (int i=0;i<n;i++) {
                        // Shots are evenly spaced: 10 spikes sit 36 degrees apart.
                        double a = i*Math.PI*2/n;
                        shoot(level, ModProjectile.Kind.SPIKE, chest(), new Vec3(Math.cos(a)*0.9,0.02,Math.sin(a)*0.9), 6);
                    }
                    Fx.sound(level, position(), SoundEvents.BONE_BLOCK_HIT, 1.5f, 0.6f);
                }
                if (timer>24) go(REST);
            }
            case IMPALE_WIND -> {  // Winds up, then leaps toward the target
                halt(); face(p);
                if (timer>=12) {
                    double d = Math.sqrt(distanceToSqr(p.getX(),getY(),p.getZ()));
                    // Leap speed is 0.3 plus horizontal distance/12, capped at 1.4. A player 6
                    // blocks away gives 0.8, and anything from 13.2 blocks on gives 1.4.
                    dash(toward(p), Math.min(1.4,0.3+d/12), 0.95);
                    anim("leap"); Fx.sound(level, position(), SoundEvents.RAVAGER_STEP, 1.5f, 0.7f);
                    go(IMPALE_AIR);
                }
            }
            case IMPALE_AIR -> {
                // The first 6 ticks are skipped, while the boss may still be on the ground from
                // take-off. After 50 ticks it lands regardless.
                if (timer>6&&onGround() || timer>50) {
                    anim("slash");
                    Fx.sound(level, position(), SoundEvents.GENERIC_EXPLODE.value(), 0.9f, 0.8f);
                    FxEntity.ring(level, position(),4,"red");
                    bleed(level, position().add(0,0.6,0), 3.2, 12);
                    for (int i=0;i<4;i++) {
                        // Four geysers on the diagonals, 3.2 blocks out.
                        double a = i*Math.PI/2+Math.PI/4;
                        erupt(level,"fx_blood_geyser",getX()+Math.cos(a)*3.2,getY(),getZ()+Math.sin(a)*3.2,6,7);
                    }
                    go(REST);
                }
            }
            case WHIRL -> {
                animKeep("whirl");
                walkTo(p, 1.5);
                // Every 4 ticks for 70 ticks, a bleed of radius 2.6 for 6 damage.
                if (timer%4==0) { bleed(level, position().add(0,1.1,0), 2.6, 6); Fx.burst(level, Fx.CUT, position().add(0,1.2,0), 1, 1, 0); }
                if (timer>70) { anim(""); go(REST); }
            }
            case BLITZ -> {  // Three dashes, leaving hanging cuts along the path.
                // Uses a 16-tick cycle: aim at 1, dash on ticks 2–9 with contact damage, hanging
                // cuts at 3, 6 and 9, and the dash counted at 15. Three dashes lead to REST.
                int c = timer%16;
                if (c==1) { face(p); dir = toward(p);
                    anim(count%2==0?"slash":"slash2"); Fx.sound(level, position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.8f); }
                if (c>=2 && c<=9) {
                    // When blocked by a wall while on the ground, sets a 0.5 upward speed instead
                    // of keeping the current one.
                    dash(dir, 1.15, horizontalCollision&&onGround()?0.5:getDeltaMovement().y);
                    touch(level, 0.8, 9, 0.9, 0.3);
                    if (c%3==0) hangingCut(level, position().add(0,1.2,0));
                }
                if (c==15 && ++count>=3) go(REST);
            }
            case REST -> { halt();
                // Rests 18 ticks, or 10 when enraged.
                if (timer>(rage?10:18)) go(STALK);
            }
            default -> { halt(); if (timer>(rage?10:18)) go(STALK); }
        }
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // While stalking, sometimes sidesteps a player's hit instead of taking it.
        if (state==STALK && invul<=0 && foe!=null && source.getEntity() instanceof Player
                && random.nextFloat() < 0.22f) {
            Fx.burst(level, Fx.dust(0x2A5A30,1.6f), position().add(0,1,0), 14, 0.5, 0);
            stepNear(level, foe, 4.5);
            invul = 8;
            return false;
        }
        return super.hurtServer(level, source, damage);
    }

    /**
     * Text used as the boss's last words.
     */
    @Override protected String lastWords() { return "Stitch me... back up... I'll be... worse."; }
}
