/*
 * Defines the catalogue of call-ins and handles owning them, choosing up to four for a loadout,
 * and firing them. Ownership and the loadout live in the player's RpgData under "own.cl.<id>" and
 * "cl.load", so buy and equip both go through loadout and save. Cooldowns are kept only in memory,
 * in READY. use checks the expedition, the downed state, the loadout and the cooldown, then starts
 * the cooldown. It aims at the ground, plays a shared approach beacon and schedules land after the
 * call-in's delay, where each id gets its own effect. prefix and exact match a typed code against
 * a list of call-ins.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.Prop;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Later;

/**
 * Call-ins ("stratagems"): free ones are known from the start, priced ones
 * are bought with Scrap and may need a level. Each has a cooldown.
 */
public final class Callins {

    private Callins() {}

    /**
     * Loadout size cap, enforced by loadout when reading, by buy when auto-equipping and by equip
     * when adding.
     */
    public static final int SLOTS = 4;
    /** Loadout used when none has been saved. */
    public static final String DEFAULT = "supply,orbital,sentry,reinforce";

    /**
     * cooldown is in seconds (use multiplies it by 20 into game-time ticks); delay is handed
     * unchanged to the scheduler before land runs; code is the letter sequence matched by prefix
     * and exact; level is the minimum player level to buy.
     */
    public record Callin(String id, String name, String code, int cooldown, int delay,
                         int colour, String text, int price, int level) {
        /**
         * A zero price makes a call-in owned without any purchase flag, see owned.
         */
        public boolean free() { return price == 0; }
    }

    /**
     * Order matters: a call-in's position here is its slot in each player's READY array, so
     * reordering or inserting entries shifts live cooldowns onto other call-ins.
     */
    public static final List<Callin> ALL = List.of(
            new Callin("supply", "Supply Pod", "SSWD", 120, 60, 0x3AD0FF,
                    "A Lab pod with heals, snacks and a bit of Scrap.", 0, 0),
            new Callin("orbital", "Orbital Strike", "DDS", 90, 60, 0xFF6A2A,
                    "One big shell from orbit. Don't stand under it.", 0, 0),
            new Callin("sentry", "Sentry", "SWDA", 100, 40, 0xFFC21A,
                    "An auto-turret that shoots whatever it sees for 40 seconds.", 0, 0),
            new Callin("smoke", "Smoke Screen", "DSD", 45, 20, 0xB8BCC8,
                    "A wall of smoke. Everything in it loses track of you.", 0, 0),
            new Callin("reinforce", "Reinforce", "WSDAW", 180, 30, 0x5AE08A,
                    "Gets every downed squadmate straight back on their feet.", 0, 0),
            new Callin("napalm", "Napalm Strike", "DSWW", 150, 60, 0xE82A3A,
                    "Sets a wide circle on fire. Very warm.", 0, 0),
            new Callin("gas", "Gas Strike", "DDWS", 75, 40, 0x8AE05A,
                    "A cloud of Vesper's worst. Poisons everything in it for eight seconds.", 250, 2),
            new Callin("airstrike", "Eagle Airstrike", "WDSS", 90, 40, 0xFF8A3A,
                    "A line of bombs across where you're looking. Lines up nicely with a corridor.", 300, 2),
            new Callin("ems", "EMS Strike", "DDWD", 75, 30, 0x6ACCFF,
                    "A pulse that leaves everything in it barely able to move.", 250, 3),
            new Callin("mines", "Minefield", "SAWD", 120, 40, 0xE8D04A,
                    "Scatters eight mines. They go off when something walks over them.", 350, 3),
            new Callin("cluster", "Cluster Bomb", "WDSAS", 120, 50, 0xFFB03A,
                    "Dozens of small bombs over a wide circle.", 450, 4),
            new Callin("shield", "Shield Generator", "SWADD", 150, 30, 0x5AB8FF,
                    "A dome for thirty seconds. Inside it you shrug off hits and heal.", 500, 5),
            new Callin("gatling", "Gatling Sentry", "SWDW", 140, 40, 0xFFE06A,
                    "A faster turret. Chews through crowds for twenty-five seconds.", 550, 5),
            new Callin("railcannon", "Railcannon Strike", "DWSSD", 150, 50, 0xFF4ADA,
                    "One shot from orbit at the biggest thing near the beacon. Bosses hate it.", 600, 6),
            new Callin("laser", "Orbital Laser", "DSWDS", 240, 60, 0xFF3A3A,
                    "A laser from orbit that hunts down enemies for ten seconds.", 900, 8),
            new Callin("barrage", "Orbital Barrage", "DSSWAS", 240, 60, 0xFF7A2A,
                    "Eight heavy shells over eight seconds. Clear the area first.", 1000, 8),
            new Callin("hellbomb", "Hellbomb", "SWADSWDS", 300, 40, 0xFF2A2A,
                    "Ten seconds after it lands, everything near it stops existing. Including you.", 1500, 10)
    );

