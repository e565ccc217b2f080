package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J18: call-in codes typed with the call-in key held (CallinHud), sent as "callin" and landed by Callins. */
class J18CallinsTest {
    @Test
    void callins() {
        // The panel is opened both with Z and with the key mapping's name. The second launch code
        // is typed twice from Z, once whole and then again with a wrong key in it.
        Console c = Console.run("press ENTER", "hold Z", "hud", "key S", "key S", "key W", "key D", "release Z",
                "/slit launch", "tick 5", "hold key.slitmod.callin", "hud", "key S", "key S", "key W", "key D", "hud",
                "release key.slitmod.callin", "tick 61", "entities 4",
                "hold Z", "key S", "key S", "key W", "key D", "key A", "key S", "key W", "key D", "key A", "release Z",
                "tick 41", "entities 4", "quit");
        // at home the panel says so, and a full code is refused
        assertTrue(c.reply("hud").contains("Call-ins only work on an expedition"), c.reply("hud"));
        // Run 1 of "key D" ends the first full code, typed at home.
        assertTrue(c.reply("key D").contains("[chat] Call-ins only work out on an expedition."), c.reply("key D"));
        // out there: the loadout with its codes; the code lights up as it is typed, and the pod comes down
        String panel = c.reply("hud", 2);
        assertTrue(panel.contains("CALL-INS: tap the code with W A S D") && panel.contains("Supply Pod")
                && panel.contains("Orbital Strike") && panel.contains("Sentry") && panel.contains("Reinforce"), panel);
        // Run 3 of the HUD comes after the full code.
        assertTrue(c.reply("hud", 3).contains("BEACON THROWN"), c.reply("hud", 3));
        // The pod lands within the 61 ticks waited.
        assertTrue(c.reply("entities 4").contains("slitmod:prop_supply \"Supply Pod\""), c.reply("entities 4"));
        // the same code again is on cooldown; a wrong key starts over; then the sentry comes down
        assertTrue(c.reply("key D", 3).matches("\\[overlay] Supply Pod is not ready: 1[01]\\ds"), c.reply("key D", 3));
        assertTrue(c.reply("entities 4", 2).contains("slitmod:prop_turret"), c.reply("entities 4", 2));
    }
}
