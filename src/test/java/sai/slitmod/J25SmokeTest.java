package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J25: the five smoke items, their abilities on R and G, passives, dodge chance, on-hit effects and the bolt. */
class J25SmokeTest {
    private static final String BOB_HITS = "as Bob\nattack Player\nas Player\ntick 31";

    @Test
    void smokeForms() {
        List<String> in = new ArrayList<>(List.of("press ENTER", "/slit lab", "join Bob", "/tp 17 64 15", "look -90 0",
                "tick 5", "key R"));
        in.addAll(Collections.nCopies(12, BOB_HITS));                                  // no form: no dodge
        in.addAll(List.of("give grey_smoke", "use", "use", "tick 45", "where", "key R", "where", "key G", "tick 10",
                "key G", "/tp 17 64 15"));
        // Twenty-four blows at a quarter chance: all of them land with odds of 0.75^24 ≈ 0.001, so
        // the DODGED check below is near certain.
        in.addAll(Collections.nCopies(24, BOB_HITS));                                  // grey: a quarter dodged
        in.addAll(List.of("use", "tick 45", "give yellow_smoke", "use", "tick 45", "where", "use", "tick 45",
                "give green_smoke", "use", "tick 45", "where", "/tp -20 64 12", "key G", "tick 10", "/tp 17 64 15",
                "key G", "tick 10", "attack Bob", "as Bob", "where", "as Player", "use", "tick 45",
                "give red_smoke", "use", "tick 45", "where", "attack Bob", "as Bob", "where", "tick 45", "where",
                "as Player", "use", "tick 45", "give blue_smoke", "use", "tick 45", "where", "/tp 17 64 15", "tick 20",
                "attack training_dummy", "entities 4", "tick 20", "/tp 17 66 15", "tick 1", "attack training_dummy",
                "entities 4", "use", "tick 45", "give smokeform_katana", "/tp 17 66 15", "tick 1",
                "attack training_dummy", "entities 4", "give blue_smoke_charm", "tick 45", "where", "quit"));
        Console c = Console.run(String.join("\n", in).split("\n"));
        String all = String.join("\n", c.out);
        assertFalse(all.contains("[error]"), all);
        assertEquals("[overlay] You aren't in a smoke form.", c.reply("key R", 1));
        // Commands are echoed as "> " lines, so this slice is everything before the grey form was
        // taken.
        assertFalse(all.substring(0, all.indexOf("> give grey_smoke")).contains("DODGED"));
        // Grey: the title, a second use too soon, its passive, Smoke Step and Smoke Claw on their cooldowns
        assertTrue(c.reply("use", 1).contains("[title] GREY SMOKE!") && c.reply("use", 1).contains("[title] PERFECTED SMOKE FORM"));
        assertTrue(c.reply("use", 2).contains("[overlay] The smoke hasn't settled yet."), c.reply("use", 2));
        assertTrue(c.reply("where", 1).contains("minecraft:slow_falling"), c.reply("where", 1));
        // Invisibility, and no longer at 17.5, shows Smoke Step moved the player.
        assertTrue(c.reply("where", 2).contains("minecraft:invisibility") && !c.reply("where", 2).contains("at 17.5 "));
        assertTrue(c.reply("tick 10", 1).contains("Smoke Step: 6s   Smoke Claw: 12s"), c.reply("tick 10", 1));
        // This slice runs from the /tp after taking grey to taking yellow, which covers the 24
        // blows.
        String grey = all.substring(all.indexOf("> /tp 17 64 15", all.indexOf("> give grey_smoke")), all.indexOf("> give yellow_smoke"));
        assertTrue(grey.contains("[overlay] DODGED!"), grey);
        assertTrue(c.reply("use", 3).contains("[overlay] The smoke clears."), c.reply("use", 3));
        assertTrue(c.reply("where", 3).contains("minecraft:speed x2") && c.reply("where", 3).contains("minecraft:haste x2")
                && c.reply("where", 3).contains("minecraft:jump_boost"), c.reply("where", 3));
        // Green: regeneration; Siphon needs someone to drain and only then goes on cooldown; hits poison
        assertTrue(c.reply("where", 4).contains("minecraft:regeneration"), c.reply("where", 4));
        // The third G press comes at -20 64 12, with no one in reach. The refused cast leaves
        // Siphon ready, and only the press next to Bob starts its 16 s.
        assertEquals("[overlay] Nothing close enough to drain.", c.reply("key G", 3));
        assertTrue(c.reply("tick 10", 2).contains("Siphon: ready"), c.reply("tick 10", 2));
        assertTrue(c.reply("tick 10", 3).contains("Siphon: 16s"), c.reply("tick 10", 3));
        assertTrue(c.reply("where", 5).startsWith("[where] Bob") && c.reply("where", 5).contains("minecraft:poison"), c.reply("where", 5));
        // Red: strength and fire resistance; a hit sets Bob burning
        assertTrue(c.reply("where", 6).contains("minecraft:strength") && c.reply("where", 6).contains("minecraft:fire_resistance"));
        // Where 7 is Bob right after the hit and where 8 is 45 ticks later, so the drop is the
        // burning.
        assertTrue(health(c.reply("where", 8)) < health(c.reply("where", 7)), c.reply("where", 8));
        // Blue: speed and strength; only a critical hit calls the bolt, and the katana calls it too
        assertTrue(c.reply("where", 9).contains("minecraft:speed x2") && c.reply("where", 9).contains("minecraft:strength"));
        // The first hit is on the ground and cannot be critical. The /tp up to 66 and one tick of
        // falling make the next hits critical.
        assertFalse(c.reply("entities 4", 1).contains("slitmod:fx"), c.reply("entities 4", 1));
        assertTrue(c.reply("entities 4", 2).contains("slitmod:fx"), c.reply("entities 4", 2));
        assertTrue(c.reply("entities 4", 3).contains("slitmod:fx"), c.reply("entities 4", 3));
        // the blue smoke charm works from the inventory with no form on
        assertTrue(c.reply("where", 10).contains("minecraft:speed x1"), c.reply("where", 10));
    }

    private static double health(String where) {
        // (?s) lets .* run across the reply's newlines.
        return Double.parseDouble(where.replaceFirst("(?s).* health (\\S+)/.*", "$1"));
    }
}
