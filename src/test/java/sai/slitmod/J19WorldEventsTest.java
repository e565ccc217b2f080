package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J19: under a roof the squad gets night vision, the map populates around them, and the world acts on its own. */
class J19WorldEventsTest {
    private static final String EVENT = ".*(Convoy|Bloom surge|Distress|Zull scouts|There's a cache|Extraction window"
            + "|Contaminated|broadcast|DROPSHIP|Spore storm|Something big|shelling|losing you|The Vessels|BLOOM SURGE).*";

    @Test
    void worldEvents() {
        List<String> lines = new ArrayList<>(List.of("press ENTER", "/slit unlock", "give smokeform_katana",
                "/slit launch hollow_waterworks", "tick 10", "where", "tick 300", "entities 44"));
        for (int i = 0; i < 160; i++) lines.addAll(List.of("fight 1", "hud"));
        Console c = Walk.run(lines.toArray(String[]::new));
        assertTrue(c.reply("where").contains("minecraft:night_vision"), c.reply("where"));
        assertTrue(c.reply("entities 44").matches(
                "(?s).*slitmod:(pit_bouncer|yellow_vessel|bloom_weaver|stitched_doll|brood_mother) .*"), c.reply("entities 44"));
        assertTrue(c.out.stream().anyMatch(l -> l.matches(EVENT)), "no world event in 1900 ticks");
    }
}
