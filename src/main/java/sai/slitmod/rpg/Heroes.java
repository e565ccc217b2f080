/*
 * Runs the hero abilities of the RPG mode, reading each player's saved RpgData for hero and level
 * and the run state in Rpg.Run for timers, meters and placed points. signature() screens a cast
 * (downed, NULLIFIED, two recast special cases, cooldown), hands it to cast() by hero, then starts
 * the cooldown and charges the duo meter. cast() mostly acts at once but leaves state in Rpg.Run
 * (storm, beacon, parry and others) that tick() must run each tick to count down or draw.
 * chargeDuo() fills the duo meters of both partners, and duo() spends the caster's full meter to
 * fire the pair's shared ability.
 */
package sai.slitmod.rpg;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.Infected;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.entity.Prop;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Hazards;
import sai.slitmod.util.Later;

/** Hero signature abilities, their ongoing effects and the duo abilities. */
public final class Heroes {
    private Heroes() {}

    /** The hero's signature cooldown, 20% shorter from level 10. */
    public static int cooldown(RpgData d) {
        int cd = d.hero().cooldown;
        // Multiplying before dividing keeps the integer math from flooring 4/5 to zero: 100
        // becomes 80, and 33 becomes 132/5 = 26.
        if (d.level() >= 10) cd = cd * 4 / 5;
        return cd;
    }

    /** The hero's long-running passives: storms, beacons, parry, intel sweeps. */
    public static void tick(ServerPlayer p, RpgData d, Rpg.Run r) {
        ServerLevel level = p.level();
        Hero h = d.hero();
        // Both a position and remaining time are needed, and the timer counts down here each tick;
        // a 180-tick storm hits on 171, 162 and so on down to 0, so it strikes 20 times.
        if (r.stormTicks > 0 && r.storm != null) {
            r.stormTicks--;
            ParticleOptions mote = Fx.dust(0xFFE46A, 1.6f);
            if (r.stormTicks % 4 == 0) Fx.ring(level, mote, r.storm.add(0, 0.2, 0), 8, 28);
            if (r.stormTicks % 9 == 0) {
                List<LivingEntity> in = Combat.foes(level, p, r.storm, 8);
                if (!in.isEmpty()) {
                    // Picks one foe at random within 8 blocks of the storm centre, so each strike
                    // hits at most one foe.
                    LivingEntity e = in.get(p.getRandom().nextInt(in.size()));
                    Fx.lightning(level, e.position());
                    // Clearing the invulnerability window lets the bolt land even on a foe hit a
                    // moment ago.
                    e.setInvulnerableTime(0);
                    // Damage grows 0.2 per level, so level 15 deals 10.
                    Arsenal.hit(level, p, e, 7 + d.level() * 0.2f);
                }
            }
        }
        // The beacon is drawn only in the dimension it was placed in; the ring's height climbs
        // from 0.2 to 1.65 across each 30-tick cycle.
        if (r.beacon != null && r.beaconDim == level.dimension() && p.tickCount % 6 == 0) {
            Fx.ring(level, Fx.dust(Hero.RELAY.colour, 1.4f),
                    r.beacon.add(0, 0.2 + (p.tickCount % 30) * 0.05, 0), 0.8, 8);
        }
        // Only draws the parry ring; this method never changes r.parry.
        if (r.parry > 0 && p.tickCount % 3 == 0) {
            Fx.ring(level, Fx.dust(0xF4F4FF, 1.2f), p.position().add(0, 1.0, 0), 1.1, 10);
        }
        // Glowing lasts 50 ticks and sweeps come every 80, so marked props go dark for 30 ticks
        // between sweeps.
        if (h == Hero.MORROW && p.tickCount % 80 == 0 && Expedition.of(p) != null) {
            for (Prop prop : level.getEntitiesOfClass(Prop.class,
                    p.getBoundingBox().inflate(24), Prop::worthFinding)) {
                prop.addEffect(new MobEffectInstance(MobEffects.GLOWING, 50, 0, true, false, false));
                Fx.burst(level, Fx.dust(h.colour, 1.2f), prop.position().add(0, 1.2, 0), 4, 0.2, 0);
            }
        }
        if (h == Hero.RELAY && p.tickCount % 20 == 0) {
            Expedition e = Expedition.of(p);
            // The speed test needs a horizontal speed above about 0.063 blocks per tick; the
            // 30-tick Speed II outlasts the 20-tick check interval, so it holds unbroken while the
            // conditions stay true.
            if (e != null && Math.abs(e.bearing(p)) < 50 && p.getDeltaMovement().horizontalDistanceSqr() > 0.004)
                p.addEffect(new MobEffectInstance(MobEffects.SPEED, 30, 1, true, false, true));
        }
        if (r.broadcast > 0 && p.tickCount % 4 == 0)
            Fx.ring(level, Fx.dust(0xD0D0D0, 2f), p.position().add(0, 0.2, 0), 12, 40);
    }

