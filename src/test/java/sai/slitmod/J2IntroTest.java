package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J2: the intro opens at first login and on /slit intro, plays by ticks, and Enter, Space or Esc skip it. */
class J2IntroTest {
    @Test
    void intro() {
        // "press A" is followed by 5 ticks (still held) and then 12 more, 17 ticks in all, about
        // 0.85 s at 20 ticks a second.
        Console c = Console.run("screen", "tick 700", "screen", "press A", "tick 5", "screen", "tick 12", "screen",
                "/slit intro", "click 10 10", "screen", "press SPACE", "screen",
                "/slit intro", "press ESCAPE", "screen", "/slit intro", "press ENTER", "screen",
                "sounds", "/slit intro", "tick 1240", "screen", "sounds", "quit");
        // The first screen comes before any tick, so the intro must already be open at login.
        assertTrue(c.reply("screen", 1).startsWith("[screen IntroScreen]") && c.reply("screen", 1).contains("Enter: skip"),
                c.reply("screen", 1));
        // by tick 700 the first caption of the roster and Felix's first line are up, the roster marches in
        String t700 = c.reply("screen", 2);
        assertTrue(t700.contains("Some of us were made for this.") && t700.contains("Uh. Is this thing on? Hi. Okay. Hi.")
                && t700.contains("portrait/june.png"), t700);
        // any other key has to be held ~0.8 s
        assertTrue(c.reply("screen", 3).startsWith("[screen IntroScreen]") && c.reply("screen", 3).contains("Skipping..."),
                c.reply("screen", 3));
        // The fourth screen comes after 17 ticks of holding A, past the ~0.8 s hold.
        assertTrue(c.reply("screen", 4).startsWith("[screen none]"), c.reply("screen", 4));
        // a click off the [skip] corner does nothing; Space, Esc and Enter skip at once
        assertTrue(c.reply("screen", 5).startsWith("[screen IntroScreen]"), c.reply("screen", 5));
        // Screens 6, 7 and 8 follow SPACE, ESCAPE and ENTER in that order.
        for (int i = 6; i <= 8; i++) assertTrue(c.reply("screen", i).startsWith("[screen none]"), c.reply("screen", i));
        // the intro plays its own track and the director keeps quiet meanwhile
        assertTrue(c.reply("sounds", 1).contains("[sound] music slitmod:music.intro"), c.reply("sounds", 1));
        // played through: the ovation claps, and the screen closes itself at the end
        assertTrue(c.reply("screen", 9).startsWith("[screen none]"), c.reply("screen", 9));
        // The last intro is given 1240 ticks, 62 seconds, to play to its end unskipped.
        assertTrue(c.reply("sounds", 2).contains("[sound] slitmod:intro.clap"), c.reply("sounds", 2));
    }
}
