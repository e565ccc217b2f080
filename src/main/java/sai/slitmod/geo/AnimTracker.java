package sai.slitmod.geo;

/**
 * Per-entity animation clock: names the active clip and carries the
 * previous name plus its last clip time across a switch.
 */
public final class AnimTracker {
    public String current = "";
    public String previous = "";
    public int startTick;
    public float previousTime;

    /** Name the next clip; the outgoing one becomes {@link #previous}. A {@code #variant} suffix is dropped. */
    public void set(String synced, int tick) {
        int cut = synced.indexOf('#');
        String name = cut < 0 ? synced : synced.substring(0, cut);
        previous = current;
        // Read before startTick moves; at 20 ticks a second, a clip started at tick 100 and
        // switched at tick 130 leaves previousTime 1.5.
        previousTime = (tick - startTick) / 20F;
        current = name;
        startTick = tick;
    }

    /** Current clip time in seconds. */
    public float time(int tick, float partialTicks) {
        // Clamped so a tick before startTick reads 0.
        return Math.max(0F, (tick - startTick + partialTicks) / 20F);
    }
}
