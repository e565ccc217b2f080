/*
 * Turns a player's weapon use into a combat move and returns the cooldown to apply. use first
 * checks whether the attempt may go ahead: the player must not be downed, must own the weapon or
 * be creative, must not be NULLIFIED, and a capstone must be off its timer. It then sets a tier of
 * 0, 1 or 2, with a sneaking capstone forcing 2, and technique switches on the weapon kind to one
 * move method; afterwards use adds mastery bonuses and works out the cooldown. The moves share
 * helpers: source and hit credit damage to the player, hand gives the muzzle point, aim, step and
 * pierce cast rays against blocks, turn fans directions, and wave, lash and burst are reusable
 * strikes. Many moves spread their work over later ticks through Later.in and Later.every, often
 * keeping a set of entity ids so each foe is struck once per move. mine, zone, cleanse, reveal and
 * chain are public, so the same effects can be started from outside this class.
 */
package sai.slitmod.rpg;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.Infected;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.entity.Prop;
import sai.slitmod.item.WeaponItem;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Later;

/**
 * Holds no state of its own beyond the constant below; per-player values such as downed, cap,
 * dodge, parry, evading and crit are read and written on the Rpg.Run object fetched for each
 * player.
 */
public final class Arsenal {
    private Arsenal() {}

    /**
     * Written into r.cap when a capstone fires. While r.cap is above zero, use refuses another
     * capstone and shows the remainder divided by 20, rounded up, so a fresh 1100 reads as 55s.
     */
    private static final int CAPSTONE_COOLDOWN = 1100;

