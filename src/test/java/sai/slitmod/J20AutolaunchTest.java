package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J20: -Dslitmod.autolaunch five seconds after login (an unknown map: the first open one), strand, unstick. */
class J20AutolaunchTest {
    @Test
    void autolaunch() {
        // The property is set before the run and cleared in finally, so other tests in the same
        // JVM never autolaunch.
        System.setProperty("slitmod.autolaunch", "nowhere");
        Console c;
        try {
            // 99 + 1 ticks is five seconds at 20 ticks a second: the first where lands just before
            // the launch, and the second lands just after it.
            c = Console.run("press ENTER", "tick 99", "where", "tick 1", "where", "join Bob", "as Bob", "where",
                    "as Player", "/slit launch", "quit");
        } finally {
            System.clearProperty("slitmod.autolaunch");
        }
        assertTrue(c.reply("where").startsWith("[where] Player in minecraft:overworld"), c.reply("where"));
        assertTrue(c.reply("tick 1").contains("[title] DROWNED OUTSKIRTS"), c.reply("tick 1"));
        assertTrue(c.reply("where", 2).startsWith("[where] Player in slitmod:drowned_outskirts"), c.reply("where", 2));
        // Bob logs in out there with no expedition of his own: sent home, empty-handed
        assertTrue(c.reply("join Bob").contains("[chat] The expedition ended while you were away."), c.reply("join Bob"));
        assertTrue(c.reply("where", 3).startsWith("[where] Bob in slitmod:lab"), c.reply("where", 3));
        // /slit launch unsticks only a player whose run is in another level; this one is still out
        assertTrue(c.reply("/slit launch").contains("[chat] You are already out on an expedition."), c.reply("/slit launch"));
    }
}
