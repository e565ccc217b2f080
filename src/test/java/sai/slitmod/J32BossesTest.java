package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J32: each summon item calls its boss (boss bar, first words); one fought down through its enrage to its last words. */
class J32BossesTest {
    /** Summon item, boss name, what the item announces. */
    private static final String[][] SUMMONS = {
        {"suspicious_mushroom", "The Oculaspora", "The Oculaspora has awoken!"},
        {"wind_up_key", "Toy Pierce", "Something is winding itself up..."},
        {"red_mask", "True Pierce", "True Pierce has come for his mask!"},
        {"black_tie_invitation", "PierceX", "PierceX accepts your invitation."},
        {"evil_eye_amulet", "Baine", "Blue mist rolls in. Baine is here."},
        {"stopped_watch", "Haxbe", "Haxbe has arrived, exactly on time."},
        {"nemek_beacon", "Regret", "Regret has come down from the Nemek!"},
        {"nemek_eye", "Mother Eye", "Mother Eye has come for her children!"},
        {"flower_treat", "Chibbie", "Something very big is underneath them."},
        {"cardboard_box", "BBK", "Were they there before?"},
        {"hide_ritual", "Bad Rabbit", "Somewhere close, a chainsaw starts."},
        {"leaky_bucket", "Wafflebot", "He stops smiling."}};

    @Test
    void bosses() {
        // Two charms so the second use can be seen refused with one charm kept; the 120 ticks let
        // his bar and first words come up.
        List<String> lines = new ArrayList<>(List.of("press ENTER", "/slit lab", "give spiteful_bone_charm 2", "use", "tick 120", "use",
                "tick 20", "give toy_mallet"));
        // Fifteen rounds of ten hits, with a "where" after each so bleeding can be caught in any
        // round.
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 10; j++) lines.addAll(List.of("attack klauts", "tick 10"));
            lines.add("where");
        }
        lines.addAll(List.of("tick 40", "give camp_whistle", "use", "attack hooded_stranger", "tick 20"));
        // Each summon gets its own give, use and 20 ticks, so later "use" and "tick 20" replies
        // line up with SUMMONS.
        for (String[] s : SUMMONS) lines.addAll(List.of("give " + s[0], "use", "tick 20"));
        lines.add("quit");
        Console c = Console.run(lines.toArray(String[]::new));
        String all = String.join("\n", c.out);
        // Klauts: called once, his bar, his first words; the second call is refused and keeps the item
        assertTrue(c.reply("use").contains("Klauts has found you."), c.reply("use"));
        assertTrue(c.reply("use", 2).contains("[overlay] It is already here."), c.reply("use", 2));
        assertTrue(c.reply("tick 120").contains("[bossbar] Klauts 100% (red)")
                && c.reply("tick 120").contains("Klauts: Look at you. All in one piece."), c.reply("tick 120"));
        assertTrue(c.reply("where").contains("1 slitmod:spiteful_bone_charm"), c.reply("where"));
        // his moves land on the player, he goes into a rage at half health, and dies with his last words
        boolean hurt = false;
        // The hit can land at any time in the fight, so every round's inventory is checked.
        for (int i = 1; i <= 15; i++) hurt |= c.reply("where", i).contains("slitmod:bleeding");
        assertTrue(hurt, "never cut");
        assertTrue(all.contains("[title] BLOODRUSH") && all.contains("Klauts: Now we're having FUN."), "no rage");
        // The rage line has to come before the last words, not just both show up.
        assertTrue(all.indexOf("Klauts: Now we're having FUN.") < all.indexOf("Klauts: Stitch me... back up... I'll be... worse."));
        assertTrue(all.contains("[bossbar] Klauts hidden"), "bar left up");
        // the camp whistle's stranger, struck, turns out to be Nightwood
        assertTrue(c.reply("attack hooded_stranger").contains("Nightwood has awoken!"), c.reply("attack hooded_stranger"));
        assertTrue(c.reply("tick 20", 2).contains("[bossbar] Nightwood 100%"), c.reply("tick 20", 2));
        // every other summon item brings its boss and its bar
        for (int i = 0; i < SUMMONS.length; i++) {
            // Uses 1 and 2 are the charm and use 3 the whistle, so summon i is use 4 + i; ticks 1
            // and 2 come after the charm and the stranger, so its tick is 3 + i.
            assertTrue(c.reply("use", 4 + i).contains(SUMMONS[i][2]), c.reply("use", 4 + i));
            assertTrue(c.reply("tick 20", 3 + i).contains("[bossbar] " + SUMMONS[i][1] + " 100%"),
                    SUMMONS[i][1] + ": " + c.reply("tick 20", 3 + i));
        }
    }
}
