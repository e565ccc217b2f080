// Stand-in for Minecraft's GoalSelector: runs goals by priority; a running goal holds its flags against lower-priority ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        int i = 0;
        while (i < goals.size() && goals.get(i).priority <= priority) i++;
        goals.add(i, new Entry(priority, goal));
    }

    /** Highest priority first: keep or stop each running goal, start idle ones whose flags are free, tick the running. */
    public void tick() {
        EnumSet<Goal.Flag> taken = EnumSet.noneOf(Goal.Flag.class);
        for (Entry e : goals) {
            boolean free = e.goal.getFlags().stream().noneMatch(taken::contains);
            if (e.running && (!free || !e.goal.canContinueToUse())) {
                e.running = false;
                e.goal.stop();
            } else if (!e.running && free && e.goal.canUse()) {
                e.running = true;
                e.goal.start();
            }
            if (e.running) {
                taken.addAll(e.goal.getFlags());
                e.goal.tick();
            }
        }
    }
}
