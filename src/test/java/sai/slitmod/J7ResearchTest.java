package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J7: research projects, in order, paid in data, samples and cores; the blueprints flag; the experience they give. */
class J7ResearchTest {
    /** Selects project i, then reaches its Begin button from the keyboard (the last button) and presses it. */
    private static void research(List<String> lines, int i) {
        // Project i's row is at y 38 + 18i: 38 for the first, 56 for the second, 146 for the
        // seventh. Each call adds one "screen" reply.
        lines.addAll(List.of("click 50 " + (38 + 18 * i), "press LEFT", "press RIGHT", "screen", "press UP", "press ENTER", "tick 10"));
    }

    @Test
    void research() {
        List<String> lines = new ArrayList<>(List.of("press ENTER", "/slit lab", "/slit grant 400", "tick 10",
            "interact lab_vesper", "screen", "click 50 56", "screen"));
        research(lines, 0);
        lines.addAll(List.of("click 50 56", "screen", "/slit grant 20000", "tick 10"));
        // Project 5, at y 128, is left out; the closing click shows it still waiting for the
        // blueprints.
        for (int i : new int[]{1, 2, 3, 4, 6}) research(lines, i);
        lines.addAll(List.of("click 50 128", "screen", "press ESCAPE", "hud", "quit"));
        Console c = Console.run(lines.toArray(String[]::new));
        assertTrue(c.reply("screen", 1).contains("#fff0f0f4 Begin research"), c.reply("screen", 1));
        // Spore Filters waits for the pattern analysis
        assertTrue(c.reply("screen", 2).contains("Needs Bloom Pattern Analysis.") && c.reply("screen", 2).contains("#ff5a5e6e Begin research"), c.reply("screen", 2));
        // ENTER reply 1 is the intro's; replies 2 to 7 are the six Begins, in the order
        // researched.
        String first = c.reply("press ENTER", 2);
        assertTrue(first.contains("[title] RESEARCH COMPLETE") && first.contains("[title] Bloom Pattern Analysis")
            && first.contains("[chat] +5% damage to anything infected."), first);
        // 100 data less 40 leaves 60: not enough for the 80 the filters cost
        String poor = c.reply("screen", 4);
        assertTrue(poor.contains("You have 60 Research Data, 17 Bloom") && poor.contains("Not enough to work with.")
            && poor.contains("16,31        #ff5ae08a Bloom Pattern Analysis"), poor);
        // Reply 3 is the second project's Begin, which brings level 2.
        assertTrue(c.reply("press ENTER", 3).contains("[title] LEVEL 2"), c.reply("press ENTER", 3));
        assertTrue(c.reply("press ENTER", 7).contains("[title] Cure Trial II"), c.reply("press ENTER", 7));
        // the Foundry Schematics need the blueprints flag from a contract
        assertTrue(c.reply("screen", 10).contains("Needs the Foundry blueprints."), c.reply("screen", 10));
        assertTrue(c.reply("hud").contains("Lv 3"), c.reply("hud"));
    }
}
