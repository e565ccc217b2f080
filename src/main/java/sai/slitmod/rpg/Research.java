/*
 * Lists Dr. Vesper's nine research projects and runs a player's request to complete one. start
 * looks the project up and asks blocked for the first unmet requirement. It then deducts the data,
 * samples and cores balances in RpgData, marks the project done with an "r."-prefixed flag, and
 * rewards the player. needs chains projects by id, and done reads the same flag that start writes.
 */
package sai.slitmod.rpg;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

import sai.slitmod.util.Fx;

/**
 * Dr. Vesper's projects. Each one costs Research Data, Samples and Cores, may
 * need an earlier project or a flag first, and is done once.
 */
public record Research(String id, String title, int data, int samples, int cores,
                       String needs, String flag, String gives, String finding) {

    /**
     * needs holds another project's id or is empty, and flag holds a save key or is empty.
     * foundry_schematics is the only project with a flag.
     */
    public static final List<Research> ALL = List.of(
        new Research("pattern_analysis", "Bloom Pattern Analysis", 40, 3, 0, "",
            "", "+5% damage to anything infected",
            "It is not spreading at random. Plot the outbreaks on a map and they "
                + "make a shape. Somebody drew that shape first."),
        new Research("bloom_resistance", "Spore Filters", 80, 6, 0, "pattern_analysis",
            "", "Bloom and other magic hurt a quarter less",
            "The spores bind to anything that breathes. A filter will not stop "
                + "them. It will slow them down, which is what a filter is for."),
        new Research("district_records", "The District Records", 140, 8, 0,
            "pattern_analysis", "", "The Fallen District's story",
            "The district fell in a night. The evacuation order was signed before "
                + "the first case. Paneer's name is in the records. He was not a "
                + "resident. He was on the list of things to be kept there."),
        new Research("vessel_anatomy", "Vessel Anatomy", 220, 10, 0,
            "district_records", "", "Vessels give up Research Data more often",
            "A Vessel is not infected. There is nothing in it to infect. It is a "
                + "shape waiting to be told what colour to be, and somebody is "
                + "telling them."),
        new Research("cure_trial_1", "Cure Trial I", 300, 20, 0, "bloom_resistance",
            "", "Start every expedition with two hearts of barrier",
            "Trial one kills the Bloom in the dish. It also kills the dish. Dr. "
                + "Vesper is calling that progress."),
        new Research("foundry_schematics", "Foundry Schematics", 320, 0, 2,
            "vessel_anatomy", "flag.blueprints", "The Foundry's story",
            "The machines that make Vessels are built to a design. The tolerances, "
                + "the handwriting on the plates, the habit of signing the inside of "
                + "the casing. It is True Pierce's work. He says he has never seen "
                + "it before."),
        new Research("cure_trial_2", "Cure Trial II", 500, 35, 0, "cure_trial_1",
            "", "The squad gets back up faster",
            "Trial two works on tissue. It does not work on anyone who has been "
                + "near a Zull. The Bloom is not the disease. It is the symptom."),
        new Research("zull_cores", "What a Zull Is Made Of", 400, 0, 3,
            "foundry_schematics", "", "Zull Cores drop a little more often",
            "Take a Zull apart and you find the same mud all the way down, and in "
                + "the middle of it something that is watching you do it. Four "
                + "came down. There are thousands more where they came from."),
        new Research("origin_signal", "Origin Signal", 800, 40, 4, "zull_cores", "",
            "Opens the way to The Unwritten Gate",
            "Every Core is listening to the same thing. Follow it back far enough "
                + "and it stops being a signal and starts being a place. White eyes, "
                + "in every corner of the dark. It has a name. AWN.")
    );

    public static Research of(String id) {
        for (Research r : ALL) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * start sets this as "r." plus the id, e.g. "r.pattern_analysis".
     */
    public boolean done(RpgData d) {
        return d.has("r." + id);
    }

    /** Why this cannot be started yet (one line), or null if it can. */
    public String blocked(RpgData d) {
        // Checks run in a fixed order and only the first failure is reported, so a finished
        // project says Done even if the player is also short of materials.
        if (done(d)) {
            return "Done";
        }
        if (!needs.isEmpty() && !d.has("r." + needs)) {
            // Shows the prerequisite's title, e.g. "Needs Bloom Pattern Analysis" for Spore
            // Filters.
            return "Needs " + of(needs).title;
        }
        if (!flag.isEmpty() && !d.has(flag)) {
            // The message is fixed text, whichever flag is missing.
            return "Needs the Foundry blueprints";
        }
        // A single message covers all three balances; being short of any one of them blocks.
        if (d.n("data") < data || d.n("samples") < samples || d.n("cores") < cores) {
            return "Not enough to work with";
        }
        return null;
    }

    public static void start(ServerPlayer p, String id) {
        Research r = of(id);
        // Unknown ids do nothing.
        if (r == null) {
            return;
        }
        RpgData d = Rpg.data(p);
        String why = r.blocked(d);
        // Creative players skip the requirements and the cost.
        if (why != null && !p.isCreative()) {
            // The reason is read out in Vesper's voice, e.g. "Not enough to work with. Bring me
            // more and ask again."
            Rpg.lab(p, "Dr. Vesper", Hero.VESPER.colour,
                why + ". Bring me more and ask again.");
            return;
        }
        // Runs only after blocked passed, and blocked already checked that each balance covers its
        // cost. Creative players pay nothing and can complete a finished project again.
        if (!p.isCreative()) {
            d.add("data", -r.data);
            d.add("samples", -r.samples);
            d.add("cores", -r.cores);
        }
        // Set for creative players too, so their projects count as done.
        d.set("r." + r.id, 1);
        Rpg.banner(p, "RESEARCH COMPLETE", r.title, Hero.VESPER.colour);
        Rpg.lab(p, "Dr. Vesper", Hero.VESPER.colour, r.finding);
        Rpg.note(p, r.gives + ".");
        Fx.sound(p.level(), p.position(),
            SoundEvents.BREWING_STAND_BREW, 1.0f, 1.2f);
        // Integer division: Pattern Analysis gives 40 + 40/4 = 50 experience, and Vessel Anatomy
        // 40 + 220/4 = 95.
        Rpg.xp(p, 40 + r.data / 4);
        // Checked after every completion, comparing what count reports for the "r." prefix with
        // the size of ALL, which is nine.
        if (d.count("r.") >= ALL.size()) {
            Rpg.trophy(p, "research", "Peer Reviewed",
                "Finish every research project");
        }
    }
}
