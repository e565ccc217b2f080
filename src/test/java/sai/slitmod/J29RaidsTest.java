package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** J29: a Lab raid by /slit raid: three waves at the breaches, held for pay; a second one runs out of time. */
class J29RaidsTest {
    /** What a fresh player's raid can field: Nemek up to tier 2 and the first map's bestiary. */
    static final String[] FOES = {"nemek_grunt", "nemek_gunner", "infected_sporecula", "spore_spitter", "puffball",
            "bloman", "bloom_hulk"};
    /**
     * The breaches' x and z in the Lab; height is not checked.
     */
    private static final double[][] BREACHES = {{22.5, -13.5}, {-25.5, -15.5}, {25.5, 17.5}, {-25.5, 17.5}};
    /**
     * Group 1 is the entity id, group 2 x and group 3 z; the y between them is skipped.
     */
    private static final Pattern ENTITY = Pattern.compile("\\[entity\\] \\d+ slitmod:(\\w+) .* at (\\S+) \\S+ (\\S+) health.*");

    /** Rounds of swinging at every kind of raider there is, a few ticks apart. */
    static List<String> fight(int rounds, String... kinds) {
        // Each round swings once at every kind, then lets 5 ticks pass, so 400 rounds run 2000
        // ticks.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rounds; i++) {
            for (String k : kinds) lines.add("attack " + k);
            lines.add("tick 5");
        }
        return lines;
    }

    @Test
    void raid() {
        // Bob is not an operator and tries first, and the Player calls the raid twice so the
        // second call can be seen to do nothing.
        List<String> lines = new ArrayList<>(List.of("press ENTER", "join Bob", "as Bob", "/slit raid", "as Player",
                "/slit lab", "give toy_mallet", "/slit raid", "/slit raid", "tick 101", "entities 60"));
        lines.addAll(fight(400, FOES));
        lines.addAll(List.of("/slit raid", "tick 4800", "entities 60", "tick 60", "hud", "quit"));
        Console c = Console.run(lines.toArray(String[]::new));
        // only an operator may call one, and a raid already on is not started again
        assertTrue(c.reply("/slit raid").contains("Unknown or incomplete command"), c.reply("/slit raid"));
        assertTrue(c.reply("/slit raid", 2).contains("[title] LAB UNDER ATTACK"), c.reply("/slit raid", 2));
        // An empty reply means the call on a running raid printed nothing at all.
        assertEquals("", c.reply("/slit raid", 3));
        // the first wave comes in at the breaches
        assertTrue(c.reply("tick 101").contains("[overlay] WAVE 1 / 3"), c.reply("tick 101"));
        int raiders = 0;
        for (String line : c.reply("entities 60").split("\n")) {
            Matcher m = ENTITY.matcher(line);
            if (!m.matches() || !List.of(FOES).contains(m.group(1))) continue;
            raiders++;
            // best starts at 99, more than any distance inside the 60-block listing.
            double x = Double.parseDouble(m.group(2)), z = Double.parseDouble(m.group(3)), best = 99;
            for (double[] b : BREACHES) best = Math.min(best, Math.hypot(x - b[0], z - b[1]));
            // Every raider must stand within 2.6 blocks of one of the breaches.
            assertTrue(best < 2.6, line);
        }
        // Exactly seven foes are counted in the first wave; entities whose id is not in FOES are
        // left out.
        assertEquals(7, raiders, c.reply("entities 60"));
        // all three waves beaten: the Lab is held and pays by the first map's tier
        String all = String.join("\n", c.out);
        assertTrue(all.contains("[overlay] WAVE 3 / 3") && all.contains("[title] LAB HELD"), "not held");
        assertTrue(all.contains("[chat] Raid repelled: +120 Scrap, +1 Weapon Components."), "no pay");
        assertTrue(all.contains("[chat] Trophy: Hold the Line"), "no trophy");
        // the second raid runs out of time: they pull back and nothing of it is left
        assertTrue(c.reply("/slit raid", 4).contains("[title] LAB UNDER ATTACK"), c.reply("/slit raid", 4));
        // 4800 ticks let the second raid get to its last wave and run out of time with nobody
        // fighting.
        assertTrue(c.reply("tick 4800").contains("[overlay] WAVE 3 / 3"), c.reply("tick 4800"));
        assertTrue(c.reply("entities 60", 2).lines().noneMatch(l -> l.contains("nemek_")), c.reply("entities 60", 3));
        assertTrue(c.reply("hud").contains("That wasn't a win"), c.reply("hud"));
    }
}
