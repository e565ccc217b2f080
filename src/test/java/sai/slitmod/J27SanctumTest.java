package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J27: the Lab Teleporter into the Sanctum, Rosanne's first-visit scene, the Home Gate back, built once, death there. */
class J27SanctumTest {
    /**
     * This is the Sanctum's arrival point, shared by the teleporter and respawn after death there.
     */
    private static final String ARRIVED = "[where] Player in slitmod:sanctum at 0.5 64.0 34.5";

    @Test
    void sanctumTrips() {
        // The /tp moves the player off the arrival point before /kill, so the respawn position
        // check means something.
        Console c = Console.run("press ENTER", "/slit lab", "interact prop_teleporter", "tick 100", "hud", "where",
                "entities 200", "block 0 52 0", "block 0 51 0", "interact prop_home_gate", "where",
                "interact prop_teleporter", "where", "entities 200", "/tp 5 64 5", "/kill", "tick 2", "where", "quit");
        // first visit: no banner, Rosanne's scene instead; the second visit gets the banner
        assertFalse(c.reply("interact prop_teleporter").contains("[title]"), c.reply("interact prop_teleporter"));
        assertTrue(c.reply("hud").contains("Oh, hello! Welcome to the Flower"), c.reply("hud"));
        assertTrue(c.reply("interact prop_teleporter", 2).contains("[title] THE FLOWER SANCTUM"), c.reply("interact prop_teleporter", 2));
        assertTrue(c.reply("where", 1).startsWith(ARRIVED), c.reply("where", 1));
        assertTrue(c.reply("where", 3).startsWith(ARRIVED), c.reply("where", 3));
        // the dome, its people and the mine, built once: the same props (Josiah included) on the second visit
        String first = c.reply("entities 200");
        assertTrue(first.contains("\"Rosanne\"") && first.contains("\"Josiah Miningtine\"") && first.contains("\"Teleporter: the Lab\""), first);
        // Equal line counts show the second visit added no duplicate props.
        assertEquals(first.lines().count(), c.reply("entities 200", 2).lines().count(), c.reply("entities 200", 2));
        assertTrue(c.reply("block 0 52 0").contains("minecraft:chiseled_tuff_bricks"), c.reply("block 0 52 0"));
        assertTrue(c.reply("block 0 51 0").contains("minecraft:chiseled_resin_bricks"), c.reply("block 0 51 0"));
        // the Home Gate goes back to the Lab's arrival point
        assertTrue(c.reply("where", 2).startsWith("[where] Player in slitmod:lab at 0.5 64.0 13.5"), c.reply("where", 2));
        // death in the Sanctum restores the player at its arrival point
        assertTrue(c.reply("where", 4).startsWith(ARRIVED + " health 24.0/24.0"), c.reply("where", 4));
    }
}