    /** Casts the hero's signature if it is off cooldown. */
    public static void signature(ServerPlayer p) {
        RpgData d = Rpg.data(p);
        Rpg.Run r = Rpg.run(p);
        Hero h = d.hero();
        ServerLevel level = p.level();
        // Downed players can't cast at all, and a NULLIFIED player gets a message and spends no
        // cooldown.
        if (r.downed > 0) return;
        if (p.hasEffect(ModEffects.NULLIFIED)) {
            p.sendOverlayMessage(Component.literal("NULLIFIED")
                    .withStyle(s -> s.withColor(0x7A7A8A).withBold(true)));
            return;
        }
        // Recasting while the storm is active moves it to the aimed spot.
        if (h == Hero.TRUE_PIERCE && r.stormTicks > 0) {
            r.storm = Arsenal.aim(p, 32);
            Fx.lightning(level, r.storm);
            return;
        }
        // The second RELAY cast teleports only within the beacon's dimension, but the beacon is
        // cleared and the full cooldown starts in either case.
        if (h == Hero.RELAY && r.beacon != null) {
            if (r.beaconDim == level.dimension()) {
                Fx.burst(level, Fx.dust(h.colour, 1.8f), p.position().add(0, 1, 0), 30, 0.4, 0.02);
                p.teleportTo(r.beacon.x, r.beacon.y, r.beacon.z);
                // Clearing fall distance keeps the jump from counting as a fall.
                p.fallDistance = 0;
                Fx.burst(level, Fx.dust(h.colour, 1.8f), r.beacon.add(0, 1, 0), 30, 0.4, 0.02);
                Fx.sound(level, r.beacon, SoundEvents.ENDERMAN_TELEPORT, 0.8f, 1.3f);
            }
            r.beacon = null;
            r.beaconTicks = 0;
            r.sig = cooldown(d);
            return;
        }
        if (r.sig > 0) return;
        // Rank 2 from level 20 doubles most durations and amounts in cast().
        int rank = d.level() >= 20 ? 2 : 1;
        // A failed cast returns before anything is spent, so no cooldown, message or duo charge.
        if (!cast(level, p, d, r, h, rank)) return;
        // For example, RELAY's beacon placement sets r.sig to 30, which is kept in place of the
        // full cooldown.
        if (r.sig == 0) r.sig = cooldown(d);            // a cast may set its own cooldown
        p.sendOverlayMessage(Component.literal(h.signature.toUpperCase(Locale.ROOT))
                .withStyle(s -> s.withColor(h.colour).withBold(true)));
        // Each successful cast adds 10 to the duo meters when the partner is near.
        chargeDuo(p, 10);
        if (h == Hero.TRENDY || h == Hero.TRUE_PIERCE || h == Hero.STATIC) Rpg.used(p, null);
    }