    /**
     * Per player UUID, the game time at which each call-in becomes usable again, indexed like ALL;
     * a zero entry means ready. Static and never saved, so cooldowns reset when the server
     * restarts.
     */
    private static final Map<UUID, long[]> READY = new HashMap<>();

    /**
     * Linear search by id; returns null for an unknown id, which every caller checks.
     */
    public static Callin of(String id) {
        for (Callin c : ALL) if (c.id.equals(id)) return c;
        return null;
    }

    /**
     * Index into ALL and into the READY arrays; record equality means any Callin with equal fields
     * maps to the same slot.
     */
    public static int index(Callin c) { return ALL.indexOf(c); }

    /**
     * Null-safe, so callers can pass the result of of() straight in. Free call-ins need no stored
     * flag.
     */
    public static boolean owned(RpgData d, Callin c) {
        return c != null && (c.free() || d.has("own.cl." + c.id));
    }

    /**
     * Rebuilds the loadout from the saved string, dropping unknown ids, unowned ones, duplicates
     * and anything past SLOTS. For example "orbital, orbital,gas" without gas bought yields
     * [orbital], since ids are trimmed and the second orbital is a duplicate.
     */
    public static List<Callin> loadout(RpgData d) {
        String s = d.s("cl.load");
        List<Callin> out = new ArrayList<>();
        for (String id : (s.isEmpty() ? DEFAULT : s).split(",")) {
            Callin c = of(id.trim());
            if (c != null && owned(d, c) && !out.contains(c) && out.size() < SLOTS) out.add(c);
        }
        return out;
    }

