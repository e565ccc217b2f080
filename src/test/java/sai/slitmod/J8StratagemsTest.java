package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J8: stratagems bought (level, Scrap) and swapped in and out of the four-slot loadout. */
class J8StratagemsTest {
    @Test
    void stratagems() {
        J6WeaponsTest.xpCommand();
        // list rows (loadout of 4): Supply 105, Orbital 116, Sentry 127, Reinforce 149, Gas 171, Airstrike 182; button 234 206
        Console c = Console.run("press ENTER", "/slit lab", "/slit grant 500", "tick 10", "key key.slitmod.menu", "screen",
            "click 340 15", "screen", "click 60 171", "screen", "/xp 100", "tick 10", "screen", "click 234 206",
            "click 60 182", "screen", "click 234 206", "tick 10",
            "click 60 105", "screen", "click 234 206", "tick 10", "screen", "click 60 160", "screen", "click 234 206", "tick 10",
            "screen", "click 60 116", "screen", "click 234 206", "click 60 127", "screen", "click 234 206",
            "click 60 149", "screen", "click 234 206", "click 60 171", "screen", "click 234 206", "tick 10", "screen", "quit");
        // level 1: the Gas Strike wants level 2
        String gas = c.reply("screen", 3);
        // Screen 3 follows the Gas row click; indexes count each line's occurrences in the script,
        // so inserting one shifts later ones.
        assertTrue(gas.contains("Needs level 2 (you are 1).  Price: 250") && gas.contains("#ff5a5e6e Buy: 250 Scrap"), gas);
        assertTrue(c.reply("click 234 206", 1).contains("[title] GAS STRIKE"), c.reply("click 234 206", 1));
        // the view still has 500 Scrap, the server 250
        assertTrue(c.reply("screen", 5).contains("#fff0f0f4 Buy: 300 Scrap"), c.reply("screen", 5));
        // Gas took 250 of the 500 granted, so the server holds 250, short of the Airstrike's 300.
        assertTrue(c.reply("click 234 206", 2).contains("[chat] Not enough Scrap. Eagle Airstrike is 300."), c.reply("click 234 206", 2));
        // bought with a full loadout it waits outside; one out, then it goes in
        String out = c.reply("screen", 7);
        // ✓ marks bought but outside the loadout; ★ marks inside it.
        assertTrue(out.contains("LOADOUT 3/4") && out.contains("✓ Gas Strike") && out.contains("17,42        #fff0f0f4 Orbital Strike"), out);
        assertTrue(c.reply("screen", 8).contains("#fff0f0f4 Put in loadout"), c.reply("screen", 8));
        String in = c.reply("screen", 9);
        assertTrue(in.contains("LOADOUT 4/4") && in.contains("★ Gas Strike"), in);
        // the last one cannot come out
        assertTrue(c.reply("click 234 206", 8).contains("[chat] Take at least one stratagem."), c.reply("click 234 206", 8));
        String last = c.reply("screen", 14);
        assertTrue(last.contains("LOADOUT 1/4") && last.contains("★ Gas Strike"), last);
    }
}
