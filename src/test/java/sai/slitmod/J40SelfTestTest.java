package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J40: the self-test's rpg part starts at the title screen, makes its world, plays to the end and quits. */
class J40SelfTestTest {
    @Test
    void rpgPart(@TempDir Path dir) throws IOException {
        // These are set before Console.run, since the client reads them when it starts.
        System.setProperty("slitmod.selftest", "true");
        System.setProperty("slitmod.selftest.part", "rpg");
        System.setProperty("slitmod.gameDir", dir.toString());
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out"); // the SELFTEST log lines, into what Console keeps
        List<String> lines = new ArrayList<>(List.of("where")); // nothing is open before the self-test makes its world
        // 100 steps of 100 ticks give the self-test 10,000 ticks to finish and quit on its own.
        for (int i = 0; i < 100; i++) lines.add("tick 100");
        lines.add("quit");
        Console c = Console.run(lines.toArray(String[]::new));
        String all = String.join("\n", c.out);
        assertTrue(c.reply("where").contains("[error] no world is open yet"), c.reply("where"));
        assertTrue(all.contains("SELFTEST creating world"), all);
        assertTrue(all.contains("[chat] Everything is unlocked"), all);
        assertTrue(all.contains("SELFTEST intro skipped: screen now null"), all); // Enter skipped the intro
        assertTrue(all.contains("SELFTEST DONE (rpg)"), all);
        // (?s) lets .* cross lines, while [^\n]* keeps "selftest" and "failed" on one line, so
        // only a self-test line that reports a failure matches.
        assertFalse(all.toLowerCase().matches("(?s).*selftest[^\n]*failed.*"), all);
        assertFalse(c.out.contains("> quit"), all); // the script stopped the client before the input ran out
        // Tab moved the focus: the keyboard shot draws a gold focus ring that the plain one does not
        Path shots = dir.resolve("screenshots");
        List<String> ring = new ArrayList<>(Files.readAllLines(shots.resolve("rpg_menu_keyboard.txt")));
        // Removing every line of the plain shot leaves only what the keyboard shot adds.
        ring.removeAll(Files.readAllLines(shots.resolve("rpg_menu_1.txt")));
        assertTrue(ring.stream().anyMatch(l -> l.startsWith("outline") && l.contains("#ffffc21a")), ring.toString());
    }
}
