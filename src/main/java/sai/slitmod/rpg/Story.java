/*
 * Holds the story's fixed text and picks which piece a player sees. The chapter arrays are indexed
 * by RpgData.chapter(), which returns 1 to 6, so slot 0 of each is an empty string that is never
 * shown. afterExtraction compares the chapter before an extraction with the one after, and flags
 * each newly opened zone once under seen.<zone id>. chatter and transmission turn any integer into
 * a valid line by wrapping with floorMod. trophies builds its list fresh on every call from fixed
 * entries plus entries generated per zone.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

import sai.slitmod.entity.Prop;

/**
 * The story's words: chapter titles and openings, the trophy list, the radio transmissions and
 * the hangar characters' chatter.
 */
public final class Story {
    /**
     * Only static members; the class is never instantiated.
     */
    private Story() {}

    // Chapter titles, indexed by RpgData.chapter().
    public static final String[] CHAPTERS = {
            "",
            "Chapter I: The Outskirts",
            "Chapter II: The Fallen District",
            "Chapter III: The Foundry",
            "Chapter IV: The Fourfold Dominion",
            "Chapter V: The Creator",
            "Chapter VI: Beyond the Nemek",
    };

    // Felix's line when each chapter opens.
    public static final String[] CHAPTER_TEXT = {
            "",
            "The Lab is sending expeditions out to the edge of the old city. The Bloom out there is " +
                    "doing something it should not: it is spreading in a pattern.",
            "The district fell in one night, and Paneer knew its streets. The records are still in " +
                    "there. Static is picking up broadcasts that cannot exist, and Black and White says " +
                    "the dates on everything are wrong.",
            "Under the Warrens there are machines, and the machines make Vessels. Some of the work " +
                    "looks like True Pierce's. He would like you to stop saying that.",
            "Four of them came down from the Nemek: Regret, Haxbe, Baine and Joa. Each holds a piece " +
                    "of what the Nemek is for. Take the pieces.",
            "True Pierce believes that what he makes is his. The Color Entities were made. Somebody " +
                    "is going to have to have that conversation with him.",
            "Past the four Dominions there is a gate with nothing written on it, and past that, white " +
                    "eyes in the dark. Its name is AWN.",
    };

    // Every trophy as {id, title, description}.
    public static List<String[]> trophies() {
        // Builds a new list on each call, so callers never share one. The order is twelve fixed
        // trophies, one map trophy per zone, one zull trophy per zone with a boss, then the last
        // two.
        var t = new ArrayList<String[]>();
        t.add(new String[]{"first", "First One Home", "Complete an extraction"});
        t.add(new String[]{"veteran", "Veteran", "Reach level 10 with any character"});
        t.add(new String[]{"squad", "A Proper Squad", "Unlock eight characters"});
        t.add(new String[]{"everyone", "Everyone", "Unlock every character"});
        t.add(new String[]{"armoury", "Armoury", "Own sixteen weapons"});
        t.add(new String[]{"mastered", "Mastered", "Take any weapon to mastery 10"});
        t.add(new String[]{"capstone", "Capstone", "Learn any weapon's capstone"});
        t.add(new String[]{"tuned", "Fully Tuned", "Upgrade a weapon all the way"});
        t.add(new String[]{"kills100", "Pest Control", "Put down a hundred of them"});
        t.add(new String[]{"kills1000", "Exterminator", "Put down a thousand of them"});
        t.add(new String[]{"medic", "Nobody Left", "Get a squadmate back on their feet"});
        t.add(new String[]{"research", "Peer Reviewed", "Finish every research project"});
        // Zone trophies use the ids map.<zone id> and zull.<zone id>. With five zones, three of
        // them with bosses, the list would hold 12 + 5 + 3 + 2 = 22 entries.
        for (Zone z : Zone.ALL) t.add(new String[]{"map." + z.id, z.name, "Extract from it"});
        // One per zone that has a boss.
        for (Zone z : Zone.ALL) if (!z.boss().isEmpty())
            t.add(new String[]{"zull." + z.id, "Zull: " + z.name, "Complete the boss contract there"});
        t.add(new String[]{"fourfold", "The Fourfold Dominion", "Break all four"});
        t.add(new String[]{"throne", "Awn's Throne", "Stand in front of it, and leave"});
        return t;
    }

    // Radio transmissions, cycled through in order.
    private static final String[] TRANSMISSIONS = {
            "\"...this is a test of the emergency... this is not a test... this was never a test...\"",
            "\"...evacuation of the district will begin at... the evacuation of the district began at... the district was never...\"",
            "\"...A one, a two, a one two three four five...\" Saxophones. A lot of them. Somebody is having a party up there.",
            "\"...Dav was it? Take this watch. Keep your hands on the mounted part only...\"",
            "\"...I HATE YOU...\" It's a rubber ball. I can hear that it's a rubber ball. Don't ask me how.",
            "\"...four were sent. Four did not return. The Torturers will be sent...\"",
            "It's the sound of a pocket watch. Just that. Tik. Tik. Tik. It's been broadcasting for longer than there has been a station.",
            "\"...Slit? ...Paneer? ...is anybody still carrying on his crusade...\" That's Pierce's voice. That's not possible.",
    };

