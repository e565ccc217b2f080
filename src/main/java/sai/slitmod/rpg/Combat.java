/*
 * Applies the player combat rules to incoming-damage and death events, and also handles the dodge
 * action and the element effects they share. When a player is hit, incoming sends the hit through
 * defend, and when a player deals a hit it goes through attack. Both read and write the per-player
 * Rpg.Run counters: dodge sets the evading and cooldown values that defend reads, and the
 * movedLast and close values that attack reads for PIERCE_M. afflict is the one table of element
 * effects used by weapon hits, counter-strikes and the Paneer mark, while foes and squad are
 * radius queries.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import sai.slitmod.entity.Infected;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Hazards;
import sai.slitmod.util.Later;

/** Player combat: defence, offence, kills, dodging and elemental afflictions. */
public final class Combat {
    private Combat() {
    }

    /** What a player is suffering, and what a player is inflicting. Returns true
     *  when the player's defence took the hit. */
    public static boolean incoming(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // When defend absorbs the hit, the method returns at once, so that hit is never also
        // scored as an attack by another player.
        if (victim instanceof ServerPlayer p && defend(p, event)) return true;
        // The check victim != p keeps a player's damage to themselves out of the offence rules.
        if (event.getSource().getEntity() instanceof ServerPlayer p && victim != p) {
            attack(p, victim, event);
        }
        // Returns false even when attack has rescaled the hit, because only a defended hit counts.
        return false;
    }

    // --- defence ---------------------------------------------------------

    private static final int EVADE_TICKS = 9;
    /**
     * The dodge lockout uses the same units as EVADE_TICKS, so once the 9-value evade window is
     * spent the player stays exposed for the rest of the 30-value cooldown.
     */
    private static final int DODGE_COOLDOWN = 30;
    /**
     * Static re-entry guard: the counter-strike's hurtServer call raises another damage event, and
     * while this flag is set, a parry inside that nested event cannot strike back again.
     */
    private static boolean striking;              // a counter-strike is being dealt right now

    private static boolean defend(ServerPlayer p, LivingIncomingDamageEvent event) {
        Rpg.Run r = Rpg.run(p);
        // The attacker is the living source entity only when it is someone other than the player,
        // so self-inflicted and non-living damage gives null.
        LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity l && l != p ? l : null;
        if (r.downed > 0) {                       // a downed player takes no damage
            event.setCanceled(true);
            return true;
        }
        if (attacker == null) return false;       // damage without a living attacker goes through unchanged
        ServerLevel level = p.level();
        RpgData d = Rpg.data(p);
        if (r.evading > 0) {                      // mid-dodge: the hit misses
            event.setCanceled(true);
            // dodge sets evading to 9, so a hit that arrives while the value is 4 to 9 is perfect
            // and one at 1 to 3 only misses; the counter == 0 check stops an unspent counter from
            // being refreshed.
            if (r.evading >= 4 && r.counter == 0) {
                r.counter = 70;                   // the perfect dodge buys the counter-strike
                p.sendOverlayMessage(Component.literal("PERFECT DODGE")
                        .withStyle(s -> s.withColor(d.hero().colour).withBold(true)));
                Fx.sound(level, p.position(), SoundEvents.PLAYER_ATTACK_CRIT, 0.9f, 1.6f);
            }
            return true;
        }
        if (r.parry > 0 || r.broadcast > 0) {     // blocked and struck back
            event.setCanceled(true);
            Fx.burst(level, Fx.SHARD, p.position().add(0, 1.2, 0), 10, 0.3, 0.2);
            Fx.sound(level, p.position(), SoundEvents.SHIELD_BLOCK.value(), 1f, 1.3f);
            // The strike back only reaches attackers within 6 blocks (36 is 6 squared); for
            // example, a blocked 10-damage hit returns 10 * 1.5 + 4 = 19 damage plus a potency-2
            // stun, and the finally block clears the guard even if the hurt call throws.
            if (!striking && attacker.distanceToSqr(p) < 36) {
                striking = true;
                try {
                    attacker.hurtServer(level, level.damageSources().playerAttack(p), event.getAmount() * 1.5f + 4);
                    afflict(level, p, attacker, Weapon.Elem.STUN, 2);
                } finally {
                    striking = false;
                }
            }
            return true;
        }
        // The reductions add up rather than multiply: rally, Defence II and bloom resistance
        // against magic together give 1 - 0.65 = 0.35, so a 20-damage hit becomes 7.
        float m = 1f;
        if (r.rally > 0) m -= 0.25f;
        Weapon held = Rpg.held(p);
        if (held != null && held.hero == d.hero()
                && Mastery.has(d, held, Mastery.Node.DEFENCE_2)) m -= 0.15f;
        if (d.has("r.bloom_resistance") && event.getSource().is(DamageTypes.MAGIC)) m -= 0.25f;
        event.setAmount(event.getAmount() * m);
        if (d.hero() == Hero.BOWLER && r.meter > 0) r.meter = Math.max(0, r.meter - 20);  // being hit drains the meter
        // A Prowler hit while undefended loses 3 combo, floored at zero.
        if (d.hero() == Hero.PROWLER && r.combo > 0) r.combo = Math.max(0, r.combo - 3);
        return false;
    }

