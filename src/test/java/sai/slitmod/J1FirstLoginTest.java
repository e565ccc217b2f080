package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J1: the mod loads, its dimensions exist, and the first login sets the player up. */
class J1FirstLoginTest {
    @Test
    void firstLogin() {
        // The hud reads fall at 10 + 1269 = 1279 ticks, one tick short of 64 s at 20 ticks a
        // second, and then 60 ticks past that.
        Console c = Console.run("where", "screen", "press ENTER", "tick 10", "key key.slitmod.menu", "screen",
                "press ESCAPE", "tick 1269", "hud", "tick 60", "hud", "quit");
        String boot = c.reply("");
        // The item and entity-type counts are exact, so adding or removing either one breaks this
        // line.
        assertTrue(boot.contains("[mod] slitmod: 212 items, 112 entity types"), boot);
        assertTrue(boot.contains("slitmod:lab ") && boot.contains("slitmod:sanctum") && boot.contains("slitmod:drowned_outskirts"), boot);
        assertTrue(boot.contains("[chat] SLIT: Sempiternal Smoke. Use the Lab Pager to go to the Lab."), boot);
        // the Lab Pager and Mason's first weapon; the intro cue opened the intro
        assertTrue(c.reply("where").contains("slot 0* 1 slitmod:lab_pager"), c.reply("where"));
        assertTrue(c.reply("where").contains("slot 1 1 slitmod:mason_assault_rifle"), c.reply("where"));
        assertTrue(c.reply("screen").startsWith("[screen IntroScreen]"), c.reply("screen"));
        // the Heroes tab: Mason played, June owned (not the locked grey)
        String heroes = c.reply("screen", 2);
        assertTrue(heroes.contains("You are playing Mason Rook."), heroes);
        // Locked heroes are drawn with the grey colour prefix, so June's name without it means
        // June is owned.
        assertTrue(heroes.contains("June Me.") && !heroes.contains("#ff6a6e7e June Me."), heroes);
        // Felix and Trendy only after 64 s
        assertFalse(c.reply("hud", 1).contains("Felix"), c.reply("hud", 1));
        assertTrue(c.reply("hud", 2).contains("Yo. New operative? Cool. Felix."), c.reply("hud", 2));
    }
}