    public static void buy(ServerPlayer p, String id) {
        RpgData d = Rpg.data(p);
        Callin c = of(id);
        // Unknown ids and ones already owned, including every free call-in, are ignored silently.
        if (c == null || owned(d, c)) return;
        // Creative players skip only the level check; the price is still charged below.
        if (d.level() < c.level && !p.isCreative()) {
            Rpg.say(p, c.name + " needs level " + c.level + ".", 0xE86A5A);
            return;
        }
        if (!Rpg.pay(p, c.price, 0, 0)) {
            Rpg.say(p, "Not enough Scrap. " + c.name + " is " + c.price + ".", 0xE86A5A);
            return;
        }
        // Ownership is recorded only after payment succeeds.
        d.set("own.cl." + c.id, 1);
        Rpg.banner(p, c.name.toUpperCase(Locale.ROOT), "Stratagem unlocked. Equip it to take it out.", c.colour);
        Fx.sound(p.level(), p.position(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.7F, 1.3F);
        // A newly bought call-in is added to the loadout only when there is a free slot; a full
        // loadout stays as it was.
        List<Callin> load = loadout(d);
        if (load.size() < SLOTS) { load.add(c); save(d, load); }
        d.dirty = true;
    }

    /** Click to equip or take out of the loadout. */
    public static void equip(ServerPlayer p, String id) {
        RpgData d = Rpg.data(p);
        Callin c = of(id);
        if (c == null || !owned(d, c)) return;
        List<Callin> load = loadout(d);
        if (load.contains(c)) {
            if (load.size() <= 1) { Rpg.say(p, "Take at least one stratagem.", 0xE86A5A); return; }
            load.remove(c);
        } else {
            if (load.size() >= SLOTS) { Rpg.say(p, "Your loadout is full (" + SLOTS + "). Take one out first.", 0xE86A5A); return; }
            load.add(c);
        }
        save(d, load);
        d.dirty = true;
    }

    /**
     * Writes ids joined by commas with no spaces, the format loadout splits on.
     */
    private static void save(RpgData d, List<Callin> load) {
        StringBuilder b = new StringBuilder();
        for (Callin c : load) b.append(b.length() == 0 ? "" : ",").append(c.id);
        d.set("cl.load", b.toString());
    }

    /**
     * Returns the remaining ticks, not seconds, and 0 for a player who has never fired anything or
     * an index past the array.
     */
    public static int cooldown(ServerPlayer p, int i) {
        long[] r = READY.get(p.getUUID());
        if (r == null || i >= r.length) return 0;
        return (int) Math.max(0, r[i] - p.level().getGameTime());
    }

    /* ---------------------------------------------------------------- */
    /*                             use it                               */
    /* ---------------------------------------------------------------- */

    public static void use(ServerPlayer p, String id) {
        // Only players on an expedition can fire; downed players are refused without a message.
        Expedition e = Expedition.of(p);
        if (e == null) { Rpg.say(p, "Call-ins only work out on an expedition.", 0xE86A5A); return; }
        if (Rpg.run(p).downed > 0) return;
        Callin c = of(id);
        if (c == null) return;
        if (!loadout(Rpg.data(p)).contains(c)) {
            p.sendOverlayMessage(Component.literal(c.name + " isn't in your loadout.")
                    .withStyle(s -> s.withColor(0xE86A5A)));
            return;
        }
        int index = index(c);
        long now = p.level().getGameTime();
        // The array is created on first use, sized to ALL, with every slot at 0 and so ready.
        long[] r = READY.computeIfAbsent(p.getUUID(), x -> new long[ALL.size()]);
        if (r[index] > now) {
            // Adding 19 before dividing rounds the remaining ticks up to whole seconds: 21 ticks
            // shows 2s, 20 ticks shows 1s.
            p.sendOverlayMessage(Component.literal(c.name + " is not ready: " + ((r[index] - now + 19) / 20) + "s")
                    .withStyle(s -> s.withColor(0xE86A5A)));
            return;
        }
        // The cooldown starts here, before the delayed landing, so it is spent even if nothing
        // useful lands. Example: supply at 120 s blocks reuse for 2400 ticks.
        r[index] = now + c.cooldown * 20L;

        ServerLevel level = p.level();
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();
        // Ray up to 30 blocks along the look direction against block colliders, ignoring fluids; a
        // miss puts the beacon at the player's feet.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(30)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        Vec3 ground = hit.getType() == HitResult.Type.MISS ? p.position() : hit.getLocation();
        // The aim direction travels to land, where only the airstrike uses it to lay its line of
        // bombs.
        Vec3 aim = Fx.flat(look).normalize();

        // Gas, EMS and shield are announced by "trendy", the rest by "felix".
        String persona = c.id.equals("gas") || c.id.equals("ems") || c.id.equals("shield") ? "trendy" : "felix";
        // Any id not listed falls to the default line, which is written for the hellbomb.
        Talk.say(p, persona, switch (c.id) {
            case "orbital" -> "Orbital strike, inbound! Get clear of the red light!";
            case "supply" -> "Supply pod coming down! Mind your head, they're heavy.";
            case "sentry" -> "Sentry dropping in! It's got no off switch, so, you know. Point it away from me.";
            case "smoke" -> "Smoke's on the way!";
            case "reinforce" -> "Reinforcements! Get up, get up!";
            case "napalm" -> "Napalm inbound! It's going to be very, very warm.";
            case "gas" -> "Gas strike, darling. Vesper made it. Do NOT breathe in.";
            case "airstrike" -> "Eagle inbound! Bombs along the line, try to look heroic.";
            case "ems" -> "EMS pulse incoming, darling. Everything in it goes all floppy.";
            case "mines" -> "Mines! Remember where they went. I won't.";
            case "cluster" -> "Cluster bomb! That's a lot of little booms.";
            case "shield" -> "Shield's coming down. Stand inside it. Look fabulous.";
            case "gatling" -> "Gatling sentry! It goes brrrrrt. That's the technical term.";
            case "railcannon" -> "Railcannon locked on the biggest thing near the beacon. Bye, big thing.";
            case "laser" -> "Orbital laser! It's got a mind of its own. Mostly a murderous one.";
            case "barrage" -> "Orbital barrage! Eight big ones. Get OUT of there.";
            default -> "HELLBOMB. Ten seconds. RUN. I am not joking. I am never not joking. RUN.";
        });

        // ----- the approach, same for all of them
        Fx.sound(level, ground, SoundEvents.BEACON_ACTIVATE, 1.2F, 1.5F);
        // For the whole delay, every fourth call draws a column of twelve particles in the
        // call-in's colour, from 0.5 to 17 blocks above the beacon. The three big shell strikes
        // also get a red warning ring, radius 6 for orbital and 10 otherwise, every sixth call.
        Later.every(level, c.delay, t -> {
            if (t % 4 == 0) {
                for (double y = 0.5; y < 18; y += 1.5)
                    level.sendParticles(Fx.dust(c.colour, 1.6F), ground.x, ground.y + y, ground.z, 1, 0.05, 0.3, 0.05, 0);
            }
            if ((c.id.equals("orbital") || c.id.equals("barrage") || c.id.equals("hellbomb")) && t % 6 == 0)
                Fx.ring(level, Fx.dust(0xE82A3A, 1.6F), ground.add(0, 0.2, 0), c.id.equals("orbital") ? 6 : 10, 48);
        });

        // Uses the same delay as the approach effect, so the landing lines up with the end of the
        // beacon.
        Later.in(level, c.delay, () -> land(level, p, c, ground, aim));
    }

    /**
     * Targets for most effects: living, not a player, and not a Prop unless it is a HIVE prop. The
     * box query is narrowed to a true sphere by the squared-distance test.
     */
    private static List<LivingEntity> foes(ServerLevel level, Vec3 at, double r) {
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(r),
                e -> e.isAlive() && !(e instanceof ServerPlayer)
                        && (!(e instanceof Prop prop) || prop.kind() == Prop.Kind.HIVE)
                        && e.position().distanceToSqr(at) <= r * r);
    }

