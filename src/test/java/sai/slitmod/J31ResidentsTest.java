package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J31: residents met, following, settled and trading; the night's Creeps, gone by day. */
class J31ResidentsTest {
    /**
     * The residents met, led off, settled and traded with, in this order on each pass.
     */
    private static final String[] WHO = {"bowler", "slugsworth", "zupay", "trendy", "rosanne"};
    private static final String[] CREEPS = {"sporecula", "fungal_witch", "balack_crawler", "chibbie_small"};

    /**
     * Appends one line per resident, so each pass touches all five.
     */
    private static void each(List<String> lines, String verb) {
        for (String w : WHO) lines.add(verb + " " + w);
    }

    @Test
    void residentsAndCreeps() {
        // 12000 ticks pass before the first meeting.
        List<String> lines = new ArrayList<>(List.of("press ENTER", "tick 12000"));
        each(lines, "interact");
        // 40 65 40 is about 56 blocks from the start (sqrt(40^2 + 40^2) is about 56.6), far enough
        // to show they follow.
        lines.addAll(List.of("/tp 40 65 40", "tick 100", "entities 8", "sneak on"));
        each(lines, "interact");
        lines.add("sneak off");
        each(lines, "interact");
        lines.add("sneak on");
        each(lines, "interact");
        lines.add("sneak off");
        // The passes go plain (meet), sneak (settle), plain (trade), sneak (call to follow again),
        // then attack.
        each(lines, "attack");
        // nightfall: the Creeps come; a mallet keeps them off
        lines.addAll(List.of("tick 1000", "give toy_mallet"));
        // 75 samples 20 ticks apart cover 1500 ticks of night, swinging at every Creep kind after
        // each sample.
        for (int i = 0; i < 75; i++) {
            lines.addAll(List.of("tick 20", "entities 48"));
            for (String k : CREEPS) lines.add("attack " + k);
        }
        // the rest of the night in the Lab; by day they have gone
        lines.addAll(List.of("/slit lab", "tick 9000", "/slit leave", "tick 200", "entities 200", "quit"));
        Console c = Console.run(lines.toArray(String[]::new));
        String all = String.join("\n", c.out);
        assertTrue(all.contains("will follow you. Sneak and right-click them where they should live."), "none met");
        assertTrue(all.contains("[chat] Bowler: Everybody says") || all.contains("[chat] Slugsworth: Heyyy. Hungry?")
                || all.contains("[chat] Zupay: I'm Zupay.") || all.contains("[chat] Trendy: Green is the new black.")
                || all.contains("[chat] Rosanne: People say I look like Slit."), "no introduction");
        // they followed the player 56 blocks off, then moved in where they stood
        assertTrue(c.reply("entities 8").lines().anyMatch(l -> List.of(WHO).stream().anyMatch(w -> l.contains(":" + w + " "))),
                c.reply("entities 8"));
        assertTrue(all.contains(": Here? Here's good. I'm moving in."), "never settled");
        assertTrue(all.matches("(?s).*\\[trade] (Bowler|Slugsworth|Zupay|Trendy|Rosanne): .*"), "no trade");
        assertTrue(all.contains(" lives here now."), "no home");
        assertTrue(all.contains("Alright, alright! I'm packing! Where to?"), "not re-followed");
        // each one shows up once only
        for (String w : WHO)
            assertTrue(c.reply("entities 200").lines().filter(l -> l.contains(":" + w + " ")).count() <= 1, w);
        // Creeps came out at night, no more than a small group more than the cap of five
        boolean seen = false;
        // The nth "entities 48" is the nth night sample taken in the loop above.
        for (int i = 1; i <= 75; i++) {
            long n = c.reply("entities 48", i).lines().filter(l -> List.of(CREEPS).stream().anyMatch(k -> l.contains(":" + k + " "))).count();
            seen |= n > 0;
            // At most seven at once: the cap of five plus a group of two.
            assertTrue(n <= 7, c.reply("entities 48", i));
        }
        assertTrue(seen, "no creeps");
        assertTrue(c.reply("entities 200").lines().noneMatch(l -> List.of(CREEPS).stream().anyMatch(k -> l.contains(":" + k + " "))),
                c.reply("entities 200"));
    }
}
