package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J34: Slit's camp (Slit and his shop) and Camp Nightwood (the hooded stranger who turns into Nightwood). */
class J34CampsTest {
    @Test
    void camps() {
        // The first listing is at spawn before any move; each block is checked in the camp; Slit
        // is attacked and given a tick before his health is read.
        Console c = Console.run("press ENTER", "entities 30",
                "/tp 102 66 100", "tick 20", "entities 8", "block 102 65 102", "block 102 64 102", "block 101 65 105",
                "interact slit", "interact slit", "sneak on", "interact slit", "sneak off", "attack slit", "tick 1", "entities 8",
                "/tp -170 66 196", "tick 210", "entities 30", "block -172 69 232",
                "attack hooded_stranger", "tick 2", "entities 30", "quit");
        // the camps are built where their sets place them, not at the spawn
        assertFalse(c.reply("entities 30", 1).contains("slitmod:slit"), c.reply("entities 30", 1));
        assertTrue(c.reply("entities 8", 1).contains("slitmod:slit") && c.reply("block 102 65 102").contains("minecraft:campfire"),
                c.reply("entities 8", 1));
        assertTrue(c.reply("block 102 64 102").contains("minecraft:coarse_dirt"), c.reply("block 102 64 102"));
        assertTrue(c.reply("block 101 65 105").contains("minecraft:chest"), c.reply("block 101 65 105"));
        // right-click: the shop, again once a trade is over; when sneaking: a chatter line
        assertTrue(c.reply("interact slit", 1).contains("[trade] ") && c.reply("interact slit", 1).contains("slitmod:slits_katana"),
                c.reply("interact slit", 1));
        // The second interact follows the first trade, so the shop has to open again.
        assertTrue(c.reply("interact slit", 2).contains("[trade] "), c.reply("interact slit", 2));
        // The third interact is made while sneaking.
        assertTrue(c.reply("interact slit", 3).contains("[chat] Slit: Hi, I'm Slit!"), c.reply("interact slit", 3));
        // nothing kills Slit
        assertTrue(c.reply("entities 8", 2).contains("health 40.0/40.0"), c.reply("entities 8", 2));
        // Camp Nightwood: its gate sign, and the stranger stays by day because he is at his camp
        assertTrue(c.reply("block -172 69 232").contains("minecraft:spruce_wall_sign"), c.reply("block -172 69 232"));
        // The stranger is listed after 210 ticks at his camp.
        assertTrue(c.reply("entities 30", 2).contains("slitmod:hooded_stranger"), c.reply("entities 30", 2));
        assertTrue(c.reply("attack hooded_stranger").contains("Nightwood has awoken!"), c.reply("attack hooded_stranger"));
        // The stranger is replaced: Nightwood is listed and the stranger is gone.
        assertTrue(c.reply("entities 30", 3).contains("slitmod:nightwood") && !c.reply("entities 30", 3).contains("hooded_stranger"),
                c.reply("entities 30", 3));
    }
}
