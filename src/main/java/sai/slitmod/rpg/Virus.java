/*
 * Runs co-op wave-survival arenas on the server, one at most per arena index, each held in a Run
 * stored in RUNS. A leader's launch builds the squad from nearby free players, clears the arena,
 * teleports everyone in and starts the wave phase. tickAll drives every run each server tick: tick
 * prunes the squad, then hands control to the dream, wave, boss or extraction-pad handler, and
 * these move the run forward by changing its phase field. Progress is saved in RpgData under
 * "virus.done.<arena>" keys, and each arena is gated on the one before it. finish removes the run,
 * clears the arena and pays out; down and the query methods find a player's run by scanning RUNS.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import sai.slitmod.SlitMod;
import sai.slitmod.entity.Infected;
import sai.slitmod.reg.ModData;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.reg.ModItems;
import sai.slitmod.util.Fx;
import sai.slitmod.world.VirusArenas;

/**
 * Holds no instance state: every live run sits in the static RUNS map, which only launch adds to
 * and only finish and reset remove from.
 */
public final class Virus {
    /** name, wave count, boss id ("" = no boss), boss display name, difficulty, scrap, xp, brief. */
    public record Level(String name, int waves, String boss, String bossName, String difficulty,
                        int scrap, int xp, String brief) {}

    /**
     * The array index is the arena id, so order matters: open unlocks entry n only after n-1 is
     * done, and the last entry is the final arena for finished and for the True Pierce unlock in
     * finish. startBoss turns the boss ids "nightwood" and "pierce" into dedicated entity types
     * and looks up any other non-empty id through Foe.of; an empty id skips the boss phase
     * entirely.
     */
    public static final Level[] LEVELS = {
            new Level("The Entity Lab Outskirts", 15, "haywired_mech", "Colored Haywired Mech", "Easy", 300, 200,
                    "The old radio station just outside the Lab. Pierce has his soldiers on it, and the tower is"
                            + " sending the virus further every hour. Take it back."),
            new Level("The Abandoned Mall", 15, "", "", "Easy", 350, 250,
                    "His soldiers are stripping the mall for supplies to build the Pierce Empire. Make them regret"
                            + " going shopping."),
            new Level("Camp Nightwood", 20, "nightwood", "Nightwood", "Medium", 500, 400,
                    "Nightwood's camp. Pierce's right-hand man is home, and lights-out is at nine. No exceptions."),
            new Level("The Blue Forest", 20, "mantis", "Mantis, the Dreamweaver", "Medium", 650, 500,
                    "Pierce's pocket world, where his energy spills over. Something enormous lives in the trees. They"
                            + " call it the Dreamweaver. Don't fall asleep."),
            new Level("Pierce's Throne Room", 30, "pierce", "Pierce", "Medium, slightly hard", 1000, 800,
                    "Mantis gave up the coordinates. Pierce is on his throne. End it, and the virus ends with him.")
    };

    /**
     * pickFoe draws from EARLY or LATE; EARLY also feeds boss-phase and pad reinforcements, and
     * EARLY[0] is the fallback when Foe.of returns null.
     */
    private static final String[] EARLY = {"haywired_trooper", "haywired_rusher", "haywired_drone"};
    private static final String[] LATE = {"haywired_heavy", "haywired_marksman"};
    /**
     * Ticks of rest after a wave is cleared (6 s). A breather that still equals this value also
     * marks the first cleared tick, which is when wavesTick pays the wave reward.
     */
    private static final int BREATHER = 120;

    /**
     * 160 ticks, so extraction takes 8 seconds once someone reaches the pad.
     */
    private static final int PAD_TIME = 8 * 20;

    /**
     * tick's switch sends any phase that is not WAVES or BOSS to padTick.
     */
    private static final int WAVES = 0, BOSS = 1, EXTRACT = 2;
    /**
     * PARKOUR and COLOURS match the value startDream receives, so the first Mantis dream is always
     * parkour and the second always colours.
     */
    private static final int AWAKE = 0, PARKOUR = 1, COLOURS = 2;

    /**
     * Mutable state of one running arena; it lives only as long as its RUNS entry.
     */
    private static final class Run {
        final int arena;
        final ServerLevel level;
        final List<UUID> squad = new ArrayList<>();  // leader first
        /**
         * UUIDs of spawned enemies and the boss; foes() drops entries whose entity is gone or
         * dead, so this set can be smaller than what was spawned.
         */
        final Set<UUID> foes = new HashSet<>();
        final RandomSource rnd;
        int wave;
        int pending;
        /**
         * The first wave waits 100 ticks (5 s); wave stays 0 until then.
         */
        int breather = 5 * 20;
        int phase = WAVES;
        /**
         * Shared pool for the whole squad, set by launch and spent by down.
         */
        int reinforcements;
        int ticks;
        /**
         * -1 means nobody has stood on the pad yet; otherwise the number of ticks until finish(r,
         * true).
         */
        int padTimer = -1;
        UUID boss;
        /**
         * dream holds AWAKE, PARKOUR or COLOURS; dreamsDone counts finished dreams; dreamTicks,
         * round, colour and roundTicks are only meaningful while a dream runs.
         */
        int dream = AWAKE;
        int dreamsDone;
        int dreamTicks;
        int round;
        int colour;
        int roundTicks;
        /**
         * woke holds players who reached the parkour goal; checkpoint holds players who touched
         * the parkour midpoint. startDream clears both.
         */
        final Set<UUID> woke = new HashSet<>();
        final Set<UUID> checkpoint = new HashSet<>();

