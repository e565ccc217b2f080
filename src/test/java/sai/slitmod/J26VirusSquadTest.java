package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J26 rules: launch refused on an expedition or into a taken arena; squads, downs and reinforcements; strays sent home. */
class J26VirusSquadTest {
    @Test
    void squads() {
        // /slit launch starts an expedition first, so the first Virus launch is refused.
        List<String> s = new ArrayList<>(List.of("press ENTER", "/tp 6 65 9", "/slit lab", "/slit launch"));
        J26VirusCampaignTest.pick(s, 0);
        // Bob joins beside the Player, so he is in the squad that launches next.
        s.addAll(List.of("click 380 208", "/kill", "tick 5", "join Bob"));
        J26VirusCampaignTest.pick(s, 0);
        s.addAll(List.of("click 380 208", "tick 30", "/kill", "use", "tick 2"));
        J26VirusCampaignTest.pick(s, 0);
        s.addAll(List.of("click 380 208", "as Bob", "join Carl", "as Carl", "tick 41", "where", "/slit leave", "where",
                "as Bob", "use", "tick 2", "/slit leave", "as Player"));
        J26VirusCampaignTest.pick(s, 0);
        s.addAll(List.of("click 380 208", "tick 30"));
        // A solo run has 4 + 2 = 6 reinforcements. Kills 3-8 spend them down to 0, and kill 9 ends
        // the run.
        for (int i = 0; i < 7; i++) s.add("/kill");
        s.addAll(List.of("where", "/slit leave", "where", "quit"));
        Console c = Console.run(s.toArray(String[]::new));

        assertTrue(c.reply("click 380 208", 1).contains("[chat] Finish the expedition you are on first."), c.reply("click 380 208", 1));
        // whoever stands next to the leader comes along: two banners, 4 + 2 per head reinforcements, a down spends one
        assertTrue(c.reply("tick 30", 1).contains("[overlay] First wave incoming...   |   Reinforcements 8"), c.reply("tick 30", 1));
        assertTrue(c.reply("/kill", 2).contains("[overlay] Player reinforced. 7 left."), c.reply("/kill", 2));
        assertTrue(c.reply("use", 1).contains("[title] COLOR ENTITY LAB"), c.reply("use", 1));
        assertTrue(c.reply("click 380 208", 3).contains("[chat] Another squad is already fighting there."), c.reply("click 380 208", 3));
        // a player in the Virus world with no run is sent home, and leaving the Lab does not lead back there
        assertTrue(c.reply("where", 1).startsWith("[where] Carl in slitmod:lab"), c.reply("where", 1));
        assertTrue(c.reply("where", 2).startsWith("[where] Carl in minecraft:overworld"), c.reply("where", 2));
        // once the squad has left, the arena is free again; the last reinforcement gone sends the player home
        assertTrue(c.reply("tick 30", 2).contains("Reinforcements 6"), c.reply("tick 30", 2));
        assertTrue(c.reply("/kill", 8).contains("[overlay] Player reinforced. 0 left."), c.reply("/kill", 8));
        assertTrue(c.reply("/kill", 9).contains("[title] OUT OF REINFORCEMENTS"), c.reply("/kill", 9));
        assertTrue(c.reply("where", 3).startsWith("[where] Player in slitmod:lab"), c.reply("where", 3));
        assertTrue(c.reply("where", 4).startsWith("[where] Player in minecraft:overworld at 6.5 65.2 9.5"), c.reply("where", 4));
    }
}