    /**
     * A PLAYER_ATTACK damage source with no direct entity and p as the causing entity, so sweeps,
     * zones and delayed strikes are all attributed to the player.
     */
    public static DamageSource source(ServerLevel level, ServerPlayer p) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(DamageTypes.PLAYER_ATTACK), null, p);
    }

    /**
     * Skips dead targets and reports whether hurtServer accepted the damage; wave and burst use
     * the result to push only foes that were actually hurt.
     */
    public static boolean hit(ServerLevel level, ServerPlayer p, LivingEntity e, float damage) {
        return e.isAlive() && e.hurtServer(level, source(level, p), damage);
    }

    private static Vec3 hand(ServerPlayer p) {
        // A point 0.6 blocks along the look and 0.2 below the eyes. Shots, lashes, hooks and beam
        // lines start here rather than at the eye.
        return p.getEyePosition().add(p.getLookAngle().scale(0.6)).subtract(0, 0.2, 0);
    }

    /** What the crosshair rests on, dropped onto the floor below it (up to 8 blocks down). */
    public static Vec3 aim(ServerPlayer p, double reach) {
        // Casts against block collision shapes only, ignoring fluids and entities, out to reach;
        // on a miss the point is the full reach along the look.
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getLookAngle().scale(reach));
        var hit = p.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        Vec3 at = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
        BlockPos.MutableBlockPos pos = BlockPos.containing(at).mutable();
        // Walks down from the block holding the point, at most eight checks, stopping at the first
        // block with a collision shape.
        for (int i = 0; i < 8; i++) {
            if (!p.level().getBlockState(pos).getCollisionShape(p.level(), pos).isEmpty()) break;
            pos.move(0, -1, 0);
        }
        // Only ever lowers the point. Example: at y 70.5 over empty blocks 70, 69 and 68 and a
        // solid 67 gives y 68. If the start block is itself solid, such as a wall face, at.y is
        // kept. If nothing solid turns up in eight checks, the result sits 7 blocks below the
        // start block.
        return new Vec3(at.x, Math.min(at.y, pos.getY() + 1.0), at.z);
    }

    /** Rotates v about the vertical axis by rad. */
    private static Vec3 turn(Vec3 v, double rad) {
        // Rotation in the x–z plane with y untouched and length kept, so callers scale after
        // turning. Example: (1, 0, 0) turned by π/2 becomes (0, 0, 1).
        double c = Math.cos(rad), s = Math.sin(rad);
        return new Vec3(v.x * c - v.z * s, v.y, v.x * s + v.z * c);
    }

    /* ================================================================= */
    /*   The move list.                                                  */
    /* ================================================================= */

    public static int use(ServerLevel level, ServerPlayer p, Weapon w) {
        // Returns 0 whenever nothing is done: downed, wrong hero, weapon not built, NULLIFIED, or
        // capstone still cooling. Otherwise it returns the cooldown computed at the end. Creative
        // players skip the ownership check but get tier 0 unless they fire a capstone.
        RpgData d = Rpg.data(p);
        Rpg.Run r = Rpg.run(p);
        if (r.downed > 0) return 0;
        boolean yours = d.hero() == w.hero && d.owns(w);
        if (!yours && !p.isCreative()) {
            p.sendOverlayMessage(Component.literal(d.hero() != w.hero
                    ? "That is " + w.hero.title + "'s. It does not answer to you."
                    : "You have not built that one yet."));
            return 0;
        }
        if (p.hasEffect(ModEffects.NULLIFIED)) {
            p.sendOverlayMessage(Component.literal("NULLIFIED").withStyle(s -> s.withColor(0x7A7A8A).withBold(true)));
            return 0;
        }
        // Mastery tier is only read for an owned weapon. The move methods branch on 0, 1 or 2,
        // where 2 is the finisher.
        int tier = yours ? Mastery.tier(d, w) : 0;
        // Sneaking turns the use into a capstone when the player is creative, or has the CAPSTONE
        // node on an owned weapon.
        boolean capstone = p.isShiftKeyDown() && (p.isCreative() || (yours && Mastery.has(d, w, Mastery.Node.CAPSTONE)));
        if (capstone && r.cap > 0) {
            // (r.cap + 19) / 20 rounds ticks up to whole seconds: 21 shows 2s, 20 shows 1s.
            p.sendOverlayMessage(Component.literal(w.capstone + ": " + ((r.cap + 19) / 20) + "s"));
            return 0;
        }
        // Recorded before the move runs, as is the capstone timer below, so both are already set
        // when technique reports its result.
        Rpg.used(p, w);
        if (capstone) {
            // A capstone is this weapon's tier 2 finisher, whatever tier the player has actually
            // reached.
            tier = 2;
            r.cap = CAPSTONE_COOLDOWN;
            Rpg.banner(p, w.capstone.toUpperCase(Locale.ROOT), "", w.colour());
            Fx.sound(level, p.position(), SoundEvents.TOTEM_USE, 0.5f, 1.4f);
            // Other players within 48 blocks, compared as squared distance below 2304, get a chat
            // line in the weapon's colour.
            for (ServerPlayer n : level.players())
                if (n != p && n.distanceToSqr(p) < 48 * 48)
                    n.sendSystemMessage(Component.literal(p.getName().getString() + ": " + w.capstone + "!")
                            .withStyle(s -> s.withColor(w.colour())));
        }
        // A false result stops here, so mastery bonuses and the cooldown only follow a move that
        // went ahead.
        if (!technique(level, p, w, tier)) return 0;

        // Mastery nodes that apply to any weapon.
        if (yours && Mastery.has(d, w, Mastery.Node.DEFENCE_1))
            p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 0, true, false, true));
        // MOBILITY_2 zeroes r.dodge and grants SPEED at amplifier 1 for 60 ticks.
        if (yours && Mastery.has(d, w, Mastery.Node.MOBILITY_2)) {
            r.dodge = 0;
            p.addEffect(new MobEffectInstance(MobEffects.SPEED, 60, 1, true, false, true));
        }
        // Example: w.cooldown 20 with CORE_3 gives 16; if the player's hero is FELIX and the
        // weapon is not melee it becomes 13.6, rounded to 14. The FELIX discount does not depend
        // on ownership, and the floor of 4 holds however the discounts stack.
        float cd = w.cooldown;
        if (yours && Mastery.has(d, w, Mastery.Node.CORE_3)) cd *= 0.8f;
        if (d.hero() == Hero.FELIX && !w.kind.melee) cd *= 0.85f;
        return Math.max(4, Math.round(cd));
    }

    /**
     * Builds one particle mote in the weapon's colour for the moves that draw with it. Damage
     * starts from w.damage, and each move applies its own multipliers for its tier.
     */
    private static boolean technique(ServerLevel level, ServerPlayer p, Weapon w, int tier) {
        ParticleOptions mote = Fx.dust(w.colour(), 1.4f);
        float dmg = w.damage;
        return switch (w.kind) {
            case BLADE -> blade(level, p, w, tier, dmg, mote);
            case HEAVY -> heavy(level, p, w, tier, dmg, mote);
            case FISTS -> fists(level, p, w, tier, dmg, mote);
            case WHIP -> whip(level, p, w, tier, dmg, mote);
            case SCYTHE -> scythe(level, p, w, tier, dmg, mote);

            case PISTOL -> pistol(level, p, w, tier, dmg);
            case RIFLE -> rifle(level, p, w, tier, dmg);
            case SNIPER -> sniper(level, p, w, tier, dmg, mote);
            case SHOTGUN -> shotgun(level, p, w, tier, dmg);
            case LAUNCHER -> launcher(level, p, w, tier, dmg);
            case BEAM -> beam(level, p, w, tier, dmg, mote);
            case DISC -> disc(level, p, w, tier, dmg);
            case SPRAY -> spray(level, p, w, tier, dmg, mote);

            case TURRET -> turrets(level, p, w, tier, dmg);
            case DRONE -> drones(level, p, w, tier, dmg, mote);
            case MINE -> mines(level, p, w, tier, dmg);
            case FIELD -> fields(level, p, w, tier, dmg);
            case DECOY -> decoys(level, p, w, tier, dmg);

            case BARRIER -> barrier(level, p, w, tier, mote);
            case SCAN -> scan(level, p, w, tier);
            case GRAV -> grav(level, p, w, tier, dmg, mote);
            case BLINK -> blink(level, p, w, tier, dmg, mote);
            case GRAPPLE -> grapple(level, p, w, tier, dmg, mote);
        };
    }

    /* ---------------- Sword, axe ---------------- */

    private static boolean blade(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                  float dmg, ParticleOptions mote) {
        // dir is taken once at use, so the finisher's wall and the dash keep that heading even if
        // the player turns. The cut set is shared by every step, so a foe is struck at most once
        // per swing.
        Vec3 dir = Fx.flat(p.getLookAngle());
        Fx.sound(level, p.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1f, 1.3f);
        Set<Integer> cut = new HashSet<>();
        if (tier == 2) {                                    // Finisher: a rolling wall of steel
            Vec3 from = p.position().add(0, 1, 0);
            Later.every(level, 3 * 5, t -> {
                // Each of the 15 steps pushes the wall 2 blocks further, from 2 blocks out at t =
                // 0 to 30 at t = 14; any foe within 3 blocks of it takes 3.5× and is knocked from
                // the start point.
                Vec3 at = from.add(dir.scale(2 + t * 2.0));
                for (double y = -1; y <= 2.5; y += 0.5)
                    level.sendParticles(Fx.CUT, at.x, at.y + y, at.z, 2, 0.15, 0.1, 0.15, 0);
                Fx.burst(level, mote, at, 6, 0.6, 0.02);
                for (LivingEntity e : Combat.foes(level, p, at, 3))
                    if (cut.add(e.getId())) {
                        hit(level, p, e, dmg * 3.5f);
                        Fx.knock(e, from, 0.8, 0.4);
                    }
            });
            Fx.sound(level, p.position(), SoundEvents.WARDEN_SONIC_BOOM, 0.5f, 1.6f);
            return true;
        }
        // Tier 1 dashes faster and checks for 9 steps instead of 6. The hit point is re-read from
        // the player's position each step, so it travels with the dash; each foe it meets takes
        // 1.4× once.
        double speed = tier == 1 ? 1.9 : 1.5;               // a dash that cuts through
        Fx.setMotion(p, new Vec3(dir.x * speed, 0.1, dir.z * speed));
        Later.every(level, tier == 1 ? 9 : 6, t -> {
            Vec3 front = p.position().add(dir.scale(1.2)).add(0, 1, 0);
            Fx.burst(level, Fx.CUT, front, 1, 0.2, 0);
            Fx.burst(level, mote, front, 3, 0.3, 0);
            for (LivingEntity e : Combat.foes(level, p, front, 2.3))
                if (cut.add(e.getId())) hit(level, p, e, dmg * 1.4f);
        });
        p.fallDistance = 0f;                                // don't punish the dash
        return true;
    }

    /* ---------------- Hammer, shield ---------------- */

    /** One growing ring of force: hits each foe once and throws it upward. */
    private static void wave(ServerLevel level, ServerPlayer p, Vec3 centre, double radius, float dmg,
                             double up, ParticleOptions mote) {
        FxEntity.ring(level, centre, radius, "white");
        // steps is radius / 0.8 truncated, and the ring grows 0.8 per step from 1. Radius 4 gives
        // 5 steps, r = 1.0 to 4.2, catching foes within r + 0.6, up to 4.8. done limits each foe
        // to one hit, and only a hit that lands sets their vertical motion to up while keeping
        // their horizontal motion.
        int steps = (int) (radius / 0.8);
        Set<Integer> done = new HashSet<>();
        Later.every(level, steps, t -> {
            double r = 1 + t * 0.8;
            Fx.ring(level, mote, centre.add(0, 0.15, 0), r, (int) (r * 7));
            for (LivingEntity e : Combat.foes(level, p, centre, r + 0.6))
                if (done.add(e.getId()) && hit(level, p, e, dmg))
                    Fx.setMotion(e, new Vec3(e.getDeltaMovement().x, up, e.getDeltaMovement().z));
        });
    }

    private static boolean heavy(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                  float dmg, ParticleOptions mote) {
        // Tier 2 centres on the player, since the offset is scaled by 0; lower tiers land 2.2
        // blocks ahead on the flat look. impact is fixed at use, so later waves strike the same
        // spot even if the player moves.
        Vec3 impact = p.position().add(Fx.flat(p.getLookAngle()).scale(tier == 2 ? 0.0 : 2.2));
        int waves = tier == 2 ? 3 : 1;
        double radius = tier == 2 ? 10 : tier == 1 ? 5.5 : 4;
        // Waves start at 0, 9 and 18 ticks. Each call to wave builds its own done set, so a foe
        // inside all three tier 2 rings of radius 10 can be hit three times at 2.2×.
        for (int i = 0; i < waves; i++)
            Later.in(level, i * 9, () -> {
                Fx.sound(level, impact, SoundEvents.ANVIL_LAND, 0.9f, 0.6f);
                Fx.burst(level, Fx.BOOM, impact.add(0, 0.4, 0), 2, 0.5, 0);
                wave(level, p, impact, radius, dmg * (tier == 2 ? 2.2f : 1.3f), 0.6, mote);
            });
        return true;
    }

    /* ---------------- Fists ---------------- */

    private static boolean fists(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                  float dmg, ParticleOptions mote) {
        // Blows come 3 ticks apart. Each one re-reads the look and position, so the player can
        // steer between blows and steps 0.35 forward with each.
        int blows = tier == 2 ? 12 : tier == 1 ? 5 : 3;     // higher tiers: more blows
        for (int i = 0; i < blows; i++) {
            boolean last = i == blows - 1;
            Later.in(level, i * 3, () -> {
                if (!p.isAlive()) return;
                Vec3 dir = Fx.flat(p.getLookAngle());
                Vec3 front = p.position().add(dir.scale(1.3)).add(0, 1, 0);
                Fx.setMotion(p, new Vec3(dir.x * 0.35, p.getDeltaMovement().y, dir.z * 0.35)); // a step in, every blow
                Fx.burst(level, mote, front, 4, 0.25, 0);
                Fx.sound(level, front, SoundEvents.PLAYER_ATTACK_STRONG, 0.7f,
                        1.2f + p.getRandom().nextFloat() * 0.4f);
                for (LivingEntity e : Combat.foes(level, p, front, 2)) {
                    // Ordinary blows deal 0.6×; only the last blow of a tier 2 flurry deals 2.0×.
                    // The last blow of every tier knocks back, harder and higher at tier 2.
                    hit(level, p, e, last && tier == 2 ? dmg * 2.0f : dmg * 0.6f);
                    e.setInvulnerableTime(0);               // so they all land
                    if (last) Fx.knock(e, p.position(), 1.2, tier == 2 ? 1.0 : 0.45);
                }
            });
        }
        return true;
    }

    /* ---------------- Whip, scythe ---------------- */

    /** One whip crack along look: hits everything within 8 blocks once, optionally pulling it in. */
    private static void lash(ServerLevel level, ServerPlayer p, Vec3 from, Vec3 look,
                             float dmg, boolean pull, ParticleOptions mote) {
        FxEntity.aimed(level, "fx_whip", "crack", from, look, 11).groups("bone").size(1.3f);
        Later.in(level, 3, () -> Fx.sound(level, from.add(look.scale(7)),
                SoundEvents.FIREWORK_ROCKET_BLAST, 0.5f, 2.0f));   // the crack, where the tip finds the air
        Set<Integer> done = new HashSet<>();
        // Samples eight points 1 to 8 blocks along look, each with a 1.3 block radius, so the
        // crack reaches about 9.3 blocks; done keeps it to one hit per foe.
        for (double dist = 1; dist <= 8; dist += 1)
            for (LivingEntity e : Combat.foes(level, p, from.add(look.scale(dist)), 1.3))
                if (done.add(e.getId())) {
                    hit(level, p, e, dmg);
                    Fx.burst(level, mote, e.position().add(0, 1, 0), 6, 0.3, 0);
                    if (pull) {
                        Vec3 to = p.position().subtract(e.position());
                        // Pulls only foes more than about 2.45 blocks away, squared distance over
                        // 6, at 0.9 toward the player plus 0.25 upward; closer ones stay where
                        // they are.
                        if (to.lengthSqr() > 6) Fx.setMotion(e, to.normalize().scale(0.9).add(0, 0.25, 0));
                    }
                }
    }

    private static boolean whip(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                 float dmg, ParticleOptions mote) {
        Fx.sound(level, p.position(), SoundEvents.FISHING_BOBBER_THROW, 1f, 0.4f);   // the slack
        if (tier == 2) {                                    // Finisher: a storm of cracks on every side
            Vec3 flat = Fx.flat(p.getLookAngle());
            for (int i = 0; i < 12; i++) {
                // Each lash turns 2.5 × 30° = 75° from the last: 0°, 75°, 150° and on. The twelve
                // lashes sweep two and a half turns and land on twelve distinct directions. dir is
                // fixed now, but the origin is read from p.position() as each lash fires, 2 ticks
                // apart.
                Vec3 dir = turn(flat, i * Math.PI * 2 / 12 * 2.5);
                Later.in(level, i * 2, () -> lash(level, p, p.position().add(0, 1.2, 0), dir,
                        dmg * 1.6f, true, mote));
            }
            return true;
        }
        lash(level, p, hand(p), p.getLookAngle(), dmg * 1.2f, tier == 1, mote);   // Attack
        return true;
    }

    private static boolean scythe(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                   float dmg, ParticleOptions mote) {
        // Only the non-finisher branch reads radius: 3.6 at tier 0, 5 at tier 1.
        double radius = tier >= 1 ? 5 : 3.6;
        Fx.sound(level, p.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1f, 0.6f);
        if (tier == 2) {                                    // Finisher: stand still, the world comes to you
            // Runs for 60 steps around the player's current position. Every foe within 9 blocks
            // and more than 2 away is drawn in at 0.28. On each 7th step, foes within about 4.47
            // blocks (squared distance under 20) have invulnerability cleared and take 0.9×.
            Later.every(level, 60, t -> {
                if (!p.isAlive()) return;
                Vec3 here = p.position();
                if (t % 3 == 0) Fx.ring(level, mote, here.add(0, 0.6 + (t % 9) * 0.2, 0), 2 + (t % 12) * 0.5, 14);
                for (LivingEntity foe : Combat.foes(level, p, here, 9)) {
                    Vec3 to = here.subtract(foe.position());
                    if (to.lengthSqr() > 4) Fx.setMotion(foe, to.normalize().scale(0.28).add(0, 0.05, 0));
                    if (t % 7 == 0 && to.lengthSqr() < 20) {
                        foe.setInvulnerableTime(0);
                        hit(level, p, foe, dmg * 0.9f);
                    }
                }
            });
            return true;
        }
        Vec3 c = p.position().add(0, 1, 0);
        FxEntity.ring(level, p.position(), radius, "white");
        // The particle sweep turns 60° (π/3) per step, so its 6 steps make one circle; the damage
        // below is dealt at once, not over those steps.
        Later.every(level, 6, t -> {
            double a = t * Math.PI / 3;
            for (double r = 1; r <= radius; r += 0.8)
                level.sendParticles(mote, c.x + Math.cos(a) * r, c.y, c.z + Math.sin(a) * r, 2, 0.1, 0.2, 0.1, 0);
        });
        for (LivingEntity e : Combat.foes(level, p, c, radius)) { // Attack: everyone in reach
            hit(level, p, e, dmg * 1.2f);
            Fx.knock(e, p.position(), 0.6, 0.25);
        }
        return true;
    }

    /* ---------------- Firearms ---------------- */

    private static ModProjectile.Kind round(Weapon w) {
        // CHEESE weapons fire CHIP, TOXIN and SLEEP fire DART, and every other element fires
        // BULLET.
        return w.elem == Weapon.Elem.CHEESE ? ModProjectile.Kind.CHIP
                : w.elem == Weapon.Elem.TOXIN || w.elem == Weapon.Elem.SLEEP ? ModProjectile.Kind.DART
                : ModProjectile.Kind.BULLET;
    }

    private static void shoot(ServerLevel level, ServerPlayer p, Weapon w, Vec3 dir, float dmg, double spread) {
        // Each axis of the wobble is drawn between −spread/2 and +spread/2 and added before
        // normalising, so the round leaves hand(p) at speed 2.6 whatever the spread. A spread of 0
        // or less makes no random draws.
        Vec3 wobble = spread <= 0 ? Vec3.ZERO : new Vec3(
                (p.getRandom().nextDouble() - 0.5) * spread,
                (p.getRandom().nextDouble() - 0.5) * spread,
                (p.getRandom().nextDouble() - 0.5) * spread);
        ModProjectile.fire(level, p, round(w), hand(p), dir.add(wobble).normalize().scale(2.6), dmg);
    }

    /**
     * Only sound and a muzzle spark, with no damage.
     */
    private static void bang(ServerLevel level, ServerPlayer p, float pitch) {
        Fx.sound(level, p.position(), SoundEvents.FIREWORK_ROCKET_BLAST, 0.55f, pitch);
        Fx.burst(level, Fx.SPARK, hand(p).add(p.getLookAngle().scale(0.5)), 3, 0.05, 0.02);
    }

    private static boolean pistol(ServerLevel level, ServerPlayer p, Weapon w, int tier, float dmg) {
        if (tier == 2) {                                    // Finisher: bullet storm, aimed at nearby foes in turn
            // The target list is taken once at use, and shot n aims at near[n % size]: with three
            // foes the eight rounds go 0, 1, 2, 0, 1, 2, 0, 1. With no foe within 26 blocks, each
            // round follows the player's look at that moment.
            List<LivingEntity> near = Combat.foes(level, p, p.position(), 26);
            for (int i = 0; i < 8; i++) {
                int n = i;
                Later.in(level, i * 2, () -> {
                    Vec3 dir = near.isEmpty() ? p.getLookAngle()
                            : near.get(n % near.size()).getEyePosition().subtract(hand(p)).normalize();
                    shoot(level, p, w, dir, dmg * 1.8f, 0.0);
                    bang(level, p, 1.5f);
                });
            }
            return true;
        }
        shoot(level, p, w, p.getLookAngle(), dmg, 0);
        bang(level, p, 1.6f);
        // Tier 1 adds a second round 3 ticks later with a slight 0.02 spread.
        if (tier == 1) Later.in(level, 3, () -> {
            shoot(level, p, w, p.getLookAngle(), dmg, 0.02);
            bang(level, p, 1.7f);
        });
        return true;
    }

    private static boolean rifle(ServerLevel level, ServerPlayer p, Weapon w, int tier, float dmg) {
        // Rounds leave 2 ticks apart, so 24 at tier 2 span 46 ticks. Tier 2 trades accuracy
        // (spread 0.1) for 1.3× damage, and the look is re-read for every round.
        int rounds = tier == 2 ? 24 : tier == 1 ? 5 : 3;
        for (int i = 0; i < rounds; i++)
            Later.in(level, i * 2, () -> {
                if (!p.isAlive()) return;
                shoot(level, p, w, p.getLookAngle(), tier == 2 ? dmg * 1.3f : dmg, tier == 2 ? 0.1 : 0.03);
                bang(level, p, 1.3f);
            });
        return true;
    }

    /** Ray the player's aim out to reach and hit everything on the line. Returns where it stopped. */
    private static Vec3 pierce(ServerLevel level, ServerPlayer p, double reach, double width,
                               float dmg, ParticleOptions mote, Set<Integer> done) {
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();
        Vec3 end = eye.add(look.scale(reach));
        var wall = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // The ray stops at the first block collision shape, or at the full reach on a miss; len is
        // the distance actually covered.
        Vec3 stop = wall.getType() == HitResult.Type.MISS ? end : wall.getLocation();
        double len = stop.distanceTo(eye);
        Fx.line(level, mote, hand(p), stop, 0.5);
        // A sphere centred halfway along the ray with radius len/2 + 2 encloses the whole segment;
        // the tests below keep only the bodies lying on the line.
        for (LivingEntity e : Combat.foes(level, p, eye.add(look.scale(len / 2)), len / 2 + 2)) {
            Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(eye);
            double along = to.dot(look);
            // along is how far the body's centre lies along the ray from the eye, so anything
            // behind the eye or past the stop is skipped.
            if (along < 0 || along > len) continue;
            // The perpendicular distance must be within width plus half the body's width: width
            // 0.8 and a body 0.6 wide give 1.1.
            if (to.subtract(look.scale(along)).length() > width + e.getBbWidth() * 0.5) continue;
            // With done null every body on the line is hit on every call; with a set, a body is
            // hit only when its id is newly added. Clearing invulnerability lets hits close
            // together land.
            if (done == null || done.add(e.getId())) {
                e.setInvulnerableTime(0);
                hit(level, p, e, dmg);
            }
        }
        return stop;
    }

    /**
     * Everything within radius of the centre takes dmg, and only those actually hurt are knocked
     * away from it.
     */
    private static void burst(ServerLevel level, ServerPlayer p, Weapon w, Vec3 at, double radius, float dmg) {
        Fx.burst(level, Fx.BOOM, at, 1, radius * 0.25, 0);
        Fx.burst(level, Fx.dust(w.colour(), 1.8f), at, 24, radius * 0.35, 0.04);
        FxEntity.ring(level, at, radius, "white");
        Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), 0.8f, 1.3f);
        for (LivingEntity e : Combat.foes(level, p, at, radius))
            if (hit(level, p, e, dmg)) Fx.knock(e, at, 0.6, 0.3);
    }

    private static boolean sniper(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                   float dmg, ParticleOptions mote) {
        Fx.sound(level, p.position(), SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 0.9f, tier == 2 ? 0.6f : 1.0f);
        Vec3 end = pierce(level, p, tier == 2 ? 64 : 48, tier == 2 ? 1.6 : 0.8,
                tier == 2 ? dmg * 3f : dmg, mote, new HashSet<>());
        // Where the ray stopped, tier 1 adds a 2.6 radius burst at 0.5× and tier 2 a 5 radius
        // burst at 1.5×; tier 0 has none.
        if (tier >= 1) burst(level, p, w, end, tier == 2 ? 5 : 2.6, dmg * (tier == 2 ? 1.5f : 0.5f));
        // Added to current motion, opposite the look: 0.6 at tier 2, 0.15 otherwise.
        Fx.setMotion(p, p.getDeltaMovement().add(p.getLookAngle().scale(tier == 2 ? -0.6 : -0.15))); // recoil
        return true;
    }

    private static boolean shotgun(ServerLevel level, ServerPlayer p, Weapon w, int tier, float dmg) {
        Vec3 look = p.getLookAngle();
        if (tier == 2) {                                    // a wall of lead
            // Two blasts 6 ticks apart. Each fires 18 pellets π/9 = 20° apart, a full circle on
            // the flattened look taken at use, at speed 2.2 and 1.5×.
            for (int blast = 0; blast < 2; blast++) {
                Later.in(level, blast * 6, () -> {
                    for (int pellet = 0; pellet < 18; pellet++)
                        ModProjectile.fire(level, p, round(w), p.position().add(0, 1.2, 0),
                                turn(Fx.flat(look), pellet * Math.PI / 9).scale(2.2), dmg * 1.5f);
                    Fx.sound(level, p.position(), SoundEvents.GENERIC_EXPLODE.value(), 0.7f, 1.6f);
                });
            }
            return true;
        }
        // Below tier 2, 9 or 6 pellets each get their own 0.28 wobble from shoot, and the shot
        // adds a 0.2 recoil.
        int pellets = tier == 1 ? 9 : 6;
        for (int i = 0; i < pellets; i++) shoot(level, p, w, look, dmg, 0.28);
        Fx.sound(level, p.position(), SoundEvents.GENERIC_EXPLODE.value(), 0.5f, 1.8f);
        Fx.setMotion(p, p.getDeltaMovement().add(look.scale(-0.2)));
        return true;
    }

    private static ModProjectile.Kind shell(Weapon w) {
        // SHOCK fires SPEAR, SMOKE fires BLUE_SHURIKEN, and every other element fires SHELL.
        return switch (w.elem) {
            case SHOCK -> ModProjectile.Kind.SPEAR;
            case SMOKE -> ModProjectile.Kind.BLUE_SHURIKEN;
            default -> ModProjectile.Kind.SHELL;
        };
    }

    private static boolean launcher(ServerLevel level, ServerPlayer p, Weapon w, int tier, float dmg) {
        Vec3 look = p.getLookAngle();
        Fx.sound(level, p.position(), SoundEvents.DISPENSER_LAUNCH, 0.9f, 0.8f);
        if (tier == 2) {                                    // Finisher: grenades from the sky
            // The target is fixed once through aim, up to 32 blocks. Each of ten shells gets an x
            // and z offset within ±4.5 drawn now and drops from 14 blocks above at 1.2 downward,
            // released at ticks 4, 7, 10 and on to 31.
            Vec3 at = aim(p, 32);
            for (int i = 0; i < 10; i++) {
                double dx = (p.getRandom().nextDouble() - 0.5) * 9, dz = (p.getRandom().nextDouble() - 0.5) * 9;
                Later.in(level, 4 + i * 3, () -> ModProjectile.fire(level, p, shell(w),
                        at.add(dx, 14, dz), new Vec3(0, -1.2, 0), dmg * 1.6f));
            }
            return true;
        }
        int shells = tier == 1 ? 3 : 1;
        // Shells fan evenly about the look: with 3 the offsets are −0.16, 0 and 0.16 rad, with 1
        // just 0. Each is lifted 0.12 before scaling by 1.25.
        for (int i = 0; i < shells; i++)
            ModProjectile.fire(level, p, shell(w), hand(p),
                    turn(look, (i - (shells - 1) / 2.0) * 0.16).add(0, 0.12, 0).scale(1.25), dmg);
        return true;
    }

    private static boolean beam(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                 float dmg, ParticleOptions mote) {
        int ticks = tier == 2 ? 60 : tier == 1 ? 30 : 20;   // 3s / 1.5s / 1s
        Later.every(level, ticks, t -> {
            // A step does nothing once the player is dead or holds no WeaponItem of any kind in
            // the main hand, so switching away cuts the beam.
            if (!p.isAlive() || !(p.getMainHandItem().getItem() instanceof WeaponItem)) return;
            if (t % 2 == 0) Fx.sound(level, p.position(), SoundEvents.BEACON_AMBIENT, 0.5f, 2.0f);
            // Every step draws the ray. Only steps where t % 5 == 0 deal damage, and they pass
            // done as null so every body on the line is hit. On other steps the set's add refuses
            // every id and the damage is 0. A 20-step tier 0 beam therefore damages at t = 0, 5,
            // 10 and 15.
            pierce(level, p, tier == 2 ? 26 : 15, tier == 2 ? 1.5 : 0.8,
                    t % 5 == 0 ? dmg * (tier == 2 ? 1.5f : 1.0f) : 0, mote,
                    t % 5 == 0 ? null : new HashSet<Integer>() {
                        @Override public boolean add(Integer id) { return false; }   // hits nobody between damage ticks
                    });
        });
        return true;
    }

    private static boolean disc(ServerLevel level, ServerPlayer p, Weapon w, int tier, float dmg) {
        Vec3 look = p.getLookAngle();
        Fx.sound(level, p.position(), SoundEvents.TRIDENT_THROW.value(), 0.7f, 1.5f);
        // Ten discs π/5 = 36° apart make a full ring from chest height at 2×.
        if (tier == 2) {
            for (int i = 0; i < 10; i++)
                ModProjectile.fire(level, p, ModProjectile.Kind.DISC, p.position().add(0, 1.2, 0),
                        turn(Fx.flat(look), i * Math.PI / 5).scale(1.4), dmg * 2f);
            return true;
        }
        // Three discs at tier 1, or at tier 0 for a SMOKE weapon, otherwise one. They fan 0.14 rad
        // apart, centred on the look.
        int discs = tier == 1 ? 3 : w.elem == Weapon.Elem.SMOKE ? 3 : 1;
        for (int i = 0; i < discs; i++)
            ModProjectile.fire(level, p, ModProjectile.Kind.DISC, hand(p),
                    turn(look, (i - (discs - 1) / 2.0) * 0.14).scale(1.5), dmg);
        return true;
    }

    private static boolean spray(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                  float dmg, ParticleOptions mote) {
        if (tier == 2) {                                    // Finisher: a flood where you stand
            Vec3 c = p.position();
            Fx.sound(level, c, SoundEvents.FIRE_EXTINGUISH, 1f, 0.6f);
            // Reuses zone with radius 8.5 for 220 ticks at potency 2, centred where the player
            // stood at use.
            zone(level, p, w, c, 8.5, 220, dmg, 2);
            return true;
        }
        double range = tier == 1 ? 9 : 6;
        // 24 or 16 steps; each re-reads hand and look, so the spray follows the player's aim.
        Later.every(level, tier == 1 ? 24 : 16, t -> {
            if (!p.isAlive()) return;
            Vec3 from = hand(p), look = p.getLookAngle();
            for (int i = 0; i < 5; i++) {
                // Five motes per step at random distances between 1 and range, spreading wider
                // further out, 0.12 per block of distance.
                double dist = 1 + p.getRandom().nextDouble() * (range - 1);
                Vec3 at = from.add(look.scale(dist));
                level.sendParticles(mote, at.x, at.y, at.z, 1, dist * 0.12, dist * 0.12, dist * 0.12, 0);
            }
            // Damage comes every 4th step. The query sphere covers the spray's length, then only
            // bodies within range whose direction has a dot product over 0.72 with the look, a
            // cone of about 44° either side, take 0.6×.
            if (t % 4 == 0) {
                Fx.sound(level, p.position(), SoundEvents.FIRE_EXTINGUISH, 0.3f, 1.6f);
                for (LivingEntity e : Combat.foes(level, p, from.add(look.scale(range / 2)), range / 2 + 1)) {
                    Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(from);
                    if (to.length() <= range && to.normalize().dot(look) > 0.72) {
                        e.setInvulnerableTime(0);
                        hit(level, p, e, dmg * 0.6f);
                    }
                }
            }
        });
        return true;
    }

    /* ---------------- Engineering ---------------- */

    private static boolean turrets(ServerLevel level, ServerPlayer p, Weapon w, int tier, float dmg) {
        Vec3 at = aim(p, 7);
        int n = tier == 2 ? 4 : 1;
        for (int i = 0; i < n; i++) {
            // At tier 2 four turrets sit 2.5 blocks from the aim point at 0°, 90°, 180° and 270°;
            // otherwise one sits on it. Tier 0 passes 400 and 14 to Prop.turret, higher tiers 600
            // and 9.
            Vec3 spot = n == 1 ? at : at.add(Math.cos(i * Math.PI / 2) * 2.5, 0, Math.sin(i * Math.PI / 2) * 2.5);
            Prop.turret(level, p, w, spot, dmg, tier == 0 ? 400 : 600, tier == 0 ? 14 : 9);
        }
        Fx.sound(level, at, SoundEvents.ANVIL_PLACE, 0.6f, 1.6f);
        return true;
    }

    private static boolean drones(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                   float dmg, ParticleOptions mote) {
        int n = tier == 2 ? 8 : tier == 1 ? 5 : 3;          // drone count
        int life = tier == 2 ? 400 : tier == 1 ? 320 : 240; // 20s / 16s / 12s
        boolean medic = w.elem == Weapon.Elem.HEAL;
        Fx.sound(level, p.position(), SoundEvents.BEE_LOOP, 0.6f, 1.8f);
        // Drones orbit 1.7 blocks out and about 2.1 above the player, evenly spaced by 2π/n and
        // advancing 0.12 rad per step. A step is skipped when the player is dead or in another
        // level.
        Later.every(level, life, t -> {
            if (!p.isAlive() || p.level() != level) return;
            Rpg.Run r = Rpg.run(p);
            boolean fast = r.brothers > 0;                  // brothers active: act twice as often
            for (int i = 0; i < n; i++) {
                double a = t * 0.12 + i * Math.PI * 2 / n;
                Vec3 at = p.position().add(Math.cos(a) * 1.7, 2.1 + Math.sin(t * 0.2 + i) * 0.2, Math.sin(a) * 1.7);
                level.sendParticles(mote, at.x, at.y, at.z, 1, 0, 0, 0, 0);
                if (t % 4 == 0) level.sendParticles(Fx.GLINT, at.x, at.y, at.z, 1, 0, 0, 0, 0);
                // Drone i acts when t + 5i is a multiple of the period: 24, or 12 while r.brothers
                // is positive. The 5i offset staggers them, so with period 24 drone 0 acts at t =
                // 0, 24 and drone 1 at t = 19, 43.
                if ((t + i * 5) % (fast ? 12 : 24) != 0) continue;
                if (medic) {
                    // A medic drone heals the first squad member within 9 blocks who is below full
                    // health, by 1 + tier, and stops there, so each action heals one ally.
                    for (ServerPlayer ally : Combat.squad(level, at, 9))
                        if (ally.getHealth() < ally.getMaxHealth()) {
                            ally.heal(1 + tier);
                            Fx.line(level, mote, at, ally.position().add(0, 1, 0), 0.6);
                            break;
                        }
                } else {
                    LivingEntity best = null;
                    // Picks the closest foe within 11 blocks; bestD starts at 121 (11²), and only
                    // a strictly closer foe replaces the current pick.
                    double bestD = 11 * 11;
                    for (LivingEntity e : Combat.foes(level, p, at, 11)) {
                        double dist = e.distanceToSqr(at.x, at.y, at.z);
                        if (dist < bestD) { best = e; bestD = dist; }
                    }
                    if (best != null) {
                        Fx.line(level, mote, at, best.position().add(0, best.getBbHeight() * 0.6, 0), 0.4);
                        best.setInvulnerableTime(0);
                        hit(level, p, best, dmg);
                        Fx.sound(level, at, SoundEvents.BEE_STING, 0.4f, 1.8f);
                    }
                }
            }
        });
        return true;
    }

    /** Plant a mine under the caster's name. */
    public static void mine(ServerLevel level, ServerPlayer p, Weapon w, Vec3 at, float dmg,
                            Weapon.Elem elem, int colour) {
        // gone sits in a one-element array so the repeating lambda can change it; once set, later
        // steps return at once, so a mine goes off only once.
        boolean[] gone = {false};
        ParticleOptions mote = Fx.dust(colour, 1.0f);
        FxEntity.spawn(level, "fx_trap", "idle", at, p.getRandom().nextFloat() * 360, 600);
        Later.every(level, 600, t -> {
            if (gone[0]) return;
            if (t % 12 == 0) level.sendParticles(mote, at.x, at.y + 0.3, at.z, 2, 0.2, 0.05, 0.2, 0);
            // Arming takes 12 steps; after that, every 3rd step checks for a foe within 2.2. The
            // blast then hits a wider 3.2 radius at 1.5×, with elem at potency 2 and GLUE at
            // potency 1. A null w only skips recording the use.
            if (t >= 12 && t % 3 == 0 && !Combat.foes(level, p, at, 2.2).isEmpty()) {
                gone[0] = true;
                Fx.burst(level, Fx.BOOM, at.add(0, 0.4, 0), 1, 0.4, 0);
                Fx.burst(level, Fx.dust(colour, 1.8f), at.add(0, 0.5, 0), 24, 0.9, 0.05);
                FxEntity.ring(level, at, 3.2, "white");
                Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), 0.8f, 1.5f);
                if (w != null) Rpg.used(p, w);
                for (LivingEntity e : Combat.foes(level, p, at, 3.2)) {
                    hit(level, p, e, dmg * 1.5f);
                    Combat.afflict(level, p, e, elem, 2);
                    Combat.afflict(level, p, e, Weapon.Elem.GLUE, 1);
                }
            }
        });
    }

    private static boolean mines(ServerLevel level, ServerPlayer p, Weapon w, int tier, float dmg) {
        Vec3 at = aim(p, 12);
        int n = tier == 2 ? 12 : tier == 1 ? 5 : 3;
        double spread = tier == 2 ? 6 : 2.5;
        for (int i = 0; i < n; i++) {
            // Mines sit at equal angles around the aim point, and their distance alternates
            // between half and all of spread by index parity. At tier 0 the spread is 2.5, so the
            // three mines sit at 1.25, 2.5 and 1.25 blocks.
            double a = i * Math.PI * 2 / n, r = n == 1 ? 0 : spread * (0.5 + (i % 2) * 0.5);
            mine(level, p, w, at.add(Math.cos(a) * r, 0, Math.sin(a) * r), dmg, w.elem, w.colour());
        }
        Fx.sound(level, at, SoundEvents.TRIPWIRE_ATTACH, 1f, 0.8f);
        return true;
    }

    /** A patch that ticks where you left it. Shared by fields and the spray finisher. */
    public static void zone(ServerLevel level, ServerPlayer p, Weapon w, Vec3 at, double radius,
                            int ticks, float dmg, int potency) {
        ParticleOptions mote = Fx.dust(w.colour(), 2.2f);
        FxEntity.ring(level, at, radius, w.elem == Weapon.Elem.HEAL ? "green" : "white");
        Later.every(level, ticks, t -> {
            // Particles every 3rd step, an outline ring every 10th, and the effect itself only
            // every 20th.
            if (t % 3 == 0) Fx.burst(level, mote, at.add(0, 0.7, 0), (int) (radius * 3), radius * 0.45, 0.01);
            if (t % 10 == 0) Fx.ring(level, mote, at.add(0, 0.15, 0), radius, (int) (radius * 5));
            if (t % 20 != 0) return;
            // A HEAL zone heals each squad member within radius by 1 + 0.4 × dmg × potency and
            // cleanses them, then returns before any use is recorded or any foe is touched. With
            // dmg 5 and potency 2 that heals 5 per pulse; the same numbers on a harmful zone deal
            // 6.
            if (w.elem == Weapon.Elem.HEAL) {
                for (ServerPlayer ally : Combat.squad(level, at, radius)) {
                    ally.heal(1.0f + dmg * 0.4f * potency);
                    cleanse(ally);
                }
                return;
            }
            Rpg.used(p, w);
            for (LivingEntity e : Combat.foes(level, p, at, radius)) {
                // Damage is skipped when dmg is 0 or less, but the element is still applied to
                // every foe in the zone.
                if (dmg > 0) { e.setInvulnerableTime(0); hit(level, p, e, dmg * 0.6f * potency); }
                Combat.afflict(level, p, e, w.elem, potency);
            }
        });
    }

    /** Strips the harmful effects. */
    public static void cleanse(LivingEntity e) {
        // Removes exactly the nine effects listed. NULLIFIED is among them, and it is the effect
        // under which use refuses to act.
        e.removeEffect(MobEffects.POISON);
        e.removeEffect(MobEffects.WITHER);
        e.removeEffect(MobEffects.BLINDNESS);
        e.removeEffect(MobEffects.NAUSEA);
        e.removeEffect(MobEffects.WEAKNESS);
        e.removeEffect(ModEffects.BLEEDING);
        e.removeEffect(ModEffects.BLOOM);
        e.removeEffect(ModEffects.CHOKING);
        e.removeEffect(ModEffects.NULLIFIED);
    }

    private static boolean fields(ServerLevel level, ServerPlayer p, Weapon w, int tier, float dmg) {
        Vec3 at = aim(p, 16);
        Fx.sound(level, at, SoundEvents.BEACON_POWER_SELECT, 0.8f, 1.3f);
        // Radius 12, 7 or 5. Tier 2 lasts 300 ticks at potency 2, lower tiers 170 ticks at potency
        // 1.
        zone(level, p, w, at, tier == 2 ? 12 : tier == 1 ? 7 : 5,
                tier == 2 ? 300 : 170, dmg, tier == 2 ? 2 : 1);
        return true;
    }

    private static boolean decoys(ServerLevel level, ServerPlayer p, Weapon w, int tier, float dmg) {
        Vec3 at = aim(p, 9);
        int n = tier == 2 ? 4 : 1;
        for (int i = 0; i < n; i++) {
            // At tier 2 four decoys stand 4 blocks out at right angles around the aim point. Tier
            // 0 passes 160 and 4 to Prop.decoy, higher tiers 220 and 6, always with doubled
            // damage.
            Vec3 spot = n == 1 ? at : at.add(Math.cos(i * Math.PI / 2) * 4, 0, Math.sin(i * Math.PI / 2) * 4);
            Prop.decoy(level, p, w, spot, tier == 0 ? 160 : 220, dmg * 2f, tier == 0 ? 4 : 6);
        }
        Fx.sound(level, at, SoundEvents.ILLUSIONER_PREPARE_MIRROR, 0.8f, 1.4f);
        return true;
    }

    /* ---------------- Radar, evasion ---------------- */

    private static boolean barrier(ServerLevel level, ServerPlayer p, Weapon w, int tier, ParticleOptions mote) {
        // Radius 8 at tiers 1 and 2, 5 at tier 0, around the caster.
        double radius = tier >= 1 ? 8 : 5;
        Fx.sound(level, p.position(), SoundEvents.SHIELD_BLOCK.value(), 1f, 0.7f);
        FxEntity.ring(level, p.position(), radius, "blue");
        for (ServerPlayer ally : Combat.squad(level, p.position(), radius)) {
            // 12 seconds. Every use rebuilds the ward.
            ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 240, tier == 0 ? 1 : 2));
            // Resistance lasts 160 ticks, at amplifier 1 only for tier 2; the absorption above is
            // amplifier 1 at tier 0 and 2 above.
            ally.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 160, tier == 2 ? 1 : 0));
            Fx.burst(level, mote, ally.position().add(0, 1, 0), 20, 0.5, 0);
            Rpg.Run r = Rpg.run(ally);
            // parry is only raised, never lowered: to 80 at tier 2 and 24 at tier 1. At tier 0
            // only the caster gets 12, and allies keep what they had.
            r.parry = Math.max(r.parry, tier == 2 ? 80 : tier == 1 ? 24 : ally == p ? 12 : 0);
        }
        // The tier 2 shove uses a fixed 10 damage, since this move gets no weapon damage, and
        // passes 9999 to hitGuard on any Infected.
        if (tier == 2) for (LivingEntity e : Combat.foes(level, p, p.position(), 9)) {
            hit(level, p, e, 10f);
            Fx.knock(e, p.position(), 1.6, 0.5);
            if (e instanceof Infected inf) inf.hitGuard(9999f, p);
        }
        return true;
    }

    private static boolean scan(ServerLevel level, ServerPlayer p, Weapon w, int tier) {
        // Radius 30, 44 or 64. Tier 0 marks only the 5 nearest foes, higher tiers up to 99. Glow
        // and marks last 240, 360 or 480 ticks.
        double radius = tier == 2 ? 64 : tier == 1 ? 44 : 30;
        Fx.sound(level, p.position(), SoundEvents.SCULK_CLICKING, 1f, 1.6f);
        FxEntity.ring(level, p.position(), 12, "blue");

        // Reveal foes and worthwhile props; returns how many of each for the overlay.
        int[] found = reveal(level, p, p.position(), radius, tier >= 1 ? 99 : 5, 240 + tier * 120);

        for (LivingEntity e : Combat.foes(level, p, p.position(), radius)) {
            // The weapon's element goes to every foe in radius unless it is MARK or NONE.
            if (w.elem != Weapon.Elem.MARK && w.elem != Weapon.Elem.NONE)
                Combat.afflict(level, p, e, w.elem, 1);
            if (tier == 2) e.addEffect(new MobEffectInstance(
                    ModEffects.ANALYZED, 400, 0));
        }
        if (tier == 2) Rpg.run(p).crit = 200;      // ten seconds of criticals
        p.sendOverlayMessage(Component.literal(found[0] + " hostile, " + found[1] + " worth opening")
                .withStyle(s -> s.withColor(w.colour())));
        return true;
    }

    /** The radar sweep. @return {enemies, containers} found. */
    public static int[] reveal(ServerLevel level, ServerPlayer p, Vec3 at, double radius,
                               int marks, int ticks) {
        List<LivingEntity> foes = Combat.foes(level, p, at, radius);
        // Foes are sorted by distance to p rather than to at, so the marks go to those closest to
        // the player; every foe found glows, and each Infected is uncovered.
        foes.sort(Comparator.comparingDouble(a -> a.distanceToSqr(p)));
        int i = 0;
        for (LivingEntity e : foes) {
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, ticks, 0, true, false, false));
            if (e instanceof Infected inf) inf.uncover();
            if (i++ < marks)
                e.addEffect(new MobEffectInstance(ModEffects.MARKED, ticks, 0));
        }
        int caches = 0;
        // Props are searched in p's bounding box grown by radius on every side. It is a box, so
        // its corners reach beyond radius, and only props passing worthFinding glow and count.
        for (Prop prop : level.getEntitiesOfClass(Prop.class, p.getBoundingBox().inflate(radius),
                Prop::worthFinding)) {
            prop.addEffect(new MobEffectInstance(MobEffects.GLOWING, ticks, 0, true, false, false));
            caches++;
        }
        return new int[]{foes.size(), caches};
    }

    /* ---------------- Energy, wires ---------------- */

    private static boolean grav(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                 float dmg, ParticleOptions mote) {
        // The well sits 1.2 above the floor point that aim finds up to 20 blocks away, fixed at
        // use.
        Vec3 at = aim(p, 20).add(0, 1.2, 0);
        double radius = tier == 2 ? 14 : tier == 1 ? 11 : 8;
        int ticks = tier == 2 ? 80 : 22;    // 4s for the finisher, ~1.1s otherwise
        Fx.sound(level, at, SoundEvents.PORTAL_TRIGGER, 0.5f, 1.8f);
        Later.every(level, ticks, t -> {
            Fx.burst(level, mote, at, 6, 0.3, 0);
            // The ring shrinks from radius toward 0 over each 20 steps, then starts again: at t =
            // 10 it is half the radius.
            if (t % 4 == 0) Fx.ring(level, mote, at, radius * (1 - (t % 20) / 20.0), 16);
            for (LivingEntity e : Combat.foes(level, p, at, radius)) {
                Vec3 to = at.subtract(e.position());
                // Foes farther than about 1.22 blocks (squared distance over 1.5) are set moving
                // toward the centre at 0.4. A Mob's navigation is stopped each step so pathing
                // does not pull against the well.
                if (to.lengthSqr() > 1.5) Fx.setMotion(e, to.normalize().scale(0.4));
                if (e instanceof Mob mob) mob.getNavigation().stop();
            }
        });
        // Scheduled at the same count as the pull. The burst is radius 7 at 4× for tier 2 and
        // radius 4 at 1.5× otherwise, and the use is recorded only here.
        Later.in(level, ticks, () -> {
            Rpg.used(p, w);
            burst(level, p, w, at, tier == 2 ? 7 : 4, dmg * (tier == 2 ? 4f : 1.5f));
        });
        return true;
    }

    private static Vec3 step(ServerLevel level, ServerPlayer p, double reach) {
        // Finds blink's landing spot. On a wall hit the spot backs off 0.8 along the look; on a
        // miss it is the full reach. Eye height is then taken off to get a feet position, and if
        // that block is solid the spot moves up one.
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getLookAngle().scale(reach));
        var wall = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        Vec3 to = (wall.getType() == HitResult.Type.MISS ? end : wall.getLocation()
                .subtract(p.getLookAngle().scale(0.8))).subtract(0, p.getEyeHeight(), 0);
        if (level.getBlockState(BlockPos.containing(to)).getCollisionShape(level, BlockPos.containing(to)).isEmpty())
            return to;
        return to.add(0, 1, 0);
    }

    public static boolean chain(ServerLevel level, ServerPlayer p, int steps, float dmg,
                                ParticleOptions mote, Weapon.Elem elem) {
        // Only foes within 14 blocks at call time take part, nearest first. Returning false when
        // there are none lets blink fall back to its plain jump.
        List<LivingEntity> near = Combat.foes(level, p, p.position(), 14);
        if (near.isEmpty()) return false;
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(p)));
        Vec3 home = p.position();
        for (int i = 0; i < steps; i++) {
            // Targets cycle when steps exceeds the foe count: with 2 foes and 6 steps the order is
            // nearest, second, nearest, second and so on, with jumps 5 ticks apart. A step is
            // skipped if its target or the player has died.
            LivingEntity e = near.get(i % near.size());
            Later.in(level, i * 5, () -> {
                if (!e.isAlive() || !p.isAlive()) return;
                // Lands 1.2 blocks behind the way the foe faces; if that block is solid, it lands
                // on the foe's own position instead.
                Vec3 behind = e.position().subtract(Fx.flat(e.getLookAngle()).scale(1.2));
                BlockPos pos = BlockPos.containing(behind);
                if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty())
                    behind = e.position();
                Fx.burst(level, mote, p.position().add(0, 1, 0), 14, 0.3, 0.02);
                p.teleportTo(behind.x, behind.y, behind.z);
                Fx.burst(level, Fx.CUT, e.position().add(0, 1, 0), 1, 0.2, 0);
                Fx.sound(level, behind, SoundEvents.PLAYER_ATTACK_SWEEP, 0.8f, 1.6f);
                e.setInvulnerableTime(0);
                hit(level, p, e, dmg);
                Combat.afflict(level, p, e, elem, 1);
                Rpg.run(p).evading = 6;
            });
        }
        // Two ticks after the last jump the player returns to the start, but only for chains of
        // more than 3 steps; fall distance is cleared either way.
        Later.in(level, steps * 5 + 2, () -> {
            if (p.isAlive() && steps > 3) p.teleportTo(home.x, home.y, home.z);
            p.fallDistance = 0;
        });
        return true;
    }

    private static boolean blink(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                  float dmg, ParticleOptions mote) {
        // Tier 2 tries a six-jump chain at 1.6×; with no foe within 14 it falls through to an
        // ordinary blink.
        if (tier == 2 && chain(level, p, 6, dmg * 1.6f, mote, w.elem)) return true;
        Vec3 from = p.position();
        Vec3 to = step(level, p, tier == 1 ? 14 : 10);
        Fx.burst(level, mote, from.add(0, 1, 0), 24, 0.4, 0.02);
        Fx.line(level, mote, from.add(0, 1, 0), to.add(0, 1, 0), 0.5);

        Set<Integer> done = new HashSet<>();                // hit everything along the trail
        Vec3 d = to.subtract(from);
        // Samples n + 1 points along the path, n being its length truncated but at least 1. A 10
        // block jump checks 11 points, each within 2 blocks, and done limits each foe to one 1.3×
        // hit. All of this happens before the teleport.
        int n = Math.max(1, (int) d.length());
        for (int i = 0; i <= n; i++)
            for (LivingEntity e : Combat.foes(level, p, from.add(d.scale(i / (double) n)).add(0, 1, 0), 2))
                if (done.add(e.getId())) hit(level, p, e, dmg * 1.3f);

        p.teleportTo(to.x, to.y, to.z);
        p.fallDistance = 0f;
        Rpg.run(p).evading = 6;             // start your dodge on landing
        Rpg.run(p).movedLast = true;
        Fx.burst(level, mote, to.add(0, 1, 0), 24, 0.4, 0.02);
        Fx.sound(level, to, SoundEvents.ENDERMAN_TELEPORT, 0.7f, 1.4f);
        return true;
    }

    private static boolean grapple(ServerLevel level, ServerPlayer p, Weapon w, int tier,
                                    float dmg, ParticleOptions mote) {
        if (tier == 2) {                                    // Finisher: reel everything in
            Fx.sound(level, p.position(), SoundEvents.CHAIN_BREAK, 1f, 0.6f);
            // Foes within 13 and beyond 2 blocks are pulled at 0.5 + 0.14 × distance, capped at 2,
            // plus 0.35 upward: 5 blocks gives 1.2, and 13 gives 2.32, capped to 2.
            for (LivingEntity e : Combat.foes(level, p, p.position(), 13)) {
                Fx.line(level, mote, p.position().add(0, 1, 0), e.position().add(0, 1, 0), 0.5);
                Vec3 to = p.position().subtract(e.position());
                if (to.lengthSqr() > 4) Fx.setMotion(e, to.normalize().scale(Math.min(2.0, 0.5 + to.length() * 0.14)).add(0, 0.35, 0));
            }
            // 12 ticks later, foes within 4.5 of where the player now stands take 2.5×. Any
            // Infected gets 9999 passed to hitGuard, and each foe is thrown straight up at 0.9,
            // losing its horizontal motion.
            Later.in(level, 12, () -> {
                Fx.burst(level, Fx.BOOM, p.position().add(0, 0.4, 0), 2, 0.6, 0);
                Fx.sound(level, p.position(), SoundEvents.ANVIL_LAND, 0.9f, 0.6f);
                for (LivingEntity e : Combat.foes(level, p, p.position(), 4.5)) {
                    hit(level, p, e, dmg * 2.5f);
                    if (e instanceof Infected inf) inf.hitGuard(9999f, p);
                    Fx.setMotion(e, new Vec3(0, 0.9, 0));
                }
            });
            return true;
        }
        // Below tier 2 a HOOK projectile leaves hand(p), faster at tier 1 (2.4) than at tier 0
        // (1.9).
        ModProjectile.fire(level, p, ModProjectile.Kind.HOOK, hand(p),
                p.getLookAngle().scale(tier == 1 ? 2.4 : 1.9), dmg);
        Fx.sound(level, p.position(), SoundEvents.CHAIN_PLACE, 1f, 1.3f);
        return true;
    }
}
