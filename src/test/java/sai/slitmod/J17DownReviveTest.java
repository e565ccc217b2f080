package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J17: a lethal hit downs a squad member, a squadmate sneaking beside them gets them up; left down, they fail out. */
class J17DownReviveTest {
    @Test
    void downAndRevive() {
        // Bob sneaks 20 ticks, is checked, then 30 more: 50 ticks in all to get Player up.
        Console c = Walk.run("press ENTER", "join Bob", "/slit launch", "/kill", "tick 5", "hud",
                "as Bob", "sneak on", "tick 20", "where", "tick 30", "sneak off",
                "as Player", "/kill", "/kill", "where", "as Bob", "give smokeform_katana", "fight 61", "as Player", "tick 2",
                "where", "as Bob", "where", "quit");
        assertTrue(c.reply("/kill").contains("[title] DOWN"), c.reply("/kill"));
        // Thirty seconds before a downed member fails out.
        assertTrue(c.reply("hud").contains("DOWN: 30s"), c.reply("hud"));
        // not yet: 20 of the 50 ticks
        assertTrue(!c.reply("tick 20").contains("[title] UP"), c.reply("tick 20"));
        String up = c.reply("tick 30");
        assertTrue(up.contains("[title] Bob has you.") && up.contains("[title] UP")
                && up.contains("[chat] Trophy: Nobody Left  Get a squadmate back on their feet"), up);
        // down again; a second lethal hit while down changes nothing: still down, still breathing
        assertTrue(c.reply("/kill", 2).contains("[title] DOWN"), c.reply("/kill", 2));
        // Run 3 is the lethal hit while down: it prints nothing.
        assertTrue(c.reply("/kill", 3).isEmpty(), c.reply("/kill", 3));
        // Health stays at 2.0 while down.
        assertTrue(c.reply("where", 2).contains("health 2.0/"), c.reply("where", 2));
        // nobody comes: after thirty seconds the run is over for them, and they are home
        assertTrue(c.out.contains("[title] Nobody reached you in time."), "never failed out");
        // Failing out sends the player home while Bob stays on the map.
        assertTrue(c.reply("where", 3).startsWith("[where] Player in slitmod:lab"), c.reply("where", 3));
        assertTrue(c.reply("where", 4).startsWith("[where] Bob in slitmod:drowned_outskirts"), c.reply("where", 4));
    }
}
