/*
 * Checks the operator commands as the default operator player, then as a joined player without
 * rights, reading each reply from the printed output.
 */
package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J12: the operator's /slit grant and /slit unlock; bad amounts and non-operators are refused. */
class J12OperatorTest {
    @Test
    void operatorCommands() {
        Console c = Console.run("press ENTER", "/slit grant 500", "/slit grant 0", "tick 10", "hud",
                "/slit unlock", "tick 10", "hud", "join Alex", "as Alex", "/slit grant 500", "/slit unlock", "quit");
        assertTrue(c.reply("/slit grant 500").contains("[chat] Granted 500 Scrap"), c.reply("/slit grant 500"));
        // A grant of 0 fails the argument's lower bound of 1 before the command runs.
        assertTrue(c.reply("/slit grant 0").contains("[chat] Integer must not be less than 1, found 0"), c.reply("/slit grant 0"));
        // The trailing newline keeps Lv 1 from matching Lv 10 to Lv 19.
        assertTrue(c.reply("hud", 1).contains("500 Scrap") && c.reply("hud", 1).contains("Lv 1\n"), c.reply("hud", 1));
        assertTrue(c.reply("/slit unlock").contains("[chat] Everything is unlocked"), c.reply("/slit unlock"));
        // Lv 20 shows that /slit unlock raised the level.
        assertTrue(c.reply("hud", 2).contains("Lv 20"), c.reply("hud", 2));
        // Alex joined without operator rights
        assertTrue(c.reply("/slit grant 500", 2).contains("[chat] Unknown or incomplete command at 'grant'"), c.reply("/slit grant 500", 2));
        // The second run of each command is Alex's, after as Alex switched who types.
        assertTrue(c.reply("/slit unlock", 2).contains("[chat] Unknown or incomplete command at 'unlock'"), c.reply("/slit unlock", 2));
    }
}
