package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import sai.slitmod.rpg.Hero;

/** J23: the dodge key; a blow in its first ticks is a perfect dodge whose counter hits 1.4 times as hard; Rally Call;
 *  a blow between two parrying players. */
class J23DodgeTest {
    /**
     * Group 1 is the first of the three coordinates, x; group 2 is the current health before the
     * slash.
     */
    private static final Pattern AT = Pattern.compile("at (\\S+) \\S+ \\S+ health (\\S+)/");

    /** The damage a training dummy reports for one hit. */
    static double dealt(String reply) {
        Matcher m = Pattern.compile("\\[overlay\\] (\\S+) damage").matcher(reply);
        assertTrue(m.find(), reply);
        return Double.parseDouble(m.group(1));
    }

    /** x and health from a where reply. */
    private static double[] where(Console c, int nth) {
        Matcher m = AT.matcher(c.reply("where", nth));
        assertTrue(m.find(), c.reply("where", nth));
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
    }

    @Test
    void dodge() {
        // The order of the wheres matters below. Pairs 1-2 bracket the late dodge, 3-4 the dodge
        // inside the cooldown, 5 the open blow, 6 the forward dodge, and 7 the blow after Rally
        // Call.
        List<String> in = new ArrayList<>(List.of("press ENTER", "/slit lab", "/slit unlock", "join Bob", "/tp 17 64 16",
                "look -90 0", "tick 20", "attack training_dummy", "tick 30", "key C", "as Bob", "attack Player", "as Player",
                "attack training_dummy", "tick 30", "attack training_dummy",
                "tick 40", "where", "key C", "tick 6", "as Bob", "attack Player", "as Player", "where",
                "tick 10", "where", "key C", "tick 10", "where", "tick 4", "as Bob", "attack Player", "as Player", "where",
                "tick 40", "hold W", "key C", "tick 10", "release W", "where",
                "tick 40", "key V", "as Bob", "attack Player", "as Player", "where", "op Bob", "as Bob", "/slit unlock"));
        // both play Black and White and parry with their signature, then Bob strikes
        in.addAll(J21SignatureTest.pick(Hero.BLACK_AND_WHITE.ordinal()));
        in.add("as Player");
        in.addAll(J21SignatureTest.pick(Hero.BLACK_AND_WHITE.ordinal()));
        in.addAll(List.of("tick 520", "/tp 15 64 15", "key V", "where", "as Bob", "/tp 16 64 15", "key V", "where",
                "attack Player", "where", "as Player", "where", "quit"));
        Console c = Console.run(in.toArray(String[]::new));
        double plain = dealt(c.reply("attack training_dummy", 1));
        assertEquals("[overlay] PERFECT DODGE", c.reply("attack Player", 1));
        // The boosted hit may round differently from the plain one, so it gets a looser tolerance.
        assertEquals(plain * 1.4, dealt(c.reply("attack training_dummy", 2)), 0.1);
        assertEquals(plain, dealt(c.reply("attack training_dummy", 3)), 0.01);   // the counter is spent
        // six ticks into a dodge the blow still misses, but it is no longer perfect
        assertEquals("", c.reply("attack Player", 2));
        double[] before = where(c, 1), late = where(c, 2);
        // The dodge must carry the player more than 3 blocks.
        assertTrue(late[0] < before[0] - 3, "no key held: backwards, away from the look");
        assertEquals(before[1], late[1]);
        // within its cooldown the key does nothing; after the dodge blows land again
        assertEquals(where(c, 3)[0], where(c, 4)[0], 0.2);
        assertTrue(where(c, 5)[1] < late[1]);
        assertTrue(where(c, 6)[0] > where(c, 5)[0] + 3, "forward held: along the look");
        // Mason's Rally Call: the same blow takes less
        double open = late[1] - where(c, 5)[1], rallied = where(c, 6)[1] - where(c, 7)[1];
        assertTrue(rallied > 0 && rallied < open, open + " then " + rallied);
        // the parried blow is struck back once, and Bob's parry takes that counter-strike without striking again
        assertEquals(where(c, 8)[1], where(c, 11)[1]);
        assertEquals(where(c, 9)[1], where(c, 10)[1]);
    }
}
