package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J28: the six Sanctum jobs, from the talk through the job screen to the pay; Josiah's pick and ore sales. */
class J28SanctumJobsTest {
    /**
     * One Console runs the whole script once, and every test reads the same transcript, so each
     * test depends on the script's order and not on the other tests.
     */
    private static Console c;

    @BeforeAll
    static void boot() {
        // The tests pick a reply by how many times its command has come up, so adding or dropping
        // any repeated command here moves every later index for that command.
        List<String> l = new ArrayList<>(List.of("press ENTER", "/slit lab", "interact prop_teleporter", "/tp 0 64 -5",
                // cat: "Not now" first, then Accept, a reminder, Biscuit, home
                "interact sanctum_catlady", "screen", "click 300 168", "screen", "interact sanctum_catlady", "screen",
                "click 220 168",
                "interact sanctum_catlady", "screen", "interact sanctum_cat", "interact sanctum_catlady",
                // flowers: a bed before asking, then all five (one twice)
                "/tp -18 64 -9", "interact sanctum_planter", "interact sanctum_gardener", "press ENTER",
                "interact sanctum_planter", "interact sanctum_planter", "/tp -13 64 -9", "interact sanctum_planter",
                "/tp -8 64 -9", "interact sanctum_planter", "/tp -3 64 -9", "interact sanctum_planter", "/tp 2 64 -9",
                "interact sanctum_planter", "/tp 0 64 -5", "interact sanctum_gardener",
                // bread: the oven before the wheat, then three sheaves (a fourth is left), the oven, Bun
                "interact sanctum_oven", "interact sanctum_baker", "press ENTER", "interact sanctum_wheat",
                "interact sanctum_wheat", "interact sanctum_wheat", "interact sanctum_wheat", "interact sanctum_oven",
                "interact sanctum_baker", "where",
                // book
                "interact npc_zupay", "press ENTER", "interact sanctum_book", "interact npc_zupay",
                // dummy: thirty hits
                "interact npc_chucky", "press ENTER"));
        // Thirty attacks ten ticks apart are what earns "Thirty hits! Go and tell Chucky."; fewer
        // and the job never finishes.
        for (int i = 0; i < 30; i++) l.addAll(List.of("attack training_dummy", "tick 10"));
        l.addAll(List.of("interact npc_chucky", "break 0 63 -5",
                // ore: the pick, the order, digging the cave walls, turn-in, the sale
                "/tp -55 64 0", "interact sanctum_josiah", "where", "interact sanctum_josiah", "press ENTER"));
        // The box spans the shell below: x is -70 plus or minus 13 with one spare block each side,
        // y runs from the floor at 64 up to 7 above, and z is plus or minus 11 with one spare.
        for (int x = -84; x <= -56; x++)
            for (int y = 64; y <= 72; y++)
                for (int z = -12; z <= 12; z++) {
                    // v is the distance from (-70, 64, 0) scaled by half-axes 13, 7 and 11, so v =
                    // 1 on the cave's surface; for example (-83, 64, 0) gives (13/13)^2 = 1.
                    double v = Math.pow((x + 70) / 13.0, 2) + Math.pow((y - 64) / 7.0, 2) + Math.pow(z / 11.0, 2);
                    // Only the band 1 <= v < 1.6 is broken, the walls just outside the cave, which
                    // holds enough ore for "That's twelve".
                    if (v >= 1 && v < 1.6) l.add("break " + x + " " + y + " " + z);
                }
        // The third "where" is the inventory before the turn-in, and Josiah's third and fourth
        // replies are the turn-in and the sale that josiahPickAndSales checks.
        l.addAll(List.of("where", "interact sanctum_josiah", "interact sanctum_josiah", "where", "interact sanctum_josiah",
                // the cooldown: nothing to offer until 12000 ticks have passed
                "/tp 0 64 -5", "interact npc_chucky", "screen", "tick 12000", "interact npc_chucky", "screen", "quit"));
        c = Console.run(l.toArray(String[]::new));
    }

