/*
 * Builds Static's Archive as one list of titled entries, each filed under a section and gated by a
 * key, and answers whether a player may read an entry. The static block fills the list once: fixed
 * world notes and dossiers, then eight broadcasts whose text comes from Story, then one entry per
 * Zone that has a boss. open reads the same "lore."-prefixed save flags that found writes, and
 * hero dossiers can also open through a hero-ownership flag. Because the block calls Story and
 * Zone, the first use of Lore also initialises those classes.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Static's Archive: notes on the world, dossiers, broadcasts and bosses.
 */
public final class Lore {

    /** An empty key is always open; other entries are unlocked by a save flag. */
    public record Entry(String key, String section, String title, String text) { }

    /**
     * A mutable list filled only by add in the static block below. Its order is the order of the
     * add calls, so entries within a section appear as written.
     */
    public static final List<Entry> ALL = new ArrayList<>();

    static {
        // The world
        add("", "The World", "The City",
            "Before the Lab there was the city, and the city had Color Entities " +
                "in it: people made, not born, each one a colour. Most of them " +
                "never asked what they were made for.");
        // The six world notes use an empty key, and open returns true for that without reading the
        // save.
        add("", "The World", "The Nemek",
            "They came down in one night through a hole in the sky. Regret leads " +
                "them. They do not want the city. They want to watch it. Regret " +
                "calls it entertainment.");
        add("", "The World", "Regret's Soldiers",
            "Troopers with rifles. Hounds on spiked collars. Lancers behind a " +
                "shield with his eye painted on it. Bombardiers with a mortar " +
                "strapped to their backs. Harlequins, who throw cards and laugh " +
                "while they do it. And a Herald with his banner: near one, the " +
                "rest fight like they are being watched. They are.");
        add("", "The World", "The Bloom",
            "It came down with the Nemek and it grows on anything. It spreads in " +
                "patterns, and Dr. Vesper is fairly sure patterns mean someone is " +
                "drawing them.");
        add("", "The World", "The Color Entity Lab",
            "Built in a pocket of nothing where the Nemek cannot follow. Felix " +
                "runs ops, Trendy builds the gear, Vesper studies the Bloom, " +
                "Morrow keeps the stores and Mason keeps everyone alive.");
        add("", "The World", "The Flower Sanctum",
            "Under the city, Rosanne kept a garden growing when nothing else " +
                "would. People live down there now. They bake. They plant. They " +
                "lose their cats.");

        // Zupay's book
        add("sanctum.book", "The World", "A History of Things That Were Here " +
                "Before", "Zupay's book. Before the Nemek, before the dolls, " +
            "there was a Creator who made the Color Entities to keep the dark " +
            "company. When the Creator left, the dark got lonely, and something " +
            "in it learned to be hungry. Zupay has underlined that bit twice.");

        // Heroes and friends
        add("hero.slit", "Dossiers", "Slit", "Horns, a katana, and a mask he never " +
            "takes off. He carries Pierce's old crusade against the dolls and " +
            "hates that he does. He fights like he's apologising to someone.");
        // Dossier keys start with "hero.", so open also unlocks this one when the save has
        // "own.h.paneer", with no lore flag needed.
        add("hero.paneer", "Dossiers", "Paneer", "Slit's partner in crime. The " +
            "grin is a mask. The wings are not. He knew the Fallen District " +
            "before it fell, and will not say how.");
        add("hero.felix", "Dossiers", "Felix", "Ops. Snacks. More snacks. " +
            "Prowler's little brother. He jokes about everything except the " +
            "people he sends out, and he watches every one of them on the " +
            "monitors until they're home.");
        add("hero.prowler", "Dossiers", "Prowler", "Felix's big brother. A " +
            "simulator rig on his back that he built himself, a silver mask, and " +
            "a very short list of problems that punching hasn't solved.");
        add("hero.trendy", "Dossiers", "Trendy", "Engineer, tailor, radio " +
            "operator, critic. Builds every weapon in the Workshop and judges " +
            "every outfit that walks past it.");
        add("hero.static", "Dossiers", "Static", "Carries a stack of televisions " +
            "everywhere and listens to all of them at once. Keeps the Archive. " +
            "Hears broadcasts that should not exist, and writes them all down.");
        add("hero.mason", "Dossiers", "Mason Rook", "Runs the range and the " +
            "rations. Was a soldier before there was anything left to be a " +
            "soldier for. Says 'drills' the way other people say 'please'.");
        add("hero.june", "Dossiers", "June Mercer", "Finds things. Scrap, caches, " +
            "a way out. Nobody knows where she was when the city fell, and she " +
            "likes it that way.");
        add("hero.vesper", "Dossiers", "Dr. Vesper", "The only real doctor left. " +
            "Studies the Bloom with the patience of someone who has decided to " +
            "outlive it.");
        add("hero.morrow", "Dossiers", "Morrow", "Keeps the stores. Can hear a " +
            "cache hum through a wall. Has never once lost a crate, and would " +
            "like that on the record.");
        // The part after "hero." becomes the ownership key, so this entry checks
        // "own.h.true_pierce".
        add("hero.true_pierce", "Dossiers", "True Pierce", "Made by the Entity to " +
            "end the dolls. Made servants of his own to do it faster. Believes " +
            "whatever he makes is his. The Lab is still arguing about whether " +
            "he's on their side.");

        // Broadcasts
        for (int i = 0; i < 8; i++) {
            // Keys run from transmission.0 to transmission.7, while the shown number and the
            // Story.transmission argument run from 1 to 8. found must therefore be given the
            // zero-based key.
            add("transmission." + i, "Broadcasts", "Broadcast " + (i + 1),
                Story.transmission(i + 1));
        }

        // The bosses
        for (Zone z : Zone.ALL) {
            // Zones whose boss() is empty are skipped, so this section follows Zone.ALL order and
            // holds only zones with bosses.
            if (!z.boss().isEmpty()) {
                // open reads this as "lore.boss." plus the zone id. A boss zone with no case in
                // bossText still gets an entry, but with empty text.
                add("boss." + z.id, "Bosses", z.bossName(), bossText(z));
            }
        }
    }

