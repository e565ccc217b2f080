/*
 * Runs the Nightwood boss as a state machine that the inherited boss loop drives through fight
 * with a per-state timer. STALK is the hub. It walks after the player and, after a delay, picks an
 * attack, and each attack returns to STALK when its timer runs out. The first tick on which
 * enraged() is true flips the announced flag, swaps the eye group, warns nearby players and forces
 * a ROAR; rage also speeds up several moves. Wind-up states lock dir, and the dash states that
 * follow use it.
 */
package sai.slitmod.entity.boss;

import net.minecraft.network.chat.Component;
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

import sai.slitmod.reg.ModEffects;
import sai.slitmod.util.Fx;

// Nightwood — stalks the player, dashes in with its knives, rakes with claws, roars to darken
// and push back nearby players, screams a sonic line at the hunter, and bites to cause bleeding.
public class Nightwood extends BossEntity {
    /**
     * The two wind-up states each lead only to their paired dash state: KNIFE_WIND to KNIFE_DASH
     * and BITE_WIND to BITE.
     */
    private static final int STALK = 0, KNIFE_WIND = 1, KNIFE_DASH = 2, CLAW = 3,
            ROAR = 4, SCREAM = 5, BITE_WIND = 6, BITE = 7;

    private Vec3 dir = Vec3.ZERO;
    /**
     * Makes the rage announcement run once; without it the ROAR would restart on every enraged
     * tick.
     */
    private boolean announced;

    public Nightwood(EntityType<? extends Nightwood> type, Level level) {
        // "teeth" & "eyes_white" to start; the eyes turn to "eyes_red" when it goes berserk
        super(type, level, BossEvent.BossBarColor.RED, 0xD8201C);
        groups("teeth eyes_white");
    }

    public static AttributeSupplier.Builder attributes() {
        return attrs(320.0, 8.0, 0.30);
    }

    @Override
    protected void begin(ServerLevel level, ServerPlayer player) {
        say("Lights out at nine. No exceptions.");
    }

    @Override
    protected String lastWords() {
        return "...camp's... over...";
    }

