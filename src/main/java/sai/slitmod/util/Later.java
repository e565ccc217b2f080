package sai.slitmod.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.server.level.ServerLevel;

import sai.slitmod.SlitMod;

/**
 * A tiny scheduler for the effects that happen a few ticks after something else.
 *
 * <p>Tasks capture the {@link ServerLevel} they were scheduled in and measure the delay against that
 * level's own game time.
 */
public final class Later {

    private record Task(ServerLevel level, long at, Runnable run) {
    }

    private static final List<Task> TASKS = new ArrayList<>();
    /** Tasks scheduled while the list is being drained must not join the drain. */
    private static final List<Task> INCOMING = new ArrayList<>();

    private Later() {
    }

    /** Run {@code run} after {@code ticks} ticks. */
    public static void in(ServerLevel level, int ticks, Runnable run) {
        // at is absolute game time. Example: a delay of 0 runs on the next drain.
        INCOMING.add(new Task(level, level.getGameTime() + ticks, run));
    }

    /** Run {@code run} every tick for {@code ticks} ticks, passing the index. */
    public static void every(ServerLevel level, int ticks, IntConsumer run) {
        for (int i = 0; i < ticks; i++) {
            final int step = i;
            in(level, i, () -> run.accept(step));
        }
    }

    /** Drain whatever is due. Called once per server tick. */
    public static void tick() {
        // Tasks scheduled while running others land in INCOMING, so TASKS is never changed under
        // its iterator.
        TASKS.addAll(INCOMING);
        INCOMING.clear();

        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            // Each task waits on its own level's clock.
            if (t.level.getGameTime() >= t.at) {
                // The task is removed before it runs, so one that throws is not retried.
                it.remove();
                try {
                    t.run.run();
                } catch (RuntimeException e) {
                    SlitMod.LOGGER.error("A delayed action failed", e);
                }
            }
        }
    }

    public static void clear() {
        // Pending tasks are dropped without running.
        TASKS.clear();
        INCOMING.clear();
    }
}
