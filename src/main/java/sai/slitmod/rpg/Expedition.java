/*
 * Runs one squad's expedition on a map, from the drop to the extraction, with two static lookups
 * shared by every run: ACTIVE by id and BY_PLAYER by player. launch builds an Expedition, whose
 * constructor plans every site as bare coordinates, then binds the squad and teleports it in.
 * tickAll calls tick on each run every server tick; tick builds sites as players come near, spawns
 * roaming mobs, and runs the timed stages, downs and world events. Props and mobs call back into
 * interact, hiveDown, hiveCalls and kill, which pay currencies and feed advance until the contract
 * completes or is lost. Calling the extraction switches to phase 2, and finish pays out and clears
 * the party so tickAll drops the run; the public getters at the end feed the compass and HUD.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.Infected;
import sai.slitmod.entity.Prop;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.util.Fx;
import sai.slitmod.world.MapPlan;
import sai.slitmod.world.Sites;

/**
 * A squad's run through a map: sites and props near the squad, the contract objectives, world events
 * and the extraction.
 */
public final class Expedition {
    /**
     * Running expeditions by id. tickAll removes an entry once its party list is empty, so an
     * expedition lives exactly as long as somebody is bound to it.
     */
    private static final java.util.Map<Long, Expedition> ACTIVE = new java.util.HashMap<>();
    /**
     * Player to expedition id. of() goes through both maps, so a player whose id points at an
     * expedition already gone from ACTIVE reads as not on an expedition.
     */
    private static final java.util.Map<UUID, Long> BY_PLAYER = new java.util.HashMap<>();
    /**
     * Seeded from the clock and pre-incremented in the constructor, so ids keep rising for as long
     * as the server runs.
     */
    private static long counter = System.currentTimeMillis();

    /** Forget every running expedition. */
    public static void reset() {
        // Only the lookups go: any Expedition still referenced elsewhere keeps its own party and
        // sites, but of() and byId() can no longer reach it.
        ACTIVE.clear();
        BY_PLAYER.clear();
    }

    /** Unbind a player whose expedition runs in a level they are no longer in. */
    public static void unstick(ServerPlayer p) {
        // Taking the player out of the party matters as much as the BY_PLAYER entry: tickAll drops
        // the expedition once the party is empty.
        Expedition e = of(p);
        if (e != null && p.level() != e.level) {
            e.party.remove(p.getUUID());
            BY_PLAYER.remove(p.getUUID());
        }
    }

    /**
     * A planned spot, in block x and z only. made is set once realize has built it, feet is where
     * it was built (null until then), done hides it from the compass, and landmark marks spots
     * taken from the map plan, which skip the extra ruins.
     */
    private static final class Site {
        final String type;
        final int x, z;
        String label = "";
        boolean made, done, landmark;
        BlockPos feet;
        Site(String type, int x, int z) { this.type = type; this.x = x; this.z = z; }
    }

    public final long id;
    public final Zone zone;
    public final Contract contract;
    private final ServerLevel level;
    /**
     * UUIDs rather than player objects, because players can log out and back in; members()
     * resolves them against this level on every call.
     */
    private final List<UUID> party = new ArrayList<>();
    /**
     * Sites are only ever appended, never removed, so a site's index stays valid. Props store that
     * index (prop.site), and interact, hiveDown and upload look the site up by it.
     */
    private final List<Site> sites = new ArrayList<>();
    /**
     * Also the first entry of sites, index 0, so realize builds the extraction pad like any other
     * site.
     */
    private final Site exit;
    private final BlockPos origin;
    /** Candidate spots from the map plan's area marks, shuffled, used for the most important objectives. */
    private final List<int[]> hotspots = new ArrayList<>();
    /**
     * ticks counts this run's ticks. phase is 0 at the start, 1 once an objective is in hand and 2
     * while extracting. defending, blackout and storm are countdowns in ticks. fastUntil,
     * nextEvent and nextBanter are tick numbers compared against ticks.
     */
    private int ticks, phase, extractTimer, progress, defending, blackout, storm, fastUntil, nextEvent, nextBanter;
    /**
     * uploading is the site index of the running upload, or -1 for none. bossState is 0 before the
     * boss appears, 1 during the fight and 2 once it is beaten. surge is a countdown in ticks.
     */
    private int uploading = -1, uploadLeft, bossState, surge;
    /**
     * Once either flag is set, advance ignores further progress, so a contract can never be both
     * won and lost.
     */
    private boolean contractDone, contractLost;
    private UUID carrier;
    private UUID bossId;
    private BlockPos defendAt;
    /**
     * The squad size at launch, kept fixed so that scale() does not shrink when players drop out
     * mid-run.
     */
    private final int squadAtStart;
    private final RandomSource rnd;
    // per-player, transient
    private final java.util.Map<UUID, Integer> reviving = new java.util.HashMap<>();
    /**
     * Kill counts since the last pause and the tick of each player's last kill; tick clears a
     * streak 120 ticks after that player's last kill.
     */
    private final java.util.Map<UUID, Integer> streak = new java.util.HashMap<>(), lastKill = new java.util.HashMap<>();

    /**
     * Plans the whole run up front: candidate spots, the exit, contract sites and filler sites,
     * all as coordinates only. Nothing is built in the world until realize sees a squadmate close
     * by.
     */
    private Expedition(ServerLevel level, Zone zone, Contract contract, BlockPos origin, int squad, int turn) {
        // Pre-increment, so the first id is one past the clock reading taken when the class
        // loaded.
        this.id = ++counter;
        this.level = level;
        this.zone = zone;
        this.contract = contract;
        this.origin = origin;
        this.squadAtStart = squad;
        // The level's own random source. It is shared with everything else in that level, so runs
        // are not reproducible from a seed.
        this.rnd = level.getRandom();
        // Candidate spots come from the big area marks of the map plan; arenas are left out.
        for (MapPlan.Mark m : MapPlan.of(zone.id))
            if (m.big() && !m.kind().equals("arena"))
                for (int[] off : spots(m.kind())) {
                    // m.at turns an offset relative to the mark into world x and z; the mark's
                    // index is kept as a third element so place can look up its name for the site
                    // label.
                    int[] w = m.at(off[0], off[1]);
                    hotspots.add(new int[] {w[0], w[1], m.index()});
                }
        // Collections.shuffle wants a java.util.Random, so one is seeded from the level's random
        // source.
        Collections.shuffle(hotspots, new java.util.Random(rnd.nextLong()));
        // The way out is a far-off extract mark, with a little randomness; without any, the spot
        // mirrored across the map's centre.
        List<MapPlan.Mark> pads = MapPlan.of(zone.id, "extract");
        MapPlan.Mark far = null;
        double best = -1;
        for (MapPlan.Mark m : pads) {
            // Squared distance weighted by a random 0.7 to 1.3, so the farthest pad usually wins
            // but not always: a pad 100 blocks off (10000) rolled at 0.75 scores 7500 and loses to
            // one 90 blocks off (8100) rolled at 1.2, which scores 9720.
            double d = sq(m.x() - origin.getX(), m.z() - origin.getZ()) * (0.7 + rnd.nextDouble() * 0.6);
            if (d > best) { best = d; far = m; }
        }
        // With no extract mark, the exit is the drop point mirrored through the map's centre: a
        // drop at (50, -30) puts the exit at (-50, 30).
        this.exit = new Site("extract", far == null ? -origin.getX() : far.x(), far == null ? -origin.getZ() : far.z());
        this.exit.label = far == null ? "Extraction" : far.name();
        // Added before any place call, so clear() keeps contract sites and filler at least the gap
        // distance away from the exit.
        sites.add(exit);

        int t = zone.tier;
        switch (contract.type()) {
            // Two more caches than the goal, so a salvage run survives a couple of unreachable
            // ones: a goal of 5 places 7, each with an even chance of taking a landmark spot.
            case SALVAGE -> place("cache", contract.goal() + 2, 0.5);
            case RESEARCH -> place("bloom", contract.goal() + 1, 0.4);
            case RECOVERY -> place("device", 1, 1.0);
            case DEFENSE -> place("generator", 1, 1.0);
            case RECON -> {
                // Survey the big area marks, in an order that rotates with each run.
                List<MapPlan.Mark> marks = new ArrayList<>();
                for (MapPlan.Mark m : MapPlan.of(zone.id))
                    if (m.big() && !m.kind().equals("arena")) marks.add(m);
                // Marks are visited starting from turn, wrapping around. With 3 marks, a turn of 4
                // and a goal of 2, indexes 1 and 2 are surveyed; a goal larger than the mark count
                // returns to marks already used. With no marks, no markers are placed.
                for (int i = 0; i < contract.goal() && !marks.isEmpty(); i++) {
                    MapPlan.Mark m = marks.get((turn + i) % marks.size());
                    // Recon always uses a mark's first offset, so each survey point sits at a
                    // fixed spot of that mark.
                    int[] off = spots(m.kind()).get(0);
                    int[] w = m.at(off[0], off[1]);
                    Site s = new Site("marker", w[0], w[1]);
                    s.label = m.name();
                    s.landmark = true;
                    sites.add(s);
                }
            }
            case SABOTAGE -> place("pylon", 3, 0.7);
            case PURGE -> place("hive", contract.goal(), 0.6);
            case RESCUE -> place("cage", contract.goal(), 0.8);
            case UPLINK -> place("uplink", 3, 0.8);
            case SUPPLY -> place("supply", 3, 0.5);
            // At most one named site (none for a goal of 0). A hunt's whole pack is spawned at
            // that one site by make.
            case HUNT, BOUNTY -> place("named", Math.min(contract.goal(), 1), 1.0);
            case BOSS -> {
                MapPlan.Mark a = MapPlan.arena(zone.id);
                if (a != null) {
                    Site s = new Site("boss", a.x(), a.z());
                    s.label = a.name();
                    sites.add(s);
                }
                // A named boss contract is a guard to break, so it also gets named sites; tick
                // runs boss() only for contracts that are not named.
                if (contract.named()) place("named", contract.goal(), 1.0);
            }
            default -> {
            }
        }
        // Whatever the contract: the odd cache off the beaten path, and bloom samples to be had in passing.
        place("cache", (zone.roofed() ? 6 : 8) + t, 0.35);
        place("bloom", 3, 0.2);
        // The first world event comes 1500 to 2199 ticks in on tier 1, and 900 to 1599 ticks in on
        // higher tiers.
        this.nextEvent = (zone.tier == 1 ? 1500 : 900) + rnd.nextInt(700);
        this.nextBanter = 1500 + rnd.nextInt(1200);
    }

