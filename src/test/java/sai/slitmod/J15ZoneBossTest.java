/*
 * Runs three paid contracts on the first map so its fourth launch offers the boss contract, then
 * walks into the arena and checks the arrival titles, the HUD objective, the squad's boss line and
 * the boss's defeat.
 */
package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J15: three paid contracts on a map post its boss contract; the arena, the boss (an entity) and its fall. */
class J15ZoneBossTest {
    @Test
    void zoneBoss() {
        // Contracts 3, then 2 with the device carried to the pad, then 3 again make the three paid
        // runs that Zone.bossNeed asks for; the fourth launch is the boss.
        List<String> lines = new ArrayList<>(List.of("press ENTER", "/slit unlock", "give smokeform_katana",
                "/slit launch drowned_outskirts 3", "goto prop_extract", "interact prop_extract", "fight 80", "tick 2",
                "/slit launch drowned_outskirts 2", "goto prop_device", "interact prop_device", "goto prop_extract",
                "interact prop_extract", "fight 80", "tick 2",
                "/slit launch drowned_outskirts 3", "goto prop_extract", "interact prop_extract", "fight 80", "tick 2",
                "/slit launch drowned_outskirts 3", "/tp -140 66 -60", "tick 20", "/tp -140 66 -104", "tick 2", "tick 20", "hud",
                "hold Z", "key S", "key W", "key D", "key A", "release Z"));
        // stand off while the sentry works on the boss
        for (int i = 0; i < 18; i++) lines.addAll(List.of("/tp -140 66 -90", "tick 40", "hud"));
        Console c = Walk.run(lines.toArray(String[]::new));
        assertTrue(c.out.stream().filter(l -> l.startsWith("[chat] Contract paid: ")).count() == 3, "not three paid");
        // The third run of this exact command text is the fourth launch overall, since the second
        // launch used contract 2.
        assertTrue(c.reply("/slit launch drowned_outskirts 3", 3).contains("[title] Easy  |  Boss Contract: King Sporecula"),
                c.reply("/slit launch drowned_outskirts 3", 3));
        assertTrue(c.reply("tick 20").contains("[chat] You're on the road to The Rotten Stump."), c.reply("tick 20"));
        // This is the fourth tick 2: three follow the fights, and this one follows the step into
        // the arena.
        String arrived = c.reply("tick 2", 4);
        assertTrue(arrived.contains("[title] The Rotten Stump\n[title] KING SPORECULA"), arrived);
        assertTrue(c.reply("hud").contains("Boss Contract: defeat King Sporecula"), c.reply("hud"));
        // the squad's comms name it by its name, not its id
        assertTrue(c.out.stream().anyMatch(l -> l.endsWith("That's the big one. King Sporecula.")), "no boss line");
        // Searched over all output, since the boss can fall during any of the 18 stand-off rounds.
        assertTrue(c.out.contains("[title] King Sporecula. Now get to the extraction."), "boss not beaten");
    }
}