    @Override
    protected void fight(ServerLevel level, ServerPlayer player) {
        boolean rage = enraged();
        if (rage && !announced) {
            announced = true;
            groups("teeth eyes_red");
            for (ServerPlayer p : level.players()) {
                // 4096 is the squared distance, so players within 64 blocks get the message.
                if (p.distanceToSqr(this) < 4096)
                    p.sendSystemMessage(Component.literal("Nightwood's eyes burn red!")
                            .withStyle(s -> s.withColor(0xFF2828)));
            }
            next(ROAR);
        }

        switch (state) {
        case STALK -> {
            face(player);
            walkTo(player, rage ? 1.15 : 1.0);
            if (timer % 10 == 0)
                touch(level, 0.4, 5, 0.4, 0.2);
            // Rage shortens the stalk from 68 to 44 ticks; a player farther than 8 blocks always
            // gets the knife dash, which closes the gap.
            if (timer > (rage ? 44 : 68)) {
                if (dist(player) > 8)
                    next(KNIFE_WIND);
                else
                    next(rage ? pick(KNIFE_WIND, CLAW, ROAR, SCREAM, BITE_WIND, BITE_WIND)
                            : pick(KNIFE_WIND, CLAW, CLAW, ROAR));
            }
        }

        case KNIFE_WIND -> {
            halt();
            face(player);
            if (timer == 1)
                anim("knife_wind");
            // Each wind-up tick puts one particle between the chest and the player, alternating
            // two colours on even and odd ticks.
            Fx.burst(level, Fx.dust(timer % 2 == 0 ? 0xFF3020 : 0xFFD21A, 1.2f),
                    chest().add(toward(player).scale(0.6)), 1, 0.2, 0);
            if (timer >= 20) {
                // Aim is locked at the end of the 20-tick wind-up, so the dash goes where the
                // player stood then.
                dir = toward(player);
                Fx.sound(level, position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 0.6f);
                next(KNIFE_DASH);
                anim("knife_dash");
            }
        }

        case KNIFE_DASH -> {
            // Passing the current vertical speed lets gravity keep acting during the 14-tick dash.
            dash(dir, rage ? 1.05 : 0.9, getDeltaMovement().y);
            touch(level, 0.6, rage ? 12 : 10, 0.8, 0.3);
            Fx.burst(level, Fx.dust(0xFF2828, 1.4f), chest(), 2, 0.3, 0);
            if (timer > 14) {
                next(STALK);
                anim("");
            }
        }

        case CLAW -> {
            if (timer == 1) {
                face(player);
                dash(toward(player), 0.6, 0.42); // a short lunge into the swing
                anim("claw");
            }
            // Two rakes at ticks 10 and 18, plus a third at 26 when enraged, each aimed 1.6 blocks
            // ahead of the chest toward the player.
            if (timer == 10 || timer == 18 || (rage && timer == 26)) {
                face(player);
                Vec3 raked = chest().add(toward(player).scale(1.6));
                Fx.burst(level, Fx.CUT, raked, 1, 0, 0);
                Fx.sound(level, raked, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 0.9f);
                strike(level, raked, 2.2, 8, 0.5, 0.2);
            }
            if (timer > 34) {
                next(STALK);
                anim("");
            }
        }

        case ROAR -> { // darkness on nearby players, then repeated shockwaves
            halt();
            face(player);
            if (timer == 1) {
                anim("roar");
                Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, 1.6f, 0.5f);
                // The darkness filter excludes only non-players, so creative players inside 14
                // blocks also get darkened for 80 ticks.
                for (LivingEntity e : Fx.around(level, position(), 14,
                        x -> x instanceof Player))
                    e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0));
            }
            // Shockwaves come at multiples of 9 below 46; the ring radius grows with the timer,
            // from 2.9 at tick 9 to 6.5 at tick 45.
            if (timer % 9 == 0 && timer < 46) {
                Fx.sound(level, position(), SoundEvents.GENERIC_EXPLODE.value(), 0.7f, 0.45f);
                Fx.ring(level, Fx.PUFF, position().add(0, 0.2, 0), 2.0 + timer * 0.1, 20);
                for (LivingEntity e : Fx.around(level, position(), 6.5,
                        x -> x instanceof Player p && !p.isCreative())) {
                    // The knockback needs the damage to land, but the slowness is applied either
                    // way.
                    if (e.hurtServer(level, hit(), 3))
                        Fx.knock(e, position(), 0.9, 0.3);
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 1));
                }
            }
            if (timer > 52) {
                next(STALK);
                anim("");
            }
        }

        case SCREAM -> { // a sonic boom that cuts in a line to the hunter
            halt();
            face(player);
            if (timer == 1)
                anim("scream");
            // Three booms at ticks 12, 24 and 36, each aimed again at the player's current eye
            // position.
            if (timer == 12 || timer == 24 || timer == 36) {
                Vec3 eye = getEyePosition();
                Vec3 d = player.getEyePosition().subtract(eye).normalize();
                Fx.sound(level, eye, SoundEvents.WARDEN_SONIC_BOOM, 1.2f, 1.5f);
                // Particles mark 11 points one block apart; hits are checked only at the even
                // points 2 to 10, whose 1.6-block radii overlap to cover the line.
                for (int i = 1; i <= 11; i++) {
                    Vec3 pt = eye.add(d.scale(i));
                    level.sendParticles(Fx.SCREAM, pt.x, pt.y, pt.z, 1, 0, 0, 0, 0);
                    if (i % 2 == 0)
                        for (LivingEntity e : Fx.around(level, pt, 1.6,
                                x -> x instanceof Player p && !p.isCreative())) {
                            if (e.hurtServer(level, damageSources().sonicBoom(this), 6))
                                Fx.knock(e, eye, 1.0, 0.3);
                        }
                }
            }
            if (timer > 48) {
                next(STALK);
                anim("");
            }
        }

        case BITE_WIND -> {
            halt();
            face(player);
            if (timer == 1)
                anim("bite_wind");
            if (timer >= 14) {
                dir = toward(player);
                next(BITE);
                anim("bite");
            }
        }

        case BITE -> { // jaws clamp on — bleeding if caught
            // On the first tick it passes 0.25 as the vertical value for a small hop, and after
            // that it keeps its current vertical speed.
            dash(dir, 1.15, timer == 1 ? 0.25 : getDeltaMovement().y);
            Fx.burst(level, Fx.dust(0xB01018, 1.3f), chest(), 2, 0.3, 0);
            // If the contact check reports a hit, every player within 2.5 blocks bleeds for 200
            // ticks, not only the one touched.
            if (touch(level, 0.6, 11, 0.4, 0.2)) {
                for (LivingEntity e : Fx.around(level, position(), 2.5, x -> x instanceof Player))
                    e.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 200, 0));
            }
            if (timer > 12) {
                next(STALK);
                anim("");
            }
        }

        // Any unknown state falls back to STALK.
        default -> next(STALK);
        }
    }
}
