package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J35: every landmark kind is built at its mark of its own zone, and only there. */
class J35LandmarksTest {
    /** zone, then "x y z block" of one built spot per landmark kind (the first mark of that kind). */
    private static final String[][] KINDS = {
            {"drowned_outskirts", "150 64 150 sea_lantern", "-150 64 150 sea_lantern", "-140 64 -120 mud",
                    "50 64 0 mangrove_planks", "-110 65 60 mushroom_stem", "102 65 102 air"},
            {"dustfall_crossing", "50 50 0 sandstone", "-110 64 60 yellow_concrete"},
            {"abandoned_mile", "50 65 0 yellow_concrete", "-110 80 60 yellow_concrete"},
            {"balacks_edge", "50 65 0 campfire", "-110 66 60 soul_campfire"},
            {"paneers_fallen_district", "50 64 0 stone_bricks"},
            {"sunken_transit", "50 68 0 dark_oak_planks"},
            {"hollow_waterworks", "50 64 0 cyan_concrete", "-110 64 60 light_gray_concrete"},
            {"the_bloom_warrens", "50 55 0 purple_concrete"},
            {"nemek_foundry", "50 66 0 iron_block", "-110 71 60 redstone_lamp"},
            {"vessel_production_zone", "50 64 0 basalt", "-110 64 60 polished_blackstone"},
            {"the_coreworks", "50 37 0 red_nether_bricks"},
            {"regrets_dominion", "50 66 0 blackstone"},
            {"baines_dominion", "50 64 0 deepslate_bricks", "-60 76 90 blackstone"},
            {"joas_dominion", "50 89 0 ochre_froglight"},
    };

    @Test
    void landmarks() {
        // 150 64 150 is asked in the overworld first, the spot drowned_outskirts later builds on,
        // to show it is not built there.
        List<String> lines = new ArrayList<>(List.of("press ENTER", "block 150 64 150", "/slit unlock", "/slit launch nowhere"));
        for (String[] zone : KINDS) {
            lines.add("/slit launch " + zone[0] + " 1");
            // Drops the block name: "150 64 150 sea_lantern" becomes "block 150 64 150".
            for (int i = 1; i < zone.length; i++) lines.add("block " + zone[i].substring(0, zone[i].lastIndexOf(' ')));
            lines.add("/kill");
            lines.add("tick 5");
        }
        lines.add("quit");
        Console c = Console.run(lines.toArray(new String[0]));
        // no landmark in the overworld, and a map that does not exist is refused
        assertTrue(c.reply("block 150 64 150").equals("[block] minecraft:grass_block"), c.reply("block 150 64 150"));
        assertTrue(c.reply("/slit launch nowhere").contains("That map does not exist"), c.reply("/slit launch nowhere"));
        for (String[] zone : KINDS) {
            assertTrue(c.reply("/slit launch " + zone[0] + " 1").contains("[title] "), c.reply("/slit launch " + zone[0] + " 1"));
            for (int i = 1; i < zone.length; i++) {
                String at = zone[i].substring(0, zone[i].lastIndexOf(' '));
                // the same spot is asked in several zones: take this zone's answer
                int from = c.out.indexOf("> /slit launch " + zone[0] + " 1");
                // Searching from the launch takes the first such block line after it, +from maps
                // back into out, and +1 is the reply under the echo; a missing line gives index
                // -1, so got falls on the launch line and fails.
                String got = c.out.get(c.out.subList(from, c.out.size()).indexOf("> block " + at) + from + 1);
                // The expected block is the word after the last space of the spot.
                assertTrue(got.startsWith("[block] minecraft:" + zone[i].substring(zone[i].lastIndexOf(' ') + 1)),
                        zone[0] + " " + at + ": " + got);
            }
        }
    }
}
