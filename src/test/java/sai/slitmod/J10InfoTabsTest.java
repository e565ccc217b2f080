/*
 * Boots the host once with a scripted tour of the Lab's info menus and checks each printed screen
 * before and after /slit unlock: stock, trophy count, what opens next, archive entries locked then
 * readable, and the Leave button sending the player home.
 */
package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J10: Storage (and its Leave button), Trophies, Help (what opens next) and the Archive (entries unlock). */
class J10InfoTabsTest {
    @Test
    void infoTabs() {
        // Must run before Console.run, which boots the host and plays the whole script in one
        // call.
        J6WeaponsTest.xpCommand();
        // Every interaction is followed by screen, so reply("screen", n) counts only those dumps:
        // 1 storage, 2 trophies, 3 help, 4 archive, 5 the clicked entry, 6 after the unlock, 7
        // trophies, 8 help, 10 after clicking Leave.
        Console c = Console.run("press ENTER", "/slit lab", "/slit grant 1000", "tick 10", "interact lab_morrow", "screen",
            "interact prop_trophy", "screen", "interact lab_felix", "screen", "interact prop_archive", "screen", "click 60 147", "screen",
            "/xp 5000", "/slit unlock", "tick 10", "screen", "interact prop_trophy", "screen", "interact lab_felix", "screen",
            "interact lab_morrow", "screen", "click 370 206", "screen", "where", "quit");
        String storage = c.reply("screen", 1);
        // The 1000 is the /slit grant 1000 from the script.
        assertTrue(storage.contains("#ffc8ccd8 1000") && storage.contains("#ff6ad4ff 250") && storage.contains("#ffb0141c 2")
            && storage.contains("Characters 2/16    Weapons 2/128") && storage.contains("Leave the Lab"), storage);
        // No trophy yet: 0 of 54, which becomes 1 once /xp 5000 earns Veteran.
        assertTrue(c.reply("screen", 2).contains("#ffffc21a 0 / 54"), c.reply("screen", 2));
        String help = c.reply("screen", 3);
        assertTrue(help.contains("WHAT OPENS NEXT") && help.contains("Dustfall Crossing") && help.contains("Extract from the Drowned Outskirts")
            && help.contains("0/1"), help);
        // a locked file hides its title and says what opens it
        String archive = c.reply("screen", 4);
        assertTrue(archive.contains("8 / 46") && archive.contains("#ff9aa0ae Mason Rook") && archive.contains("#ff5a5e6e ???"), archive);
        assertTrue(c.reply("screen", 5).contains("Take this person on at the Character"), c.reply("screen", 5));
        assertTrue(c.reply("/xp 5000").contains("[chat] Trophy: Veteran"), c.reply("/xp 5000"));
        assertTrue(c.reply("screen", 6).contains("Horns, a katana"), c.reply("screen", 6));
        assertTrue(c.reply("screen", 7).contains("#ffffc21a 1 / 54") && c.reply("screen", 7).contains("#fff0f0f4 Veteran"), c.reply("screen", 7));
        assertTrue(c.reply("screen", 8).contains("Everything is open. Go and look at the throne."), c.reply("screen", 8));
        // Leave the Lab sends lab.leave and closes the menu
        assertTrue(c.reply("screen", 10).equals("[screen none]") && c.reply("where").startsWith("[where] Player in minecraft:overworld"), c.reply("where"));
    }
}
