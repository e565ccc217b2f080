package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J3: trips to the Lab and back, the Lab built once, revived and re-arrived, refused on an expedition. */
class J3LabTripsTest {
    /**
     * Every arrival in the Lab puts the player here.
     */
    private static final String ARRIVED = "[where] Player in slitmod:lab at 0.5 64.0 13.5";

    @Test
    void labTrips() {
        // /tp 5 64 5 then /kill dies inside the Lab; /tp 0 30 13 drops the player below y 40.
        Console c = Console.run("press ENTER", "/slit lab", "where", "entities 40", "block 0 59 0",
                "/slit leave", "where", "give lab_pager", "use", "where", "entities 40",
                "/tp 5 64 5", "/kill", "tick 2", "where",
                "/tp 0 30 13", "tick 10", "where",
                "/slit launch", "/slit lab", "use", "where", "quit");
        assertTrue(c.reply("/slit lab").contains("[title] COLOR ENTITY LAB"), c.reply("/slit lab"));
        assertTrue(c.reply("where", 1).startsWith(ARRIVED), c.reply("where", 1));
        // The anchor is found only if the Lab was built on arrival.
        assertTrue(c.reply("block 0 59 0").contains("minecraft:respawn_anchor"));
        assertTrue(c.reply("where", 2).startsWith("[where] Player in minecraft:overworld at 0.5 65.2 0.5"), c.reply("where", 2));
        // the Lab Pager takes the player back, and the Lab is not built a second time
        assertTrue(c.reply("use", 1).contains("[use] SUCCESS"), c.reply("use", 1));
        assertTrue(c.reply("where", 3).startsWith(ARRIVED), c.reply("where", 3));
        assertTrue(c.reply("entities 40", 1).lines().count() > 10, c.reply("entities 40", 1));
        // The entity list is the same after the second trip, so nothing was spawned again.
        assertEquals(c.reply("entities 40", 1), c.reply("entities 40", 2));
        // death in the Lab revives and re-arrives; so does dropping below y 40
        assertTrue(c.reply("where", 4).startsWith(ARRIVED) && c.reply("where", 4).contains("health 20.0/"), c.reply("where", 4));
        assertTrue(c.reply("where", 5).startsWith(ARRIVED), c.reply("where", 5));
        // on an expedition neither the command nor the pager goes home
        assertTrue(c.reply("/slit launch").contains("[title] DROWNED OUTSKIRTS"), c.reply("/slit launch"));
        assertTrue(c.reply("/slit lab", 2).contains("[overlay] Not from out here."), c.reply("/slit lab", 2));
        assertTrue(c.reply("where", 6).startsWith("[where] Player in slitmod:drowned_outskirts"), c.reply("where", 6));
    }
}
