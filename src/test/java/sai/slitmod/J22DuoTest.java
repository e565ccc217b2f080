package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import sai.slitmod.rpg.Hero;

/** J22: the duo key; Slit and Paneer charge a shared meter with their signatures while within 32 blocks. */
class J22DuoTest {
    /** Both cast their signature, Paneer standing at bobX; then Slit reads the meter on the duo key. */
    private static void round(List<String> in, int bobX) {
        // Paneer is placed before either cast. Both cast, and 520 ticks pass before Slit reads the
        // meter, so every reading follows a full round.
        in.addAll(List.of("as Bob", "/tp " + bobX + " 64 12", "as Player", "/tp 15 64 15", "key V", "as Bob", "key V",
                "tick 520", "as Player", "key B"));
    }

    @Test
    void duo() {
        List<String> in = new ArrayList<>(List.of("press ENTER", "/slit lab", "/slit unlock", "tick 20", "look -90 0", "key B"));
        in.addAll(J21SignatureTest.pick(Hero.SLIT.ordinal()));
        in.addAll(List.of("tick 5", "key B", "join Bob", "op Bob", "as Bob", "/slit unlock", "tick 20", "look -90 0"));
        in.addAll(J21SignatureTest.pick(Hero.PANEER.ordinal()));
        in.addAll(List.of("tick 500", "as Player", "key B"));
        round(in, 13);
        round(in, -21);                               // Paneer 45 blocks away: nothing charges
        in.addAll(List.of("as Bob", "key B"));
        // Each round in range adds 20%. These four bring the meter from 20% to 40%, 60%, 80% and
        // then fire on the fifth press.
        for (int i = 0; i < 4; i++) round(in, 13);
        round(in, 13);                                // the duo spent: its cooldown keeps the meter empty
        in.add("quit");
        Console c = Console.run(in.toArray(String[]::new));
        assertEquals("[overlay] Mason Rook has no duo ability.", c.reply("key B", 1));
        assertEquals("[overlay] Smoke & Shutter needs Paneer close by.", c.reply("key B", 2));
        assertEquals("[overlay] Smoke & Shutter: 0%", c.reply("key B", 3));
        assertEquals("[overlay] Smoke & Shutter: 20%", c.reply("key B", 4));
        assertEquals("[overlay] Smoke & Shutter needs Paneer close by.", c.reply("key B", 5));
        // Bob asks while still standing out of range, so the refusal names Slit.
        assertEquals("[overlay] Smoke & Shutter needs Slit close by.", c.reply("key B", 6));
        assertEquals("[overlay] Smoke & Shutter: 40%", c.reply("key B", 7));
        assertEquals("[overlay] Smoke & Shutter: 80%", c.reply("key B", 9));
        String fired = c.reply("key B", 10);
        // The title shows once for each player in the duo, so it appears on two lines.
        assertEquals(2, fired.lines().filter(l -> l.equals("[title] SMOKE & SHUTTER")).count(), fired);
        assertTrue(fired.contains("[title] Player + Bob"), fired);
        assertEquals("[overlay] Smoke & Shutter: 0%", c.reply("key B", 11));
    }
}
