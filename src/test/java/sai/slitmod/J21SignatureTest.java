package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import sai.slitmod.rpg.Hero;

/** J21: the signature key for each of the sixteen heroes, picked on the Lab menu's Heroes page. */
class J21SignatureTest {
    /** Lab menu lines that make hero i the one played (its cell on the Heroes page, then "Play as"). */
    static List<String> pick(int i) {
        // The cells are 45 px apart in four columns, so hero i sits at column i % 4 and row i / 4.
        // For example, i = 6 clicks 120 95. Then 250 207 is "Play as".
        return List.of("key J", "screen", "click " + (30 + i % 4 * 45) + " " + (50 + i / 4 * 45), "screen",
                "click 250 207", "press ESCAPE");
    }

    @Test
    void everySignature() {
        List<String> in = new ArrayList<>(List.of("press ENTER", "/slit lab", "/slit unlock", "tick 20", "look -90 0"));
        for (int i = 0; i < Hero.values().length; i++) {
            in.addAll(pick(i));
            in.addAll(List.of("tick 520", "/tp 15 64 15", "key V", "tick 30"));
        }
        in.addAll(pick(Hero.PIERCE_M.ordinal()));
        // At -10 -10 Pierce M has no one to step to. The cast at 15 15 lands, and the third cast
        // falls inside its cooldown.
        in.addAll(List.of("tick 520", "/tp -10 64 -10", "key V", "/tp 15 64 15", "key V", "key V", "quit"));
        Console c = Console.run(in.toArray(String[]::new));
        for (Hero h : Hero.values()) {
            // Each hero casts once, in ordinal order, so the nth "key V" reply belongs to the hero
            // with ordinal n - 1.
            String said = c.reply("key V", h.ordinal() + 1);
            assertTrue(said.contains("[overlay] " + h.signature.toUpperCase(Locale.ROOT)), h + ": " + said);
        }
        // An "[error]" line anywhere in the whole run fails the test.
        assertFalse(String.join("\n", c.out).contains("[error]"));
        // Pierce M's steps need someone to step to; a cast that fails leaves the key ready, a cast that works does not
        assertEquals("[overlay] Nobody close enough to step to.", c.reply("key V", 17));
        assertTrue(c.reply("key V", 18).contains("[overlay] PHANTOM STEPS"), c.reply("key V", 18));
        assertFalse(c.reply("key V", 19).contains("PHANTOM STEPS"), c.reply("key V", 19));
    }
}