    /** The Nth transmission, counting from 1 and wrapping around. */
    public static String transmission(int missionIndex) {
        // With eight transmissions, missionIndex 1 gives the first entry and 9 wraps back to it;
        // floorMod also keeps 0 and negative values in range, so 0 gives the eighth.
        return TRANSMISSIONS[Math.floorMod(missionIndex - 1, TRANSMISSIONS.length)];
    }

    // After an extraction: announce a newly reached chapter, and any maps that just opened.
    public static void afterExtraction(ServerPlayer p, RpgData d, int chapterBefore) {
        // The caller must read chapterBefore before the extraction's results are stored, or now
        // can never exceed it and no chapter is announced.
        int now = d.chapter();
        // Only the chapter actually reached is announced: going from 2 straight to 4 shows chapter
        // 4's banner and Felix's chapter 4 text, and chapter 3 is never shown.
        if (now > chapterBefore) {
            // Locale.ROOT keeps the uppercasing the same whatever the server's locale is.
            Rpg.banner(p, CHAPTERS[now].toUpperCase(Locale.ROOT), "", 0x6AD4FF);
            Rpg.lab(p, "Felix", Hero.FELIX.colour, CHAPTER_TEXT[now]);
        }
        for (Zone z : Zone.ALL) {
            String k = "seen." + z.id;
            // A zone that is open but has no seen flag gets flagged here, so each map is announced
            // at most once per player.
            if (z.open(d) && !d.has(k)) {
                d.set(k, 1);
                // The zone with index 0 is flagged as seen like the others but never announced.
                if (z.index > 0)
                    Rpg.say(p, "New map on the terminal: " + z.name + " (" + Zone.TIER_NAMES[z.tier] + ").",
                            Zone.TIER_COLOURS[z.tier]);
            }
        }
    }

    /** Hangar chatter: a character's line, picked by {@code i} and wrapping around. */
    public static String chatter(Prop.Kind who, RpgData d, int i) {
        // The chapter is read on every call, so Felix's first line and the chapter-gated lines of
        // Trendy and Vesper keep up with the player's progress.
        int ch = d.chapter();
        String[] lines = switch (who) {
            case FELIX -> new String[] {
                    CHAPTER_TEXT[ch],
                    "Operations desk. I brief, you go, I watch on the monitors and eat chips. It's a system.",
                    "Pick a map and a contract at the terminal. Whoever's standing next to you when you go, goes too.",
                    "Whatever you pick up out there isn't yours till the extraction lifts. Fall over and it stays where you dropped it.",
                    "Prowler's my brother. Yeah, the one who hits things. I point, he hits. Also a system.",
                    "Nah, I'm not coming with. I got cheesy fingers.",
            };
            // Trendy's fourth line switches from the plaid warning to the Foundry remark once the
            // chapter reaches 3.
            case TRENDY -> new String[] {
                    "Darling! The Workshop is open. Scrap in, weapons out. Mastery you earn; upgrades you buy.",
                    "Every weapon has a tree. Core down the middle, three branches, a capstone on top. Use the thing and the points come.",
                    "A loadout is three. I know. Edit, darling. Edit.",
                    ch >= 3 ? "Those Foundry machines are NOT my style. They're not anybody's style. ...They're a little bit somebody's style."
                            : "If an entity knocks on your door wearing plaid, do NOT let it in.",
                    "Capstones: sneak, and use it. Then stand back and look fabulous.",
            };
            // Vesper's third line switches to the district-records remark once the chapter reaches
            // 2.
            case VESPER -> new String[] {
                    "Samples and data. Bring me both and I will tell you what the Bloom is. Eventually.",
                    "It is not one discovery. It is a list. We work down the list.",
                    ch >= 2 ? "The district records are not about an outbreak. They are about a containment. Ask Paneer. He will not answer, but watch his hands."
                            : "The spread has a shape. Shapes have authors.",
                    "Bloom growths out in the field: cut one and it is a sample. It will also notice you. Budget for that.",
            };
            case MORROW -> new String[] {
                    "Storage. Everything you got home with is in here and nobody touches it but you.",
                    "Scrap buys people and weapons. Data and samples go to the doctor. Components and Cores go to Trendy, when he asks nicely.",
                    "Caches hum, if you know how to listen. I know how to listen.",
                    "The fat ones are the ones that read wrong. I open them anyway.",
            };
            case MASON -> new String[] {
                    "Range is hot. Hit the dummies; they'll tell you what you did to them.",
                    "C is your dodge. Leave it late and your next swing counts for more. Leave it too late and it doesn't count at all.",
                    "Break a guard and they're open: everything hits harder till they get it back up. Heavy things and fists break guards fastest.",
                    "V is whatever makes you, you. Learn its timing before you need it.",
                    "Two extra hearts and ten percent. That's not talent. That's drills.",
            };
            // Any Prop.Kind without its own case falls through to these terminal lines.
            default -> new String[] {
                    "Terminal's live. Maps on the left, contracts on the right.",
                    "I've walked every route out of every map on that screen. The beacon's always on your compass.",
                    "Stand on the pad with whoever's coming. I'll get you there. Getting back is on you.",
            };
        };
        return lines[Math.floorMod(i, lines.length)];
    }
}
