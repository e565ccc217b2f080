/*
 * Holds a contract: its Type, display title and text, a target foe id, a numeric goal, scrap, data
 * and xp rewards, and a flag key. offers builds a zone's board of three contracts from counters
 * saved in RpgData. It adds a turn number from two counters to the zone index and uses that turn
 * to choose one contract from a five-way rotation and one from a seven-way rotation. The third
 * contract comes from a chain: a boss contract, a one-off story contract, a bounty or a timed
 * challenge. Most rewards scale linearly with zone tier. offers takes no RandomSource, and the
 * bounty's seed comes only from zone and turn. hunts and named let callers classify a contract
 * once it is in play.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

import sai.slitmod.world.MapPlan;

/**
 * A contract is a brief from Slit: what to do on the map, how much of it,
 * and what it pays in scrap, data and xp.
 */
public record Contract(Type type, String title, String text, String foe,
                       int goal, int scrap, int data, int xp, String flag)
{
    /**
     * Each constant carries a display title, a colour written as a six-digit hex int, and a
     * one-line brief.
     */
    public enum Type
    {
        SALVAGE("Salvage", 0xC8CCD8, "Open the caches"),
        RESEARCH("Research", 0xD85AD0, "Cut Bloom samples"),
        ELIMINATION("Elimination", 0xE82A3A, "Cull one kind of enemy"),
        RECOVERY("Recovery", 0x6AD4FF, "Bring a device home"),
        DEFENSE("Defense", 0xFFC21A, "Hold the relay"),
        RECON("Reconnaissance", 0x5AE08A, "Survey the landmarks"),
        SABOTAGE("Sabotage", 0xFF6A2A, "Blow up the Nemek pylons"),
        PURGE("Purge", 0xB04AD0, "Destroy the Bloom hives"),
        RESCUE("Rescue", 0x7AE0FF, "Free the trapped scouts"),
        UPLINK("Uplink", 0x3AD0FF, "Run the uploads"),
        SUPPLY("Supply Run", 0xE8C86A, "Recover the supply pods"),
        HUNT("Hunt", 0xFF8A1A, "Kill a named elite"),
        BOUNTY("Bounty Hunt", 0xE8343A, "Slit's bounty: bring in a wanted one"),
        BOSS("Boss Contract", 0xB0141C, "Fight the map's boss"),
        CHALLENGE("Extraction Challenge", 0xFF8A1A, "Get out in time");

        public final String title;
        public final String brief;
        public final int colour;

        /**
         * The parameter order is title, colour, brief, which differs from the order the fields are
         * declared in, so new constants must follow this order.
         */
        Type(String title, int colour, String brief)
        {
            this.title = title;
            this.colour = colour;
            this.brief = brief;
        }
    }

    /**
     * Reads the counter stored under "c.map." plus the zone id; bossReady compares this value with
     * the zone's bossNeed.
     */
    public static int done(Zone z, RpgData d)
    {
        return d.n("c.map." + z.id);
    }

    public static boolean bossReady(Zone z, RpgData d)
    {
        // A boss contract is only possible if the zone has a non-empty boss id and the counter has
        // reached bossNeed. For example, with bossNeed 3, a count of 3 is ready and a count of 2
        // is not.
        return !z.boss().isEmpty() && done(z, d) >= z.bossNeed();
    }

    // ---- the board ------------------------------------------------------------

    public static List<Contract> offers(Zone z, RpgData d)
    {
        // For example, counts of 2 and 1 on a zone with index 4 give turn 7. Raising either
        // counter by one moves the whole board on to the next rotation.
        int turn = d.n("c.extract." + z.id) + d.n("c.fail." + z.id) + z.index;
        int t = z.tier;
        // Cycles through the zone's foes by turn. The modulo requires a non-empty foes list.
        Foe quarry = z.foes.get(turn % z.foes.size());
        List<MapPlan.Mark> marks = new java.util.ArrayList<>();
        // Keeps only big marks that are not arenas. These give hunt locations and recon targets.
        for (MapPlan.Mark m : sai.slitmod.world.MapPlan.of(z.id))
            if (m.big() && !m.kind().equals("arena")) marks.add(m);

        List<Contract> out = new java.util.ArrayList<>();

        // First slot: turn % 5. Turn 7 gives 2, which is Sabotage. At tier 2 that pays 140 scrap,
        // 20 data and 160 xp.
        switch (turn % 5)
        {
            case 0 -> out.add(new Contract(Type.SALVAGE, "Strip the Site",
                "Open " + (4 + t) + " caches. Whatever is in them is yours; we just want them emptied.",
                "", 4 + t, 50 * t, 0, 60 * t, ""));
            case 1 -> out.add(new Contract(Type.ELIMINATION, "Cull: " + quarry.name,
                "Put down " + (6 + 2 * t) + " of them. " + quarry.name + "s only. The others do not count.",
                quarry.id, 6 + 2 * t, 60 * t, 5 * t, 70 * t, ""));
            case 2 -> out.add(new Contract(Type.SABOTAGE, "Lights Out",
                "The Nemek have put up pylons. Three of them. Plant a charge on each " +
                "and stand well back.", "", 3, 70 * t, 10 * t, 80 * t, ""));
            case 3 -> out.add(new Contract(Type.PURGE, "Burn the Nests",
                "There are Bloom hives out there breeding the things. Break " + (t >= 3 ? 3 : 2) +
                " of them. They will fight for them.", "", t >= 3 ? 3 : 2, 75 * t, 15 * t, 85 * t, ""));
            // The location is the mark at turn % size, or "the middle" when the zone has no
            // qualifying marks.
            default -> {
                Foe big = elite(z, turn);
                out.add(new Contract(Type.HUNT, "Hunt: " + big.name,
                    "Something with a name is out there. A big " + big.name + ". " +
                    "It is near " + (marks.isEmpty() ? "the middle" : marks.get((turn) % marks.size()).name()) +
                    ". Put it down.", big.id, 1, 80 * t, 15 * t, 90 * t, ""));
            }
        }

        // Second slot: turn / 5 adds one every five turns, nudging this seven-way rotation forward
        // each time the first wraps. Turn 7 gives (1 + 7) % 7 = 1, which is Defense, with a goal
        // of 50 + 10t seconds.
        switch ((turn / 5 + turn) % 7)
        {
            case 0 -> out.add(new Contract(Type.RESEARCH, "Living Samples",
                "Cut samples from " + (3 + t / 2) + " Bloom growths. Dr. Vesper would like them still warm.",
                "", 3 + t / 2, 30 * t, 20 * t, 60 * t, ""));
            case 1 -> out.add(new Contract(Type.DEFENSE, "Hold the Relay",
                "Start the signal relay and keep it standing for " + (50 + 10 * t) + " seconds. " +
                "It is loud. They will come.", "", 50 + 10 * t, 70 * t, 10 * t, 80 * t, ""));
            case 2 -> out.add(new Contract(Type.RECOVERY, "Lost and Found",
                "Somebody left a device out there. Find it, pick it up, and get it home in one piece.",
                "", 1, 60 * t, 15 * t, 70 * t, ""));
            // Lists up to three mark names, starting at turn % size and wrapping round. Three
            // names come out as "A, B and C". The goal equals the number of names listed.
            case 3 -> {
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < Math.min(3, marks.size()); i++)
                    names.append(i == 0 ? "" : i == 2 ? " and " : ", ")
                        .append(marks.get((turn + i) % marks.size()).name());
                out.add(new Contract(Type.RECON, "Know the Ground",
                    "Survey " + names + ". Felix wants eyes on all of it before we send anyone else.",
                    "", Math.min(3, marks.size()), 45 * t, 10 * t, 60 * t, ""));
            }
            case 4 -> out.add(new Contract(Type.RESCUE, "Nobody Left Behind",
                "Two of our scouts got caught. They're in Nemek cages somewhere out there. " +
                "Get them out.", "", 2, 70 * t, 10 * t, 90 * t, ""));
            case 5 -> out.add(new Contract(Type.UPLINK, "Upload",
                "Three old Lab terminals are still standing. Run an upload at each. It takes a while, " +
                "and it makes a noise.", "", 3, 65 * t, 25 * t, 80 * t, ""));
            default -> out.add(new Contract(Type.SUPPLY, "Supply Run",
                "We dropped supply pods on the last run and never picked them up. Three of them. " +
                "They're full of good stuff.", "", 3, 55 * t, 10 * t, 70 * t, ""));
        }

        // The boss contract once you've earned it, or the quest chain on the way.
        if (bossReady(z, d))
        {
            // A positive "c.boss." counter turns the offer into a rematch. The title gains a
            // prefix, the text gains " Again.", and rewards drop from 300/60/300 to 180/30/180,
            // each times tier.
            boolean again = d.n("c.boss." + z.id) > 0;
            String id = z.boss();
            // substring(6) strips the six-character "guard:" prefix to get the foe id. Guard
            // bosses need four kills, and any other boss needs one.
            String foe = id.startsWith("guard:") ? id.substring(6) : id;
            // Falls back to "its arena" when the map has no arena entry.
            String where = sai.slitmod.world.MapPlan.arena(z.id) == null
                ? "its arena"
                : sai.slitmod.world.MapPlan.arena(z.id).name();
            out.add(new Contract(Type.BOSS, (again ? "Rematch: " : "") + z.bossName(),
                "This is " + z.bossName() + "'s ground. Find the way into " + where +
                " and end it." + (again ? " Again." : ""),
                foe, id.startsWith("guard:") ? 4 : 1,
                (again ? 180 : 300) * t, (again ? 30 : 60) * t, (again ? 180 : 300) * t, ""));
        }
        else if (z.id.equals("nemek_foundry") && !d.has("flag.blueprints"))
            out.add(new Contract(Type.RECOVERY, "The Foundry Blueprints",
                "There are blueprints in there in a hand Trendy says he recognises. Bring " +
                "them back and do not show them to him first.", "", 1, 200, 80, 240, "flag.blueprints"));
        else if (z.id.equals("rusted_assembly") && !d.has("flag.elite_contract"))
            out.add(new Contract(Type.HUNT, "Line Supervisors",
                "Three things are keeping the assembly line running. Stop them and it stops.",
                "rotbound_brute", 3, 220, 60, 260, "flag.elite_contract"));
        else if (turn % 2 == 0)
            out.add(bounty(z, turn));     // even turns post a bounty, odd turns a timed challenge
        else
            out.add(new Contract(Type.CHALLENGE, "In and Out",
                "Extract inside " + (4 + t) + " minutes of setting down. No sightseeing.",
                "", (4 + t) * 60, 70 * t, 10 * t, 90 * t, ""));

        // Always holds exactly three contracts: one from each switch and one from the if/else
        // chain.
        return out;
    }

    /**
     * Indexed by bounty through floorMod, so adding or removing entries changes which crime each
     * zone and turn gets.
     */
    private static final String[] CRIMES =
    {
        "stealing the Lab's chips (all of them)", "impersonating a Nemek officer, badly",
        "eating a Sporecula raw, in public", "three counts of very loud breathing",
        "arson. Twice. On purpose", "selling fake Blade merchandise",
        "biting Mason", "standing near Trendy's workshop without an appointment",
        "knocking over the Sanctum's bread", "calling Regret 'mate'",
        "wearing socks with sandals in a combat zone", "stealing Felix's bean bag",
    };

    /**
     * The bounty's wanted name. Seeded by zone and turn only, so the same
     * zone and turn always give the same name.
     */
    public static String bountyName(Zone z, int turn)
    {
        // Long arithmetic builds the seed. For example, zone index 2 and turn 3 give 9131 + 202 +
        // 21 = 9354.
        net.minecraft.util.RandomSource r =
            net.minecraft.util.RandomSource.create(9131L + z.index * 101L + turn * 7L);
        return Names.grim(r);
    }

    private static Contract bounty(Zone z, int turn)
    {
        int t = z.tier;
        Foe big = elite(z, turn);
        String name = bountyName(z, turn);
        // floorMod keeps the index non-negative. Turn 7 on zone index 4 gives 39 mod 12 = 3,
        // "three counts of very loud breathing".
        String crime = CRIMES[Math.floorMod(turn * 5 + z.index, CRIMES.length)];
        // Goal 1, aimed at the elite's foe id. Rewards are 140 scrap, 20 data and 120 xp, each
        // times tier.
        return new Contract(Type.BOUNTY, "Bounty: \"" + name + "\"",
            "Slit: \"Wanted. A big " + big.name + " going by '" + name + "', for " + crime + ". " +
            "Bring it down. I pay on proof.\"", big.id, 1, 140 * t, 20 * t, 120 * t, "");
    }

    private static Foe elite(Zone z, int turn)
    {
        // Starts from the rotation foe, then scans the list in order. A foe that is neither MIMIC
        // nor SWARM replaces the running best if it is elite or has more health than the best. For
        // foes A (20 health), B (elite, 30) and C (40), B replaces A and then C replaces B. If
        // none qualifies, the rotation foe stays, even a mimic or swarm.
        Foe best = z.foes.get(turn % z.foes.size());
        for (Foe f : z.foes)
            if (!f.is("MIMIC") && (f.elite() || f.health > best.health) && !f.is("SWARM"))
                best = f;
        return best;
    }

    // ---- progress -------------------------------------------------------------

    /** Does killing this foe count towards an elimination contract? */
    public boolean hunts(Foe f)
    {
        // True only for elimination contracts whose foe id matches exactly; kills of other foes
        // never count.
        return type == Type.ELIMINATION && f.id.equals(foe);
    }

    public boolean named()
    {
        // Hunt and bounty contracts always count as named. A boss contract counts only when Foe.of
        // resolves its foe id and its goal is above one; among offers' boss contracts, only guard
        // bosses have a goal above one.
        return type == Type.HUNT || type == Type.BOUNTY ||
            (type == Type.BOSS && Foe.of(foe) != null && goal > 1);
    }
}
