/*
 * Registers a test-only /dropship command that reaches Expedition's private dropship method by
 * reflection, then drives one scripted session through Walk.run: a launch to hollow_waterworks,
 * long waits, 160 fight-and-hud rounds and three dropships. It checks night vision, a spawned map
 * creature and a world-event line. For each dropship it also checks that the announced compass
 * point runs from the player toward the newest fx entity.
 */
package sai.slitmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import sai.slitmod.rpg.Expedition;

/** J19: under a roof the squad gets night vision, the map populates around them, and the world acts on its own. */
class J19WorldEventsTest {
    /**
     * Matched against each output line on its own, so any line containing one of these fragments
     * counts as a world event.
     */
    private static final String EVENT = ".*(Convoy|Bloom surge|Distress|Zull scouts|There's a cache|Extraction window"
            + "|Contaminated|broadcast|DROPSHIP|Spore storm|Something big|shelling|losing you|The Vessels|BLOOM SURGE).*";

    @Test
    void worldEvents() {
        // test-only /dropship: the world event Expedition.event rolls 10 times in 100
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> e.getDispatcher().register(
                Commands.literal("dropship").executes(c -> {
                    ServerPlayer p = (ServerPlayer) c.getSource().getEntity();
                    try {
                        // getDeclaredMethod finds the private method, but it stays uncallable
                        // until setAccessible; the receiver is the caller's own Expedition and the
                        // squad is just the caller.
                        var m = Expedition.class.getDeclaredMethod("dropship", List.class, ServerPlayer.class);
                        m.setAccessible(true);
                        m.invoke(Expedition.of(p), List.of(p), p);
                    } catch (ReflectiveOperationException x) {
                        // The command lambda cannot throw this checked exception, so it is
                        // wrapped.
                        throw new IllegalStateException(x);
                    }
                    return 1;
                })));
        List<String> lines = new ArrayList<>(List.of("press ENTER", "/slit unlock", "give smokeform_katana",
                "/slit launch hollow_waterworks", "tick 10", "where", "tick 300", "entities 44"));
        for (int i = 0; i < 160; i++) lines.addAll(List.of("fight 1", "hud"));
        // Three identical groups, so the i-th "/dropship" and "entities 80" replies pair with the
        // (i+1)-th "where", because the first "where" comes right after launch.
        for (int i = 0; i < 3; i++) lines.addAll(List.of("/dropship", "where", "entities 80"));
        Console c = Walk.run(lines.toArray(String[]::new));
        assertTrue(c.reply("where").contains("minecraft:night_vision"), c.reply("where"));
        assertTrue(c.reply("entities 44").matches(
                "(?s).*slitmod:(pit_bouncer|yellow_vessel|bloom_weaver|stitched_doll|brood_mother) .*"), c.reply("entities 44"));
        assertTrue(c.out.stream().anyMatch(l -> l.matches(EVENT)), "no world event in 1900 ticks");
        // a dropship is announced in the direction of the point nearest to where the ship comes down
        String[] points = {"east", "south-east", "south", "south-west", "west", "north-west", "north", "north-east"};
        // Captures the first and third coordinates after " at ", so x and z, skipping y.
        Pattern at = Pattern.compile("(?s).*? at (\\S+) \\S+ (\\S+).*");
        for (int i = 1; i <= 3; i++) {
            // the ship is the newest entity
            String ship = c.reply("entities 80", i).lines()
                    .max(Comparator.comparingInt(l -> Integer.parseInt(l.split(" ")[1]))).orElse("");
            Matcher me = at.matcher(c.reply("where", i + 1)), to = at.matcher(ship);
            assertTrue(me.matches() && to.matches() && ship.contains(" slitmod:fx "), ship);
            // atan2(dz, dx) gives 0 for east and π/2 for south, since +z is south. With dx=0 and
            // dz=10 it gives π/2, so the index is 2 and the point is "south".
            double a = Math.atan2(Double.parseDouble(to.group(2)) - 0.5 - Double.parseDouble(me.group(2)),
                    Double.parseDouble(to.group(1)) - 0.5 - Double.parseDouble(me.group(1)));
            // Rounds to the nearest 45° step, and floorMod wraps negatives. For example, -3π/4
            // gives -3, which wraps to 5, "north-west".
            String want = "[title] Incoming " + points[Math.floorMod(Math.round(a / (Math.PI / 4)), 8)] + "!";
            assertTrue(c.reply("/dropship", i).contains(want), want + " | " + c.reply("/dropship", i) + " | " + ship);
        }
    }
}