    @Test
    void sixJobs() {
        assertTrue(c.reply("click 220 168").contains("[chat] Job taken: Find Biscuit."), c.reply("click 220 168"));
        assertTrue(c.reply("interact sanctum_cat").contains("You pick up Biscuit."), c.reply("interact sanctum_cat"));
        // Her fourth reply is the one where Biscuit is brought home; the first three are the
        // offer, the acceptance and the reminder.
        assertTrue(c.reply("interact sanctum_catlady", 4).contains("[chat] +40 Scrap"), c.reply("interact sanctum_catlady", 4));
        // The first planter is tried before asking and the third repeats the second bed, so the
        // seventh is the fifth bed planted.
        assertTrue(c.reply("interact sanctum_planter", 7).contains("[chat] Planted. 5 of 5."), c.reply("interact sanctum_planter", 7));
        assertTrue(c.reply("interact sanctum_gardener", 2).contains("[chat] +50 Scrap"), c.reply("interact sanctum_gardener", 2));
        assertTrue(c.reply("interact sanctum_oven", 2).contains("Something smells amazing."), c.reply("interact sanctum_oven", 2));
        assertTrue(c.reply("interact sanctum_baker", 2).contains("[chat] +45 Scrap"), c.reply("interact sanctum_baker", 2));
        // The bread count is read from the first "where", the one taken right after the baker
        // pays.
        assertTrue(c.reply("where", 1).contains("3 minecraft:bread"), c.reply("where", 1));
        assertTrue(c.reply("interact sanctum_book").contains("Found it: a red book"), c.reply("interact sanctum_book"));
        assertTrue(c.reply("interact npc_zupay", 2).contains("[chat] +60 Scrap"), c.reply("interact npc_zupay", 2));
        // These lines turn up during ticks or other commands, so the whole transcript is searched.
        assertTrue(c.out.contains("[chat] Thirty hits! Go and tell Chucky."));
        String chucky = c.reply("interact npc_chucky", 2);
        assertTrue(chucky.contains("[chat] +40 Scrap") && chucky.contains("Trophy: Good Neighbour"), chucky);
        // Twelve ores come from the wall digging; the message is not tied to one command.
        assertTrue(c.out.contains("[chat] That's twelve. Go and tell Josiah."));
        assertTrue(c.reply("interact sanctum_josiah", 3).contains("[chat] +60 Scrap"), c.reply("interact sanctum_josiah", 3));
    }

    @Test
    void screenAndCooldown() {
        // the job cue opens the screen; "Not now" closes it without taking the job; a taken job only reminds
        assertTrue(c.reply("screen", 1).startsWith("[screen JobScreen]") && c.reply("screen", 1).contains("FIND BISCUIT"), c.reply("screen", 1));
        // (300, 168) is "Not now" and (220, 168) is Accept on the job screen.
        assertEquals("[screen] click true", c.reply("click 300 168"));
        // The second screen comes right after "Not now", and the fourth after the reminder for a
        // job already taken.
        assertEquals("[screen none]", c.reply("screen", 2));
        assertEquals("[screen none]", c.reply("screen", 4));
        // a job just done has no new offer; 12000 ticks later it has
        assertEquals("[screen none]", c.reply("screen", 5));
        assertTrue(c.reply("screen", 6).contains("THIRTY HITS"), c.reply("screen", 6));
    }

    @Test
    void refusals() {
        assertTrue(c.reply("interact sanctum_planter").contains("Ask her first."), c.reply("interact sanctum_planter"));
        // The third planter repeats a bed already planted, so it must not count again.
        assertFalse(c.reply("interact sanctum_planter", 3).contains("Planted"), c.reply("interact sanctum_planter", 3));
        assertTrue(c.reply("interact sanctum_oven").contains("you need three sheaves"), c.reply("interact sanctum_oven"));
        // The fourth sheaf is the one left over, since the job wants only three.
        assertFalse(c.reply("interact sanctum_wheat", 4).contains("sheaf"), c.reply("interact sanctum_wheat", 4));
        // only the mine's ore may be broken in the Sanctum
        assertEquals("[break] false", c.reply("break 0 63 -5"));
    }

    @Test
    void josiahPickAndSales() {
        assertTrue(c.reply("where", 2).contains("1 minecraft:iron_pickaxe"), c.reply("where", 2));
        // the sale pays each ore at Josiah's price and leaves the coal
        Map<String, Integer> price = Map.of("raw_iron", 5, "raw_gold", 15, "diamond", 50, "emerald", 75,
                "raw_copper", 1, "redstone", 1);
        // Each slot adds count times price, and any item missing from the map counts 0, so 3
        // raw_iron and 1 diamond come to 3*5 + 50 = 65.
        int pay = 0;
        Matcher m = Pattern.compile("slot \\d+ (\\d+) minecraft:(\\w+)").matcher(c.reply("where", 3));
        while (m.find()) pay += price.getOrDefault(m.group(2), 0) * Integer.parseInt(m.group(1));
        // pay > 0 makes sure the digging really brought in ore to sell, so an empty sale cannot
        // pass.
        assertTrue(pay > 0 && c.reply("interact sanctum_josiah", 4).contains("[chat] +" + pay + " Scrap"), pay + " " + c.reply("interact sanctum_josiah", 4));
        String after = c.reply("where", 4);
        // Splitting with -1 keeps trailing pieces, so a length of 2 means "iron_pickaxe" appears
        // exactly once: the pick is neither sold nor doubled.
        assertTrue(after.contains("minecraft:coal") && !after.contains("raw_") && after.split("iron_pickaxe", -1).length == 2, after);
    }
}
