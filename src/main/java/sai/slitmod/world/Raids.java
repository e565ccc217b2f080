/*
 * Runs one Lab raid at a time from static state. afterExpedition may queue a raid, start arms a
 * 4800-tick timer, and tick, called with the Lab level, counts it down, spawns three waves and
 * tracks their living foes by UUID. Waves draw on toughest, which reads the zones open to the
 * players present, and on spawnOne, which tags each foe and aims it at the nearest player.
 * Clearing every foe after the third wave calls win, which pays each Lab player and then calls
 * end; the timer reaching zero calls end as a loss.
 */
package sai.slitmod.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.rpg.Foe;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.RpgData;
import sai.slitmod.rpg.Talk;
import sai.slitmod.rpg.Zone;
import sai.slitmod.util.Later;

/**
 * Raid-the-Lab. After enough expeditions, a return trip may bring the Nemek to the Lab:
 * → 3 waves spawn at the breaches (the second also by dropship in the hangar).
 * → Clear them all to win Scrap and Weapon Components; run out of time and they pull back.
 */
public final class Raids {
    private Raids() {
    }

    private static int left; // ticks remaining in the raid
    /**
     * Number of waves spawned so far, 0 to 3; spawnOne reads it to allow the wave-3 variant.
     */
    private static int wave;
    /**
     * Ticks until the next wave. start sets it to 100 and each wave resets it to 700, so the waves
     * land 100, 800 and 1500 ticks into the raid.
     */
    private static int next;
    private static boolean pending; // raid scheduled after an expedition
    /**
     * UUIDs of raid foes still believed alive; tick prunes it and end discards whatever it still
     * names.
     */
    private static final List<UUID> foes = new ArrayList<>();

    /**
     * A queued raid does not count as active, only a running timer does.
     */
    public static boolean active() {
        return left > 0;
    }

    public static int mood(ServerPlayer p) {
        return active() && Rpg.inLab(p) ? 3 : 0; // raid mood while in the Lab
    }

    // ---------- trigger ----------

    /** called when a player is back from an expedition; may schedule a raid */
    public static void afterExpedition(ServerPlayer p) {
        RpgData d = Rpg.data(p);
        // Because && binds tighter than ||, a player qualifies at chapter 2 or above, or with at
        // least 4 extractions at an earlier chapter.
        if (left > 0 || pending || d.chapter() < 2 && d.n("n.extractions") < 4) return;
        if (p.getRandom().nextInt(5) != 0) return; // ~1 in 5 return trips draws attention
        var lab = p.level().getServer().getLevel(Zone.LAB);
        if (lab == null) return;
        // Set before scheduling so that more returns during the delay cannot queue a second raid;
        // the callback clears it, and the raid starts only if someone is in the Lab by then.
        pending = true;
        Later.in(lab, 900, () -> { // ~45s later, the klaxon
            pending = false;
            if (!lab.players().isEmpty()) start(lab);
        });
    }

