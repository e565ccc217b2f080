/*
 * Runs the King of Rot boss as a per-tick state machine: each tick `fight` switches on the
 * inherited `state` and acts at set values of `timer`, then calls `next` to change state. WALK
 * chases the player and either swings up close or, after a wait, picks a special attack at random,
 * with BURROW offered only while enraged. All specials other than BURROW hand back to WALK, while
 * BURROW runs on through UNDER and RISE first. The `volley` field carries the remaining spore
 * volleys from WALK into SPORES. When the boss dies it leaves a poison cloud where it fell.
 */
package sai.slitmod.entity.boss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.Infected;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.rpg.Foe;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Hazards;

/**
 * The King of Rot: melee swings, ground slams, spore volleys, summoned
 * subjects and a burrowing ambush that surfaces under the target.
 */
public class KingSporecula extends BossEntity {

    /**
     * State ids for the `state` switch in `fight`; any other value falls to the default branch and
     * goes back to WALK.
     */
    private static final int INTRO=0, WALK=1, SWING=2, SLAM=3, SPORES=4,
            SUMMON=5, BURROW=6, UNDER=7, RISE=8;

    /**
     * Spore volleys left in the current SPORES attack. WALK sets it to 2, or 3 when enraged, and
     * SPORES counts it down.
     */
    private int volley;

    /**
     * Starts with the "body" group shown, which BURROW clears and RISE puts back.
     */
    public KingSporecula(EntityType<? extends KingSporecula> type, Level level) {
        super(type,level, BossEvent.BossBarColor.PURPLE, 0xD85AD0);
        groups("body");
    }

    public static AttributeSupplier.Builder attributes() {
        return attrs(440, 6,0.24);
    }

    @Override protected void begin(ServerLevel level, ServerPlayer foe) {
        say("Kneel. KNEEL. The King of Rot is receiving visitors.");
    }

    /**
     * Fires `count` spores from 3.2 blocks above the boss, each aimed at a random point within 3
     * blocks horizontally of the player.
     */
    private void spores(ServerLevel level, ServerPlayer p, int count) {
        for (int i=0;i<count;i++) {
            Vec3 spawn = position().add(0, 3.2, 0);
            Vec3 at = p.position().add((random.nextDouble()-0.5)*6, 0.5, (random.nextDouble()-0.5)*6);
            Vec3 d = at.subtract(spawn);
            double flight = 26;
            // Velocity is the straight-line offset split over 26 ticks, plus 0.025*26 = 0.65 extra
            // upward. For example, a target 13 blocks away horizontally gets 0.5 per tick sideways
            // and leaves with an upward bias.
            Vec3 motion = new Vec3(d.x/flight, d.y/flight + 0.025*flight, d.z/flight);
            shoot(level, ModProjectile.Kind.SPORE, spawn, motion, 7f);
        }
        // Played once per call, not once per spore.
        Fx.sound(level, position(), SoundEvents.WITCH_THROW, 1.2f, 0.5f);
    }

