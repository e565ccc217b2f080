/*
 * Drives one scripted console session: it grants 60 Scrap, buys two items at the vending prop and
 * three at Mason, and after each stage checks chat lines, the where output and the screen text.
 * Clicks hit the Buy buttons by fixed GUI coordinates, so moving a row or button changes which
 * item each click buys.
 */
package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J9: the snack machine (page 8) and Mason's rations (page 9) sell for Scrap, and refuse without it. */
class J9ShopsTest {
    @Test
    void shops() {
        // Buy buttons of rows 1..3: 390 68, 92, 116
        Console c = Console.run("press ENTER", "/slit lab", "/slit grant 60", "tick 10", "interact prop_vending", "screen",
            "click 390 68", "click 390 92", "tick 10", "where", "interact lab_mason", "screen",
            "click 390 92", "click 390 116", "click 390 68", "tick 10", "where", "screen", "quit");
        // The bright #fff0f0f4 Buy shows that 60 Scrap covers a snack, in contrast to the grey
        // #ff5a5e6e checked at the end.
        assertTrue(c.reply("screen", 1).contains("SNACK MACHINE") && c.reply("screen", 1).contains("#fff0f0f4 Buy"), c.reply("screen", 1));
        assertTrue(c.reply("click 390 68", 1).contains("[chat] *clunk* The machine hands over a Blade-a-thon Chips."), c.reply("click 390 68", 1));
        String snacks = c.reply("where", 1);
        assertTrue(snacks.contains("minecraft:speed x1") && snacks.contains("4 slitmod:blade_a_thon_chip"), snacks);
        // The 60 granted, less the two snacks, leaves 47 when Mason's screen opens.
        assertTrue(c.reply("screen", 2).contains("47 Scrap") && c.reply("screen", 2).contains("Box of Rations (5)"), c.reply("screen", 2));
        // 47 pays for the box (40); the medkit (35) and a ration (10) are refused by the server
        assertTrue(c.reply("click 390 116").contains("[chat] Not enough Scrap. Field Medkit is 35."), c.reply("click 390 116"));
        assertTrue(c.reply("click 390 68", 2).contains("[chat] Not enough Scrap. Military Ration is 10."), c.reply("click 390 68", 2));
        String rations = c.reply("where", 2);
        // Only the box went through, so its five rations show up as 5 cooked beef and golden_apple
        // must be absent.
        assertTrue(rations.contains("5 minecraft:cooked_beef") && !rations.contains("golden_apple"), rations);
        // 47 less the box's 40 leaves 7, which is below even the 10 of a ration, so Buy is drawn
        // in grey.
        assertTrue(c.reply("screen", 3).contains("7 Scrap") && c.reply("screen", 3).contains("#ff5a5e6e Buy"), c.reply("screen", 3));
    }
}
