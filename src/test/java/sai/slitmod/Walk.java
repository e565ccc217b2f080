/*
 * Feeds a Console one line per call to apply, and each reply comes back on the next call to the
 * callback of the line sent before it. Lines generated by goto and fight wait in a queue and are
 * sent before the next script line. Their callbacks parse entities replies and queue further
 * steps, so a tour or a fight grows as replies arrive. The field spot, the teleport found by the
 * last successful goto, links goto, back and fight. apply returns null once the script and the
 * queue are both empty.
 */
package sai.slitmod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Console lines for a map, where a player would look around: {@code goto KIND} tours the map until an entity of
 * that type is within 64 blocks and steps beside it, {@code back} steps there again, {@code fight N} spends N rounds
 * of 10 ticks there hitting every foe within 16 blocks (until the run ends). Other lines go as they are.
 */
final class Walk implements Function<List<String>, String> {
    /**
     * Groups: 1 entity id, 2 type without namespace, 3 to 5 x y z, 6 current health if present;
     * e.g. [entity] 12 slitmod:lab_mason "M" at 3.5 64.0 -2.2 health 20.0/20.0 gives lab_mason and
     * 20.0.
     */
    private static final Pattern ENTITY =
            Pattern.compile("\\[entity] (\\d+) \\S+:(\\S+) \".*\" at (\\S+) (\\S+) (\\S+)(?: health ([\\d.]+)/.*)?");
    private final Deque<String> todo;
    /**
     * Generated lines not yet sent, each paired with the callback that reads its reply.
     */
    private final Deque<Map.Entry<String, Consumer<List<String>>>> now = new ArrayDeque<>();
    /**
     * Callback for the line returned last; it runs when that line's reply arrives.
     */
    private Consumer<List<String>> then = reply -> { };
    private String spot = "";

    private Walk(String... lines) { todo = new ArrayDeque<>(List.of(lines)); }

    static Console run(String... lines) { return Console.talk(new Walk(lines)); }

    @Override
    public String apply(List<String> reply) {
        // The callback is taken and reset before it runs, so the recursive apply with an empty
        // reply cannot feed it a second time.
        Consumer<List<String>> seen = then;
        then = r -> { };
        seen.accept(reply);
        if (now.isEmpty()) {
            // Script lines are read only after every generated step has been sent.
            String line = todo.poll();
            if (line == null) return null;
            if (line.startsWith("goto ")) tour(line.substring(5), 0);
            else if (line.startsWith("fight ")) fight(Integer.parseInt(line.substring(6)));
            else send(line.equals("back") ? spot : line, r -> { });
            // An expansion that queued nothing, such as fight 0, moves on to the next script line
            // with an empty reply.
            if (now.isEmpty()) return apply(List.of());
        }
        var next = now.poll();
        then = next.getValue();
        return next.getKey();
    }

    private void send(String line, Consumer<List<String>> then) { now.add(Map.entry(line, then)); }

    private void tour(String kind, int stop) {
        // After 36 stops with no match nothing is queued, and the walk goes on with the next
        // script line.
        if (stop == 36) return;
        // A 6 by 6 grid from -200 to 200 in steps of 80; stop 7 gives /tp -120 66 -120.
        send("/tp " + (stop / 6 * 80 - 200) + " 66 " + (stop % 6 * 80 - 200), r -> { });
        send("tick 11", r -> { });
        send("entities 64", reply -> {
            for (String l : reply) {
                Matcher m = ENTITY.matcher(l);
                if (m.matches() && m.group(2).equals(kind)) {
                    // The floored coordinates, with x plus one: 3.5 64.0 -2.2 gives /tp 4 64 -3.
                    spot = "/tp " + ((int) Math.floor(Double.parseDouble(m.group(3))) + 1) + " "
                            + (int) Math.floor(Double.parseDouble(m.group(4))) + " "
                            + (int) Math.floor(Double.parseDouble(m.group(5)));
                    send(spot, r -> { });
                    // The first match ends both the scan and the tour.
                    return;
                }
            }
            tour(kind, stop + 1);
        });
    }

    private void fight(int rounds) {
        if (rounds == 0) return;
        // Each round first returns to the spot, if a goto has set one.
        if (!spot.isEmpty()) send(spot, r -> { });
        send("entities 16", reply -> {
            for (String l : reply) {
                Matcher m = ENTITY.matcher(l);
                // Entities without a health field, or with health 0, are skipped, as are the
                // listed non-foe types, matched on the name without its namespace.
                if (m.matches() && m.group(6) != null && Double.parseDouble(m.group(6)) > 0
                        && !m.group(2).matches("player|prop_.*|lab_.*|npc_.*|training_dummy")) send("attack " + m.group(1), r -> { });
            }
            // The next round is queued only from this reply, and a tick reply that mentions
            // EXTRACTED or EXPEDITION FAILED ends the fight early.
            send("tick 10", r -> { if (!String.join("\n", r).matches("(?s).*(EXTRACTED|EXPEDITION FAILED).*")) fight(rounds - 1); });
        });
    }
}