    /** The offsets around an area mark of a kind where sites can go. */
    private static List<int[]> spots(String kind) {
        // Offsets in blocks from a mark's centre, one list per mark kind; unknown kinds get just
        // the centre. The constructor adds every offset as a candidate spot, while recon uses only
        // the first.
        return switch (kind) {
            case "factory" -> List.of(new int[]{-30, 0}, new int[]{30, 0}, new int[]{0, -22});
            case "bridge" -> List.of(new int[]{0, 0}, new int[]{-60, 0}, new int[]{60, 0});
            case "highway" -> List.of(new int[]{0, 3}, new int[]{-60, 0}, new int[]{60, 0});
            case "rail_bridge" -> List.of(new int[]{0, 0}, new int[]{-50, 0}, new int[]{93, 6});
            case "ruins" -> List.of(new int[]{20, 0}, new int[]{-20, 0}, new int[]{0, -25});
            case "bloom_tree" -> List.of(new int[]{9, 9}, new int[]{-12, 6});
            case "pumps" -> List.of(new int[]{0, -12}, new int[]{20, -8});
            case "skybridge", "lava_bridge" -> List.of(new int[]{0, 0}, new int[]{-45, 0}, new int[]{45, 0});
            case "ship" -> List.of(new int[]{0, 11}, new int[]{-12, -10});
            case "tower" -> List.of(new int[]{0, -10}, new int[]{10, 0});
            case "chapel" -> List.of(new int[]{0, -21}, new int[]{11, 0});
            case "boardwalk" -> List.of(new int[]{-32, 0}, new int[]{6, 32}, new int[]{24, 26});
            case "vessel_rows" -> List.of(new int[]{0, 0}, new int[]{-20, 4});
            case "throne" -> List.of(new int[]{-18, 0}, new int[]{0, 22});
            case "monoliths" -> List.of(new int[]{0, 0}, new int[]{14, 10});
            case "wall" -> List.of(new int[]{0, -7}, new int[]{40, -7}, new int[]{-40, 7});
            case "camp", "outpost" -> List.of(new int[]{0, 0}, new int[]{6, -6});
            case "hive" -> List.of(new int[]{17, 0}, new int[]{0, 0});
            case "dam" -> List.of(new int[]{0, 0}, new int[]{-40, 0}, new int[]{40, -14});
            default -> List.of(new int[]{0, 0});
        };
    }

    /**
     * Adds exactly n sites of a type. Each one first tries, with the given chance, the first clear
     * unused landmark spot, then falls back to random scatter.
     */
    private void place(String type, int n, double hotspotChance) {
        for (int i = 0; i < n; i++) {
            Site s = null;
            // Sometimes a site takes a free landmark spot, so compasses point at something you actually
            // walk up to; everything else scatters.
            if (rnd.nextDouble() < hotspotChance)
                for (var it = hotspots.iterator(); it.hasNext() && s == null;) {
                    int[] h = it.next();
                    if (clear(h[0], h[1], 18)) {
                        // Used spots are removed, so no two sites share a landmark spot.
                        it.remove();
                        s = new Site(type, h[0], h[1]);
                        s.landmark = true;
                        // h[2] is the mark index recorded in the constructor; if the plan no
                        // longer has that mark, the site just goes unlabelled.
                        MapPlan.Mark m = MapPlan.get(zone.id, h[2]);
                        s.label = m == null ? "" : m.name();
                    }
                }
            for (int tries = 0; s == null && tries < 24; tries++) {
                int span = 200;
                // Scatter is uniform over x and z in -200..199 around the map origin, not around
                // the drop.
                int x = rnd.nextInt(span * 2) - span, z = rnd.nextInt(span * 2) - span;
                // On the last of the 24 tries the clear check is skipped, so the loop always
                // yields a site even on a crowded map, possibly on top of another one.
                if (!clear(x, z, 22) && tries < 23) continue;
                s = new Site(type, x, z);
            }
            sites.add(s);
        }
    }

    /**
     * A spot is clear when it is at least 40 blocks from the drop (1600 = 40 squared), inside the
     * map plan, at least gap blocks from every planned site, and more than 30 blocks from the
     * arena (900 = 30 squared).
     */
    private boolean clear(int x, int z, double gap) {
        if (sq(x - origin.getX(), z - origin.getZ()) < 1600) return false;
        if (!MapPlan.inside(x, z)) return false;
        for (Site s : sites) if (sq(x - s.x, z - s.z) < gap * gap) return false;
        MapPlan.Mark a = MapPlan.arena(zone.id);
        return a == null || sq(x - a.x(), z - a.z()) > 900;
    }

    /**
     * Squared length of (a, b). Callers compare it against squared radii, which avoids square
     * roots.
     */
    private static double sq(double a, double b) { return a * a + b * b; }

    // ---- squad lifecycle ----

    public static Expedition of(ServerPlayer p) {
        Long id = BY_PLAYER.get(p.getUUID());
        return id == null ? null : ACTIVE.get(id);
    }

    public static Expedition byId(long id) { return ACTIVE.get(id); }

