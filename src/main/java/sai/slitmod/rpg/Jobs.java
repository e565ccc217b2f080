/*
 * Holds the fixed list of citizen jobs and reads each job's state out of a player's RpgData. The
 * state covers whether the job is under way, how far it has got, whether it is ready to hand in,
 * and the notebook line for what to do next. Progress comes from per-job counters such as
 * "sq.flowers", while Job.key() marks a job as taken. Each of on, progress, ready and step
 * switches on the job id, so a new job needs a case in every one of them.
 */
package sai.slitmod.rpg;

import java.util.List;

/**
 * Things the Sanctum's people need done. Each job belongs to one citizen and
 * its progress lives in the save.
 */
public final class Jobs {

    /**
     * goal is the count that ready compares progress against, for every job except bread.
     */
    public record Job(String id, String who, String title, String text, int goal, int scrap) {
        /** Save key marking the job as taken. */
        public String key() { return "sq.on." + id; }
    }

    /**
     * List order gives each job its index, and of and forWho both return the first match, so a
     * repeated id or citizen would hide the later job.
     */
    public static final List<Job> ALL = List.of(
        new Job("cat", "catlady", "Find Biscuit",
            "Biscuit the cat is hiding somewhere in the Sanctum again. Find her, pick " +
                "her up, and carry her home to Old Marrow.", 1, 40),
        new Job("flowers", "gardener", "Fill the Garden Beds",
            "The five garden beds by the plaza are bare. Plant all five (use each " +
                "bed), then tell Petal.", 5, 50),
        new Job("bread", "baker", "Bake with Bun",
            "Cut three sheaves of wheat in the field, take them to the big oven in " +
                "the bakery, then tell Bun.", 3, 45),
        new Job("book", "zupay", "Zupay's Lost Book",
            "Zupay has lost his book again: red cover, gold on the front. It could be " +
                "anywhere in the Sanctum. Bring it back to him.", 1, 60),
        new Job("dummy", "chucky", "Thirty Hits",
            "Hit the training dummies in the field thirty times, then go and tell " +
                "Chucky all about it.", 30, 40),
        new Job("ore", "josiah", "Josiah's Order",
            "Dig twelve ores of any kind out of the mine walls (the tunnel on the " +
                "west side of the Sanctum), then go and tell Josiah. Sell him what " +
                "you dig, too.", 12, 60)
    );

    private Jobs() { }

    /**
     * Linear search by id, null when nothing matches.
     */
    public static Job of(String id) {
        for (Job j : ALL) {
            if (j.id.equals(id)) {
                return j;
            }
        }
        return null;
    }

    /** The job belonging to this citizen, if there is one. */
    public static Job forWho(String who) {
        for (Job j : ALL) {
            if (j.who.equals(who)) {
                return j;
            }
        }
        return null;
    }

    /**
     * Returns -1 for a job not in ALL. Records compare by value, so an equal Job built elsewhere
     * still finds its place.
     */
    public static int index(Job j) {
        return ALL.indexOf(j);
    }

    public static boolean on(RpgData d, Job j) {
        // A job counts as taken when its own key is set or, failing that, when any of its progress
        // counters exists. So a save with "sq.wheat" but no "sq.on.bread" still reports bread as
        // on.
        return d.has(j.key()) || switch (j.id) {
            case "cat" -> d.has("sq.cat");
            case "flowers" -> d.has("sq.flowers");
            case "bread" -> d.has("sq.wheat") || d.has("sq.bread");
            case "book" -> d.has("sq.book");
            case "dummy" -> d.has("sq.dummy");
            case "ore" -> d.has("sq.ore");
            default -> false;
        };
    }

    /** What Josiah will pay per item. */
    public static int orePrice(String item) {
        return switch (item) {
            case "raw_iron" -> 5;
            case "raw_gold" -> 15;
            case "diamond" -> 50;
            case "emerald" -> 75;
            case "raw_copper", "redstone" -> 1;
            default -> 0;
        };
    }

    /** Progress made so far, capped at the goal. */
    public static int progress(RpgData d, Job j) {
        return switch (j.id) {
            // Only a value of exactly 2 counts as found; 1 or anything else gives 0.
            case "cat" -> d.n("sq.cat") == 2 ? 1 : 0;
            case "flowers" -> Math.min(5, d.n("sq.flowers"));
            // Once "sq.bread" is set this reads full; before that the wheat count is capped, so 7
            // wheat reports 3.
            case "bread" -> d.has("sq.bread") ? 3 : Math.min(3, d.n("sq.wheat"));
            case "book" -> d.n("sq.book") == 2 ? 1 : 0;
            case "dummy" -> Math.min(30, d.n("sq.dummy"));
            case "ore" -> Math.min(12, d.n("sq.ore"));
            default -> 0;
        };
    }

    /** Bread is ready once baked, the others once progress reaches the goal. */
    public static boolean ready(RpgData d, Job j) {
        return switch (j.id) {
            // With 3 wheat, progress reads 3 of 3, yet ready stays false until "sq.bread" is set.
            case "bread" -> d.has("sq.bread");
            default -> progress(d, j) >= j.goal;
        };
    }

    /** One line for the notebook: where you are with it and what comes next. */
    public static String step(RpgData d, Job j) {
        String who = Talk.voice(j.who).name();
        if (ready(d, j)) {
            return switch (j.id) {
                case "cat" -> "Carry Biscuit home to " + who;
                case "book" -> "Take the book back to " + who;
                case "bread" -> "The bread's baked: tell " + who;
                default -> "Done: tell " + who;
            };
        }
        return switch (j.id) {
            case "cat" -> "Find Biscuit somewhere in the Sanctum";
            case "flowers" -> "Plant the garden beds";
            // With 3 or more wheat but no bread yet, this points to the oven instead of the field.
            case "bread" -> d.n("sq.wheat") >= 3 ? "Take the wheat to the big oven" :
                "Cut wheat in the field";
            case "book" -> "Find the red book with the gold cover";
            case "dummy" -> "Hit the training dummies";
            case "ore" -> "Dig ore in the mine (west tunnel)";
            default -> "";
        };
    }
}