    @Override protected void fight(ServerLevel level, ServerPlayer p) {
        boolean rage = enraged();
        // Enraged walking runs at 1.25 times the normal speed.
        double spMul = rage ? 1.25 : 1.0;

        switch (state) {
            case INTRO -> {
                // Reset each tick so `invul` stays at 5 for the whole intro.
                invul = 5;
                if (timer==1) { anim("roar"); Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1.5f, 0.6f);
                    FxEntity.ring(level, position(),6,"pink"); }
                puff(level, Fx.dust(0xD85AD0,2f),3);
                if (timer>=40) { anim(""); next(WALK); }
            }
            case WALK -> {
                face(p);
                walkTo(p, 1.0*spMul);
                if (timer%12==0) puff(level, Fx.dust(0x9A5AD0,1.4f),2);
                double d = dist(p);
                // The `timer>10` guard keeps WALK from switching to SWING on its first ten ticks.
                // Otherwise, after 50 ticks (70 when calm), WALK picks a special attack.
                if (d<3.6 && timer>10) { next(SWING); }
                else if (timer > (rage?50:70)) {
                    int pick = rage ? pick(SLAM,SPORES,SUMMON,BURROW) : pick(SLAM,SPORES,SUMMON);
                    // Set whatever the pick is; only SPORES reads it.
                    volley = rage ? 3 : 2;
                    next(pick);
                }
            }
            case SWING -> {
                halt(); face(p);
                if (timer==1) anim("swing");
                if (timer==10) {
                    touch(level, 2.6, 10, 1.1, 0.4);
                    Fx.sound(level, position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.6f);
                }
                if (timer>=22) { anim(""); next(WALK); }
            }
            case SLAM -> {
                halt(); face(p);
                if (timer==1) anim("slam");
                if (timer==18) {
                    Fx.sound(level, position(), SoundEvents.ANVIL_LAND, 1.4f, 0.4f);
                    FxEntity.ring(level, position(),7,"pink");
                    Hazards.shockwave(level, this, position(), 6.5, 9, 0.8,
                            Fx.dust(0xD85AD0,1.8f));
                    // Enraged bosses get three rings, calm ones two. Ring 1 has 9 spike eruptions
                    // at radius 3.2, ring 2 has 12 at 6.4, and ring 3 has 15 at 9.6. Each ring's
                    // angles are offset by `ring` radians so the spikes don't line up.
                    for (int ring=1; ring<=(rage?3:2); ring++) for (int i=0;i<6+ring*3;i++) {
                        double a = i*Math.PI*2/(6+ring*3)+ring;
                        erupt(level,"fx_spore_spikes",getX()+Math.cos(a)*ring*3.2,getY(),
                                getZ()+Math.sin(a)*ring*3.2,6+ring*8,8);
                    }
                }
                if (timer>=40) { anim(""); next(WALK); }
            }
            case SPORES -> {
                halt(); face(p);
                // Runs in 18-tick cycles: the raise animation at timer 1, 19, 37…, and the shot at
                // 10, 28, 46…. With `volley` 2 it fires at 10 and 28, then returns to WALK.
                if (timer%18==1) anim("raise");
                if (timer%18==10) {
                    spores(level,p, rage?6:4);
                    if (--volley<=0) { anim(""); next(WALK); }
                }
            }
            case SUMMON -> {
                halt();
                if (timer==1) { anim("raise");
                    say(random.nextBoolean()?"Rise, my subjects!":"Court is in session. Rise!");
                    Fx.sound(level, position(), SoundEvents.EVOKER_PREPARE_SUMMON, 1.2f, 0.6f);
                }
                if (timer==20) {
                    // If this lookup yields null, the loop condition stops before the first spawn,
                    // so no minions appear.
                    Foe minion = Foe.of("infected_sporecula");
                    for (int i=0;i<(rage?4:3)&&minion!=null;i++) {
                        // The angle steps by a third of a turn even when four spawn, so the fourth
                        // (i=3, a full turn) lands near the first, apart from the random offset of
                        // up to 1 radian.
                        double a = i*Math.PI*2/3 + random.nextDouble();
                        Vec3 at = position().add(Math.cos(a)*4,0.2,Math.sin(a)*4);
                        // A null result is skipped, but the dust burst still plays at that spot.
                        var m = Infected.spawn(level, minion, at, null, 1);
                        if (m!=null) m.setTarget(p);
                        Fx.burst(level, Fx.dust(0x6A4A2A,1.6f), at, 16, 0.4, 0.05);
                    }
                }
                if (timer>=36) { anim(""); next(WALK); }
            }
            case BURROW -> {
                halt();
                if (timer==1) { anim("burrow");
                    Fx.sound(level, position(), SoundEvents.ROOTED_DIRT_BREAK, 1.4f, 0.5f); }
                puff(level, Fx.dust(0x6A4A2A,1.6f),3);
                // After tick 12, `invul` is held at 5 until RISE.
                if (timer>12) invul=5;
                if (timer>=24) { groups(""); next(UNDER); }
            }
            case UNDER -> {  // Drifting under foot
                invul = 5;
                // Steers horizontally at 0.45 times the direction vector and keeps the current
                // vertical speed.
                Vec3 to = toward(p);
                setDeltaMovement(to.x*0.45, getDeltaMovement().y, to.z*0.45);
                if (timer%3==0) Fx.burst(level, Fx.dust(0x6A4A2A,1.4f),
                        position().add(0,0.2,0), 4, 0.6, 0.02);
                // Horizontal distance only, since the boss's own Y is used in place of the
                // player's.
                double d = Math.sqrt(distanceToSqr(p.getX(), getY(), p.getZ()));
                // Surfaces under the player once within 1.8 blocks after tick 20, or after 90
                // ticks regardless.
                if ((d<1.8 && timer>20) || timer>90) next(RISE);
            }
            case RISE -> {
                if (timer==1) { groups("body"); anim("roar");
                    setDeltaMovement(0,0.8,0); needsSync=true;
                    Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1.4f, 0.7f);
                    FxEntity.ring(level, position(),5,"pink");
                    // All the surfacing effects, the hit and the poison cloud happen only on the
                    // first RISE tick.
                    strike(level, position(), 3.4, 11, 1.0, 0.8);
                    Hazards.cloud(level, this, position(), 3.5, 120,
                            Fx.dust(0xD85AD0,2.4f),
                            new MobEffectInstance(MobEffects.POISON, 80, 1), 1);
                }
                // Stays in RISE while still airborne after the 0.8 upward launch, and returns to
                // WALK only on landing once tick 26 has passed.
                if (timer>=26 && onGround()) { anim(""); next(WALK); }
            }
            default -> next(WALK);
        }

        // Enraged spore particles every 10 ticks, whatever the state.
        if (rage && tickCount%10==0) Fx.burst(level, ParticleTypes.SPORE_BLOSSOM_AIR,
                position().add(0,3,0), 6, 1.5, 0.02);
    }

    @Override public void die(DamageSource source) {
        // The parent's death handling runs first; the cloud is then made only when the level is a
        // server level.
        super.die(source);
        if (level() instanceof ServerLevel level)
            Hazards.cloud(level, this, position(), 4, 100, Fx.dust(0xD85AD0,2.6f),
                    new MobEffectInstance(MobEffects.POISON, 60, 0), 0);
    }

    @Override protected String lastWords() { return "The crown... was only... on loan..."; }
}
