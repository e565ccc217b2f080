package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J11: the staff walk about and chat in bubbles, chatter to a sneaking click; the alarm prop lights the lamps and clears. */
class J11LabLifeTest {
    @Test
    void labLife() {
        // Sneaking before interacting with the relay gives a line of chatter instead of a menu;
        // "sneak off" follows so later clicks act normally.
        List<String> lines = new ArrayList<>(List.of("press ENTER", "/slit lab", "tick 10", "entities 60", "block -7 69 0",
            "sneak on", "interact lab_relay", "sneak off", "screen", "tick 120", "hud",
            "interact prop_alarm", "block -7 69 0", "block -22 70 19", "tick 150", "hud",
            "interact prop_alarm", "block -7 69 0", "block -22 70 19"));
        // a bubble lasts 70 ticks: looking every 40 sees each one
        for (int i = 0; i < 40; i++) lines.addAll(List.of("tick 40", "entities 60"));
        lines.add("quit");
        Console c = Console.run(lines.toArray(String[]::new));
        // Run 41 is the last of the loop: run 1 plus 40 more.
        String start = c.reply("entities 60", 1), later = c.reply("entities 60", 41);
        // The text after the first space holds id, type, name and position, so a staff line
        // missing from the later list means that member moved or left.
        long moved = start.lines().filter(l -> l.contains(":lab_") && !later.contains(l.substring(l.indexOf(' ') + 1))).count();
        assertTrue(moved >= 3, start + "\n" + later);
        assertTrue(c.out.stream().anyMatch(l -> l.matches("\\[entity] \\d+ slitmod:lab_\\w+ \"\".*")), "no staff chat bubble");
        // sneaking: a line of chatter, and no menu
        assertEquals("[screen none]", c.reply("screen"));
        assertTrue(c.reply("hud", 1).contains("Relay") && c.reply("hud", 1).contains("Terminal's live."), c.reply("hud", 1));
        // the alarm: banner, lamps, Felix once the banner has passed; again: all clear, lamps off
        assertEquals("[block] minecraft:redstone_lamp[lit=false]", c.reply("block -7 69 0", 1));
        assertTrue(c.reply("interact prop_alarm", 1).contains("[title] MISSION ALARM"), c.reply("interact prop_alarm", 1));
        assertEquals("[block] minecraft:redstone_lamp[lit=true]", c.reply("block -7 69 0", 2));
        assertEquals("[block] minecraft:redstone_lamp[lit=true]", c.reply("block -22 70 19", 1));
        assertTrue(c.reply("hud", 2).contains("Alarm's on! Everybody to their desks."), c.reply("hud", 2));
        assertTrue(c.reply("interact prop_alarm", 2).contains("[title] ALL CLEAR"), c.reply("interact prop_alarm", 2));
        assertEquals("[block] minecraft:redstone_lamp[lit=false]", c.reply("block -7 69 0", 3));
        // The second lamp is lit after the first alarm and must change after the second.
        assertNotEquals(c.reply("block -22 70 19", 1), c.reply("block -22 70 19", 2));
    }
}