    // --- offence -----------------------------------------------------------

    private static void attack(ServerPlayer p, LivingEntity target, LivingIncomingDamageEvent event) {
        RpgData d = Rpg.data(p);
        Rpg.Run r = Rpg.run(p);
        Hero h = d.hero();
        ServerLevel level = p.level();
        // True only when the player is also the direct entity; hits delivered through another
        // entity, such as a projectile, count as indirect.
        boolean direct = event.getSource().getDirectEntity() == p;
        Weapon w = Rpg.active(p);
        // The open state is passed to Mastery.damage only; the mark and stagger bonuses below are
        // applied separately.
        boolean open = target.hasEffect(ModEffects.MARKED) || target.hasEffect(ModEffects.STAGGERED);
        // +2% per level.
        float m = 1f + 0.02f * (d.level() - 1);
        // MASTERY: an owned weapon of the player's own hero scales with mastery;
        // any other weapon hits for a quarter outside creative mode.
        if (w != null) {
            if (w.hero == h && d.owns(w)) m *= Mastery.damage(d, w, open);
            else if (!p.isCreative()) m *= 0.25f;
        }
        // The multipliers stack by product, so a target that is both marked and staggered takes
        // 1.3 * 1.3 = 1.69 times.
        if (target.hasEffect(ModEffects.MARKED)) m *= 1.3f;
        if (target.hasEffect(ModEffects.ANALYZED)) m *= 1.25f;
        if (target.hasEffect(ModEffects.STAGGERED)) m *= 1.3f;
        if (r.rally > 0) m *= 1.15f;
        if (d.has("r.pattern_analysis") && target instanceof Infected) m *= 1.05f;

        switch (h) {
            case WAFFLE -> {
                // One harmful effect is enough; the break stops several effects from stacking the
                // 15% bonus.
                for (MobEffectInstance e : target.getActiveEffects()) {
                    if (e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                        m *= 1.15f;
                        break;
                    }
                }
            }
            case SLIT -> {
                if (target.hasEffect(MobEffects.BLINDNESS)) m *= 1.25f;
            }
            case PROWLER -> {
                if (direct) {
                    // The combo is read before the increment further down and capped at 10, so the
                    // bonus tops out at +60%; a combo of 4 gives x1.24 and sets the meter to 50.
                    m *= 1f + 0.06f * Math.min(10, r.combo);
                    r.meter = Math.min(100, (r.combo + 1) * 10);
                }
            }
            case BOWLER -> {
                if (!direct) {
                    // The meter rises before it is read, and integer division gives whole steps:
                    // from 40 it goes to 60, giving 60 / 20 = 3 and x1.24, while a first hit from
                    // 0 gets x1.08.
                    r.meter = Math.min(100, r.meter + 20);
                    m *= 1f + 0.08f * (r.meter / 20);
                }
            }
            case PANEER -> {
                if (!target.hasEffect(ModEffects.MARKED)) afflict(level, p, target, Weapon.Elem.MARK, 1);
            }
            case MASON -> m *= 1.10f;
            case PIERCE_M -> {
                // a direct hit right after a dodge opens the close-range window
                if (direct && r.movedLast) {
                    r.movedLast = false;
                    r.close = 70;
                }
                if (r.close > 0) m *= 1.2f;
                // The meter shows the remaining close window as a percentage of 70, so a close
                // value of 35 shows 50.
                r.meter = Math.min(100, r.close * 100 / 70);
            }
            case TRUE_PIERCE -> {
                if (!direct) {
                    // Unlike Bowler, the bonus reads the meter before it rises, so the first
                    // ranged hit from 0 gets nothing and a meter of 40 gives x1.2 and then becomes
                    // 60.
                    m *= 1f + 0.1f * (r.meter / 20);
                    r.meter = Math.min(100, r.meter + 20);
                }
            }
            case STATIC -> r.meter = Math.min(100, r.meter + 5);
            default -> {
            }
        }
        boolean breaks = false;
        // Only a direct hit spends the counter; indirect hits leave it waiting.
        if (r.counter > 0 && direct) {                      // the perfect-dodge counter
            r.counter = 0;
            m *= h == Hero.BLACK_AND_WHITE ? 2f : 1.4f;
            breaks = h == Hero.BLACK_AND_WHITE;
            Fx.burst(level, Fx.CUT, target.position().add(0, 1, 0), 1, 0.3, 0);
        }
        if (r.crit > 0) {
            r.crit = 0;
            m *= 1.6f;
            Fx.burst(level, Fx.SHARD, target.position().add(0, 1.2, 0), 14, 0.3, 0.25);
            Fx.sound(level, target.position(), SoundEvents.PLAYER_ATTACK_CRIT, 1f, 0.8f);
        }
        // Brothers forces a guard break without any added damage multiplier.
        if (r.brothers > 0 && direct) breaks = true;        // forces a guard break

        // Every multiplier above is applied to the event's amount once, here.
        float amount = event.getAmount() * m;
        event.setAmount(amount);

        // The combo counts every hit, direct or not, and is capped at 99; Prowler gets the longer
        // 70 timer.
        r.combo = Math.min(99, r.combo + 1);
        r.comboTimer = h == Hero.PROWLER ? 70 : 50;
        if (w != null && w.hero == h) {
            // Mastery gain is the final damage divided by 3, rounded and clamped to 1..10: 14
            // damage gives 5, and 40 damage gives 13, which is clamped to 10.
            Rpg.mastery(p, w, Math.max(1, Math.min(10, Math.round(amount / 3))));
            boolean always = !direct || Mastery.has(d, w, Mastery.Node.OFFENCE_1);
            if (w.elem != Weapon.Elem.NONE && w.elem != Weapon.Elem.HEAL
                    && (always || p.getRandom().nextInt(3) == 0)) {
                afflict(level, p, target, w.elem, 1);
            }
        }
        if (target instanceof Infected inf) {
            // Guard damage is 0.6 times the amount with no weapon; a direct hit uses at least 0.6
            // or stagger * 0.6, and an indirect hit uses the full stagger. With stagger 2 and 10
            // damage, that is 12 direct and 20 indirect.
            float guard = amount * (w == null ? 0.6f : direct ? Math.max(0.6f, w.kind.stagger * 0.6f) : w.kind.stagger);
            if (h == Hero.WAFFLE && !target.getActiveEffects().isEmpty()) guard *= 2f;
            // A forced break passes 9999 so any guard gives way.
            inf.hitGuard(breaks ? 9999 : guard, p);
        }
    }