    /**
     * Called only from the static block; it appends, so call order decides list order.
     */
    private static void add(String key, String section, String title, String text) {
        ALL.add(new Entry(key, section, title, text));
    }

    private static String bossText(Zone z) {
        // Text is chosen by zone id, not by the boss's display name.
        return switch (z.id) {
            case "drowned_outskirts" -> "The first Sporecula, crowned by nobody but " +
                "itself. Ruled the swamp from a stump and called it a throne. The " +
                "crown was gold. The king was mostly rot.";
            case "dustfall_crossing" -> "A mushroom on spider legs with one enormous " +
                "eye. It came out of the Balack and liked the desert's light. It " +
                "watched the crossing for years.";
            case "abandoned_mile" -> "A man in a rabbit suit with a chainsaw, at a " +
                "rest stop nobody rests at. Never said a word. Never needed to.";
            case "balacks_edge" -> "The red hood in the trees by the old camp. " +
                "White eyes, too many teeth, a knife that glows. Some campfire " +
                "stories are true.";
            case "paneers_fallen_district" -> "A wind-up toy with a mallet, a key " +
                "in its back and a grudge against everything. Paneer recognised " +
                "it. Paneer did not explain.";
            case "sunken_transit" -> "Every Angel came from her: a giant eye with " +
                "wings and a halo, nesting in the lighthouse at the end of the line.";
            case "hollow_waterworks" -> "The biggest Chibbie of them all, in a " +
                "reservoir full of pit balls. It loves its ball pit. It does not " +
                "love visitors.";
            case "the_bloom_warrens" -> "The TTTK's butcher, stitched together from " +
                "worse dolls, nesting under the Bloom where it grows thickest.";
            case "nemek_foundry" -> "Looked like Waffle. Was very clearly a robot. " +
                "Was the sweetest thing in town until somebody poured water on him.";
            case "rusted_assembly" -> "The showman of the assembly line. Cards, " +
                "boxes, a tank, and a bow at the end of every trick.";
            case "vessel_production_zone" -> "The Gentleman. The first Pierce. " +
                "Polite until he isn't, and then there are tentacles.";
            case "the_coreworks" -> "Whatever the Foundry was feeding. Four arms, " +
                "a mouth across its chest, and a heartbeat you could feel through " +
                "the floor.";
            case "regrets_dominion" -> "He runs the Nemek and he claps when things " +
                "go well for him. 'Come mousey mousey. The Nemek needs " +
                "entertainment.'";
            case "haxbes_dominion" -> "Has all the time in the world, and can stop " +
                "yours. Carries a stop sign. Means it.";
            case "baines_dominion" -> "Breathe in. The blue mist is him. Baine has " +
                "never once had to raise his voice.";
            case "joas_dominion" -> "Joa never showed himself. His guard did. Four " +
                "of them, gold and silent.";
            case "the_unwritten_gate" -> "The first of the Unwritten: a thing with " +
                "no story yet, trying very hard to make you part of one.";
            case "the_broken_sequence" -> "It happened before it happened. It will " +
                "happen again. It is happening now.";
            case "the_origin_beyond" -> "True Pierce, at his workbench past the end " +
                "of the world, making servants of his own. He asked if you'd come " +
                "to work for him.";
            case "awns_throne" -> "White eyes in every corner of the dark. AWN has " +
                "been watching since before there was a Nemek to carry it.";
            default -> "";
        };
    }

    private Lore() { }

    /** Whether this entry can be read; hero dossiers also open once the hero is owned. */
    public static boolean open(RpgData d, Entry e) {
        if (e.key.isEmpty()) {
            return true;
        }
        if (e.key.startsWith("hero.")) {
            // substring(5) drops the five characters of "hero.", so "hero.slit" checks
            // "own.h.slit" first, then "lore.hero.slit".
            return d.has("own.h." + e.key.substring(5)) || d.has("lore." + e.key);
        }
        // Every other entry needs its own flag, e.g. "sanctum.book" opens with
        // "lore.sanctum.book".
        return d.has("lore." + e.key);
    }

    /** Unlocks an entry and tells the player, once. */
    public static void found(ServerPlayer p, String key) {
        // key comes without the "lore." prefix; this method adds it, matching what open looks up.
        RpgData d = Rpg.data(p);
        // Finding the same key twice neither rewrites the flag nor repeats the note.
        if (!d.has("lore." + key)) {
            d.set("lore." + key, 1);
            Rpg.note(p, "New entry in Static's Archive.");
        }
    }
}