        Run(int arena, ServerLevel level) {
            this.arena = arena;
            this.level = level;
            this.rnd = level.getRandom();
        }

        Level info() { return LEVELS[arena]; }

        /**
         * Only players who are online, in the arena level and alive. squad can still hold a dead
         * player who has not yet been processed by down.
         */
        List<ServerPlayer> members() {
            List<ServerPlayer> out = new ArrayList<>();
            for (UUID id : squad) {
                ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
                if (p != null && p.level() == level && p.isAlive()) out.add(p);
            }
            return out;
        }

        /**
         * Enemy strength multiplier passed to Infected.spawn: +15% per arena index and +35% per
         * extra squad member, e.g. arena 2 with three players gives 1.3 × 1.7 = 2.21.
         */
        double scale() { return (1.0 + 0.15 * arena) * (1.0 + 0.35 * Math.max(0, squad.size() - 1)); }
    }

    /**
     * Keyed by arena index, which is how launch refuses a second squad in the same arena.
     */
    private static final Map<Integer, Run> RUNS = new HashMap<>();

    private Virus() {
    }

    /**
     * Drops every run outright, with no payouts, teleports or cues.
     */
    public static void reset() {
        RUNS.clear();
    }

    // ---- save-backed progress, keys "virus.done.<arena>" ----

    public static boolean done(RpgData d, int arena) {
        return d.has("virus.done." + arena);
    }

    public static boolean open(RpgData d, int arena) {
        // Arena 0 is always open; arena 3, for example, opens once "virus.done.2" is present.
        return arena == 0 || done(d, arena - 1);
    }

    public static boolean finished(RpgData d) {
        return done(d, LEVELS.length - 1);
    }

    // ---- running ----

    static Run of(ServerPlayer p) {
        // Linear scan; a player belongs to at most one squad because launch only adds players for
        // whom of() returns null.
        for (Run r : RUNS.values()) if (r.squad.contains(p.getUUID())) return r;
        return null;
    }

    public static boolean inRun(ServerPlayer p) {
        return of(p) != null;
    }