    /** A player killed an enemy: count it, grant mastery and trophies. */
    public static void death(LivingDeathEvent event) {
        // Only kills credited to a player, and only of Enemy entities, count.
        if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
        if (!(event.getEntity() instanceof Enemy)) return;
        RpgData d = Rpg.data(p);
        Rpg.Run r = Rpg.run(p);
        d.add("n.kills", 1);
        Weapon w = Rpg.active(p);
        // A kill grants a flat 6 mastery to the active weapon, but only when it belongs to the
        // player's own hero.
        if (w != null && w.hero == d.hero()) Rpg.mastery(p, w, 6);

        if (d.hero() == Hero.TRENDY) {
            // Kills relieve Trendy's sig and cap values by 30 each, floored at zero.
            r.sig = Math.max(0, r.sig - 30);
            r.cap = Math.max(0, r.cap - 30);
        }
        Heroes.chargeDuo(p, 6);
        int kills = d.n("n.kills");
        // Equality checks mean each trophy fires only when the count lands on exactly that value.
        if (kills == 100) Rpg.trophy(p, "kills100", "Pest Control", "Put down a hundred of them");
        if (kills == 1000) Rpg.trophy(p, "kills1000", "Exterminator", "Put down a thousand of them");
    }

    // --- dodge -------------------------------------------------------------

