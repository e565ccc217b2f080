package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J13: launch from the Missions tab and by command; locked and unknown maps; the squad within 8 blocks; the drop. */
class J13LaunchTest {
    @Test
    void launch() {
        // Player moves off before Bob joins, so Bob stands beside him and Carl is left more than 8
        // blocks away.
        Console c = Console.run("press ENTER", "/slit lab", "join Carl", "/tp 12 64 13", "join Bob",
                "interact prop_terminal", "tick 1", "screen", "click 50 56", "screen",
                "/slit launch dustfall_crossing", "/slit launch nowhere", "/slit launch drowned_outskirts 4",
                "click 50 45", "screen", "click 380 155", "tick 10", "where", "hud", "as Bob", "where", "as Carl", "where",
                "as Player", "/slit launch", "quit");
        String missions = c.reply("screen");
        // split with limit -1 keeps every piece: 4 pieces mean three LAUNCH buttons, one per
        // offer.
        assertTrue(missions.contains("SALVAGE") && missions.contains("RESEARCH") && missions.contains("BOUNTY HUNT")
                && missions.split("LAUNCH", -1).length == 4, missions);
        // a locked map has no offers, and the command refuses it; so are unknown maps and contract numbers
        String locked = c.reply("screen", 2);
        assertTrue(locked.contains("Locked: Extract from the Drowned") && !locked.contains("LAUNCH"), locked);
        assertTrue(c.reply("/slit launch dustfall_crossing").contains(
                "[chat] Dustfall Crossing is not open yet: Extract from the Drowned Outskirts."));
        assertTrue(c.reply("/slit launch nowhere").contains("[chat] That map does not exist any more."));
        // Contract numbers run up to 3.
        assertTrue(c.reply("/slit launch drowned_outskirts 4").contains("Integer must not be more than 3, found 4"));
        // the second offer goes out: Player and Bob (beside him) drop at the drop mark (150, 150), Carl stays home
        assertTrue(c.reply("click 380 155").contains("[title] Easy  |  Research: Living Samples"), c.reply("click 380 155"));
        // Accepts x and z from 149.x to 153.x and y 65.x, a few blocks around the drop mark.
        assertTrue(c.reply("where").matches("(?s)\\[where] Player in slitmod:drowned_outskirts at 1(49|5[0-3])\\.\\d 65\\.\\d 1(49|5[0-3]).*"),
                c.reply("where"));
        assertTrue(c.reply("where", 2).startsWith("[where] Bob in slitmod:drowned_outskirts"), c.reply("where", 2));
        assertTrue(c.reply("where", 3).startsWith("[where] Carl in slitmod:lab"), c.reply("where", 3));
        // the objectives are placed: the compass shows the yellow marks and the contract
        String hud = c.reply("hud");
        assertTrue(hud.contains("Research: cut samples 0/3") && hud.contains("#ffffd21a !"), hud);
        // The launch refusal comes after the drop, while Player is still out.
        assertTrue(c.reply("/slit launch").contains("[chat] You are already out on an expedition."), c.reply("/slit launch"));
    }
}
