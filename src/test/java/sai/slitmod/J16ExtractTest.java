package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J16: the beacon, the pad's countdown held (and not), the finish: secured goods, pay or none, trophies, counters. */
class J16ExtractTest {
    @Test
    void extract() {
        // In the first run, the second interaction on the beacon does nothing. The /tp to 0 66 0
        // leaves the pad empty for 40 ticks before "back" and the fight.
        Console c = Walk.run("press ENTER", "give smokeform_katana",
                "/slit launch drowned_outskirts 1", "goto prop_extract", "interact prop_extract", "interact prop_extract",
                "/tp 0 66 0", "tick 40", "back", "fight 80", "tick 2",
                "/slit launch drowned_outskirts 3", "goto prop_extract", "interact prop_extract", "fight 80", "tick 2",
                "/slit launch drowned_outskirts 2", "goto prop_device", "interact prop_device", "goto prop_extract",
                "interact prop_extract", "fight 80", "tick 2",
                "/slit lab", "interact prop_terminal", "tick 1", "screen", "quit");
        assertTrue(c.reply("interact prop_extract").contains("[title] Hold the pad for 32 seconds. They heard it too."),
                c.reply("interact prop_extract"));
        // The countdown is already going; a second press prints only the result.
        assertTrue(c.reply("interact prop_extract", 2).equals("[interact] SUCCESS"), c.reply("interact prop_extract", 2));
        assertTrue(c.reply("tick 40").contains("[chat] Nobody is on the pad. The extraction is waiting."), c.reply("tick 40"));
        // a salvage left undone: home with the goods, unpaid; the first extraction opens the next map
        String first = String.join("\n", c.out.subList(c.out.indexOf("> /tp 0 66 0"), c.out.size()));
        assertTrue(first.matches("(?s).*\\[title] EXTRACTED\n\\[chat] Secured: \\d+ Scrap.*"), first);
        assertTrue(first.contains("The contract was not finished, so it was not paid.")
                && first.contains("[chat] Trophy: First One Home") && first.contains("[chat] Trophy: Drowned Outskirts")
                && first.contains("New map on the terminal: Dustfall Crossing (Easy)."), first);
        // the challenge is paid for getting out in time, the recovery for bringing the device home
        assertTrue(c.out.contains("[chat] Contract paid: In and Out  +70 Scrap, +10 Research Data."), "challenge unpaid");
        assertTrue(c.reply("interact prop_device").contains("[chat] Player has the device."), c.reply("interact prop_device"));
        assertTrue(c.out.contains("[chat] Contract paid: Lost and Found  +60 Scrap, +15 Research Data."), "recovery unpaid");
        // The three runs above each extracted here.
        assertTrue(c.reply("screen").contains("Times extracted here: 3."), c.reply("screen"));
    }
}