    /**
     * Returns false only in the PIERCE_M case when nobody is in reach; every other case returns
     * true.
     */
    private static boolean cast(ServerLevel level, ServerPlayer p, RpgData d, Rpg.Run r, Hero h, int rank) {
        ParticleOptions mote = Fx.dust(h.colour, 1.8f);
        Vec3 at = p.position();
        switch (h) {
            case MASON -> {
                Fx.sound(level, at, SoundEvents.RAID_HORN.value(), 1.4f, 1.2f);
                FxEntity.ring(level, at, 12, "gold");
                // Allies within 12 blocks get rally for 200 ticks per rank and Absorption at
                // amplifier rank - 1.
                for (ServerPlayer ally : Combat.squad(level, at, 12)) {
                    Rpg.run(ally).rally = 200 * rank;
                    ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, rank - 1));
                    ally.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 200, 0));
                    Fx.burst(level, mote, ally.position().add(0, 1, 0), 20, 0.5, 0);
                }
            }
            case JUNE -> {
                // The decoy lasts 120 ticks per rank.
                Prop.decoy(level, p, null, at, 120 * rank, 6f, 3.5);
                p.addEffect(new MobEffectInstance(MobEffects.SPEED, 80, 1));
                p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, true, false, false));
                Fx.burst(level, Fx.PUFF, at.add(0, 1, 0), 30, 0.5, 0.04);
                Fx.sound(level, at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 1, 1.4f);
            }
            case SLIT -> {       // behind the foe in sight, or straight ahead if the way is clear
                Vec3 look = Fx.lookTarget(p, 22);
                List<LivingEntity> near = Combat.foes(level, p, look, 2.5);
                Fx.burst(level, Fx.SMOKE, at.add(0, 1, 0), 30, 0.4, 0.03);
                Vec3 to;
                // With no foe within 2.5 blocks of the look point, this is a flat 9-block dash
                // that is cancelled (the player stays put) when the feet or head block at the end
                // isn't air.
                if (near.isEmpty()) {
                    to = at.add(Fx.flat(p.getLookAngle()).scale(9));
                    BlockPos pos = BlockPos.containing(to);
                    if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir())
                        to = at;
                } else {
                    LivingEntity e = near.get(0);
                    // Lands 1.3 blocks behind the foe along its level facing; if that block has a
                    // collision shape, lands on the foe's own spot instead.
                    to = e.position().subtract(Fx.flat(e.getLookAngle()).scale(1.3));
                    BlockPos pos = BlockPos.containing(to);
                    if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty())
                        to = e.position();
                    // The mob drops its target so it doesn't turn straight onto the player.
                    if (e instanceof Mob mob) mob.setTarget(null);
                }
                p.teleportTo(to.x, to.y, to.z);
                p.fallDistance = 0;
                // Sets r.crit and r.evading; this class never reads them.
                r.crit = 100;
                r.evading = 10;
                p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 30 * rank, 0, true, false, false));
                Fx.burst(level, Fx.SMOKE, to.add(0, 1, 0), 30, 0.4, 0.03);
                Fx.sound(level, to, SoundEvents.ENDERMAN_TELEPORT, 0.8f, 0.6f);
            }
            case FELIX -> {
                Vec3 look = p.getLookAngle();
                int n = 0;
                for (LivingEntity e : Combat.foes(level, p, at, 22)) {
                    Vec3 to = e.position().subtract(at).normalize();
                    // A dot product of at least 0.25 keeps foes within about 75 degrees of the
                    // look direction, which may tilt up or down.
                    if (to.dot(look) < 0.25) continue;
                    n++;
                    e.addEffect(new MobEffectInstance(ModEffects.ANALYZED, 240 * rank, 0));
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 240 * rank, 0, true, false, false));
                    if (e instanceof Infected inf) inf.uncover();
                    Fx.line(level, mote, p.getEyePosition(), e.position().add(0, 1, 0), 0.8);
                }
                Fx.sound(level, at, SoundEvents.SPYGLASS_USE, 1, 1.6f);
                // The count is copied to a final local so the lambda can capture it.
                final int found = n;
                // Sending one tick later puts this message after the signature-name overlay that
                // signature() sends once cast() returns, so the count is the one left on screen.
                Later.in(level, 1, () -> p.sendOverlayMessage(Component.literal("TARGET ANALYSIS: " + found + " analyzed")
                        .withStyle(s -> s.withColor(h.colour).withBold(true))));
            }
            case PROWLER -> {
                Vec3 dir = Fx.flat(p.getLookAngle());
                // The lunge is 1.9 blocks per tick along the level facing with a small lift.
                Fx.setMotion(p, new Vec3(dir.x * 1.9, 0.2, dir.z * 1.9));
                Fx.sound(level, at, SoundEvents.RAVAGER_ATTACK, 1, 1.3f);
                // A one-element array gives the lambda a flag it can change; once set, the
                // remaining scheduled calls do nothing.
                boolean[] landed = {false};
                Later.every(level, 10, t -> {
                    if (landed[0]) return;
                    Fx.burst(level, mote, p.position().add(0, 1.2, 0), 5, 0.3, 0);
                    // All foes within 2 blocks of a point 0.8 ahead at chest height are hit on the
                    // same call, for 18 damage at rank 1 and 24 at rank 2.
                    for (LivingEntity e : Combat.foes(level, p, p.position().add(dir.scale(0.8)).add(0, 1, 0), 2)) {
                        landed[0] = true;
                        Arsenal.hit(level, p, e, 12 + 6 * rank);
                        if (e instanceof Infected inf) inf.hitGuard(9999, p);
                        Fx.knock(e, p.position(), 2.2, 0.6);
                        Fx.burst(level, Fx.BOOM, e.position().add(0, 1, 0), 1, 0, 0);
                        Fx.sound(level, e.position(), SoundEvents.ANVIL_LAND, 0.7f, 1.2f);
                    }
                    // A landed lunge bounces the player back away from the target.
                    if (landed[0])
                        Fx.setMotion(p, new Vec3(-dir.x * 0.3, 0.25, -dir.z * 0.3));
                });
                // Fall distance is cleared only at cast time, not when the lunge ends.
                p.fallDistance = 0;
                r.evading = 10;
            }
            case PANEER -> {
                Fx.burst(level, Fx.GLARE, at.add(0, 1.4, 0), 2, 0.1, 0);
                Fx.sound(level, at, SoundEvents.FIREWORK_ROCKET_BLAST, 1.2f, 1.8f);
                // The reveal results are shown as index 0 marked and index 1 found.
                int[] found = Arsenal.reveal(level, p, at, 32, 99, 300 * rank);
                // Foes within 8 blocks are blinded for 60 ticks.
                for (LivingEntity e : Combat.foes(level, p, at, 8))
                    e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                Later.in(level, 1, () -> p.sendOverlayMessage(Component.literal(
                                "PHOTOGRAPHIC MEMORY: " + found[0] + " marked, " + found[1] + " found")
                        .withStyle(s -> s.withColor(h.colour).withBold(true))));
            }
            case TRENDY -> {
                Vec3 spot = Arsenal.aim(p, 6);
                // The level-scaled value is 5 + 0.15 per level (level 20 gives 8), and the
                // lifetime is 400 ticks per rank.
                Prop.turret(level, p, null, spot, 5 + d.level() * 0.15f, 400 * rank, 12);
                Fx.sound(level, spot, SoundEvents.ANVIL_PLACE, 0.6f, 1.6f);
            }
            case WAFFLE -> {
                Vec3 dir = Fx.flat(p.getLookAngle());
                // Turning the level facing a quarter turn gives the sideways axis, so the three
                // mines sit 2.2 blocks apart across the aim point.
                Vec3 side = new Vec3(-dir.z, 0, dir.x);
                for (int i = -1; i <= 1; i++)
                    Arsenal.mine(level, p, null,
                            Arsenal.aim(p, 5).add(side.scale(i * 2.2)), 6 + 2 * rank, Weapon.Elem.BLEED, h.colour);
                Fx.sound(level, at, SoundEvents.TRIPWIRE_ATTACH, 1, 0.7f);
            }
            case MORROW -> {
                Fx.sound(level, at, SoundEvents.BEACON_POWER_SELECT, 1, 1.6f);
                FxEntity.ring(level, at, 16, "gold");
                // Props worth finding within 16 blocks are used remotely by the player, and loose
                // items within 16 blocks are moved to the player.
                for (Prop prop : level.getEntitiesOfClass(Prop.class, p.getBoundingBox().inflate(16), Prop::worthFinding)) {
                    Fx.line(level, mote, prop.position().add(0, 0.6, 0), at.add(0, 1, 0), 0.6);
                    prop.use(p);
                }
                for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(16)))
                    item.teleportTo(at.x, at.y + 0.5, at.z);
                // Absorption here uses amplifier rank, one level higher than MASON's grant to
                // allies.
                p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 240, rank));
            }
            case BLACK_AND_WHITE -> {
                // Parry lasts 60 or 120 ticks, and tick() draws its ring while it is positive.
                r.parry = 60 * rank;
                Fx.sound(level, at, SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 1, 0.8f);
                Fx.burst(level, Fx.dust(0x101016, 1.6f), at.add(0, 1, 0), 16, 0.5, 0);
                Fx.burst(level, Fx.dust(0xF4F4FF, 1.6f), at.add(0, 1, 0), 16, 0.5, 0);
            }
            case BOWLER -> {
                Vec3 target = Arsenal.aim(p, 22);
                Vec3 pull = target.subtract(at);
                double dist = pull.length();
                Fx.line(level, Fx.dust(0x9AA0AE, 0.7f), p.getEyePosition(), target, 0.7);
                // No pull below 2.5 blocks; speed is 0.6 + 0.12 per block capped at 2.2, so 10
                // blocks gives 1.8 and 22 blocks hits the cap, plus a 0.35 upward boost.
                if (dist > 2.5) Fx.setMotion(p, pull.normalize().scale(Math.min(2.2, 0.6 + dist * 0.12))
                        .add(0, 0.35, 0));
                p.fallDistance = 0;
                r.evading = 12;
                // The disc is fired behind the player, opposite the look direction.
                ModProjectile.fire(level, p, ModProjectile.Kind.DISC, p.getEyePosition(),
                        p.getLookAngle().scale(-1.4), 8 + 4 * rank);
                Fx.sound(level, at, SoundEvents.CHAIN_PLACE, 1, 1.3f);
            }
            case PIERCE_M -> {
                // When the chain finds no one, returning false keeps signature() from starting the
                // cooldown.
                if (!Arsenal.chain(level, p, 3 * rank, 9, mote, Weapon.Elem.BLEED)) {
                    p.sendOverlayMessage(Component.literal("Nobody close enough to step to."));
                    return false;
                }
                r.movedLast = true;
            }
            case TRUE_PIERCE -> {
                r.storm = at;
                // The storm lasts 180 ticks per rank at the caster's feet and is run by tick(); a
                // recast moves it.
                r.stormTicks = 180 * rank;
                Fx.lightning(level, at);
                Fx.sound(level, at, SoundEvents.LIGHTNING_BOLT_THUNDER, 1.5f, 1);
            }
            case STATIC -> {      // a full meter doubles the radius and the damage
                // Spending a full meter resets it to 0.
                boolean full = r.meter >= 100;
                double radius = full ? 20 : 10;
                if (full) r.meter = 0;
                Fx.sound(level, at, SoundEvents.ELDER_GUARDIAN_CURSE, 0.5f, 2);
                FxEntity.ring(level, at, radius, "gold");
                Fx.burst(level, mote, at.add(0, 1, 0), 80, radius * 0.4, 0);
                for (LivingEntity e : Combat.foes(level, p, at, radius)) {
                    e.addEffect(new MobEffectInstance(ModEffects.SILENCED, 200 * rank, 0));
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 2));
                    Arsenal.hit(level, p, e, full ? 10 : 4);
                }
                AABB box = p.getBoundingBox().inflate(radius);
                // Removes projectiles in the cube around the caster owned neither by the caster
                // nor by any player, and ownerless ones go too.
                for (Projectile pr
                        : level.getEntitiesOfClass(Projectile.class, box,
                        x -> x.getOwner() != p && !(x.getOwner() instanceof ServerPlayer)))
                    pr.discard();
            }
            case VESPER -> {
                Fx.sound(level, at, SoundEvents.BREWING_STAND_BREW, 1, 1.3f);
                FxEntity.ring(level, at, 8, "green");
                // Particles are drawn only when t is a multiple of 3, always at the cast spot.
                Later.every(level, 60, t -> {
                    if (t % 3 != 0) return;
                    Fx.burst(level, Fx.dust(0xA0F0D0, 2.4f), at.add(0, 0.8, 0), 20, 3.2, 0.01);
                });
                for (ServerPlayer ally : Combat.squad(level, at, 8)) {
                    // Allies within 8 blocks heal 6 per rank, gain Regeneration II and are
                    // cleansed.
                    ally.heal(6 * rank);
                    ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 1));
                    Arsenal.cleanse(ally);
                }
            }
            case RELAY -> {      // places the beacon; the next cast returns to it
                r.beacon = at;
                r.beaconDim = level.dimension();
                // Sets r.sig itself so signature() keeps a 30-tick cooldown; a later recall is
                // handled in signature() before any cooldown check.
                r.beaconTicks = 600;
                r.sig = 30;
                Fx.sound(level, at, SoundEvents.BEACON_ACTIVATE, 0.8f, 1.6f);
                Fx.burst(level, mote, at.add(0, 0.5, 0), 20, 0.4, 0);
            }
        }
        return true;
    }

    // ---- Duos -----------------------------------------------------------------------------

    private static ServerPlayer partner(ServerPlayer p, Hero.Duo duo, Hero mine) {
        // No duo means no partner.
        if (duo == null) return null;
        Hero want = duo.partner(mine);
        // Takes the first living player in the same level within 32 blocks (1024 is 32 squared)
        // whose hero is the one the duo pairs with.
        for (ServerPlayer other : p.level().players())
            if (other != p && other.isAlive() && other.distanceToSqr(p) < 1024
                    && Rpg.data(other).hero() == want) return other;
        return null;
    }

    /** Charges both partners' duo meters when the partner is within 32 blocks. */
    public static void chargeDuo(ServerPlayer p, int amount) {
        Hero mine = Rpg.data(p).hero();
        ServerPlayer other = partner(p, Hero.Duo.with(mine), mine);
        if (other == null) return;
        for (ServerPlayer x : new ServerPlayer[]{p, other}) {
            Rpg.Run r = Rpg.run(x);
            // A partner on duo cooldown gains nothing, and the meter caps at 100, so 95 + 10 gives
            // 100.
            if (r.duoCd != 0) continue;
            r.duo = Math.min(100, r.duo + amount);
        }
    }

    /**
     * Fires the pair's duo ability when the caster's meter is full and the partner is within 32
     * blocks, resetting both partners' meters.
     */
    public static void duo(ServerPlayer p) {
        RpgData d = Rpg.data(p);
        Rpg.Run r = Rpg.run(p);
        Hero mine = d.hero();
        Hero.Duo duo = Hero.Duo.with(mine);
        // Finding the partner before the null check on duo is harmless, since partner() returns
        // null for a null duo.
        ServerPlayer other = partner(p, duo, mine);
        if (duo == null) {
            p.sendOverlayMessage(Component.literal(mine.title + " has no duo ability."));
            return;
        }
        if (other == null) {
            p.sendOverlayMessage(Component.literal(duo.title + " needs "
                    + duo.partner(mine).title + " close by."));
            return;
        }
        // Only the caster's meter is checked, yet both meters are emptied below.
        if (r.duo < 100 || r.duoCd > 0) {
            p.sendOverlayMessage(Component.literal(duo.title + ": " + r.duo + "%"));
            return;
        }
        ServerLevel level = p.level();
        Vec3 at = p.position();
        for (ServerPlayer x : new ServerPlayer[]{p, other}) {
            Rpg.Run rx = Rpg.run(x);
            rx.duo = 0;
            // During the 900-tick duo cooldown, chargeDuo() adds nothing to either partner.
            rx.duoCd = 900;
            Rpg.banner(x, duo.title.toUpperCase(Locale.ROOT),
                    p.getName().getString() + " + " + other.getName().getString(), duo.colour);
        }
        Fx.sound(level, at, SoundEvents.TOTEM_USE, 0.7f, 1);

        switch (duo) {
            case SMOKE_AND_SHUTTER -> {
                // The cloud covers 10 blocks for 200 ticks, and foes at the cast spot are marked
                // on every t divisible by 20.
                Hazards.cloud(level, p, at, 10, 200, Fx.dust(0x4A4A58, 3f),
                        new MobEffectInstance(MobEffects.BLINDNESS, 60, 0), 0);
                Later.every(level, 200, t -> {
                    if (t % 20 != 0) return;
                    for (LivingEntity e : Combat.foes(level, p, at, 10)) {
                        e.addEffect(new MobEffectInstance(ModEffects.MARKED, 60, 0));
                        e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0, true, false, false));
                    }
                });
            }
            case BROTHERS_IN_ARMS -> {
                for (LivingEntity e : Combat.foes(level, p, at, 18)) {
                    e.addEffect(new MobEffectInstance(ModEffects.ANALYZED, 240, 0));
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 240, 0, true, false, false));
                }
                // Allies within 32 blocks of the caster get brothers for 200 ticks.
                for (ServerPlayer ally : Combat.squad(level, at, 32))
                    Rpg.run(ally).brothers = 200;
            }
            case YESTERDAYS_BROADCAST -> {
                // Allies within 12 blocks get broadcast, which tick() draws as a wide ring.
                for (ServerPlayer ally : Combat.squad(level, at, 12))
                    Rpg.run(ally).broadcast = 200;
                Later.every(level, 200, t -> {
                    if (t % 20 != 0) return;
                    for (LivingEntity e : Combat.foes(level, p, at, 12)) {
                        e.addEffect(new MobEffectInstance(ModEffects.SILENCED, 40, 0));
                        e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
                    }
                });
            }
            case CREATORS_WORKSHOP -> {
                for (ServerPlayer ally : Combat.squad(level, at, 32)) {
                    Rpg.Run ra = Rpg.run(ally);
                    ra.brothers = 240;
                    // Clearing r.sig makes each nearby ally's signature ready at once, and r.cap
                    // is cleared as well.
                    ra.sig = 0;
                    ra.cap = 0;
                }
                for (Prop prop : level.getEntitiesOfClass(Prop.class, p.getBoundingBox().inflate(32),
                        x -> x.kind() == Prop.Kind.TURRET)) {
                    prop.overcharge(240);
                    Fx.lightning(level, prop.position());
                }
            }
            case PARTNERS_IN_CRIME -> {
                // Angles 0, 2.1 and 4.2 radians place three decoys about a third of a turn apart
                // on a 4-block circle.
                for (int i = 0; i < 3; i++)
                    Prop.decoy(level, p, null, at.add(Math.cos(i * 2.1) * 4, 0, Math.sin(i * 2.1) * 4),
                            160, 10f, 4);
                for (ServerPlayer ally : Combat.squad(level, at, 32))
                    ally.addEffect(new MobEffectInstance(MobEffects.HASTE, 160, 3));
            }
        }
    }
}