    public static void start(ServerLevel lab) {
        // A call during a running raid does nothing, leaving its timer and foe list untouched.
        if (left > 0) return;
        left = 4800; // 4 minutes
        wave = 0;
        next = 100;
        foes.clear();
        Lab.lamps(lab, true);
        for (ServerPlayer p : lab.players()) {
            Rpg.banner(p, "LAB UNDER ATTACK", "The Nemek followed you home. Hold the Lab!", 0xE82A3A);
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
                new sai.slitmod.reg.ModData.CuePayload("alarm", 200));
        }
        Talk.scene(lab.players(),
            "trendy", "BREACH! BREACH! Darling, they're in the hangar!",
            "felix", "Okay! Okay. Everybody grab something pointy. Not my chips. Something POINTY.",
            "mason", "+10 Three waves, maybe more. Hold the atrium. Nobody touches the terminal.");
    }

    /** toughest open zone among players → the Nemek tier to field */
    private static Zone toughest(ServerLevel lab) {
        // Falls back to the first zone when no Lab player has a better one. The strict > keeps the
        // earlier zone on tier ties, and tiers above 4 are skipped, so raids field at most tier 4.
        Zone best = Zone.ALL.get(0);
        for (ServerPlayer p : lab.players())
            for (Zone z : Zone.ALL)
                if (z.open(Rpg.data(p)) && z.tier > best.tier && z.tier <= 4) best = z;
        return best;
    }

    // ---------- tick ----------

    public static void tick(ServerLevel lab) {
        if (left <= 0) return;
        left--;
        // Drops foes that died or can no longer be found in the Lab, so the win check sees only
        // live ones.
        foes.removeIf(u -> {
            var e = lab.getEntity(u);
            return e == null || !e.isAlive();
        });
        // The win test sits in the else branch, so it first runs on the tick after wave 3 spawns;
        // win returns at once so that end is not reached twice.
        if (wave < 3 && --next <= 0) { wave++; next = 700; spawnWave(lab); }
        else if (wave >= 3 && foes.isEmpty()) { win(lab); return; }
        // Reaching zero here, with foes still alive, is the loss path.
        if (left == 0) end(lab, false);
    }

    private static void spawnWave(ServerLevel lab) {
        var rnd = lab.getRandom();
        Zone z = toughest(lab);
        // The foe count grows with the wave and the head count: wave 1 with two players gives 3 +
        // 2 + 4 = 9.
        int n = 3 + wave * 2 + lab.players().size() * 2;
        for (ServerPlayer p : lab.players())
            p.sendOverlayMessage(net.minecraft.network.chat.Component.literal("WAVE " + wave + " / 3").withStyle(s2 -> s2.withColor(0xE82A3A).withBold(true)));
        if (wave == 2) { // the dropship
            Vec3 pad = Lab.HANGAR;
            var ship = sai.slitmod.entity.FxEntity.spawn(lab, "fx_dropship", "fly", pad.add(0, 30, 0), 0, 240);
            sai.slitmod.rpg.Talk.say(lab.players(), "trendy", "DROPSHIP! Coming through the hangar hatch!");
            sai.slitmod.util.Later.every(lab, 240, t -> {
                // Height above the pad. For t up to 70 it eases down from 30 to 8, since sin
                // reaches 1 at 70 and 30 - 22 = 8. It holds at 8 until 170, then climbs
                // quadratically: t 200 gives 8 + 900 * 0.02 = 26.
                double y = t < 70 ? 30 - 22 * Math.sin(t / 70.0 * Math.PI / 2) : t < 170 ? 8 : 8 + (t - 170) * (t - 170) * 0.02;
                if (ship.isAlive()) ship.setPos(pad.x, pad.y + y, pad.z);
                if (t == 70) ship.anim("open");
                // Drops a foe every 16 ticks from 80 to 144, five in all, scattered up to two
                // blocks from the pad.
                if (t >= 80 && t < 160 && t % 16 == 0)
                    spawnOne(lab, z, pad.add((rnd.nextDouble() - 0.5) * 4, 1, (rnd.nextDouble() - 0.5) * 4), rnd);
            });
            // Takes the five dropship foes off the breach count. With one player, 9 - 5 = 4 foes
            // spawn at the breaches.
            n -= 5;
        }
        for (int i = 0; i < n; i++) {
            // Each foe picks a breach at random and lands up to 1.5 blocks from it horizontally.
            Vec3 at = Lab.BREACHES.get(rnd.nextInt(Lab.BREACHES.size()));
            spawnOne(lab, z, at.add((rnd.nextDouble() - 0.5) * 3, 0.2, (rnd.nextDouble() - 0.5) * 3), rnd);
        }
        // The horn plays at a fixed point, the origin column at Y 64, on every wave.
        sai.slitmod.util.Fx.sound(lab, new Vec3(0, 64, 0), net.minecraft.sounds.SoundEvents.RAID_HORN.value(), 2.0f, 0.8f);
    }

    private static void spawnOne(ServerLevel lab, Zone z, Vec3 at, net.minecraft.util.RandomSource rnd) {
        // Two times in three it asks for a Nemek one tier above the zone. On wave 3 in zones of
        // tier 3 and up, a further one-in-three roll sets the extra flag. Otherwise, or when nemek
        // returns null, a random foe of the zone is used.
        Foe foe = rnd.nextInt(3) > 0 ? Foe.nemek(z.tier + 1, wave == 3 && z.tier >= 3 && rnd.nextInt(3) == 0, rnd) : null;
        if (foe == null) foe = z.foes.get(rnd.nextInt(z.foes.size()));
        if (foe.is("MIMIC") || foe.is("DUMMY")) foe = z.foes.get(0);
        // The strength scale rises 0.3 for each extra Lab player: three players give 1.6.
        var m = sai.slitmod.entity.Infected.spawn(lab, foe, at, null, 1.0 + 0.3 * Math.max(0, lab.players().size() - 1));
        if (m == null) return;
        m.tag = "raid";
        // Persistence keeps the foe from despawning while the raid still counts it.
        m.setPersistenceRequired();
        var anyP = (net.minecraft.server.level.ServerPlayer) null;
        // Targets the nearest Lab player by squared distance; with nobody in the Lab, no target is
        // set.
        for (var p : lab.players())
            if (anyP == null || p.distanceToSqr(m) < anyP.distanceToSqr(m)) anyP = p;
        if (anyP != null) m.setTarget(anyP);
        // Only foes that actually spawned join the list. If every spawn of the final wave fails,
        // the list is empty and the next tick wins.
        foes.add(m.getUUID());
        sai.slitmod.util.Fx.burst(lab, sai.slitmod.util.Fx.dust(0xB0141C, 1.6f), at.add(0, 1, 0), 16, 0.4, 0.04);
    }

    private static void win(ServerLevel lab) {
        // Rewards scale with the same tier the waves used. Tier 3 pays 360 Scrap and 1 + 3/2 = 2
        // components, by integer division.
        int tier = toughest(lab).tier;
        for (ServerPlayer p : lab.players()) {
            Rpg.banner(p, "LAB HELD", "They're gone. For now.", 0x5AE08A);
            RpgData d = Rpg.data(p);
            d.add("scrap", 120 * tier);
            d.add("parts", 1 + tier / 2);
            d.add("n.raids", 1);
            d.dirty = true;
            Rpg.say(p, "Raid repelled: +" + (120 * tier) + " Scrap, +" + (1 + tier / 2) + " Weapon Components.", 0x5AE08A);
            Rpg.trophy(p, "raid", "Hold the Line", "Drive the Nemek out of the Lab");
        }
        Talk.scene(lab.players(), "felix", "We did it! The Lab is ours! I'm eating a celebratory chip.",
            "trendy", "There is green goo on my mannequin. Somebody is CLEANING that.");
        // foes is already empty when win runs, so end only resets the timer and the lamps here.
        end(lab, true);
    }

    private static void end(ServerLevel lab, boolean won) {
        // Zeroing the timer is what makes active() false and stops tick.
        left = 0;
        Lab.lamps(lab, false);
        for (UUID u : foes) {
            var e = lab.getEntity(u);
            if (e != null) {
                sai.slitmod.util.Fx.burst(lab, sai.slitmod.util.Fx.SMOKE, e.position().add(0, 1, 0), 10, 0.4, 0.03);
                e.discard();
            }
        }
        foes.clear();
        if (!won) Talk.say(lab.players(), "mason", "They pulled back. That wasn't a win, but we're still standing.");
    }
}