    /**
     * Foes inside the sphere take foeDamage. When playerDamage is positive, every player inside
     * the box, which is larger than the sphere at its corners, is hurt too, including the caller.
     * Both kinds of damage are credited to the caller.
     */
    private static void blast(ServerLevel level, ServerPlayer p, Vec3 at, double r, float foeDamage, float playerDamage) {
        Fx.burst(level, Fx.BOOM, at.add(0, 0.8, 0), (int) (r * 2), r * 0.4, 0);
        Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), 1.6F, 0.8F + level.getRandom().nextFloat() * 0.3F);
        for (LivingEntity e : foes(level, at, r))
            e.hurtServer(level, level.damageSources().explosion(null, p), foeDamage);
        if (playerDamage > 0) {
            for (ServerPlayer sp : level.getEntitiesOfClass(ServerPlayer.class, new AABB(at, at).inflate(r)))
                sp.hurtServer(level, level.damageSources().explosion(null, p), playerDamage);
        }
    }

    private static void land(ServerLevel level, ServerPlayer p, Callin c, Vec3 at, Vec3 aim) {
        RandomSource rnd = level.getRandom();
        switch (c.id) {
            case "supply" -> {
                Fx.burst(level, Fx.BOOM, at.add(0, 0.5, 0), 2, 0.4, 0);
                Fx.sound(level, at, SoundEvents.ANVIL_LAND, 1.2F, 0.7F);
                // The pod is tied to the caller's expedition only when both spawning and the
                // expedition lookup succeed.
                Prop pod = Prop.spawn(level, Prop.Kind.SUPPLY, at, p.getYRot());
                Expedition e = Expedition.of(p);
                if (pod != null && e != null) pod.of(e, -1);
            }
            case "orbital" -> {
                // Hits everything alive in range, players included but for far less.
                Fx.burst(level, Fx.BOOM, at.add(0, 1.0, 0), 6, 2.5, 0);
                Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), 2.5F, 0.6F);
                FxEntity.ring(level, at, 7, "red");
                // The box filter takes every living entity, props of any kind included; players
                // take 8 and everything else 60.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(6.5), LivingEntity::isAlive))
                    e.hurtServer(level, level.damageSources().explosion(null, p), e instanceof ServerPlayer ? 8 : 60);
            }
            case "sentry", "gatling" -> {
                // Turret strength scales with player level: at level 5 the gatling gets 3.5 + 1.0
                // = 4.5 and the sentry 6 + 1.5 = 7.5. The other arguments differ per type.
                Weapon w = Rpg.held(p);
                if (c.id.equals("gatling"))
                    Prop.turret(level, p, w, at, 3.5F + Rpg.data(p).level() * 0.2F, 500, 3);
                else
                    Prop.turret(level, p, w, at, 6 + Rpg.data(p).level() * 0.3F, 800, 8);
            }
            case "smoke" -> {
                // Mobs in the smoke drop their target; players in it turn invisible.
                Later.every(level, 200, t -> {
                    // Smoke puffs every third call; targets are cleared every tenth call within 8
                    // blocks.
                    if (t % 3 == 0) Fx.burst(level, Fx.SMOKE, at.add(0, 1.2, 0), 26, 4, 0.01);
                    if (t % 10 == 0)
                        for (Mob m : level.getEntitiesOfClass(Mob.class, new AABB(at, at).inflate(8), LivingEntity::isAlive))
                            m.setTarget(null);
                    if (t % 20 == 0)
                        for (ServerPlayer sp : level.getEntitiesOfClass(ServerPlayer.class, new AABB(at, at).inflate(7)))
                            sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 30, 0, true, false, false));
                });
            }
            case "reinforce" -> {
                Fx.burst(level, Fx.dust(0x5AE08A, 2), at.add(0, 1, 0), 40, 1.5, 0.05);
                // Checks every player in the level, but revives only those downed on the same
                // expedition as the caller, compared by reference.
                for (ServerPlayer sp : level.players()) {
                    Rpg.Run r = Rpg.run(sp);
                    if (r.downed > 0 && Expedition.of(sp) == Expedition.of(p)) {
                        r.downed = 0;
                        sp.removeAllEffects();
                        // Half of maximum health with a floor of 8: 20 max health gives 10, 12
                        // gives 8.
                        sp.setHealth(Math.max(8, sp.getMaxHealth() * 0.5F));
                        sp.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 60, 4, true, false, false));
                        Rpg.banner(sp, "REINFORCED", p.getName().getString() + " called you back in.", 0x5AE08A);
                    }
                }
            }
            case "napalm" -> {
                Fx.sound(level, at, SoundEvents.FIRECHARGE_USE, 2, 0.6F);
                Later.every(level, 160, t -> {
                    if (t % 5 == 0) Fx.burst(level, Fx.dust(0xFF6A2A, 2.4F), at.add(0, 0.6, 0), 30, 4.5, 0.02);
                    if (t % 10 == 0)
                        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(5.5), LivingEntity::isAlive)) {
                            foe.igniteForSeconds(4);
                            if (!(foe instanceof ServerPlayer)) foe.hurtServer(level, level.damageSources().onFire(), 6);
                        }
                });
            }
            case "gas" -> {
                Fx.sound(level, at, SoundEvents.BREWING_STAND_BREW, 2, 0.5F);
                Later.every(level, 160, t -> {
                    if (t % 4 == 0) Fx.burst(level, Fx.dust(0x8AE05A, 2.6F), at.add(0, 1, 0), 24, 4.5, 0.01);
                    // Over 160 calls this poisons and hurts foes eight times, once per 20 calls.
                    if (t % 20 == 0)
                        for (LivingEntity foe : foes(level, at, 5.5)) {
                            foe.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 1));
                            foe.hurtServer(level, level.damageSources().magic(), 4);
                        }
                });
            }
            case "airstrike" -> {
                // A line of bombs, careful where you are standing.
                for (int i = 0; i < 6; i++) {
                    // Six bombs spaced 3.2 apart along the aim, offset by (i - 2.5): -8, -4.8,
                    // -1.6, 1.6, 4.8 and 8 blocks from the beacon, one every 4 ticks.
                    Vec3 b = at.add(aim.scale((i - 2.5) * 3.2));
                    Later.in(level, i * 4, () -> {
                        // Each bomb snaps to the top surface at its column, unless that surface is
                        // 6 or more blocks from the beacon height, in which case it stays at the
                        // beacon height.
                        Vec3 g = new Vec3(b.x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(b.x), (int) Math.floor(b.z)), b.z);
                        blast(level, p, Math.abs(g.y - at.y) < 6 ? g : b, 3.5, 32, 4);
                    });
                }
            }
            case "ems" -> {
                Fx.ring(level, Fx.dust(0x6ACCFF, 2), at.add(0, 0.3, 0), 7, 60);
                Fx.burst(level, Fx.dust(0xD8F4FF, 1.4F), at.add(0, 1, 0), 60, 3.5, 0.08);
                Fx.sound(level, at, SoundEvents.TRIDENT_THUNDER.value(), 1.4F, 1.6F);
                // One pulse at landing with no lingering effect: slowness and weakness last 200
                // ticks each.
                for (LivingEntity e : foes(level, at, 7)) {
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200, 4));
                    e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
                    e.hurtServer(level, level.damageSources().magic(), 4);
                }
            }
            case "mines" -> {
                // Eight mines at random angles, 1.5 to 6.5 blocks from the beacon, kept only in
                // this list.
                List<Vec3> mines = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    double a = rnd.nextDouble() * Math.PI * 2;
                    double r = 1.5 + rnd.nextDouble() * 5;
                    mines.add(at.add(Math.cos(a) * r, 0.1, Math.sin(a) * r));
                }
                Later.every(level, 1200, t -> {
                    // Walking backwards lets remove(idx) drop a mine without skipping the next
                    // one. Each mine fires once when a foe comes within 1.6; players never trigger
                    // one, though the blast can hurt them.
                    for (int idx = mines.size() - 1; idx >= 0; idx--) {
                        Vec3 m = mines.get(idx);
                        if (t % 10 == 0) level.sendParticles(Fx.dust(0xE82A3A, 0.9F), m.x, m.y + 0.2, m.z, 1, 0, 0, 0, 0);
                        if (!foes(level, m, 1.6).isEmpty()) {
                            blast(level, p, m, 3, 30, 3);
                            mines.remove(idx);
                        }
                    }
                });
            }
            case "cluster" -> {
                // Sixteen bomblets up to 7.5 blocks out, each on its own random delay of 0 to 23
                // ticks.
                for (int i = 0; i < 16; i++) {
                    double a = rnd.nextDouble() * Math.PI * 2;
                    double r = rnd.nextDouble() * 7.5;
                    final Vec3 b = at.add(Math.cos(a) * r, 0, Math.sin(a) * r);
                    Later.in(level, rnd.nextInt(24), () -> blast(level, p, b, 2.5, 14, 2));
                }
            }
            case "shield" -> {
                Fx.sound(level, at, SoundEvents.BEACON_POWER_SELECT, 1.6F, 0.8F);
                Later.every(level, 600, t -> {
                    if (t % 8 == 0)
                        for (int k = 0; k < 4; k++)
                            Fx.ring(level, Fx.dust(0x5AB8FF, 1.3F), at.add(0, 0.3 + k * 1.2, 0),
                                    Math.sqrt(Math.max(0, 25 - k * k * 1.44 * 1.2)), 28);
                    if (t % 20 == 0)
                        for (ServerPlayer sp : level.getEntitiesOfClass(ServerPlayer.class, new AABB(at, at).inflate(5)))
                            if (sp.position().distanceToSqr(at) < 25) {
                                sp.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 30, 1, true, false, true));
                                sp.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 30, 0, true, false, true));
                            }
                });
            }
            case "railcannon" -> {
                LivingEntity big = null;
                // Picks the foe within 12 blocks with the highest maximum health; on ties the
                // first one found stays.
                for (LivingEntity e : foes(level, at, 12))
                    if (big == null || e.getMaxHealth() > big.getMaxHealth()) big = e;
                Vec3 to = big == null ? at : big.position().add(0, big.getBbHeight() * 0.5, 0);
                Fx.line(level, Fx.dust(0xFF4ADA, 2), to.add(0, 40, 0), to, 0.6);
                Fx.burst(level, Fx.GLARE, to, 12, 0.6, 0);
                Fx.sound(level, to, SoundEvents.TRIDENT_THUNDER.value(), 2, 0.6F);
                // Damage is 150 plus a fifth of maximum health, so a 500-health target takes 250.
                // With no foe the beam still fires at the beacon but hurts nothing.
                if (big != null) big.hurtServer(level, level.damageSources().explosion(null, p), 150 + big.getMaxHealth() * 0.2F);
            }
            case "laser" -> {
                // Single-element array so the repeating lambda can move the laser between calls.
                Vec3[] spot = {at};
                Later.every(level, 200, t -> {
                    LivingEntity near = null;
                    for (LivingEntity foe : foes(level, spot[0], 16))
                        if (near == null || foe.distanceToSqr(spot[0]) < near.distanceToSqr(spot[0])) near = foe;
                    if (near != null) {
                        Vec3 d = near.position().subtract(spot[0]);
                        double len = d.length();
                        // Moves at most 0.45 per call toward the nearest foe within 16 of the
                        // current spot, and stops once within 0.3 so the spot does not jitter.
                        if (len > 0.3) spot[0] = spot[0].add(d.scale(Math.min(len, 0.45) / len));
                    }
                    Vec3 s = spot[0];
                    if (t % 2 == 0) Fx.line(level, Fx.dust(t % 4 == 0 ? 0xFF3A3A : 0xFFE0E0, 1.4F), s.add(0, 30, 0), s, 1.5);
                    if (t % 5 == 0) {
                        Fx.burst(level, Fx.EMBER, s.add(0, 0.3, 0), 6, 0.8, 0.02);
                        // Every fifth call, foes within 2.6 of the spot take 12 fire damage and
                        // burn.
                        for (LivingEntity foe : foes(level, s, 2.6)) {
                            foe.hurtServer(level, level.damageSources().inFire(), 12);
                            foe.igniteForSeconds(3);
                        }
                    }
                });
            }
            case "barrage" -> {
                // Eight shells at random points up to 9 blocks out, one every 20 ticks; each warns
                // with a ring only as it hits.
                for (int i = 0; i < 8; i++) {
                    double a = rnd.nextDouble() * Math.PI * 2;
                    double r = rnd.nextDouble() * 9;
                    final Vec3 b = at.add(Math.cos(a) * r, 0, Math.sin(a) * r);
                    Later.in(level, i * 20, () -> {
                        FxEntity.ring(level, b, 4, "red");
                        blast(level, p, b, 4.5, 45, 7);
                    });
                }
            }
            // Reached by any id without its own case; in the table that is only the hellbomb.
            default -> {
                // Hellbomb: ten-second countdown, then one huge blast that hurts players too.
                Later.every(level, 200, t -> {
                    if (t % 20 == 0) {
                        // The countdown reads 10 at t = 0 down to 1 at t = 180, with the chime's
                        // pitch rising by 0.08 each second; anyone within 40 blocks sees it.
                        int left = 10 - t / 20;
                        Fx.sound(level, at, SoundEvents.NOTE_BLOCK_PLING.value(), 2, 0.6F + (10 - left) * 0.08F);
                        for (ServerPlayer sp : level.getEntitiesOfClass(ServerPlayer.class, new AABB(at, at).inflate(40)))
                            sp.sendOverlayMessage(Component.literal("HELLBOMB: " + left)
                                    .withStyle(s -> s.withColor(0xFF2A2A).withBold(true)));
                    }
                    if (t % 4 == 0) Fx.ring(level, Fx.dust(0xFF2A2A, 1.8F), at.add(0, 0.2, 0), 12, 60);
                });
                // Scheduled for 200, matching the countdown length, so the blast follows the final
                // tick.
                Later.in(level, 200, () -> {
                    Fx.burst(level, Fx.GLARE, at.add(0, 2, 0), 30, 6, 0.1);
                    for (int k = 0; k < 4; k++) Fx.burst(level, Fx.BOOM, at.add(0, 1 + k * 2, 0), 30, 5, 0.05);
                    Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), 4, 0.4F);
                    Fx.sound(level, at, SoundEvents.WITHER_DEATH, 1.5F, 0.6F);
                    FxEntity.ring(level, at, 12, "red");
                    // Radius 12: foes take 400 and every player in the box takes 40, the caller
                    // included.
                    blast(level, p, at, 12, 400, 40);
                });
            }
        }
    }

    /** True if the typed code is the start of any given call-in's code. */
    public static boolean prefix(String typed, List<Callin> in) {
        // An empty typed string matches as long as the list has any entry, since every code starts
        // with "".
        for (Callin c : in) if (c.code.startsWith(typed)) return true;
        return false;
    }

    /**
     * Returns the first call-in whose code equals the typed string, or null when none does.
     */
    public static Callin exact(String typed, List<Callin> in) {
        for (Callin c : in) if (c.code.equals(typed)) return c;
        return null;
    }

    public static BlockPos unused() { return BlockPos.ZERO; }
}
