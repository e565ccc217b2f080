package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** J37: the comms toggle (key K, the Help page's button), kept in config/slitmod-client.properties. */
class J37CommsTest {
    private static final Path DIR = Path.of(System.getProperty("java.io.tmpdir"), "slitmod-J37CommsTest");

    static {
        // This is set before Console.run so the game reads and writes its config under DIR.
        System.setProperty("slitmod.gameDir", DIR.toString());
    }

    @Test
    void comms() throws IOException {
        Path file = DIR.resolve("config/slitmod-client.properties");
        Files.createDirectories(file.getParent());
        // The file is written before the game starts, so the first read finds comms off.
        Files.writeString(file, "comms=false\n");
        Console c = Console.run("press ENTER", "tick 5", "key J", "press LEFT", "press LEFT", "screen", "click 370 35", "screen",
                "press ESCAPE", "key K", "tick 1280", "hud",
                "/slit lab", "sneak on", "interact lab_felix", "tick 80", "hud", "quit");
        // read at first use: the Help page shows the saved setting, and its button flips it
        assertTrue(c.reply("screen", 1).contains("Comms: OFF"), c.reply("screen", 1));
        // 370 35 is where the Help page's comms button is drawn.
        assertTrue(c.reply("click 370 35").contains("[overlay] Comms ON") && c.reply("screen", 2).contains("Comms: ON"));
        assertTrue(c.reply("key K").contains("[overlay] Comms OFF: the radio is quiet"), c.reply("key K"));
        // The button turned comms on and K turned them off again. The file ends with false, so K's
        // flip is saved, not just the button's.
        assertTrue(Files.readString(file).contains("comms=false"), Files.readString(file));
        // radio off: Felix's welcome over the radio (outside the Lab) is not heard; in the Lab he talks in person
        assertFalse(c.reply("hud", 1).contains("Felix"), c.reply("hud", 1));
        assertTrue(c.reply("hud", 2).contains("#ff101018 Felix"), c.reply("hud", 2));
    }
}