    /** dir: 0 = forward, 1 = back, 2 = left, 3 = right. */
    public static void dodge(ServerPlayer p, int dir) {
        Rpg.Run r = Rpg.run(p);
        // The dodge is refused during its cooldown, while downed, while riding, or while rooted.
        if (r.dodge > 0 || r.downed > 0) return;
        if (p.isPassenger() || p.hasEffect(ModEffects.ROOTED)) return;
        ServerLevel level = p.level();
        RpgData d = Rpg.data(p);
        Hero h = d.hero();

        Vec3 f = Fx.flat(p.getLookAngle());
        // side is the flat look vector turned a quarter turn, which is the player's right, so left
        // is its negation; any unlisted dir falls back to forward.
        Vec3 side = new Vec3(-f.z, 0, f.x);
        Vec3 go = switch (dir) {
            case 1 -> f.scale(-1);
            case 2 -> side.scale(-1);
            case 3 -> side;
            default -> f;
        };
        Vec3 from = p.position();
        // The dodge gives a horizontal burst of 1.15, with a small hop on the ground and almost
        // none in the air.
        Fx.setMotion(p, new Vec3(go.x * 1.15, p.onGround() ? 0.18 : 0.05, go.z * 1.15));
        // Clearing the fall distance keeps a dodge out of a drop from carrying the fall damage
        // built up so far.
        p.fallDistance = 0;
        r.dodge = DODGE_COOLDOWN;
        r.evading = EVADE_TICKS;
        r.movedLast = true;                     // PIERCE_M reads this on the next direct hit
        Fx.burst(level, Fx.PUFF, from.add(0, 0.8, 0), 8, 0.25, 0.02);
        Fx.sound(level, from, SoundEvents.PLAYER_ATTACK_SWEEP, 0.5f, 1.8f);

        switch (h) {
            case SLIT -> {
                Fx.burst(level, Fx.SMOKE, from.add(0, 1, 0), 30, 0.7, 0.03);
                Hazards.cloud(level, p, from, 3.2, 70, Fx.dust(0x4A4A58, 2.6f),
                        new MobEffectInstance(MobEffects.BLINDNESS, 50, 0), 0);
                // Slit's dodge slows nearby victims and makes any mob targeting the player drop
                // that target.
                for (LivingEntity e : Fx.around(level, from, 3.5, Hazards.victims(p))) {
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
                    if (e instanceof Mob mob && mob.getTarget() == p) mob.setTarget(null);
                }
            }
            // Max keeps a longer close window already running from being cut to 30.
            case PIERCE_M -> r.close = Math.max(r.close, 30);
            case RELAY -> {
                if (Expedition.of(p) != null) p.addEffect(new MobEffectInstance(MobEffects.SPEED, 40, 0, true, false, false));
            }
            default -> {
            }
        }
    }

    // --- the element table ----------------------------------------------------