    public static void launch(ServerPlayer leader, int arena) {
        // Bad indices and leaders already in a run are ignored without a message. Because arena 0
        // is always open, the locked-arena message below only runs for arena ≥ 1, so LEVELS[arena
        // - 1] stays in range.
        if (arena < 0 || arena >= LEVELS.length || of(leader) != null) return;
        RpgData d = Rpg.data(leader);
        if (Expedition.of(leader) != null) {
            Rpg.say(leader, "Finish the expedition you are on first.", 0xE86A5A);
            return;
        }
        if (!open(d, arena) && !leader.isCreative()) {
            Rpg.say(leader, LEVELS[arena].name + " opens once " + LEVELS[arena - 1].name + " is cleared.",
                    0xE86A5A);
            return;
        }
        if (RUNS.containsKey(arena)) {
            Rpg.say(leader, "Another squad is already fighting there. Give them a minute.", 0xE86A5A);
            return;
        }
        ServerLevel level = leader.level().getServer().getLevel(VirusArenas.KEY);
        if (level == null) {
            Rpg.say(leader, "The Colored Virus is missing from this world. (Its arenas are added when a world is"
                    + " created with this version.)", 0xE82A3A);
            return;
        }
        // The arena is made ready before the Run exists, and clearArena below then empties it of
        // leftover creatures.
        VirusArenas.ensure(level, arena);
        Run r = new Run(arena, level);
        r.squad.add(leader.getUUID());
        // Free players standing close to the leader come along.
        for (ServerPlayer o : leader.level().players()) {
            // distanceToSqr < 64 means within 8 blocks, and only players in the leader's current
            // level count.
            if (o != leader && o.isAlive() && !o.isSpectator() && o.distanceToSqr(leader) < 64
                    && of(o) == null && Expedition.of(o) == null) r.squad.add(o.getUUID());
        }
        // Solo runs get 6 reinforcements, a trio gets 10.
        r.reinforcements = 4 + 2 * r.squad.size();
        // Fresh field: nothing left over from the team before.
        clearArena(r);
        RUNS.put(arena, r);
        Vec3 in = VirusArenas.arrive(arena);
        int i = 0;
        for (UUID id : r.squad) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p == null) continue;
            // Arranges players in rows of three: x offsets of -1.5, 0 and +1.5, with each new row
            // 1.5 blocks further along z, all facing yaw 180. A player missing from the player
            // list does not use up a slot.
            p.teleportTo(level, in.x + (i % 3 - 1) * 1.5, in.y, in.z + (i / 3) * 1.5,
                    java.util.Set.of(), 180, 0, false);
            p.setHealth(p.getMaxHealth());
            i++;
        }
        Level info = r.info();
        // The intro runs one second later, and members() is evaluated then, so anyone who has
        // already left is skipped.
        soon(level, 20, () -> {
            for (ServerPlayer p : r.members()) {
                Rpg.banner(p, "THE COLORED VIRUS", (arena + 1) + ". " + info.name + "  |  "
                        + info.waves + " waves", 0xFF3AD8);
                cue(p, 0);
            }
            Talk.scene(r.members(), "felix",
                    "+20" + " Okay, this is a Pierce thing. No beacon until it's over. Survive " + info.waves
                            + " waves, then we pull you out.", "trendy", info.boss.isEmpty()
                            ? "No big one on this map, as far as I can tell. Just a lot of small ones, darling."
                            : "And there's something big at the end of it, darling. " + info.bossName + ". Save something for it.");
        });
    }

    private static void soon(ServerLevel level, int ticks, Runnable run) {
        sai.slitmod.util.Later.in(level, ticks, run);
    }

    private static void cue(ServerPlayer p, int state) {
        // Cue states used here: 0 on launch, 1 when the boss appears, 2 when extraction opens, -1
        // when the run ends or the player is sent out.
        PacketDistributor.sendToPlayer(p, new ModData.CuePayload("virus", state));
    }

    /** Server tick: drives all runs and keeps everyone out of the Virus world when it isn't theirs. */
    public static void tickAll(MinecraftServer server) {
        // Iterates a copy because tick can call finish, which removes from RUNS during the loop.
        for (Run r : new ArrayList<>(RUNS.values())) tick(r);
        // Every 40 ticks (2 s), any non-creative player in the Virus level who is in no run is
        // passed to Rpg.toLab.
        if (server.getTickCount() % 40 == 0) {
            // Keep strays out if their squad vanished (left, logged, timed out of reinforcements).
            ServerLevel v = server.getLevel(VirusArenas.KEY);
            if (v != null) for (ServerPlayer p : new ArrayList<>(v.players())) {
                if (of(p) == null && !p.isCreative()) Rpg.toLab(p);
            }
        }
    }

    private static void tick(Run r) {
        // ticks drives every modulo timing below and in the phase handlers.
        r.ticks++;
        // Leaving the Virus world or logging out drops a player from the squad.
        r.squad.removeIf(id -> {
            ServerPlayer p = r.level.getServer().getPlayerList().getPlayer(id);
            return p == null || p.level() != r.level;
        });
        // An empty squad ends the run as a loss.
        if (r.squad.isEmpty()) {
            finish(r, false);
            return;
        }
        List<ServerPlayer> members = r.members();
        // While a dream runs, the foe upkeep, the wave, boss and pad handlers and the status bar
        // all pause.
        if (r.dream != AWAKE) {
            dreamTick(r, members);
            return;
        }
        // Foes outside the bounds are put back; idle foes get a new target.
        if (r.ticks % 40 == 0) for (LivingEntity e : foes(r)) {
            if (!VirusArenas.inside(r.arena, e.getX(), e.getZ()) || e.getY() < 59) {
                List<Vec3> in = VirusArenas.spawns(r.arena);
                Vec3 at = in.get(r.rnd.nextInt(in.size()));
                e.teleportTo(at.x, at.y, at.z);
            }
            if (e instanceof Mob m && (m.getTarget() == null || !m.getTarget().isAlive()) && !members.isEmpty()) {
                m.setTarget(nearest(members, e));
            }
        }
        switch (r.phase) {
            case WAVES -> wavesTick(r, members);
            case BOSS -> bossTick(r, members);
            default -> padTick(r, members);
        }
        // Status readout on the action bar, once a second.
        if (r.ticks % 20 == 0) {
            for (ServerPlayer p : members) {
                p.sendOverlayMessage(Component.literal(status(r))
                        .withStyle(s -> s.withColor(0xFF8AE8)));
            }
        }
    }

    /**
     * (x + 19) / 20 rounds ticks up to whole seconds, e.g. a breather of 21 ticks shows "2s".
     * During the opening breather wave is 0, so the "First wave incoming" text shows instead.
     */
    private static String status(Run r) {
        String reinf = "   |   Reinforcements " + r.reinforcements;
        return switch (r.phase) {
            case WAVES -> r.wave == 0 ? "First wave incoming..." + reinf
                    : r.breather > 0 && alive(r) == 0
                    ? "Wave " + r.wave + " / " + r.info().waves + " cleared. Next in " + (r.breather + 19) / 20 + "s" + reinf
                    : "WAVE " + r.wave + " / " + r.info().waves + "   |   " + (alive(r) + r.pending) + " left" + reinf;
            case BOSS -> "BOSS: " + r.info().bossName + reinf;
            default -> r.padTimer < 0 ? "Get to the extraction pad (the green light)!"
                    : "EXTRACTING in " + (r.padTimer + 19) / 20 + "s. Hold on!";
        };
    }

    /**
     * Spawns the pending foes of the current wave; once none are pending or alive, it pays the
     * reward, counts down the breather, then starts the next wave or moves on to the boss or the
     * pad.
     */
    private static void wavesTick(Run r, List<ServerPlayer> members) {
        // Wave spawning trickles in, two foes at a time.
        if (r.pending > 0 && r.ticks % 12 == 0) {
            int n = Math.min(2, r.pending);
            for (int i = 0; i < n; i++) spawnFoe(r, pickFoe(r), members);
            r.pending -= n;
            return;
        }
        if (r.pending <= 0 && alive(r) <= 0) {
            // breather only equals BREATHER on the first cleared tick, because the decrement below
            // changes it right after, so the reward is paid once per wave. wave > 0 excludes the
            // opening breather.
            if (r.wave > 0 && r.breather == BREATHER) {
                for (ServerPlayer p : members) {
                    // Uses the same Rpg.gain form that finish uses for Scrap: 6 at arena 0, up to
                    // 14 at arena 4.
                    Rpg.gain(p, 0, 6 + r.arena * 2);
                    p.heal(4);
                }
                // A chatter line comes every fifth wave, but not after the final wave.
                if (r.wave % 5 == 0 && r.wave < r.info().waves) {
                    Talk.say(members, r.rnd.nextBoolean() ? "felix" : "trendy", pick(r.rnd,
                            "Wave " + r.wave + " down. You're doing great. Don't tell anyone I said that.",
                            "Darling, that was positively vicious. Keep going.",
                            "Halfway-ish? Math is hard. Keep shooting.",
                            "They're getting nervous. I can tell. Their colours are all over the place."));
                }
            }
            // Post-decrement: a breather of 120 returns on 121 cleared ticks (120 down to 0)
            // before the counter is reset.
            if (r.breather-- > 0) return;
            r.breather = BREATHER;
            // The last wave is cleared: go to the boss, or straight to the pad if the level has
            // none.
            if (r.wave >= r.info().waves) {
                if (r.info().boss.isEmpty()) startPad(r, members);
                else startBoss(r, members);
                return;
            }
            r.wave++;
            // Integer maths, e.g. arena 0 (15 waves), solo: wave 1 gives 3 + 0 = 3 and wave 15
            // gives 3 + 6 = 9. Arena 4, wave 30, three players gives 3 + 6 + 2 + 4 = 15. The
            // result is capped at 18.
            int count = 3 + r.wave * 6 / r.info().waves + (r.arena >= 2 ? 2 : 0)
                    + 2 * Math.max(0, r.squad.size() - 1);
            r.pending = Math.min(18, count);
            for (ServerPlayer p : members) {
                Fx.sound(r.level, p.position(), SoundEvents.RAID_HORN.value(), 0.5F, 1.2F);
                if (r.wave == r.info().waves) {
                    Rpg.banner(p, "FINAL WAVE", r.info().boss.isEmpty() ? "Clear it and you're out."
                            : "And then it's " + r.info().bossName + ".", 0xFF3AD8);
                }
            }
        }
    }

    /** Later waves and later arenas skew toward the LATE roster. */
    private static Foe pickFoe(Run r) {
        // The LATE chance is 0 for the first third of the waves (5 of 15, 10 of 30). After that it
        // is wave/waves × 0.5 + 0.06 per arena, e.g. arena 4 at wave 15 of 30 gives 0.25 + 0.24 =
        // 0.49.
        double late = r.wave < r.info().waves / 3 ? 0 : (double) r.wave / r.info().waves * 0.5 + r.arena * 0.06;
        String[] from = r.rnd.nextDouble() < late ? LATE : EARLY;
        Foe f = Foe.of(from[r.rnd.nextInt(from.length)]);
        return f != null ? f : Foe.of(EARLY[0]);
    }

    /**
     * Returns null if foe is null or the spawn fails; no caller uses the return value.
     */
    private static Infected spawnFoe(Run r, Foe foe, List<ServerPlayer> members) {
        if (foe == null) return null;
        List<Vec3> in = VirusArenas.spawns(r.arena);
        Vec3 at = in.get(r.rnd.nextInt(in.size()));
        // Adds up to half a block of random jitter in x and z so foes sharing a spawn point don't
        // stack.
        Infected mob = Infected.spawn(r.level, foe, at.add(r.rnd.nextDouble() - 0.5, 0, r.rnd.nextDouble() - 0.5),
                null, r.scale());
        if (mob == null) return null;
        mob.tag = "virus";
        mob.setPersistenceRequired();  // a wave must not despawn
        if (!members.isEmpty()) mob.setTarget(nearest(members, mob));
        // Only foes registered here count toward alive(), and so toward clearing a wave.
        r.foes.add(mob.getUUID());
        Fx.burst(r.level, Fx.dust(foe.colour, 1.6F), at.add(0, 1, 0), 12, 0.4, 0.04);
        return mob;
    }

    /**
     * nightwood and pierce are created from their own entity types and set to persist; any other
     * boss id falls through to a scaled-up Infected. The mega arguments are 1.4 and 5.0 for mantis
     * and 1.3 and 3.0 for the rest.
     */
    private static void startBoss(Run r, List<ServerPlayer> members) {
        r.phase = BOSS;
        Vec3 at = VirusArenas.bossAt(r.arena);
        LivingEntity boss = switch (r.info().boss) {
            case "nightwood" -> ModEntities.NIGHTWOOD.get().create(r.level, EntitySpawnReason.TRIGGERED);
            case "pierce" -> ModEntities.TRUE_PIERCE.get().create(r.level, EntitySpawnReason.TRIGGERED);
            default -> null;
        };
        if (boss != null) {
            boss.snapTo(at.x, at.y, at.z, 180, 0);
            if (boss instanceof Mob m) {
                m.setPersistenceRequired();
                if (!members.isEmpty()) m.setTarget(nearest(members, m));
            }
            r.level.addFreshEntity(boss);
        } else {
            // Any other boss is a mega Infected.
            Foe f = Foe.of(r.info().boss);
            Infected mob = f == null ? null : Infected.spawn(r.level, f, at, null, r.scale());
            if (mob != null) {
                mob.mega(r.info().bossName, f.id.equals("mantis") ? 1.4 : 1.3, f.id.equals("mantis") ? 5.0 : 3.0,
                        f.colour);
                mob.tag = "virus";
                if (!members.isEmpty()) mob.setTarget(nearest(members, mob));
            }
            boss = mob;
        }
        if (boss == null) {
            // No boss could be spawned: go straight to extraction rather than softlock.
            startPad(r, members);
            return;
        }
        // The boss also joins foes, so it counts toward the reinforcement cap and is killed by the
        // cleanup in bossTick.
        r.boss = boss.getUUID();
        r.foes.add(r.boss);
        SlitMod.LOGGER.info("Colored Virus: {} up in arena {} at {} ({} hp)", r.info().bossName,
                r.arena, at, boss.getMaxHealth());
        Fx.burst(r.level, Fx.dust(0xFF3AD8, 2.4F), at.add(0, 1.5, 0), 60, 1.2, 0.05);
        Fx.sound(r.level, at, SoundEvents.WITHER_SPAWN, 1, 0.7F);
        for (ServerPlayer p : members) {
            Rpg.banner(p, r.info().bossName.toUpperCase(java.util.Locale.ROOT), "Boss wave", 0xFF3AD8);
            cue(p, 1);
        }
        Talk.say(members, r.info().boss.equals("pierce") ? "trendy" : "felix", switch (r.info().boss) {
            case "haywired_mech" -> "That's a MECH. Pierce built a mech. Painted it, too. Rude.";
            case "nightwood" -> "Nightwood. Lights out at nine, and it is very much past nine.";
            case "mantis" -> "Okay, that is a centipede the size of a bus. Watch the acid. And whatever you do,"
                    + " do NOT fall asleep.";
            default -> "There he is. Pierce. Whatever happens, darling, you look fabulous doing it.";
        });
    }

    /**
     * The boss phase lasts while the boss entity exists and lives. Once it is missing or dead, the
     * remaining foes are killed and the pad opens.
     */
    private static void bossTick(Run r, List<ServerPlayer> members) {
        Entity e = r.boss == null ? null : r.level.getEntity(r.boss);
        if (e instanceof LivingEntity boss && boss.isAlive()) {
            // Mantis pulls the squad into a dream at 2/3 and 1/3 of its health.
            if (r.info().boss.equals("mantis")) {
                // startDream does not raise dreamsDone, but tick skips bossTick while a dream
                // runs, so each threshold fires once. A boss knocked below one third in a single
                // stretch gets its second dream right after the first ends.
                float frac = boss.getHealth() / boss.getMaxHealth();
                if (r.dreamsDone == 0 && frac <= 2F / 3) startDream(r, members, boss, 1);
                else if (r.dreamsDone == 1 && frac <= 1F / 3) startDream(r, members, boss, 2);
            }
            // A trickle of reinforcements keeps the boss from being alone in its own arena.
            if (r.ticks % 300 == 0 && foes(r).size() < 6) for (int i = 0; i < 1 + r.squad.size(); i++) {
                spawnFoe(r, Foe.of(EARLY[r.rnd.nextInt(EARLY.length)]), members);
            }
            return;
        }
        SlitMod.LOGGER.info("Colored Virus: {} down in arena {} ({})", r.info().bossName,
                r.arena, e == null ? "gone" : "dead");
        // The rest of the brood dies with it.
        for (LivingEntity f : foes(r)) f.hurtServer(r.level, r.level.damageSources().magic(), 1000);
        if (r.info().boss.equals("mantis")) {
            for (ServerPlayer p : members) {
                // Only members alive in the arena at that moment receive the Mantis drops.
                Rpg.give(p, new ItemStack(ModItems.ACID_GLANS.get()));
                Rpg.give(p, new ItemStack(ModItems.PIERCE_COORDS.get()));
                Rpg.say(p, "Mantis dropped its Acid Glans... and a set of coordinates. Pierce's"
                        + " coordinates.", 0x3A6AE8);
            }
        }
        startPad(r, members);
    }

    // ---- Mantis's dreams ----

    private static void startDream(Run r, List<ServerPlayer> members, LivingEntity boss, int which) {
        SlitMod.LOGGER.info("Colored Virus: Mantis dream {} in arena {}", which, r.arena);
        r.dream = which;
        r.dreamTicks = 0;
        r.round = 0;
        r.roundTicks = 0;
        r.woke.clear();
        boss.setPermanentlyInvulnerable(true);
        if (boss instanceof Mob m) m.setNoAi(true);
        BlockPos o = which == PARKOUR ? VirusArenas.PARKOUR : VirusArenas.COLOURS;
        r.checkpoint.clear();
        if (which == PARKOUR) VirusArenas.ensureParkour(r.level);
        if (which == COLOURS) VirusArenas.paintColours(r.level, r.rnd);
        int i = 0;
        for (ServerPlayer p : members) {
            // Same rows-of-three layout as launch: x offsets -1, 0 and +1 from the block centre,
            // one row per three players, one block above the origin.
            p.teleportTo(r.level, o.getX() + 0.5 + (i % 3 - 1), o.getY() + 1, o.getZ() + 0.5 + i / 3,
                    java.util.Set.of(), 0, 0, false);
            p.fallDistance = 0;
            // Nausea for 80 ticks (4 s), with the ambient flag set and no particles or icon.
            p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0, true, false, false));
            Rpg.banner(p, "YOU ARE DREAMING", which == PARKOUR
                    ? "Reach the light to wake up. Don't look down."
                    : "Stand on the colour that's called. Everything else falls.", 0xB06AFF);
            i++;
        }
        Fx.sound(r.level, boss.position(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, 1.2F, 0.6F);
    }

    private static void dreamTick(Run r, List<ServerPlayer> members) {
        r.dreamTicks++;
        BlockPos o = r.dream == PARKOUR ? VirusArenas.PARKOUR : VirusArenas.COLOURS;
        boolean over = false;
        // Parkour: touching the midpoint saves a checkpoint, falling 6 blocks below the origin
        // sends you back, and reaching the end wakes you.
        if (r.dream == PARKOUR) {
            BlockPos end = VirusArenas.parkourEnd();
            BlockPos mid = VirusArenas.parkourCheckpoint();
            for (ServerPlayer p : members) {
                if (r.woke.contains(p.getUUID())) continue;
                // The middle platform respawns you; the end goal wakes you.
                if (!r.checkpoint.contains(p.getUUID())
                        && p.position().distanceToSqr(Vec3.atBottomCenterOf(mid)) < 4.5) {
                    r.checkpoint.add(p.getUUID());
                    p.sendOverlayMessage(Component.literal("Checkpoint! Fall from here on and you start"
                            + " again here.").withStyle(s -> s.withColor(0x5AE08A)));
                    Fx.sound(r.level, p.position(), SoundEvents.NOTE_BLOCK_CHIME.value(), 1, 1.4F);
                }
                // Fell off a platform: back to the checkpoint, or the start.
                if (p.getY() < o.getY() - 6) {
                    // A fallen player returns to the checkpoint block itself, or to one block
                    // above the dream origin.
                    BlockPos back = r.checkpoint.contains(p.getUUID()) ? mid : o.above();
                    p.teleportTo(r.level, back.getX() + 0.5, back.getY(), back.getZ() + 0.5,
                            java.util.Set.of(), 0, 0, false);
                    p.fallDistance = 0;
                    p.sendOverlayMessage(Component.literal("You fell. Try again.")
                            .withStyle(s -> s.withColor(0xB06AFF)));
                    continue;
                }
                if (p.position().distanceToSqr(Vec3.atCenterOf(end)) < 3 * 3) {
                    r.woke.add(p.getUUID());
                    wake(r, p);
                    continue;
                }
                // The countdown shows 150 minus elapsed seconds, floored at 0.
                if (r.dreamTicks % 20 == 0) {
                    p.sendOverlayMessage(Component.literal("DREAM: reach the light   ("
                                    + Math.max(0, 150 - r.dreamTicks / 20) + "s)")
                            .withStyle(s -> s.withColor(0xB06AFF)));
                }
            }
            // The dream ends when every current member has woken or after 3000 ticks (150 s).
            // Using >= still ends it if members shrank after some woke.
            over = r.woke.size() >= members.size() || r.dreamTicks > 20 * 150;
        } else {
            // Six rounds of colour calls. The call speeds up as the dream goes on.
            int call = Math.max(36, 70 - r.round * 6);
            r.roundTicks++;
            // Tick 1 of a round picks and announces the colour, with the bell pitch rising 0.15
            // per colour index.
            if (r.roundTicks == 1) {
                r.colour = r.rnd.nextInt(VirusArenas.COLOUR_NAMES.length);
                int rgb = VirusArenas.COLOUR_RGB[r.colour];
                for (ServerPlayer p : members) Rpg.banner(p, VirusArenas.COLOUR_NAMES[r.colour] + "!",
                        "Round " + (r.round + 1) + " of 6", rgb);
                Fx.sound(r.level, Vec3.atCenterOf(o), SoundEvents.NOTE_BLOCK_BELL.value(), 1.5F,
                        0.6F + r.colour * 0.15F);
            } else if (r.roundTicks == call) {
                VirusArenas.dropAllBut(r.level, r.colour);
            } else if (r.roundTicks == call + 40) {
                VirusArenas.paintColours(r.level, r.rnd);
                r.round++;
                r.roundTicks = 0;
            }
            for (ServerPlayer p : members) {
                // The floor drops out from under the wrong colour.
                if (p.getY() < o.getY() - 6) {
                    p.teleportTo(r.level, o.getX() + 0.5, o.getY() + 1, o.getZ() + 0.5,
                            java.util.Set.of(), 0, 0, false);
                    p.fallDistance = 0;
                    p.hurtServer(r.level, r.level.damageSources().magic(), 3);
                    p.sendOverlayMessage(Component.literal("Wrong colour! (It stings.)")
                            .withStyle(s -> s.withColor(0xB06AFF)));
                }
            }
            over = r.round >= 6;
        }
        if (!over) return;
        // Wake up: whoever hasn't woken yet is woken now.
        for (ServerPlayer p : members) if (!r.woke.contains(p.getUUID())) wake(r, p);
        if (r.dream == COLOURS) VirusArenas.paintColours(r.level, r.rnd);  // restore the floor
        r.dream = AWAKE;
        // Raising dreamsDone moves bossTick on to the next health threshold.
        r.dreamsDone++;
        Entity e = r.boss == null ? null : r.level.getEntity(r.boss);
        if (e instanceof LivingEntity boss) {
            boss.setPermanentlyInvulnerable(false);
            if (boss instanceof Mob m) m.setNoAi(false);
        }
    }

    private static void wake(Run r, ServerPlayer p) {
        Vec3 in = VirusArenas.arrive(r.arena);
        p.teleportTo(r.level, in.x, in.y, in.z, java.util.Set.of(), 180, 0, false);
        p.fallDistance = 0;
        Rpg.banner(p, "YOU WAKE UP", "Mantis is still there. Finish it.", 0x3A6AE8);
    }

    /**
     * Lays a 3×3 floor one block below the extract point, with a sea lantern in the centre and
     * lime stained glass around it; padTick measures distance to this spot.
     */
    private static void startPad(Run r, List<ServerPlayer> members) {
        r.phase = EXTRACT;
        r.padTimer = -1;
        BlockPos pad = VirusArenas.extract(r.arena);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            r.level.setBlockAndUpdate(pad.offset(dx, -1, dz), dx == 0 && dz == 0
                    ? Blocks.SEA_LANTERN.defaultBlockState()
                    : Blocks.STAINED_GLASS.pick(net.minecraft.world.item.DyeColor.LIME).defaultBlockState());
        }
        for (ServerPlayer p : members) {
            Rpg.banner(p, "WAVES CLEARED", "The extraction pad is up: get to the green light.", 0x5AE08A);
            cue(p, 2);
        }
        Talk.say(members, "felix", pick(r.rnd, "That's all of them! Pad's lit. Go go go.",
                "Clear! Get on the pad, I'm bringing you home.",
                "Okay, okay, okay, you did it. Green light. Go stand in it."));
    }

    private static void padTick(Run r, List<ServerPlayer> members) {
        Vec3 pad = Vec3.atBottomCenterOf(VirusArenas.extract(r.arena));
        // A particle pillar marks the pad.
        if (r.ticks % 4 == 0) for (double y = 0.5; y < 12; y += 1.5) {
            r.level.sendParticles(Fx.dust(0x5AE08A, 1.6F), pad.x, pad.y + y, pad.z, 1, 0.1, 0.3, 0.1, 0);
        }
        if (r.padTimer < 0) {
            // The first member within 2.8 blocks starts the timer. After that the countdown runs
            // whether or not anyone stays on the pad.
            for (ServerPlayer p : members) if (p.position().distanceToSqr(pad) < 2.8 * 2.8) {
                r.padTimer = PAD_TIME;
                Fx.sound(r.level, pad, SoundEvents.BEACON_POWER_SELECT, 1.6F, 0.6F);
                // A last ditch welcome committee while they stand still.
                for (int i = 0; i < 2 + r.squad.size(); i++) {
                    spawnFoe(r, Foe.of(EARLY[r.rnd.nextInt(EARLY.length)]), members);
                }
                return;
            }
            return;
        }
        // Pre-decrement: 160 ticks after the timer starts, the run ends as a win.
        if (--r.padTimer <= 0) finish(r, true);
    }

    /**
     * Removing the run first means that during the cleanup below, the squad no longer counts as in
     * a run.
     */
    private static void finish(Run r, boolean won) {
        RUNS.remove(r.arena);
        List<ServerPlayer> everyone = new ArrayList<>();
        // Collects every online squad member, dead ones included; members() would skip the dead.
        for (UUID id : r.squad) {
            ServerPlayer p = r.level.getServer().getPlayerList().getPlayer(id);
            if (p != null) everyone.add(p);
        }
        clearArena(r);
        for (ServerPlayer p : everyone) {
            cue(p, -1);
            if (!won) {
                Rpg.toLab(p);
                Rpg.banner(p, "OVERRUN", "Pierce's soldiers held " + r.info().name + ". Try again.",
                        0xE86A5A);
                continue;
            }
            RpgData d = Rpg.data(p);
            // Repeat clears pay a third, rounded down: arena 0 gives 100 Scrap and 66 xp instead
            // of 300 and 200.
            boolean first = !done(d, r.arena);
            d.set("virus.done." + r.arena, 1);
            int scrap = first ? r.info().scrap : r.info().scrap / 3;
            Rpg.toLab(p);
            Rpg.gain(p, 0, scrap);
            Rpg.xp(p, first ? r.info().xp : r.info().xp / 3);
            Rpg.banner(p, "CLEARED", r.info().name + "  |  +" + scrap + " Scrap", 0x5AE08A);
            if (r.arena == LEVELS.length - 1 && first) {
                // First clear of the final arena unlocks True Pierce with his first weapon.
                Hero tp = Hero.TRUE_PIERCE;
                // The ownership check keeps an existing loadout from being overwritten by the
                // first weapon.
                if (!d.owns(tp)) {
                    d.set("own.h." + tp.id, 1);
                    Weapon w = tp.weapons().get(0);
                    d.set("own.w." + w.id, 1);
                    d.set("load." + tp.id, w.id);
                }
                // The unlock banner and scene play 70 ticks (3.5 s) later.
                soon(p.level(), 70, () -> {
                    Rpg.banner(p, "TRUE PIERCE UNLOCKED", "Play as him at the Character Station.", tp.colour);
                    Talk.scene(java.util.List.of(p), "trendy",
                            "Darling... he's asking to join. TRUE Pierce. Apparently the other one gave him"
                                    + " a bad name.", "felix", "Is he gonna eat my chips?",
                            "trendy", "Felix.", "felix", "It's a valid concern!");
                });
                Rpg.trophy(p, "virus", "The Cure", "Finish the Colored Virus");
            }
            d.dirty = true;
        }
    }

    /**
     * Discards every non-player living entity in a 120 × 80 × 140 box around the arena centre,
     * tracked or not, then forgets all tracked foes.
     */
    private static void clearArena(Run r) {
        int cx = VirusArenas.centreX(r.arena);
        AABB box = new AABB(cx - 60, 43, -70, cx + 60, 123, 70);
        for (Entity e : r.level.getEntities((Entity) null, box, x -> x instanceof LivingEntity
                && !(x instanceof ServerPlayer))) e.discard();
        r.foes.clear();
    }

    /** A squad member went down: a reinforcement drops in instead, until they run out. */
    public static boolean down(ServerPlayer p) {
        Run r = of(p);
        if (r == null) return false;
        p.setHealth(p.getMaxHealth());
        p.removeAllEffects();
        if (r.dream != AWAKE) {
            // In a dream, going down sends you back to the dream's start; no reinforcement is spent.
            BlockPos o = r.dream == PARKOUR ? VirusArenas.PARKOUR : VirusArenas.COLOURS;
            p.teleportTo(r.level, o.getX() + 0.5, o.getY() + 1, o.getZ() + 0.5, java.util.Set.of(), 0, 0, false);
            return true;
        }
        // A reinforcement respawns the player at the arrival point with Resistance V for 60 ticks
        // (3 s) and tells the squad how many are left.
        if (r.reinforcements > 0) {
            r.reinforcements--;
            Vec3 in = VirusArenas.arrive(r.arena);
            p.teleportTo(r.level, in.x, in.y, in.z, java.util.Set.of(), 180, 0, false);
            p.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 60, 4, true, false, true));
            p.fallDistance = 0;
            for (ServerPlayer m : r.members()) m.sendOverlayMessage(Component.literal(p.getName().getString()
                    + " reinforced. " + r.reinforcements + " left.").withStyle(s -> s.withColor(0xFFC21A)));
            return true;
        }
        // With no reinforcements left, the player is removed from the squad. If they were the
        // last, the next tick ends the run as a loss.
        r.squad.remove(p.getUUID());
        Rpg.toLab(p);
        Rpg.banner(p, "OUT OF REINFORCEMENTS", "You were sent home. The rest of the squad fights on.", 0xE86A5A);
        cue(p, -1);
        return true;
    }

    /** Fast-forwards the waves to their end. */
    public static void skipToEnd(ServerPlayer p) {
        Run r = of(p);
        if (r == null) return;
        r.wave = r.info().waves;
        r.pending = 0;
        r.breather = 1;
        for (LivingEntity f : foes(r)) f.discard();
    }

    /** The current run's boss, or null. */
    public static LivingEntity boss(ServerPlayer p) {
        Run r = of(p);
        Entity e = r != null && r.boss != null ? r.level.getEntity(r.boss) : null;
        return e instanceof LivingEntity l ? l : null;
    }

    /** Current phase, wave and dream. -1 when not in a run. */
    public static int phase(ServerPlayer p) { Run r = of(p); return r == null ? -1 : r.phase; }
    public static int wave(ServerPlayer p) { Run r = of(p); return r == null ? -1 : r.wave; }
    public static int dream(ServerPlayer p) { Run r = of(p); return r == null ? -1 : r.dream; }

    /** A one-line snapshot of a run. */
    public static String state(ServerPlayer p) {
        Run r = of(p);
        return r == null ? "none" : "arena " + r.arena + " phase " + r.phase + " wave "
                + r.wave + " dream " + r.dream + " dreamsDone " + r.dreamsDone + " foes " + r.foes.size();
    }

    /**
     * Besides returning the living foes, this permanently drops any UUID whose entity is not found
     * in the level or is dead.
     */
    private static List<LivingEntity> foes(Run r) {
        List<LivingEntity> out = new ArrayList<>();
        r.foes.removeIf(id -> {
            Entity e = r.level.getEntity(id);
            if (e instanceof LivingEntity l && l.isAlive()) {
                out.add(l);
                return false;
            }
            return true;
        });
        return out;
    }

    /**
     * Counts by calling foes, so it also prunes dead foes.
     */
    private static int alive(Run r) {
        return foes(r).size();
    }

    /**
     * Returns null for an empty list; on a tie the earlier player wins.
     */
    private static ServerPlayer nearest(List<ServerPlayer> ps, Entity to) {
        ServerPlayer best = null;
        for (ServerPlayer p : ps) {
            if (best == null || p.distanceToSqr(to) < best.distanceToSqr(to)) best = p;
        }
        return best;
    }

    private static String pick(RandomSource rnd, String... lines) {
        return lines[rnd.nextInt(lines.length)];
    }
}
