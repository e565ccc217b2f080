package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J26: the Colored Virus from the Missions tab, levels 1-5: waves, bosses, Mantis's dreams, pad and pay, True Pierce. */
class J26VirusCampaignTest {
    static final String[] FOES = {"haywired_trooper", "haywired_rusher", "haywired_drone", "haywired_heavy",
            "haywired_marksman", "haywired_mech", "nightwood", "mantis", "true_pierce"};

    /** Menu key, Missions tab, scrolled to the end, Virus level {@code i} picked. */
    static void pick(List<String> s, int i) {
        // 20 14 is the Missions tab; twenty scrolls reach the end of the list.
        s.addAll(List.of("key key.slitmod.menu", "screen", "click 20 14"));
        for (int k = 0; k < 20; k++) s.add("scroll -1");
        // Rows are 11 px apart from y 154, so level index 0 is at 154 and index 4 at 198.
        s.addAll(List.of("screen", "click 40 " + (154 + 11 * i), "screen"));
    }

    /** Rounds of hitting whatever is near (three times), five ticks apart. */
    static void fight(List<String> s, int rounds) {
        for (int r = 0; r < rounds; r++) {
            for (String f : FOES) s.addAll(List.of("attack " + f, "attack " + f, "attack " + f));
            s.add("tick 5");
        }
    }

    /** Each part is found after the one before it. */
    static void inOrder(String all, String... parts) {
        int at = 0;
        for (String p : parts) {
            int i = all.indexOf(p, at);
            // On failure, the message gives the offset searched from.
            assertTrue(i >= 0, "missing after " + at + ": " + p);
            at = i + p.length();
        }
    }

    @Test
    void campaign() {
        List<String> s = new ArrayList<>(List.of("press ENTER", "/tp 6 65 9", "/slit lab", "/slit unlock"));
        pick(s, 1);
        // pick(s, 1) is the second level, still locked here.
        s.add("click 380 208");  // level 2 is locked: no LAUNCH button
        // Each round is 27 attacks and 5 ticks, so 900 rounds are 4500 ticks and 2300 are 11500.
        int[] rounds = {900, 900, 1400, 1400, 2300};
        int[][] pads = {{20, -6}, {532, -6}, {1044, -6}, {1556, -6}, {2048, 20}};
        for (int i = 0; i < 5; i++) {
            pick(s, i);
            // Each level's arena is 512 blocks further along x; the block check reads the
            // lodestone there.
            s.addAll(List.of("click 380 208", "give mason_sledgehammer", "tick 20", "block " + 512 * i + " 40 0"));
            fight(s, rounds[i]);
            // Index 3 is the fourth level, The Blue Forest, where Mantis sends the player
            // dreaming.
            if (i == 3) {
                // parkour dream: checkpoint, a fall, a down, the light; the colour dream runs its six rounds
                s.addAll(List.of("/tp 1540 123 434", "tick 2", "/tp 1540 100 434", "tick 2", "where",
                        "/kill", "where", "/tp 1540 123 434", "tick 2", "/tp 1536 124 466", "tick 2"));
                fight(s, 700);
            }
            // Standing on the level's pad for 40 more rounds lets the extraction count down.
            s.add("/tp " + pads[i][0] + " 64 " + pads[i][1]);
            fight(s, 40);
        }
        s.add("tick 80");
        // Reopening the Missions list shows the cleared mark and the replay pay.
        pick(s, 0);
        s.addAll(List.of("/slit leave", "where", "quit"));
        Console c = Console.run(s.toArray(String[]::new));
        String all = String.join("\n", c.out);

        assertTrue(all.contains("Locked: clear The Entity Lab Outskirts"));
        assertTrue(c.reply("click 380 208").contains("click false"), c.reply("click 380 208"));
        inOrder(all, "[title] 1. The Entity Lab Outskirts  |  15 waves", "[block] minecraft:lodestone",
                "WAVE 1 / 15", "[title] FINAL WAVE", "[title] COLORED HAYWIRED MECH", "EXTRACTING in 8s",
                "[title] The Entity Lab Outskirts  |  +300 Scrap", "[title] CLEARED",
                "[title] 2. The Abandoned Mall  |  15 waves", "Clear it and you're out.", "The Abandoned Mall  |  +350 Scrap",
                "[title] 3. Camp Nightwood  |  20 waves", "[title] NIGHTWOOD", "Camp Nightwood  |  +500 Scrap",
                "[title] 4. The Blue Forest  |  20 waves", "[title] MANTIS, THE DREAMWEAVER", "[title] YOU ARE DREAMING",
                "Checkpoint!", "You fell. Try again.", "[where] Player in slitmod:virus at 1540.5 123.0 434.5",
                "> /kill", "[where] Player in slitmod:virus at 1536.5 121.0 400.5", "[title] YOU WAKE UP",
                "[title] Round 6 of 6", "[title] YOU WAKE UP", "Mantis dropped its Acid Glans", "The Blue Forest  |  +650 Scrap",
                "[title] 5. Pierce's Throne Room  |  30 waves", "[block] minecraft:lodestone", "[title] PIERCE",
                "Pierce's Throne Room  |  +1000 Scrap", "Trophy: The Cure", "[title] TRUE PIERCE UNLOCKED",
                "\u2713 5. Pierce's Throne Room", "Cleared. Again pays +100 Scrap");
        // no boss on the mall; a down in a dream costs no reinforcement
        String mall = all.substring(all.indexOf("2. The Abandoned Mall  |"), all.indexOf("The Abandoned Mall  |  +350"));
        assertFalse(mall.contains("Boss wave"));
        assertFalse(c.reply("/kill").contains("reinforced"), c.reply("/kill"));
        // home, then out to the overworld spot left from, not the Virus arena (GAPS 5.2)
        assertTrue(c.reply("where", 3).startsWith("[where] Player in minecraft:overworld at 6.5 65.2 9.5"), c.reply("where", 3));
    }
}