    /** Pick a contract and send everyone within 8 blocks of the leader out to it. */
    public static void launch(ServerPlayer leader, Zone zone, int offer) {
        if (zone == null) { Rpg.say(leader, "That map does not exist any more. Pick another one.", 0xE86A5A); return; }
        if (of(leader) != null) {
            Rpg.say(leader, "You are already out on an expedition. Get to the extraction beacon first (or /slit launch if you are stuck).", 0xE86A5A);
            return;
        }
        RpgData d = Rpg.data(leader);
        if (!zone.open(d) && !leader.isCreative()) {
            Rpg.say(leader, zone.name + " is not open yet: " + zone.requirement() + ".", 0xE86A5A);
            return;
        }
        MinecraftServer server = leader.level().getServer();
        ServerLevel level = server.getLevel(zone.key);
        if (level == null) {
            Rpg.say(leader, "That map's dimension is missing from this world. (Maps are added when a world is created with the mod installed.)", 0xE82A3A);
            return;
        }
        List<Contract> offers = Contract.offers(zone, d);
        // floorMod maps any offer index into the list, including negative ones: -1 with three
        // offers picks the last.
        Contract contract = offers.get(Math.floorMod(offer, offers.size()));

        List<ServerPlayer> squad = new ArrayList<>();
        // The squad is everyone alive, not spectating, within 8 blocks (64 = 8 squared) and not
        // already on a run; the leader qualifies at distance zero under the same terms.
        for (ServerPlayer p : leader.level().players())
            if (p.isAlive() && !p.isSpectator() && p.distanceToSqr(leader) < 64 && of(p) == null)
                squad.add(p);

        RandomSource rnd = level.getRandom();
        var border = level.getWorldBorder();
        // The border is only written when the size or the x centre differ from 450 centred on 0,
        // so repeat launches into the same level leave it alone.
        if (border.getSize() != 450.0 || border.getCenterX() != 0) {
            border.setCenter(0, 0);
            border.setSize(450.0);
            border.setWarningBlocks(12);
        }
        // Drop at a random drop mark, or at a random spot near the middle when the map has none.
        List<MapPlan.Mark> drops = MapPlan.of(zone.id, "drop");
        int ox, oz;
        if (drops.isEmpty()) {
            // Without drop marks, the drop is anywhere in -112..112 on both axes.
            ox = rnd.nextInt(225) - 112;
            oz = rnd.nextInt(225) - 112;
        } else {
            MapPlan.Mark drop = drops.get(rnd.nextInt(drops.size()));
            ox = drop.x();
            oz = drop.z();
        }
        // Load the drop chunk before looking for footing; build a pad if there is none.
        level.getChunk(ox >> 4, oz >> 4);
        // Searches for footing around y 64. When that yields null, claim makes a patch and pad
        // builds on it, so feet is never null after this.
        BlockPos feet = Sites.stand(level, ox, oz, zone.roofed(), 64);
        if (feet == null) {
            feet = Sites.claim(level, ox, oz, zone.roofed(), 64, 2, zone.tier);
            Sites.pad(level, feet, zone.tier, false);
        }

        // the turn counts every run this character has been on in this zone; it rotates recon landmarks
        int turn = d.n("c.extract." + zone.id) + d.n("c.fail." + zone.id) + zone.index;
        Expedition e = new Expedition(level, zone, contract, feet, squad.size(), turn);
        // Registered before any player is bound, so of() resolves for each squad member as soon as
        // BY_PLAYER is written.
        ACTIVE.put(e.id, e);

        int i = 0;
        for (ServerPlayer p : squad) {
            e.party.add(p.getUUID());
            BY_PLAYER.put(p.getUUID(), e.id);
            RpgData pd = Rpg.data(p);
            // The u.* counters hold what is carried this run; they start at zero and only reach
            // the real balances through finish.
            for (String c : RpgData.CURRENCIES) pd.set("u." + c, 0);
            pd.set("run", zone.id);
            // fresh run state, and the squad drops healed
            Rpg.Run r = Rpg.run(p);
            r.downed = 0;
            r.downs = 0;
            r.beacon = null;
            Rpg.restore(p);
            // the first cure trial gives absorption hearts at the drop
            if (pd.has("r.cure_trial_1"))
                p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.ABSORPTION, 6000, 0, true, false, true));
            // Players are set on a 1.5-block circle around the drop, 1.6 radians apart, so a squad
            // of four fans out instead of stacking in one block.
            double a = i++ * 1.6;
            p.teleportTo(level, feet.getX() + 0.5 + Math.cos(a) * 1.5, feet.getY() + 0.1,
                feet.getZ() + 0.5 + Math.sin(a) * 1.5, Set.of(), p.getYRot(), 0, false);
            // Cleared so that the teleport does not count as a fall.
            p.fallDistance = 0;
            Rpg.banner(p, zone.name.toUpperCase(java.util.Locale.ROOT),
                Zone.TIER_NAMES[zone.tier] + "  |  " + contract.type().title + ": " + contract.title(),
                Zone.TIER_COLOURS[zone.tier]);
            Rpg.note(p, contract.text()
                + "  Objectives are the yellow ! on your compass; the extraction is the green dot. "
                + "What you pick up is only yours once you are out.");
            Supplies.loadout(p);
        }
        Comms.launch(squad, zone, contract, rnd);
        Fx.sound(level, Vec3.atCenterOf(feet), SoundEvents.BEACON_ACTIVATE, 1, 0.8f);
    }

    /** Send home a player whose expedition ended while they were away; what they carried is lost. */
    public static void strand(ServerPlayer p) {
        RpgData d = Rpg.data(p);
        for (String c : RpgData.CURRENCIES) d.set("u." + c, 0);
        d.set("run", "");
        ServerLevel lab = p.level().getServer().getLevel(Zone.LAB);
        if (lab != null) { Rpg.restore(p); Rpg.arriveLab(p, lab); }
        Rpg.say(p, "The expedition ended while you were away. Whatever you were carrying is still out there.", 0xE86A5A);
    }

    /** Advance every active expedition by one tick, dropping those with nobody left. */
    public static void tickAll(MinecraftServer server) {
        for (Expedition e : new ArrayList<>(ACTIVE.values())) {
            try { e.tick(); }
            catch (RuntimeException ex) {
                sai.slitmod.SlitMod.LOGGER.error("An expedition failed to tick", ex);
            }
            if (e.party.isEmpty()) ACTIVE.remove(e.id);
        }
    }

    /**
     * Party members present in this level and alive, downed ones included.
     */
    private List<ServerPlayer> members() {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID u : party) if (level.getPlayerByUUID(u) instanceof ServerPlayer p && p.isAlive()) out.add(p);
        return out;
    }

    /**
     * Like members(), without anyone currently downed; revives and downs use this to tell who can
     * help.
     */
    private List<ServerPlayer> standing() {
        List<ServerPlayer> out = members();
        out.removeIf(p -> Rpg.run(p).downed > 0);
        return out;
    }

    // ---- the run ----

    private void tick() {
        ticks++;
        // drop anyone who left the server or the map
        for (var it = party.iterator(); it.hasNext();) {
            UUID u = it.next();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(u);
            if (p == null || p.level() != level) {
                it.remove();
                BY_PLAYER.remove(u);
                if (u.equals(carrier)) loseDevice();
            }
        }
        List<ServerPlayer> squad = members();
        // With no live member here (everyone left, or everyone present is dead), nothing else
        // advances this tick.
        if (squad.isEmpty()) return;

        // sites near the squad every 10 ticks, roaming mobs every 40
        if (ticks % 10 == 3) realize(squad);
        if (ticks % 40 == 11 && ticks > 160) populate(squad);
        // night vision under a roof or at night
        if (ticks % 100 == 7 && (zone.roofed() || !level.isBrightOutside() || sai.slitmod.world.BladeVisits.isNight(level)))
            for (ServerPlayer p : squad) p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.NIGHT_VISION, 400, 0, true, false, true));

        downed(squad);
        if (surge > 0) surge--;
        if (blackout > 0) blackout--;
        if (storm > 0) storm(squad);
        if (defending > 0) defend(squad);
        if (uploading >= 0) upload(squad);
        if (contract.type() == Contract.Type.BOSS && !contract.named()) boss(squad);
        // The challenge goal is in seconds; a goal of 300 is lost on tick 6001. The run goes on,
        // and finish still pays for extracting in time only if this flag stays unset.
        if (contract.type() == Contract.Type.CHALLENGE && !contractDone && !contractLost && ticks > contract.goal() * 20) {
            contractLost = true;
            tell("Too slow. The challenge is off, but the extraction is still there.", 0xE86A5A);
        }
        for (ServerPlayer p : squad)
            if (lastKill.containsKey(p.getUUID()) && ticks - lastKill.get(p.getUUID()) > 120) streak.remove(p.getUUID());

        // Extraction has its own clock and ambushes, so world events and banter stop for good once
        // it is called.
        if (phase == 2) { extracting(squad); return; }

        // the world acts on its own, and so does the squad
        if (ticks >= nextEvent) {
            // Later events come 1300 to 2299 ticks apart, plus 900 more on tier 1.
            nextEvent = ticks + 1300 + rnd.nextInt(1000) + (zone.tier == 1 ? 900 : 0);
            event(squad);
        } else if (ticks >= nextBanter && defending == 0 && uploading < 0 && bossState != 1) {
            nextBanter = ticks + 2600 + rnd.nextInt(2400);
            Comms.banter(squad, rnd);
        }
    }

    private void tell(String text, int colour) {
        for (ServerPlayer p : members()) Rpg.say(p, text, colour);
    }

    /** Build the sites the squad has come close to. */
    private void realize(List<ServerPlayer> squad) {
        for (int i = 0; i < sites.size(); i++) {
            Site s = sites.get(i);
            if (s.made) continue;
            // only once a squadmate is within 64 blocks and the spot is loaded
            ServerPlayer near = null;
            for (ServerPlayer p : squad) if (sq(p.getX() - s.x, p.getZ() - s.z) < 64 * 64) near = p;
            if (near == null || !level.isLoaded(new BlockPos(s.x, 64, s.z))) continue;
            // Set before building, so a site whose construction throws is not attempted again.
            s.made = true;
            make(s, i, near.getBlockY());
        }
    }

    /** Somewhere to stand at a site: the spot itself, a few nudged spots, else a claimed patch. */
    private BlockPos feet(Site s, int aroundY, int half) {
        BlockPos feet = Sites.stand(level, s.x, s.z, zone.roofed(), aroundY);
        for (int r = 1; r <= 3 && feet == null; r++)
            feet = Sites.stand(level, s.x + r * 2, s.z - r, zone.roofed(), aroundY);
        if (feet == null) feet = Sites.claim(level, s.x, s.z, zone.roofed(), aroundY, half, zone.tier);
        return feet;
    }

    /**
     * Spawns the prop with a random facing and binds it to this run and site index, which is how
     * interact later finds the site. It may return null.
     */
    private Prop prop(Prop.Kind kind, BlockPos feet, int index) {
        Prop prop = Prop.spawn(level, kind, Vec3.atBottomCenterOf(feet), rnd.nextFloat() * 360);
        if (prop != null) prop.of(this, index);
        return prop;
    }

    /**
     * Builds a site's prop, dressing and guards. Each case sets s.feet, which boss() and
     * extracting rely on.
     */
    private void make(Site s, int index, int aroundY) {
        int tier = zone.tier;
        switch (s.type) {
            case "cache", "corrupted", "convoy" -> {
                BlockPos feet = feet(s, aroundY, 1);
                // landmark sites already stand in a building; every third scattered one gets a ruin
                if (!s.landmark && index % 3 == 0) Sites.ruin(level, feet, tier);
                s.feet = feet;
                // On tier 2 and up, one plain cache in seven becomes a mimic instead, except on
                // salvage runs where caches are the goal. The site is marked done at once, so it
                // leaves the compass and has no prop to open.
                if (s.type.equals("cache") && tier >= 2 && rnd.nextInt(7) == 0 && Foe.of("mimic") != null
                    && contract.type() != Contract.Type.SALVAGE) {
                    Infected.spawn(level, Foe.of("mimic"), Vec3.atBottomCenterOf(feet), this, scale());
                    s.done = true;
                    break;
                }
                prop(Prop.Kind.CACHE, feet, index);
                // Only corrupted and convoy caches get the two guards; plain caches are left
                // alone.
                if (!s.type.equals("cache"))  // the good kind, and convoys, are guarded
                    for (int g = 0; g < 2; g++) guard(feet, false);
            }
            case "bloom" -> {
                BlockPos feet = feet(s, aroundY, 1);
                Sites.bloom(level, feet);
                s.feet = feet;
                prop(Prop.Kind.BLOOM_NODE, feet, index);
            }
            case "extract" -> {
                BlockPos feet = feet(s, aroundY, 3);
                s.feet = feet;
                prop(Prop.Kind.EXTRACT, feet, index);
            }
            case "device", "signal", "transmission", "marker" -> {
                BlockPos feet = feet(s, aroundY, 1);
                // Markers and landmark sites sit at existing map features, so only scattered
                // device, signal and transmission sites get a ruin.
                if (!s.landmark && !s.type.equals("marker")) Sites.ruin(level, feet, tier);
                s.feet = feet;
                prop(s.type.equals("device") ? Prop.Kind.DEVICE : Prop.Kind.MARKER, feet, index);
                // Transmissions are unguarded, markers get one guard, devices and signals two.
                int guards = s.type.equals("transmission") ? 0 : s.type.equals("marker") ? 1 : 2;
                for (int g = 0; g < guards; g++) guard(feet, false);
            }
            case "generator" -> {
                BlockPos feet = feet(s, aroundY, 2);
                if (!s.landmark) Sites.mast(level, feet, tier);
                s.feet = feet;
                prop(Prop.Kind.GENERATOR, feet, index);
            }
            case "pylon" -> {
                BlockPos feet = feet(s, aroundY, 1);
                s.feet = feet;
                prop(Prop.Kind.PYLON, feet, index);
                // 2 + tier/2 guards, so 4 on tier 4; on tier 3 and up the first one is elite.
                for (int g = 0; g < 2 + tier / 2; g++) guard(feet, g == 0 && tier >= 3);
            }
            case "hive" -> {
                BlockPos feet = feet(s, aroundY, 2);
                Sites.bloom(level, feet);
                s.feet = feet;
                Prop prop = prop(Prop.Kind.HIVE, feet, index);
                // Hive toughness scales by tier: 70 on tier 1, 130 on tier 3.
                if (prop != null) prop.hp(40 + tier * 30);
                // no guards pre-seeded: the hive calls them out (hiveCalls)
            }
            case "cage" -> {
                BlockPos feet = feet(s, aroundY, 1);
                s.feet = feet;
                prop(Prop.Kind.CAGE, feet, index);
                for (int G = 0; G < 3; G++) guard(feet, false);
            }
            case "uplink" -> {
                BlockPos feet = feet(s, aroundY, 1);
                s.feet = feet;
                prop(Prop.Kind.UPLINK, feet, index);
            }
            case "supply" -> {
                BlockPos feet = feet(s, aroundY, 1);
                s.feet = feet;
                prop(Prop.Kind.SUPPLY, feet, index);
                if (rnd.nextBoolean()) guard(feet, false);
            }
            case "named" -> {
                // the named target (or a hunt's pack) with its escort
                BlockPos feet = feet(s, aroundY, 2);
                s.feet = feet;
                Foe foe = Foe.of(contract.foe());
                // A hunt spawns its whole goal as a pack at this one site; other contracts spawn
                // one target. The targets are scaled at twice the squad scale.
                int n = contract.type() == Contract.Type.HUNT ? contract.goal() : 1;
                for (int g = 0; g < n && foe != null; g++) {
                    BlockPos at = Sites.around(level, feet, 1, 5, zone.roofed());
                    Infected mob = Infected.spawn(level, foe, Vec3.atBottomCenterOf(at != null ? at : feet), this, scale() * 2);
                    if (mob == null) continue;
                    mob.tag = "named";
                    mob.setPersistenceRequired();
                    // A generated name only for a one-mob hunt; packs and other contracts take the
                    // contract title.
                    mob.setCustomName(Component.literal(contract.type() == Contract.Type.HUNT && n == 1
                        ? "\"" + Names.grim(rnd) + "\" the " + foe.name : contract.title())
                        .withStyle(st -> st.withColor(0xFFC21A)));
                    mob.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.GLOWING, 100000, 0, true, false, false));
                    var sc = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
                    if (sc != null) sc.setBaseValue(1.35);
                    // a bounty is a mega version of the foe under the bounty's name
                    if (contract.type() == Contract.Type.BOUNTY) {
                        // The bounty's display name is the contract title without its "Bounty: "
                        // prefix. The tag is set again afterwards so that kill() counts the mob as
                        // the named target.
                        mob.mega(contract.title().replace("Bounty: ", "") + " the " + foe.name, 1.35,
                            3.0 + zone.tier * 0.5, 0xE8343A);
                        mob.tag = "named";
                    }
                }
                for (int g = 0; g < 3; g++) guard(feet, false);
            }
            case "boss" -> {
                // the boss itself is spawned by boss() when the squad comes near; keep an anchor site
                MapPlan.Mark a = MapPlan.arena(zone.id);
                // Only the anchor is built here; boss() refuses to run until this feet is set.
                s.feet = feet(s, aroundY, 2);
                if (a != null) tell("You're on the road to " + a.name() + ". Whatever is in there knows you are coming.", zone.bossColour());
            }
            default -> {
            }
        }
    }

    /**
     * Mob and boss strength grows by 0.35 per extra squadmate at launch: a squad of 3 gives 1.7. A
     * squad of 0 counts as 1.
     */
    private double scale() { return 1.0 + 0.35 * (Math.max(1, squadAtStart) - 1); }

    /**
     * Draws up to six more foes after an initial random one. Mimics are skipped. It returns at
     * once on a foe whose elite flag matches the wish, or, when an elite is wanted, on one of at
     * least the current best's tier. Otherwise it keeps the last draw; if even that is still a
     * mimic (the first and every later draw were), it falls back to the zone's first foe.
     */
    private Foe pick(boolean wantElite) {
        // a random foe of the zone, preferring the wanted kind of elite; never a mimic
        Foe best = zone.foes.get(rnd.nextInt(zone.foes.size()));
        for (int i = 0; i < 6; i++) {
            Foe f = zone.foes.get(rnd.nextInt(zone.foes.size()));
            if (f.is("MIMIC")) continue;
            if (f.elite() == wantElite || (wantElite && f.tier >= best.tier)) return f;
            best = f;
        }
        return best.is("MIMIC") ? zone.foes.get(0) : best;
    }

    /**
     * Spawns one foe 2 to 6 blocks from the spot, or on the spot itself when no footing is found
     * there.
     */
    private Infected guard(BlockPos near, boolean elite) {
        BlockPos at = Sites.around(level, near, 2, 6, zone.roofed());
        if (at == null) at = near;
        Foe foe = pick(elite);
        return Infected.spawn(level, foe, Vec3.atBottomCenterOf(at), this, scale());
    }

    /**
     * Runs every 40 ticks. For each member below the wanted local count, it may send one pack from
     * 16 to 28 blocks away, aimed at that player.
     */
    private void populate(List<ServerPlayer> squad) {
        boolean easy = zone.tier == 1;
        // how many mobs to keep around each player: more for bigger squads, surges, storms and held stages
        int want = (easy ? 2 : 3) + zone.tier / 2 + (squad.size() - 1) * 2 + (surge > 0 ? (easy ? 2 : 4) : 0)
            + (storm > 0 ? 3 : 0) + (phase == 2 ? 2 : 0) + (defending > 0 || uploading >= 0 ? (easy ? 2 : 3) : 0);
        for (ServerPlayer p : squad) {
            // Only this run's live mobs within 44 blocks count, so another squad's mobs do not
            // hold back spawns here.
            int near = level.getEntitiesOfClass(Infected.class, p.getBoundingBox().inflate(44),
                m -> m.isAlive() && m.run() == id).size();
            // Even below the target, one check in two on tier 1 (one in three above that) sends
            // nothing, so mobs trickle in.
            if (near >= want || rnd.nextInt(easy ? 2 : 3) == 0) continue;
            if (bossState == 1) continue;  // the boss fight is the mob
            BlockPos from = Sites.around(level, p.blockPosition(), 16, 28, zone.roofed());
            if (from == null || !MapPlan.inside(from.getX(), from.getZ())) continue;
            // Elite odds per pack: 1 in 5 on tier 4 and up, 1 in 16 on tier 1, otherwise 1 in 9.
            Foe foe = pick(rnd.nextInt(zone.tier >= 4 ? 5 : easy ? 16 : 9) == 0);
            // ELIMINATION: half of the local trouble is the requested kind
            if (contract.type() == Contract.Type.ELIMINATION && !contractDone && rnd.nextInt(2) == 0
                && Foe.of(contract.foe()) != null) foe = Foe.of(contract.foe());
            // Swarm foes come in 2 to 3 on tier 1 and 3 to 4 above it. Elites, and everything on
            // tier 1, come alone; the rest come in 1 or 2.
            int pack = foe.is("SWARM") ? (easy ? 2 : 3) + rnd.nextInt(2) : (foe.elite() || easy) ? 1 : 1 + rnd.nextInt(2);
            for (int q = 0; q < pack; q++) {
                Infected mob = Infected.spawn(level, foe, Vec3.atBottomCenterOf(from)
                    .add((rnd.nextDouble() - 0.5) * 2, 0, (rnd.nextDouble() - 0.5) * 2), this, scale());
                if (mob != null) mob.setTarget(p);  // they know roughly where you are
            }
        }
    }

    // ---- interactions ----

    public void interact(ServerPlayer p, Prop prop) {
        if (!party.contains(p.getUUID()) || Rpg.run(p).downed > 0 || prop.spent()) return;
        Site s = prop.site >= 0 && prop.site < sites.size() ? sites.get(prop.site) : null;
        int tier = zone.tier;
        switch (prop.kind()) {
            case CACHE -> {
                // Rich means corrupted and convoy caches, which are any cache site not of the
                // plain type.
                boolean rich = s != null && !s.type.equals("cache");
                prop.spend("open", 18);
                Fx.sound(level, prop.position(), SoundEvents.CHEST_OPEN, 1, 0.9f);
                Fx.burst(level, Fx.dust(0xFFC21A, 1.2f), prop.position().add(0, 0.8, 0), 14, 0.3, 0.05);
                RpgData d = Rpg.data(p);
                // Rolls per opening: one base, one more for Morrow, two more if rich, so up to 4.
                int rolls = 1 + (d.hero() == Hero.MORROW ? 1 : 0) + (rich ? 2 : 0);
                for (int i = 0; i < rolls; i++) {
                    // Each roll pays currency 0 to every member: on tier 2 that is 22 plus 0 to
                    // 19.
                    share(0, 10 + tier * 6 + rnd.nextInt(8 + tier * 6));
                    if (rnd.nextInt(4) == 0) share(1, 3 + tier * 2 + rnd.nextInt(4));
                    if (tier >= 2 && rnd.nextInt(rich ? 2 : 5) == 0) share(4, 1);
                    if (tier >= 4 && rnd.nextInt(rich ? 4 : 14) == 0) share(2, 1);
                }
                if (d.hero() == Hero.JUNE && rnd.nextInt(5) == 0) {
                    share(4, 1);
                    Rpg.note(p, "One more thing: there was something taped under the lid.");
                }
                if (rnd.nextInt(6) == 0) Supplies.find(p, rnd);
                if (s != null) {
                    s.done = true;
                    if (s.type.equals("corrupted")) {
                        tell("It was bait.", 0xD85AD0);
                        for (int g = 0; g < 4; g++) guard(prop.blockPosition(), g == 0 && tier >= 3);
                    }
                }
                // Salvage counts every cache prop opened, rich ones included.
                if (contract.type() == Contract.Type.SALVAGE) advance(1);
                Heroes.chargeDuo(p, 8);
            }
            case BLOOM_NODE -> {
                prop.spend("harvest", 14);
                Fx.sound(level, prop.position(), SoundEvents.FUNGUS_BREAK, 1, 0.7f);
                Fx.burst(level, Fx.dust(0xD85AD0, 1.6f), prop.position().add(0, 0.8, 0), 24, 0.5, 0.03);
                share(3, 1 + (tier >= 3 ? 1 : 0) + (surge > 0 ? 1 : 0));
                share(1, 2 + tier);
                p.addEffect(new net.minecraft.world.effect.MobEffectInstance(ModEffects.BLOOM, 60, 0));
                if (s != null) s.done = true;
                if (contract.type() == Contract.Type.RESEARCH) advance(1);
                if (rnd.nextInt(3) == 0) guard(prop.blockPosition(), false);
            }
            case DEVICE -> {
                prop.spend("take", 6);
                // The device lives on a player rather than in the world. The carrier leaving or
                // going out loses it, and finish checks that someone still holds it.
                carrier = p.getUUID();
                if (s != null) s.done = true;
                Fx.sound(level, prop.position(), SoundEvents.ITEM_PICKUP, 1, 0.7f);
                p.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.GLOWING, 100000, 0, true, false, false));
                tell(p.getName().getString() + " has the device. Get them to the extraction beacon.", 0x6AD4FF);
                phase = Math.max(phase, 1);
                // the post-grab ambush
                for (int g = 0; g < 2 + tier / 2; g++) guard(prop.blockPosition(), false);
            }
            case GENERATOR -> {
                // The relay can't be restarted while it runs or once the contract is decided.
                if (defending > 0 || contractDone || contractLost) return;
                // The goal is seconds of holding; defend() counts this down once per tick.
                defending = contract.goal() * 20;
                defendAt = prop.blockPosition();
                prop.anim("run");
                Fx.sound(level, prop.position(), SoundEvents.BEACON_ACTIVATE, 1.4f, 0.7f);
                tell("The relay is running. Hold it for " + contract.goal() + " seconds. Stay close.", 0xFFC21A);
            }
            case MARKER -> {
                prop.spend("done", 10);
                Fx.sound(level, prop.position(), SoundEvents.EXPERIENCE_ORB_PICKUP, 1, 0.8f);
                if (s != null) s.done = true;
                if (s != null && s.type.equals("signal")) {
                    share(1, 20 * tier);
                    share(0, 20 * tier);
                    for (ServerPlayer m : members()) Rpg.xp(m, 30 * tier);
                    Talk.say(members(), "felix", "Got them! They're on their way back to the Lab. I'm so impressed I almost put my chips down.");
                    for (int g = 0; g < 3; g++) guard(prop.blockPosition(), false);
                } else if (s != null && s.type.equals("transmission")) {
                    share(1, 25 * tier);
                    int n = Rpg.data(p).add("n.transmissions", 1);
                    Talk.say(members(), "static", Story.transmission(n));
                    Lore.found(p, "transmission." + Math.floorMod(n - 1, 8));
                } else {
                    share(1, 4 * tier);
                    if (contract.type() == Contract.Type.RECON) {
                        advance(1);
                        // a little patter, so surveying a map is not just clicking dots
                        if (s != null && !s.label.isEmpty())
                            Talk.say(members(), "felix", pick(
                                "Got eyes on " + s.label + ". Nice. Next.",
                                s.label + ", surveyed. Looks spooky. Moving on.",
                                "That's " + s.label + " done. I'm drawing it on the map. Badly."));
                    }
                    guard(prop.blockPosition(), false);
                }
            }
            case PYLON -> {
                // Progress is only counted when the charge goes off 100 ticks later. The blast
                // hits every living thing in a 12-block box: 6 damage to players and 30 to
                // anything else.
                prop.spend("charge", 100);
                Fx.sound(level, prop.position(), SoundEvents.TNT_PRIMED, 1, 0.8f);
                tell("Charge set! Five seconds, get clear!", 0xFF6A2A);
                Vec3 at = prop.position();
                sai.slitmod.util.Later.in(level, 100, () -> {
                    Fx.burst(level, Fx.BOOM, at.add(0, 1, 0), 4, 1.2, 0);
                    Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), 1.4f, 0.7f);
                    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(at, at).inflate(6), x -> x.isAlive()))
                        e.hurtServer(level, level.damageSources().explosion(null, null), e instanceof ServerPlayer ? 6 : 30);
                    if (s != null) s.done = true;
                    if (contract.type() == Contract.Type.SABOTAGE) advance(1);
                });
                for (int g = 0; g < 2; g++) guard(prop.blockPosition(), false);
            }
            case CAGE -> {
                prop.spend("open", 30);
                Fx.sound(level, prop.position(), SoundEvents.IRON_DOOR_OPEN, 1, 0.8f);
                Fx.burst(level, Fx.dust(0x7AE0FF, 1.4f), prop.position().add(0, 1, 0), 30, 0.4, 0.05);
                if (s != null) s.done = true;
                share(0, 15 * tier);
                for (ServerPlayer m : members()) Rpg.xp(m, 20 * tier);
                Talk.say(members(), "trendy", pick(
                    "Scout's free! I'm pulling them out on the beam. Lovely work, darling.",
                    "Got one! They say thank you, and also 'ow'.",
                    "Scout recovered. They want to know if there are snacks. Felix, no."));
                if (contract.type() == Contract.Type.RESCUE) advance(1);
            }
            case UPLINK -> {
                // Only one upload can run at a time, and a finished terminal can't be reused.
                if (uploading >= 0 || (s != null && s.done)) return;
                uploading = prop.site;
                // Hold time grows with tier: tier 2 needs 21 seconds, or 420 ticks.
                uploadLeft = (15 + tier * 3) * 20;
                defendAt = prop.blockPosition();
                prop.anim("run");
                Fx.sound(level, prop.position(), SoundEvents.BEACON_ACTIVATE, 1.2f, 1.3f);
                tell("Upload started: stay near the terminal for " + (uploadLeft / 20) + " seconds.", 0x3AD0FF);
            }
            case SUPPLY -> {
                prop.spend("open", 18);
                Fx.sound(level, prop.position(), SoundEvents.CHEST_OPEN, 1, 1.2f);
                Fx.burst(level, Fx.dust(0xE8C86A, 1.4f), prop.position().add(0, 0.8, 0), 18, 0.3, 0.05);
                if (s != null) s.done = true;
                share(0, 20 + tier * 10);
                Supplies.find(p, rnd);
                if (contract.type() == Contract.Type.SUPPLY && s != null) advance(1);
            }
            case EXTRACT -> {
                if (phase == 2) return;
                phase = 2;
                // The base wait is 600 ticks, or 300 inside a fast window, plus 40 per tier: tier
                // 3 outside a window gives 720 ticks (36 s), or 360 with a flare.
                extractTimer = (ticks < fastUntil ? 300 : 600) + zone.tier * 40;
                // a signal flare halves the wait
                RpgData pd = Rpg.data(p);
                // The flare is used up by whoever calls the extraction.
                if (pd.n("buff.flare") > 0) { pd.set("buff.flare", 0); extractTimer /= 2;
                    tell(p.getName().getString() + " fired a signal flare: the extraction is coming in fast!", 0x5AE08A); }
                Fx.sound(level, prop.position(), SoundEvents.BEACON_POWER_SELECT, 1.6f, 0.6f);
                prop.anim("call");
                for (ServerPlayer m : members())
                    Rpg.banner(m, "EXTRACTION CALLED", "Hold the pad for " + (extractTimer / 20) + " seconds. They heard it too.", 0x5AE08A);
                Comms.extractionCalled(members(), rnd);
            }
        }
    }

    /**
     * Called when a hive prop is destroyed. It pays every member and counts toward purge, whoever
     * broke it.
     */
    public void hiveDown(ServerPlayer by, Prop prop) {
        Site s = prop.site >= 0 && prop.site < sites.size() ? sites.get(prop.site) : null;
        if (s != null) s.done = true;
        share(3, 2);
        share(0, 20 * zone.tier);
        Fx.burst(level, Fx.dust(0xD85AD0, 2.4f), prop.position().add(0, 1, 0), 60, 1.2, 0.05);
        Fx.sound(level, prop.position(), SoundEvents.SCULK_SHRIEKER_SHRIEK, 1, 0.5f);
        if (contract.type() == Contract.Type.PURGE) advance(1);
    }

    /**
     * The hive adds up to two guards per call, but not while more than 8 live mobs (from any run)
     * are within 16 blocks of it.
     */
    public void hiveCalls(Prop prop) {
        if (level.getEntitiesOfClass(Infected.class, prop.getBoundingBox().inflate(16), LivingEntity::isAlive).size() > 8) return;
        for (int i = 0; i < 2; i++) {
            BlockPos at = Sites.around(level, prop.blockPosition(), 2, 6, zone.roofed());
            if (at != null) Infected.spawn(level, pick(false), Vec3.atBottomCenterOf(at), this, scale());
        }
    }

    private String pick(String... lines) { return lines[rnd.nextInt(lines.length)]; }

    /** Pay a currency to every squad member. */
    private void share(int currency, int amount) { for (ServerPlayer m : members()) Rpg.gain(m, currency, amount); }

    /**
     * Progress after the contract is decided is ignored. Reaching the goal completes it; otherwise
     * each member sees the count on the action bar.
     */
    private void advance(int by) {
        if (contractDone || contractLost) return;
        progress += by;
        if (progress >= contract.goal()) complete();
        else for (ServerPlayer m : members())
            m.sendOverlayMessage(Component.literal(contract.title() + ": " + progress + " / " + contract.goal())
                .withStyle(s -> s.withColor(contract.type().colour)));
    }

    /**
     * Guarded so a second completion does nothing; phase is raised to at least 1, so an extraction
     * already called stays in phase 2.
     */
    private void complete() {
        if (contractDone) return;
        contractDone = true;
        phase = Math.max(phase, 1);
        for (ServerPlayer m : members()) {
            Rpg.banner(m, "CONTRACT COMPLETE", contract.title() + ". Now get to the extraction.", contract.type().colour);
            Fx.sound(level, m.position(), SoundEvents.PLAYER_LEVELUP, 0.8f, 1.4f);
        }
        Comms.contractDone(members(), rnd);
    }

    // ---- kills ----

    public void kill(ServerPlayer killer, Infected mob) {
        Foe f = mob.foe;
        int worth = mob.isMega() ? 20 : f.elite() ? 3 : 1;
        for (ServerPlayer m : members()) {
            if (m.distanceToSqr(mob) > 48 * 48) continue;
            Rpg.xp(m, 6 * f.tier * worth);
            Rpg.gain(m, 0, (f.tier * 2 + rnd.nextInt(f.tier * 3 + 1)) * worth);
        }
        // Samples drop from bloom, cloud and poison foes, one kill in 9, or one in 3 during a
        // surge.
        if (rnd.nextInt(surge > 0 ? 3 : 9) == 0 && (f.is("BLOOM") || f.is("CLOUD") || f.is("POISON"))) share(3, 1);
        RpgData kd = Rpg.data(killer);
        if (rnd.nextInt(kd.has("r.vessel_anatomy") ? 4 : 9) == 0 && f.model.startsWith("vessel")) share(1, 4 + f.tier * 2);
        if (f.tier >= 2 && rnd.nextInt(f.elite() ? 3 : 16) == 0) share(4, 1);
        if (f.elite() && f.tier >= 4 && rnd.nextInt(kd.has("r.zull_cores") ? 4 : 6) == 0) share(2, 1);
        // recon: killing the last scout of the patrol nearby pays out
        if (mob.tag.equals("recon") && level.getEntitiesOfClass(Infected.class, mob.getBoundingBox().inflate(64),
                o -> o != mob && o.isAlive() && o.tag.equals("recon")).isEmpty()) {
            share(zone.tier >= 3 ? 2 : 4, 1);
            Talk.say(members(), "felix", "That was all of the scouts. Whatever they were going to tell the Nemek, they aren't. Nice and quiet.");
        }
        if (contract.type() == Contract.Type.ELIMINATION && contract.hunts(f)) advance(1);
        if (contract.named() && mob.tag.equals("named")) {
            advance(1);
            if (contract.type() == Contract.Type.BOUNTY) {
                Talk.say(members(), "slit", pick(
                    "That's the one. Bounty's yours. Get home and I'll pay up.",
                    "Clean. Proof's on the radio. Collect when you're back.",
                    "...Good. One less of them. Get to the beacon."));
                for (ServerPlayer m : members()) {
                    Rpg.data(m).add("n.bounties", 1);
                    Rpg.trophy(m, "bounty", "Wanted: Dead", "Bring down one of Slit's bounties");
                    if (Rpg.data(m).n("n.bounties") >= 5) Rpg.trophy(m, "bounty5", "Bounty Hunter", "Bring down five of Slit's bounties");
                }
            }
        }
        // The streak counts per killer; the squad hears about it at exactly 10, 20 and 35 kills.
        int s = streak.merge(killer.getUUID(), 1, Integer::sum);
        lastKill.put(killer.getUUID(), ticks);
        if (s == 10 || s == 20 || s == 35) Comms.streak(members(), killer, s, rnd);
        Heroes.chargeDuo(killer, 4);
    }

    // ---- timed stages ----

    private void defend(List<ServerPlayer> squad) {
        defending--;
        boolean held = false;
        for (ServerPlayer p : squad) if (Rpg.run(p).downed == 0 && p.blockPosition().distSqr(defendAt) < 18 * 18) held = true;
        if (!held && defending % 20 == 0) {
            tell("Nobody is at the relay!", 0xE86A5A);
            defending += 60;  // pause... but not forever
            if (defending > contract.goal() * 20 + 400) {
                defending = 0;
                contractLost = true;
                tell("The relay went down. The contract is off, but the extraction is still there.", 0xE86A5A);
                return;
            }
        }
        // Every 100 ticks a wave of 2 plus the squad size comes in at the relay.
        if (defending % 100 == 50) wave(squad, defendAt, 2 + squad.size());
        if (defending % 10 == 0) Fx.ring(level, Fx.dust(0xFFC21A, 1.4f), Vec3.atBottomCenterOf(defendAt).add(0, 0.2, 0), 17, 50);
        // Only reaching zero completes the contract.
        if (defending == 0) complete();
    }

    /**
     * The upload clock only runs while a standing member is within 12 blocks, and the waves of 1
     * plus the squad size come only while it runs.
     */
    private void upload(List<ServerPlayer> squad) {
        boolean held = false;
        for (ServerPlayer p : squad) if (Rpg.run(p).downed == 0 && p.blockPosition().distSqr(defendAt) < 12 * 12) held = true;
        if (held) uploadLeft--;
        else if (ticks % 40 == 0) tell("The upload is paused: somebody has to stay by the terminal.", 0xE86A5A);
        if (held && uploadLeft % 120 == 60) wave(squad, defendAt, 1 + squad.size());
        if (ticks % 10 == 0) Fx.ring(level, Fx.dust(0x3AD0FF, 1.4f), Vec3.atBottomCenterOf(defendAt).add(0, 0.2, 0), 11, 40);
        // Clearing uploading lets the next terminal start; the reward and progress are paid once,
        // here.
        if (uploadLeft <= 0) {
            Site s = uploading >= 0 && uploading < sites.size() ? sites.get(uploading) : null;
            if (s != null) s.done = true;
            uploading = -1;
            share(1, 10 * zone.tier);
            Talk.say(members(), "trendy", pick(
                "Upload's in! Oh, these are lovely files. Next terminal, darling.",
                "Got it. Felix, stop reading over my shoulder.",
                "Done! That one had pictures."));
            if (contract.type() == Contract.Type.UPLINK) advance(1);
        }
    }

    /**
     * Spawns up to n mobs 14 to 22 blocks out, each aimed at a random squad member; spots with no
     * footing are skipped, so a wave can come up short.
     */
    private void wave(List<ServerPlayer> squad, BlockPos at, int n) {
        for (int g = 0; g < n; g++) {
            BlockPos from = Sites.around(level, at, 14, 22, zone.roofed());
            if (from == null) continue;
            Infected mob = Infected.spawn(level, pick(false), Vec3.atBottomCenterOf(from), this, scale());
            if (mob != null && !squad.isEmpty())
                mob.setTarget(squad.get(rnd.nextInt(squad.size())));
        }
    }

    /**
     * Runs each tick for unnamed boss contracts, and only once the arena mark exists and the boss
     * site has been built.
     */
    private void boss(List<ServerPlayer> squad) {
        MapPlan.Mark a = MapPlan.arena(zone.id);
        if (a == null || contractDone) return;
        Site boss = null;
        for (Site si : sites) if (si.type.equals("boss") && si.feet != null) boss = si;
        if (boss == null) return;
        BlockPos centre = boss.feet;
        if (bossState == 0) {
            // The boss spawns when any member gets within 17 blocks of the arena centre, at the
            // centre's x and z and at the height of the boss site's feet.
            for (ServerPlayer p : squad) if (sq(p.getX() - a.x(), p.getZ() - a.z()) < 17 * 17) {
                LivingEntity b = spawnBoss(new BlockPos(a.x(), centre.getY(), a.z()), p);
                // On a failed spawn, nothing changes, and the next tick tries again.
                if (b == null) return;
                bossId = b.getUUID();
                bossState = 1;
                Fx.lightning(level, b.position());
                for (ServerPlayer m : members())
                    Rpg.banner(m, zone.bossName().toUpperCase(java.util.Locale.ROOT), a.name(), zone.bossColour());
                Comms.bossArrives(members(), zone.boss().matches("regret|haxbe|baine") ? zone.boss() : zone.bossName(), rnd);
                return;
            }
        } else if (bossState == 1 && ticks % 20 == 0) {
            Entity b = bossId == null ? null : level.getEntity(bossId);
            if (b == null || !b.isAlive()) {
                // dead, or gone from the arena while the squad is close
                boolean beaten = b != null && !b.isAlive();
                if (!beaten) for (ServerPlayer p : squad)
                    if (sq(p.getX() - a.x(), p.getZ() - a.z()) < 60 * 60)
                        beaten = b == null && ticks > 40 && level.getEntitiesOfClass(LivingEntity.class,
                            new net.minecraft.world.phys.AABB(centre).inflate(60), x -> x.getUUID().equals(bossId)).isEmpty();
                if (beaten) {
                    bossState = 2;
                    // The reward: currency 2 is 1 plus tier/3, and currency 0 is 100 per tier.
                    share(2, 1 + zone.tier / 3);
                    share(0, 100 * zone.tier);
                    Comms.bossDown(members(), rnd);
                    complete();
                } else bossState = 0;
            }
        }
    }

    /**
     * Any boss id not listed and not starting with "mega:" falls through to Baine.
     */
    private LivingEntity spawnBoss(BlockPos at, ServerPlayer near) {
        String id = zone.boss();
        Vec3 pos = Vec3.atBottomCenterOf(at);
        // "mega:<foe>" is a giant version of that foe
        if (id.startsWith("mega:")) {
            Foe foe = Foe.of(id.substring(5));
            if (foe == null) return null;
            Infected mob = Infected.spawn(level, foe, pos, this, scale());
            if (mob != null) {
                mob.mega(zone.bossName(), 2.2, 9.0 * scale(), zone.bossColour());
                mob.setTarget(near);
            }
            return mob;
        }
        EntityType<? extends Mob> type = switch (id) {
            case "king_sporecula" -> ModEntities.KING_SPORECULA.get();
            case "toy_pierce" -> ModEntities.TOY_PIERCE.get();
            case "klauts" -> ModEntities.KLAUTS.get();
            case "oculaspora" -> ModEntities.OCULASPORA.get();
            case "bad_rabbit" -> ModEntities.BAD_RABBIT.get();
            case "nightwood" -> ModEntities.NIGHTWOOD.get();
            case "mother_eye" -> ModEntities.MOTHER_EYE.get();
            case "chibbie" -> ModEntities.CHIBBIE.get();
            case "wafflebot" -> ModEntities.WAFFLEBOT.get();
            case "bbk" -> ModEntities.BBK.get();
            case "piercex" -> ModEntities.PIERCEX.get();
            case "regret" -> ModEntities.REGRET.get();
            case "haxbe" -> ModEntities.HAXBE.get();
            case "true_pierce" -> ModEntities.TRUE_PIERCE.get();
            default -> ModEntities.BAINE.get();
        };
        Mob mob = type.create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null) return null;
        mob.snapTo(pos.x, pos.y, pos.z, 180, 0);
        // bigger squads give the boss more health, as a max health modifier
        if (scale() > 1.0) {
            var h = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
            if (h != null) h.addOrReplacePermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                BOSS_HEALTH, scale() - 1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            mob.setHealth(mob.getMaxHealth());
        }
        level.addFreshEntity(mob);
        return mob;
    }
    /**
     * A fixed identifier, so the modifier added in spawnBoss replaces itself instead of stacking.
     */
    private static final net.minecraft.resources.Identifier BOSS_HEALTH =
        net.minecraft.resources.Identifier.fromNamespaceAndPath("slitmod", "boss_squad");

    /**
     * Outside recovery, losing the carrier only clears it.
     */
    private void loseDevice() {
        carrier = null;
        if (contract.type() == Contract.Type.RECOVERY && !contractDone) {
            contractLost = true;
            tell("The device is gone with them. The contract is off.", 0xE86A5A);
        }
    }

    // ---- death, down and out ----

    /**
     * Someone took a lethal hit inside a map; true if it is handled here. Two downs per run; the third
     * fall ends their part of the run.
     */
    public static boolean fallen(ServerPlayer p) {
        Expedition e = of(p);
        if (e == null) return false;
        Rpg.Run r = Rpg.run(p);
        // A downed player is held at this point, so further lethal hits are absorbed until a
        // revive or the timer ends it.
        if (r.downed > 0) return true;  // already down: nothing more can happen to them
        // Blade's token is spent to get them back on their feet
        RpgData pd = Rpg.data(p);
        if (pd.n("buff.token") > 0) {
            pd.add("buff.token", -1);
            pd.dirty = true;
            // The token puts the player back at 60% health, with resistance at amplifier 4 (level
            // V) for 4 seconds.
            p.setHealth(p.getMaxHealth() * 0.6f);
            p.removeAllEffects();
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.RESISTANCE, 80, 4, true, false, false));
            Rpg.banner(p, "REINFORCED", "Blade's token. He'll be thrilled you used it.", 0x6AD4FF);
            Fx.sound(e.level, p.position(), net.minecraft.sounds.SoundEvents.TOTEM_USE, 0.8f, 1.2f);
            return true;
        }
        // Only standing squadmates can revive, so a fall with everyone else downed ends the run at
        // once.
        List<ServerPlayer> others = e.standing();
        others.remove(p);
        if (!others.isEmpty() && r.downs < 2) {
            r.downs++;
            // 600 ticks is thirty seconds; downed() counts it down and the effects last 20 ticks
            // longer, so they never run out first.
            r.downed = 600;
            p.setHealth(2);
            p.removeAllEffects();
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.SLOWNESS, 620, 6, true, false, false));
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.BLINDNESS, 620, 0, true, false, false));
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.GLOWING, 620, 0, true, false, false));
            Rpg.banner(p, "DOWN", "Somebody has thirty seconds to get to you.", 0xE82A3A);
            Comms.down(others, p.getName().getString(), e.rnd);
            return true;
        }
        // If nobody else is standing, every other member, downed ones included, is out too.
        e.out(p, others.isEmpty() ? "The whole squad is down." : "You could not be got back up a third time.");
        if (others.isEmpty()) for (ServerPlayer m : e.members()) if (m != p) e.out(m, "The whole squad is down.");
        return true;
    }

    /**
     * Runs each tick for every downed member: sheds aggro, runs revives, and counts down the
     * bleed-out timer.
     */
    private void downed(List<ServerPlayer> squad) {
        for (ServerPlayer p : squad) {
            Rpg.Run r = Rpg.run(p);
            if (r.downed <= 0) continue;
            // mobs lose interest in a downed player
            if (ticks % 10 == 0) {
                Fx.burst(level, Fx.dust(0xE82A3A, 1.4f), p.position().add(0, 0.5, 0), 4, 0.3, 0);
                for (Mob mob : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(24), m -> m.getTarget() == p))
                    mob.setTarget(null);
            }
            // revival: a standing squadmate sneaking within 3 blocks for 50 ticks (30 with the second cure trial)
            ServerPlayer helper = null;
            // The helper is the last standing member in the list who is sneaking within 3 blocks
            // (9 = 3 squared).
            for (ServerPlayer m : squad)
                if (m != p && Rpg.run(m).downed == 0 && m.isShiftKeyDown() && m.distanceToSqr(p) < 9) helper = m;
            if (helper != null) {
                // The bleed-out timer does not tick while someone helps (continue below).
                int got = reviving.merge(p.getUUID(), 1, Integer::sum);
                if (got % 5 == 0) Fx.line(level, Fx.dust(0x5AE08A, 1.2f), helper.position().add(0, 1, 0), p.position().add(0, 0.6, 0), 0.4);
                // The helper's research sets the pace: 30 ticks with the second cure trial, 50
                // without.
                if (got >= (Rpg.data(helper).has("r.cure_trial_2") ? 30 : 50)) {
                    reviving.remove(p.getUUID());
                    r.downed = 0;
                    p.removeAllEffects();
                    // At least 8 health: a 20-health player comes back on 8 (40%), a 40-health one
                    // on 16.
                    p.setHealth(Math.max(8, p.getMaxHealth() * 0.4f));
                    p.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.RESISTANCE, 60, 4, true, false, false));
                    Rpg.banner(p, "UP", helper.getName().getString() + " has you.", 0x5AE08A);
                    Fx.sound(level, p.position(), net.minecraft.sounds.SoundEvents.TOTEM_USE, 0.5f, 1.6f);
                    Rpg.trophy(helper, "medic", "Nobody Left", "Get a squadmate back on their feet");
                }
                continue;
            }
            reviving.remove(p.getUUID());
            // Decrementing to exactly zero ends the run for that player.
            if (--r.downed == 0) out(p, "Nobody reached you in time.");
        }
    }

    /** End one player's part of the run: their carried currencies are lost. */
    private void out(ServerPlayer p, String why) {
        RpgData d = Rpg.data(p);
        int lost = 0;
        for (String c : RpgData.CURRENCIES) { lost += d.n("u." + c); d.set("u." + c, 0); }
        d.set("run", "");
        d.add("c.fail." + zone.id, 1);
        party.remove(p.getUUID());
        BY_PLAYER.remove(p.getUUID());
        if (p.getUUID().equals(carrier)) loseDevice();
        // heal them and send them back to the Lab
        Rpg.restore(p);
        ServerLevel lab = level.getServer().getLevel(Zone.LAB);
        // The Lab trip is one tick later, and only if the player is still alive and still in this
        // map.
        sai.slitmod.util.Later.in(level, 1, () -> {
            if (lab != null && p.isAlive() && p.level() == level) Rpg.arriveLab(p, lab);
        });
        Rpg.banner(p, "EXPEDITION FAILED", why, 0xE82A3A);
        Rpg.say(p, "Everything you were carrying is still out there" + (lost > 0 ? " (" + lost + " in all)." : ".")
            + " Your character, your weapons and what you had already brought home are untouched.", 0xE86A5A);
        sai.slitmod.util.Later.in(level, 60, () -> Comms.failed(p, rnd));
    }

    // ---- extraction ----

    private void extracting(List<ServerPlayer> squad) {
        if (exit.feet == null) return;
        Vec3 pad = Vec3.atBottomCenterOf(exit.feet);
        boolean held = false;
        for (ServerPlayer p : squad)
            if (Rpg.run(p).downed == 0 && p.position().distanceToSqr(pad) < 7 * 7) held = true;

        if (ticks % 5 == 0) Fx.ring(level, Fx.dust(held ? 0x5AE08A : 0xE86A5A, 1.6f), pad.add(0, 0.2, 0), 6.5, 36);
        // The clock only runs while a standing member is within 7 blocks of the pad.
        if (!held) { if (ticks % 40 == 0) tell("Nobody is on the pad. The extraction is waiting.", 0xE86A5A); return; }
        extractTimer--;

        // the ambushes the extraction always brings
        int every = ticks < fastUntil ? 140 : 90;
        if (extractTimer % every == every / 2) {
            // The ambush size is 2 plus tier/2 plus the squad size; the first mob is elite on tier
            // 3 and up.
            for (int g = 0; g < 2 + zone.tier / 2 + squad.size(); g++) {
                BlockPos at = Sites.around(level, exit.feet, 14, 24, zone.roofed());
                if (at == null) continue;
                Infected mob = Infected.spawn(level, pick(g == 0 && zone.tier >= 3), Vec3.atBottomCenterOf(at), this, scale());
                if (mob != null) mob.setTarget(squad.get(rnd.nextInt(squad.size())));
            }
        }
        // In the last 5 seconds a ping sounds every second with rising pitch: 1.0 at 100 ticks
        // left, 1.64 at 20.
        if (extractTimer % 20 == 0 && extractTimer <= 100 && extractTimer > 0)
            Fx.sound(level, pad, net.minecraft.sounds.SoundEvents.NOTE_BLOCK_PLING.value(), 1, 1f + (100 - extractTimer) * 0.008f);
        if (extractTimer <= 0) finish(squad, pad);
    }

    /**
     * Banks the loot and pays the contract for the members passed in (live members present), then
     * clears the party so tickAll drops the run.
     */
    private void finish(List<ServerPlayer> squad, Vec3 pad) {
        ServerLevel lab = level.getServer().getLevel(Zone.LAB);
        // Recovery needs a carrier at the end; every other contract counts as delivered.
        boolean delivered = contract.type() != Contract.Type.RECOVERY || carrier != null;
        // Paid if the contract completed, or if a recovery carrier made it, or if a challenge
        // extracted in time without being lost.
        boolean paid = contractDone || (contract.type() == Contract.Type.RECOVERY && carrier != null && !contractLost)
            || (contract.type() == Contract.Type.CHALLENGE && !contractLost && ticks <= contract.goal() * 20);
        for (ServerPlayer p : squad) {
            RpgData d = Rpg.data(p);
            Rpg.Run r = Rpg.run(p);
            // On the pad here means within 12 blocks and standing, looser than the 7 blocks that
            // keep the clock running.
            boolean onPad = p.position().distanceToSqr(pad) < 12 * 12 && r.downed == 0;
            StringBuilder got = new StringBuilder();
            int samples = 0;
            for (int i = 0; i < RpgData.CURRENCIES.length; i++) {
                String c = RpgData.CURRENCIES[i];
                int carried = d.n("u." + c);
                // Anyone not counted as on the pad keeps half, rounded down: 7 carried brings home
                // 3.
                int kept = onPad ? carried : carried / 2;  // not on the pad = only half comes home
                d.set("u." + c, 0);
                if (kept > 0) { d.add(c, kept); got.append(got.length() > 0 ? ", " : "").append(kept).append(' ').append(RpgData.CURRENCY_NAMES[i]); }
                // Currency index 3 is the one counted as samples for this map.
                if (i == 3) samples = kept;
            }
            d.set("run", "");
            // The count after adding, so 1 means this is the first extraction from this map.
            int first = d.add("c.extract." + zone.id, 1);
            d.add("c.samples." + zone.id, samples);
            d.add("n.extractions", 1);
            int chapterBefore = d.chapter();

            Rpg.restore(p);
            if (lab != null) Rpg.arriveLab(p, lab);
            Rpg.banner(p, "EXTRACTED", zone.name + (onPad ? "" : "  (dragged out: half of what you carried)"), 0x5AE08A);
            Rpg.say(p, "Secured: " + (got.length() > 0 ? got : "nothing this time") + ".", 0x5AE08A);
            Rpg.xp(p, 30 * zone.tier);
            // The contract reward is paid only when both paid and delivered hold.
            if (paid && delivered) {
                d.add("scrap", contract.scrap());
                d.add("data", contract.data());
                Rpg.xp(p, contract.xp());
                d.add("c.contracts." + zone.tier, 1);
                d.add("n.contracts", 1);
                int here = d.add("c.map." + zone.id, 1);
                if (contract.type() == Contract.Type.CHALLENGE) d.add("c.challenge." + zone.tier, 1);
                if (contract.type() == Contract.Type.BOSS) {
                    d.add("c.boss." + zone.id, 1);
                    Rpg.trophy(p, "zull." + zone.id, zone.bossName(), "Defeat the boss of " + zone.name);
                    Lore.found(p, "boss." + zone.id);
                    if (zone.id.equals("joas_dominion")) {
                        d.set("flag.creator", 1);
                        Rpg.trophy(p, "fourfold", "The Fourfold Dominion", "Break all four");
                    }
                } else if (here == zone.bossNeed() && !zone.boss().isEmpty())
                    sai.slitmod.util.Later.in(p.level(), 160, () ->
                        Talk.scene(java.util.List.of(p), "felix", "Hey. Remember " + zone.name + "? We've done enough out there that something's noticed.",
                            "trendy", zone.bossName() + ", darling. It's at the terminal now, if you're feeling brave."));
                if (!contract.flag().isEmpty()) d.set(contract.flag(), 1);
                Rpg.say(p, "Contract paid: " + contract.title() + "  +" + contract.scrap() + " Scrap"
                    + (contract.data() > 0 ? ", +" + contract.data() + " Research Data" : "") + ".", contract.type().colour);
            } else if (!contractDone) Rpg.note(p, "The contract was not finished, so it was not paid. What you carried out is still yours.");

            if (first == 1) Rpg.trophy(p, "map." + zone.id, zone.name, "Extract from it");
            Rpg.trophy(p, "first", "First One Home", "Complete an extraction");
            if (zone.id.equals("the_unwritten_gate")) d.set("flag.endgame", 1);
            if (zone.id.equals("awns_throne")) Rpg.trophy(p, "throne", "Awn's Throne", "Stand in front of it, and leave");

            // story beats after an extraction, then the squad's welcome home
            Story.afterExtraction(p, d, chapterBefore);
            sai.slitmod.util.Later.in(p.level(), 50, () -> Comms.home(p, rnd));
            // Blade's visit to the Lab, once per squad
            if (lab != null && p == squad.get(0))
                sai.slitmod.util.Later.in(lab, 200, () -> sai.slitmod.world.BladeVisits.toLab(lab, false));
            sai.slitmod.world.Raids.afterExpedition(p);
            d.dirty = true;
            BY_PLAYER.remove(p.getUUID());
            Rpg.syncLoadout(p);
        }
        // Members not in the list (dead at the time) still have BY_PLAYER entries, but once
        // tickAll drops this run from ACTIVE, of() returns null for them.
        party.clear();
    }
    // ---- world events ----

    private void event(List<ServerPlayer> squad) {
        ServerPlayer p = squad.get(rnd.nextInt(squad.size()));
        double a = rnd.nextDouble() * Math.PI * 2;
        int lim = 204;
        int x = Math.max(-lim, Math.min(lim, p.getBlockX() + (int) (Math.cos(a) * 36))),
            z = Math.max(-lim, Math.min(lim, p.getBlockZ() + (int) (Math.sin(a) * 36)));
        String where = compass(Math.cos(a), Math.sin(a));
        int roll = rnd.nextInt(100);
        if (roll < 12) {
            // convoy: a cluster of cached goods with their watch
            for (int i = 0; i < 3; i++) sites.add(new Site("convoy", x + i * 4 - 4, z + (i % 2) * 4));
            Comms.eventLine(squad, "convoy", where, rnd);
        } else if (roll < 22) {
            // 900 ticks: 45 seconds of heavier spawns and extra samples from blooms and kills.
            surge = 900;
            for (ServerPlayer m : squad) Rpg.banner(m, "BLOOM SURGE", "More of them for a while. More samples in them, too.", 0xD85AD0);
            Comms.eventLine(squad, "surge", where, rnd);
        } else if (roll < 32) {
            sites.add(new Site("signal", x, z));
            // a pick-up the squad can see coming: it shows up on the compass immediately
            Comms.eventLine(squad, "signal", where, rnd);
        } else if (roll < 42) {
            // recon: a glowing scout patrol that pays out when wiped
            int n = 2 + squad.size();
            for (int i = 0; i < n; i++) {
                BlockPos at = Sites.around(level, p.blockPosition(), 18, 26, zone.roofed());
                if (at == null) continue;
                // The scout type steps up with tier, from crawlers on tier 1 to elite vessels on
                // tier 4 and up.
                Foe scout = Foe.of(zone.tier >= 4 ? "elite_vessel" : zone.tier >= 3 ? "green_vessel"
                    : zone.tier >= 2 ? "yellow_vessel" : "infected_crawler");
                Infected mob = Infected.spawn(level, scout, Vec3.atBottomCenterOf(at), this, scale());
                if (mob == null) continue;
                mob.tag = "recon";  // wiping the patrol pays out (see kill())
                mob.setTarget(p);
                mob.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.GLOWING, 100000, 0, true, false, false));
            }
            Comms.eventLine(squad, "recon", where, rnd);
        } else if (roll < 50) {
            sites.add(new Site("corrupted", x, z));   // opening it is bad
            Comms.eventLine(squad, "corrupted", where, rnd);
        } else if (roll < 57) {
            // A window during extraction would do nothing, so that roll is simply a quiet one.
            if (phase < 2) {
                fastUntil = ticks + 2400;  // a faster extraction for the next 2400 ticks
                Comms.eventLine(squad, "window", where, rnd);
            }
        } else if (roll < 64) {
            // contaminated ground: bloom spores drift over an area for a while
            sites.add(new Site("bloom", x + 3, z));
            sites.add(new Site("bloom", x - 3, z + 2));
            Vec3 middle = new Vec3(x + 0.5, p.getY(), z + 0.5);
            // For 1200 ticks, with t counting from zero: spores every 4 ticks, and every 20 the
            // bloom effect on members within 12 blocks (144 = 12 squared) of the middle.
            sai.slitmod.util.Later.every(level, 1200, t -> {
                if (t % 4 == 0) Fx.burst(level, Fx.dust(0xD85AD0, 3f), middle, 30, 5.5, 0.01);
                if (t % 20 == 0) for (ServerPlayer m : members())
                    if (m.position().distanceToSqr(middle) < 144)
                        m.addEffect(new net.minecraft.world.effect.MobEffectInstance(ModEffects.BLOOM, 80, 0));
            });
            Comms.eventLine(squad, "contaminated", where, rnd);
        } else if (roll < 71) {
            // a transmission to pick up
            sites.add(new Site("transmission", x, z));
            Comms.eventLine(squad, "transmission", where, rnd);
        } else if (roll < 81) {
            dropship(squad, p);
        } else if (roll < 86) {
            storm = 1200;
            Comms.eventLine(squad, "storm", where, rnd);
        } else if (roll < 91) {
            hunter(squad, p);
        } else if (roll < 95) {
            barrage(squad, where);
        } else if (roll < 98) {
            blackout = 1200;
            Comms.eventLine(squad, "blackout", where, rnd);
        } else {
            uprising(squad, p, where);
        }
    }

    /** The red dropship: it flies in, slows, opens up and lets things down. */
    private void dropship(List<ServerPlayer> squad, ServerPlayer p) {
        double a = rnd.nextDouble() * Math.PI * 2;
        BlockPos land = Sites.around(level, p.blockPosition(), 18, 26, zone.roofed());
        if (land == null) land = p.blockPosition();
        Vec3 to = new Vec3(land.getX() - p.getX(), 0, land.getZ() - p.getZ()).normalize();
        String where = compass(to.x, to.z);
        Vec3 ground = Vec3.atBottomCenterOf(land);
        // Roofed maps use a lower hover and start height so the ship stays under the roof.
        double hover = zone.roofed() ? 7 : 9, high = zone.roofed() ? 18 : 60;
        FxEntity ship = FxEntity.spawn(level, "fx_dropship", "fly", ground.add(0, high, 0),
            (float) Math.toDegrees(a), 260).size(1f);
        Comms.eventLine(squad, "dropship", where, rnd);
        for (ServerPlayer m : squad) Rpg.banner(m, "NEMEK DROPSHIP", "Incoming " + where + "!", 0xB0141C);
        Fx.sound(level, ground, SoundEvents.ELDER_GUARDIAN_CURSE, 1, 0.5f);
        sai.slitmod.util.Later.every(level, 260, t -> {
            // descend to hover, hold, depart
            double y = t < 80 ? high - (high - hover) * Math.sin(t / 80.0 * Math.PI / 2)
                : t < 180 ? hover + Math.sin(t * 0.15) * 0.3 : hover + (t - 180) * (t - 180) * 0.02;
            if (ship.isAlive()) ship.setPos(ground.x, ground.y + y, ground.z);
            if (t % 6 == 0) Fx.burst(level, Fx.dust(0xFF3A2A, 2f), ground.add(0, y - 1, 0), 3, 0.6, 0);
            if (t == 80) ship.anim("open");
            // the ship lets things down in a steady stream while hovering
            if (t >= 90 && t < 170 && t % 10 == 0) {
                // Drops come at ticks 90, 100, ... 160, eight in all. Three in four are Nemek, and
                // tick 130 asks for an elite (Nemek on tier 4 and up, or the zone pick on tier 2
                // and up).
                Foe foe = rnd.nextInt(4) > 0 ? Foe.nemek(zone.tier, t == 130 && zone.tier >= 4, rnd) : null;
                if (foe == null) foe = pick(t == 130 && zone.tier >= 2);
                Infected mob = Infected.spawn(level, foe, ground.add((rnd.nextDouble() - 0.5) * 4,
                    hover - 2, (rnd.nextDouble() - 0.5) * 4), this, scale());
                if (mob != null) {
                    mob.setTarget(squad.get(rnd.nextInt(squad.size())));
                    mob.fallDistance = 0;
                    mob.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, true, false, false));
                }
            }
            if (t == 175) {
                ship.anim("fly");
                Fx.sound(level, ground, SoundEvents.ELYTRA_FLYING, 1, 0.6f);
            }
        });
    }

    /**
     * Refreshes a 40-tick darkness every 20 ticks, so it stays on until storm reaches zero.
     */
    private void storm(List<ServerPlayer> squad) {
        storm--;
        if (storm % 20 == 0) for (ServerPlayer m : squad) {
            m.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.DARKNESS, 40, 0, true, false, false));
            Fx.burst(level, Fx.dust(0xB06AD0, 3f), m.position().add(0, 2, 0), 18, 6, 0);
        }
    }

    /**
     * Takes the last tracking or elite foe in the zone's list, spawned 28 to 34 blocks out with
     * three times the squad scale, a 96-block follow range and endless speed.
     */
    private void hunter(List<ServerPlayer> squad, ServerPlayer p) {
        BlockPos at = Sites.around(level, p.blockPosition(), 28, 34, zone.roofed());
        if (at == null) return;
        // the last tracking or elite foe of the zone, else any elite
        Foe foe = null;
        for (Foe f : zone.foes) if (f.is("TRACK") || f.elite()) foe = f;
        if (foe == null) foe = pick(true);
        Infected mob = Infected.spawn(level, foe, Vec3.atBottomCenterOf(at), this, scale() * 3);
        if (mob == null) return;
        mob.tag = "hunter";
        mob.setCustomName(Component.literal("Zull Hunter").withStyle(s -> s.withColor(0xE82A3A).withBold(true)));
        mob.setCustomNameVisible(true);
        var sc = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
        if (sc != null) sc.setBaseValue(1.5);
        var range = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE);
        if (range != null) range.setBaseValue(96);
        mob.setTarget(p);
        mob.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.SPEED, 100000, 0, true, false, false));
        Comms.eventLine(squad, "hunter", "", rnd);
    }

    /**
     * A strike every 16 ticks over 400 ticks, 25 in all, each near a random current member, marked
     * by a ring 26 ticks before the blast: 7 damage to players, 20 to anything else within 3.5
     * blocks.
     */
    private void barrage(List<ServerPlayer> squad, String where) {
        Comms.eventLine(squad, "barrage", where, rnd);
        sai.slitmod.util.Later.every(level, 400, t -> {
            if (t % 16 != 0) return;
            List<ServerPlayer> now = members();
            if (now.isEmpty()) return;
            ServerPlayer target = now.get(rnd.nextInt(now.size()));
            Vec3 at = target.position().add((rnd.nextDouble() - 0.5) * 14, 0, (rnd.nextDouble() - 0.5) * 14);
            Fx.ring(level, Fx.dust(0xE82A3A, 1.6f), at.add(0, 0.2, 0), 3.5, 28);
            sai.slitmod.util.Later.in(level, 26, () -> {
                Fx.burst(level, Fx.BOOM, at.add(0, 0.6, 0), 2, 0.6, 0);
                Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), 1.2f, 0.9f);
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(at, at).inflate(3.5), LivingEntity::isAlive))
                    e.hurtServer(level, level.damageSources().explosion(null, null), e instanceof ServerPlayer ? 7 : 20);
            });
        });
    }

    /**
     * Spawns 5 plus twice the squad size, all within 10 to 20 blocks and all aimed at the chosen
     * player.
     */
    private void uprising(List<ServerPlayer> squad, ServerPlayer p, String where) {
        Comms.eventLine(squad, "uprising", where, rnd);
        Foe vessel = Foe.of(zone.tier >= 4 ? "elite_vessel" : zone.tier >= 3 ? "green_vessel" : "yellow_vessel");
        if (vessel == null) return;
        for (int i = 0; i < 5 + squad.size() * 2; i++) {
            BlockPos at = Sites.around(level, p.blockPosition(), 10, 20, zone.roofed());
            if (at == null) continue;
            Infected mob = Infected.spawn(level, vessel, Vec3.atBottomCenterOf(at), this, scale());
            if (mob != null) mob.setTarget(p);
        }
    }

    /**
     * Expects a unit direction; 0.38 is about sin 22.5°, which splits the circle into eight
     * sectors. For example (0.7, -0.7) gives north-east, (0.9, 0.2) gives east, and (0, 0) gives
     * "right on top".
     */
    private static String compass(double dx, double dz) {
        String ns = dz < -0.38 ? "north" : dz > 0.38 ? "south" : "";
        String ew = dx > 0.38 ? "east" : dx < -0.38 ? "west" : "";
        String out = ns.isEmpty() ? ew : ew.isEmpty() ? ns : ns + "-" + ew;
        return out.isEmpty() ? "right on top" : out;
    }

    // ---- what the client draws on the compass ----

    public BlockPos exitSpot() { return new BlockPos(exit.x, 0, exit.z); }

    /**
     * Caps the remaining extraction wait at 40 ticks; outside extraction it does nothing.
     */
    public void hurry() { if (phase == 2) extractTimer = Math.min(extractTimer, 40); }

    /** Ticks left on whichever clock is running: extraction, defence, upload, challenge. -1 if none. */
    public int timer() {
        if (phase == 2) return extractTimer;
        if (defending > 0) return defending;
        if (uploading >= 0) return uploadLeft;
        if (contract.type() == Contract.Type.CHALLENGE && !contractDone && !contractLost)
            return Math.max(0, contract.goal() * 20 - ticks);
        return -1;
    }

    /** Low bits: the stage (0 out, 1 objective in hand, 2 extracting). 8: fast window, 16: surge, 32: blackout, 64: storm. */
    public int phase() {
        return phase | (ticks < fastUntil && phase < 2 ? 1 << 3 : 0) | (surge > 0 ? 1 << 4 : 0)
            | (blackout > 0 ? 1 << 5 : 0) | (storm > 0 ? 1 << 6 : 0);
    }

    /** 0 without a boss fight, 2 while fighting Regret, else 1. */
    public int mood() {
        if (bossState != 1) return 0;
        return "regret".equals(zone.boss()) ? 2 : 1;
    }

    /** Straight-line distance to the exit, or -2 under a blackout. */
    public int distance(ServerPlayer p) {
        return blackout > 0 ? -2 : (int) Math.sqrt(sq(p.getX() - exit.x, p.getZ() - exit.z));
    }

    /** Degrees to turn (-180..180) to face the exit: drives the green arrow on the compass. */
    public int bearing(ServerPlayer p) { return bearing(p, exit.x, exit.z); }

    /**
     * atan2 measures from +x toward +z; subtracting 90 turns that into yaw, where 0 faces +z. With
     * the exit due south (+z) and the player facing south (yaw 0), the result is 0.
     */
    private static int bearing(ServerPlayer p, double x, double z) {
        double want = Math.toDegrees(Math.atan2(z - p.getZ(), x - p.getX())) - 90;
        return (int) Mth.wrapDegrees(want - p.getYRot());
    }

    /**
     * The markers the compass draws, flattened to (bearing, distance) pairs for the nearest four things
     * worth drawing: this run's objectives and incoming signals, closest first. Nothing during a blackout
     * or the extraction.
     */
    public List<Integer> markers(ServerPlayer p) {
        List<Integer> out = new ArrayList<>();
        if (blackout > 0 || phase == 2) return out;
        List<Site> want = new ArrayList<>();
        if (!contractDone && !contractLost)
            for (Site s : sites) {
                if (s.done) continue;
                // The device shows only until someone picks it up.
                boolean mine = switch (contract.type()) {
                    case SALVAGE -> s.type.equals("cache");
                    case RESEARCH -> s.type.equals("bloom");
                    case RECOVERY -> s.type.equals("device") && carrier == null;
                    case DEFENSE -> s.type.equals("generator");
                    case RECON -> s.type.equals("marker");
                    case SABOTAGE -> s.type.equals("pylon");
                    case PURGE -> s.type.equals("hive");
                    case RESCUE -> s.type.equals("cage");
                    case UPLINK -> s.type.equals("uplink");
                    case SUPPLY -> s.type.equals("supply");
                    case HUNT, BOUNTY -> s.type.equals("named");
                    case BOSS -> s.type.equals("boss") || s.type.equals("named");
                    default -> false;
                };
                if (mine) want.add(s);
            }
        // signals, transmissions and convoys show up too, while there is room
        for (Site s : sites)
            if (!s.done && (s.type.equals("signal") || s.type.equals("transmission") || s.type.equals("convoy"))
                && want.size() < 4) want.add(s);
        want.sort((a, b) -> Double.compare(sq(p.getX() - a.x, p.getZ() - a.z), sq(p.getX() - b.x, p.getZ() - b.z)));
        for (int i = 0; i < Math.min(4, want.size()); i++) {
            Site s = want.get(i);
            int tx = s.x, tz = s.z;
            // far from the arena, point at a spot 86 blocks off its centre instead of the centre
            if (s.type.equals("boss")) {
                MapPlan.Mark a = MapPlan.arena(zone.id);
                if (a != null && sq(p.getX() - a.x(), p.getZ() - a.z()) > 95 * 95) {
                    int[] g = a.at(86, 0);
                    tx = g[0];
                    tz = g[1];
                }
            }
            out.add(bearing(p, tx, tz));
            out.add((int) Math.sqrt(sq(p.getX() - tx, p.getZ() - tz)));
        }
        return out;
    }

    /** The one-line objective shown on the HUD. */
    public String objective(ServerPlayer p) {
        if (Rpg.run(p).downed > 0) return "DOWN: " + ((Rpg.run(p).downed + 19) / 20) + "s";
        if (phase == 2) return "EXTRACTING: hold the pad";
        String c = contract.type().title + ": ";
        if (contractLost) return c + "failed. Extract when ready";
        if (contractDone) return c + "done! Head for the green dot";
        return c + switch (contract.type()) {
            case SALVAGE -> "open caches " + progress + "/" + contract.goal();
            case RESEARCH -> "cut samples " + progress + "/" + contract.goal();
            case RECOVERY -> carrier == null ? "find the device" : "carry it to the green dot";
            case DEFENSE -> defending > 0 ? "hold the relay!" : "find and start the relay";
            case RECON -> "survey landmarks " + progress + "/" + contract.goal();
            case SABOTAGE -> "blow up pylons " + progress + "/" + contract.goal();
            case PURGE -> "break the hives " + progress + "/" + contract.goal();
            case RESCUE -> "free the scouts " + progress + "/" + contract.goal();
            case UPLINK -> uploading >= 0 ? "stay by the terminal!" : "run uploads " + progress + "/" + contract.goal();
            case SUPPLY -> "recover pods " + progress + "/" + contract.goal();
            case HUNT -> "kill the named one " + progress + "/" + contract.goal();
            case BOUNTY -> "bring down " + contract.title().replace("Bounty: ", "");
            case BOSS -> contract.named() ? "break the guard " + progress + "/" + contract.goal()
                : bossState == 0 ? "get to " + (MapPlan.arena(zone.id) == null ? "the arena" : MapPlan.arena(zone.id).name())
                : "defeat " + zone.bossName();
            case ELIMINATION -> contract.title().replace("Cull: ", "kill ") + " " + progress + "/" + contract.goal();
            case CHALLENGE -> "extract before the clock runs out";
        };
    }
}