    /** Inflict an element on a target with the given potency. */
    public static void afflict(ServerLevel level, LivingEntity from, LivingEntity target, Weapon.Elem elem, int potency) {
        // The base duration grows 40 per potency, so potency 1 gives 100 and potency 2 gives 140.
        int t = 60 + potency * 40;
        switch (elem) {
            case FIRE -> target.igniteForSeconds(3 + potency * 2);
            case SHOCK -> {
                // Jumps to nearby foes; each hit lands two ticks later so the chain reads.
                int jumps = 0;
                for (LivingEntity e : Fx.around(level, target.position(), 4.5, Hazards.victims(from))) {
                    // The loop keeps scanning but skips once 1 + potency foes are chained; potency
                    // 1 reaches 2 foes for 4 lightning damage each.
                    if (e == target || jumps >= 1 + potency) continue;
                    jumps++;
                    Fx.line(level, Fx.dust(elem.colour, 0.9f), target.position().add(0, 1, 0), e.position().add(0, 1, 0), 0.4);
                    LivingEntity next = e;
                    Later.in(level, 2, () -> {
                        // The target can die in the two-tick gap, so the delayed hit checks that
                        // it is still alive.
                        if (next.isAlive()) next.hurtServer(level, level.damageSources().lightningBolt(), 2 + potency * 2);
                    });
                }
            }
            case FROST -> target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, t, 2 + potency));
            case TOXIN -> target.addEffect(new MobEffectInstance(MobEffects.POISON, t + 40, potency - 1));
            case BLEED -> target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, t + 40, potency - 1));
            case GLUE -> target.addEffect(new MobEffectInstance(ModEffects.ROOTED, 30 + potency * 30, 0));
            case SMOKE -> {
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, t, 0));
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, t, 1));
                if (target instanceof Mob mob && level.getRandom().nextInt(2) == 0) mob.setTarget(null);
            }
            case SLEEP -> {
                target.addEffect(new MobEffectInstance(ModEffects.ROOTED, 60 + potency * 40, 0));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60 + potency * 40, 3));
                if (target instanceof Mob mob) {
                    mob.setTarget(null);
                    mob.getNavigation().stop();
                }
            }
            case STUN -> {
                // Infected lose guard of 8 per potency, so a counter-strike's potency 2 removes
                // 16; any other target is slowed instead.
                if (target instanceof Infected inf) inf.hitGuard(8f * potency, from);
                else target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 3));
            }
            case SIGNAL -> {
                target.addEffect(new MobEffectInstance(ModEffects.SILENCED, t + 60, 0));
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, t, 0));
            }
            case TIME -> {
                target.addEffect(new MobEffectInstance(ModEffects.TIME_STOPPED, 30 + potency * 20, 0));
                if (target instanceof Mob mob) mob.getNavigation().stop();
            }
            case VOID -> target.addEffect(new MobEffectInstance(MobEffects.WITHER, t, potency));
            case LIGHT -> {
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, t + 60, 0, true, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, t, 0));
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0));
            }
            case MARK -> {
                target.addEffect(new MobEffectInstance(ModEffects.MARKED, t + 100, 0));
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, t + 100, 0, true, false, false));
            }
            case CHEESE -> {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, t, 2));
                target.igniteForSeconds(2);
            }
            case NONE, HEAL -> {
            }
        }
        // Every real element shows particles at 60% of the target's height.
        if (elem != Weapon.Elem.NONE && elem != Weapon.Elem.HEAL) {
            Fx.burst(level, Fx.dust(elem.colour, 1.2f), target.position().add(0, target.getBbHeight() * 0.6, 0), 5, 0.3, 0);
        }
    }

    /** Foes and squad near a point. */
    public static List<LivingEntity> foes(ServerLevel level, ServerPlayer p, Vec3 at, double radius) {
        // Applies the same victim filter that the element effects use.
        return Fx.around(level, at, radius, Hazards.victims(p));
    }

    /**
     * Collects every living player who is not a spectator within the radius of the point,
     * including the player who asked; squared distances avoid a square root.
     */
    public static List<ServerPlayer> squad(ServerLevel level, Vec3 at, double radius) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer sp : level.players()) {
            if (sp.isAlive() && !sp.isSpectator() && sp.position().distanceToSqr(at) <= radius * radius) out.add(sp);
        }
        return out;
    }
}
