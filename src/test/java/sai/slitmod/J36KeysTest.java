/*
 * Runs a scripted client through the mod's keys and checks the reply each press gives: an overlay
 * message, a HUD colour, an opened screen or an error. V and C are pressed before the first HUD
 * dump, so it shows both abilities in their cooldown colour.
 */
package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The mod's keys, pressed as a player presses them (GLFW codes): the letters the HUD and the welcome note name. */
class J36KeysTest {
    static {
        // Set in the static initializer so it is in place before Console.run starts the client,
        // giving this test a game directory of its own.
        System.setProperty("slitmod.gameDir", System.getProperty("java.io.tmpdir") + "/slitmod-J36KeysTest");
    }

    @Test
    void keys() {
        Console c = Console.run("press ENTER", "tick 5", "key V", "key C", "tick 5", "hud", "key R", "key G", "key B",
                "key J", "screen", "press ESCAPE", "key K", "key K", "hold Z", "tick 1", "hud", "release Z", "key X", "quit");
        assertTrue(c.reply("key V").contains("[overlay] RALLY CALL"), c.reply("key V"));
        // both on cooldown now: greyed in the HUD
        String hud = c.reply("hud", 1);
        assertTrue(hud.contains("#ff9aa0ae [V] Rally Call") && hud.contains("#ff9aa0ae [C] Dodge"), hud);
        assertTrue(c.reply("key R").contains("[overlay] You aren't in a smoke form."), c.reply("key R"));
        assertTrue(c.reply("key G").contains("[overlay] You aren't in a smoke form."), c.reply("key G"));
        assertTrue(c.reply("key B").contains("[overlay] Mason Rook has no duo ability."), c.reply("key B"));
        assertTrue(c.reply("screen").startsWith("[screen LabScreen]"), c.reply("screen"));
        // The first K press turns comms off and the second turns them back on.
        assertTrue(c.reply("key K", 1).contains("[overlay] Comms OFF") && c.reply("key K", 2).contains("[overlay] Comms ON"));
        assertTrue(c.reply("hud", 2).contains("Call-ins only work on an expedition"), c.reply("hud", 2));
        // A key with no mapping gets an error reply rather than failing the run.
        assertTrue(c.reply("key X").contains("[error] no key mapping for X"), c.reply("key X"));
    }
}
