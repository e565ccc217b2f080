package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * J14: each objective prop on its contract (a failed run turns the board over), kills and their pay, a contract
 * completed. Launches after /slit unlock, so a map's first board is its turn 1.
 */
class J14ObjectivesTest {
    @Test
    void objectives() {
        // Ten hits on the hive; the last one must print nothing (see run 10 below).
        String[] hive = new String[10];
        java.util.Arrays.fill(hive, "attack prop_hive");
        String[] vessels = new String[105];
        // 15 rounds of 7 commands fill the 105 slots: summon a Vessel beside the player and hit it
        // three times, 10 ticks apart.
        for (int i = 0; i < 105; i += 7) System.arraycopy(new String[] {"/summon slitmod:yellow_vessel ~ ~ ~1",
                "attack yellow_vessel", "tick 10", "attack yellow_vessel", "tick 10", "attack yellow_vessel", "tick 10"}, 0, vessels, i, 7);
        // Each leg ends with /kill and tick 2, a failed run, so the next launch gets the board's
        // next contract. By the relay, /tp moves 30 blocks off for 220 ticks; by the uplink,
        // resistance keeps the player alive and /tp 14 blocks away leaves the terminal.
        Console c = Walk.run(concat(new String[] {"press ENTER", "/slit unlock", "give smokeform_katana",
                "/slit launch drowned_outskirts 1", "goto prop_extract", "fight 30", "/kill", "tick 2",
                "/slit launch drowned_outskirts 1", "goto prop_pylon", "interact prop_pylon", "fight 11", "/kill", "tick 2",
                "/slit launch drowned_outskirts 1", "goto prop_hive"}, hive, new String[] {"/kill", "tick 2",
                "/slit launch drowned_outskirts 2", "goto prop_cage", "interact prop_cage", "interact prop_cage", "/kill", "tick 2",
                "/slit launch drowned_outskirts 2", "goto prop_supply", "interact prop_supply", "/kill", "tick 2",
                "/slit launch drowned_outskirts 2", "goto prop_bloom", "interact prop_bloom", "tick 20", "goto prop_bloom",
                "interact prop_bloom", "tick 20", "goto prop_bloom", "interact prop_bloom", "goto prop_cache", "interact prop_cache",
                "/kill", "tick 2",
                "/slit launch drowned_outskirts 2", "goto prop_generator", "interact prop_generator", "interact prop_generator",
                "/tp @p ~30 ~ ~", "tick 220", "back", "interact prop_generator", "/kill", "tick 2",
                "/slit launch abandoned_mile 2", "goto prop_marker", "interact prop_marker", "/kill", "tick 2",
                "/slit launch rusted_assembly 2", "goto prop_uplink", "interact prop_uplink",
                "/effect give @p minecraft:resistance 100000 5 true", "tick 60", "/tp @p ~14 ~ ~", "tick 20", "entities 40",
                "back"}, vessels, new String[] {"quit"}));
        // kills pay out as they happen, unsecured
        assertTrue(c.reply("/slit launch drowned_outskirts 1").contains("Elimination: Cull: Spore Spitter"));
        // Any amount is accepted; only the unsecured kill pay is checked.
        assertTrue(c.out.stream().anyMatch(l -> l.matches("\\[overlay] \\+\\d+ Scrap  \\(unsecured\\)")), "no kill paid");
        assertTrue(c.out.contains("[overlay] Lights Out: 1 / 3"), "no pylon blown");
        // the hive breaks under the blade, and then takes no more hits
        assertTrue(c.out.contains("[overlay] Burn the Nests: 1 / 2"), "hive not broken");
        // Run 10 is the last hit, after the hive broke.
        assertTrue(c.reply("attack prop_hive", 10).isEmpty(), c.reply("attack prop_hive", 10));
        // a spent prop does nothing a second time
        assertTrue(c.reply("interact prop_cage").contains("[overlay] Nobody Left Behind: 1 / 2"));
        // A spent prop prints only the interaction result.
        assertEquals("[interact] SUCCESS", c.reply("interact prop_cage", 2));
        assertTrue(c.reply("interact prop_supply").contains("[overlay] Supply Run: 1 / 3"));
        assertTrue(c.reply("interact prop_bloom", 2).contains("[overlay] Living Samples: 2 / 3"));
        // The third bloom completes the three samples; the 20 ticks between picks let each one be
        // taken.
        assertTrue(c.reply("interact prop_bloom", 3).contains("[title] CONTRACT COMPLETE"), c.reply("interact prop_bloom", 3));
        assertTrue(c.reply("interact prop_cache").matches("(?s)\\[overlay] \\+\\d+ Scrap  \\(unsecured\\).*"), c.reply("interact prop_cache"));
        assertTrue(c.reply("interact prop_generator").contains("[chat] The relay is running. Hold it for 60 seconds."));
        // A second interaction while the relay runs prints nothing of its own.
        assertEquals("[interact] SUCCESS", c.reply("interact prop_generator", 2));
        // a relay left alone goes down, and the lost contract cannot be run again
        assertTrue(c.reply("tick 220").contains("[chat] The relay went down."), c.reply("tick 220"));
        // After the relay went down, the generator does nothing more.
        assertEquals("[interact] SUCCESS", c.reply("interact prop_generator", 3));
        // The total is left open here.
        assertTrue(c.reply("interact prop_marker").contains("[overlay] Know the Ground: 1 / "), c.reply("interact prop_marker"));
        assertTrue(c.reply("interact prop_uplink").contains("[chat] Upload started: stay near the terminal for 24 seconds."));
        // a paused upload sends no waves: a few foes about, not a wave each tick
        long foes = c.reply("entities 40").lines().filter(l -> !l.contains(" slitmod:prop_")).count();
        assertTrue(foes < 10, c.reply("entities 40"));
        // Vessels, one model tinted by the table, give up Research Data now and then
        assertTrue(c.out.subList(c.out.indexOf("> /summon slitmod:yellow_vessel ~ ~ ~1"), c.out.size())
                .contains("[overlay] +8 Research Data  (unsecured)"), "no Research Data from Vessels");
    }

    /**
     * Joins the arrays in the order given.
     */
    static String[] concat(String[]... parts) {
        return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(String[]::new);
    }
}
