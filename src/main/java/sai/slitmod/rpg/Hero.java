/*
 * Fixes the hero roster as enum constants, each carrying display strings, a price, a colour and a
 * cooldown value, with the nested Duo enum pairing some heroes into combined abilities. Heroes are
 * addressed externally by their lower-case id string, which of maps back to a constant; weapons
 * links a hero to its entries in Weapon.ALL by comparing each weapon's hero field. Duo lookups are
 * order-independent and read only the two heroes stored on each pair.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.List;

/**
 * The playable heroes, each with a price, a colour, a passive, a signature ability and its cooldown.
 */
public enum Hero {

    /**
     * Arguments follow the constructor: id, title, role, price, colour, passive name and text,
     * signature name and text, cooldown. MASON and JUNE both carry a price of 0.
     */
    MASON("mason", "Mason Rook", "Balanced soldier", 0, 0x8A9A5B,
            "Combat Drills", "Every weapon hits 10% harder, and you carry two extra hearts.",
            "Rally Call", "You and every ally nearby shrug off knockback, take less and hit harder for ten seconds.", 600),
    JUNE("june", "June Mercer", "Scavenger and support", 0, 0xE0A040,
            "One More Thing", "A quarter more Scrap from everything, and caches sometimes have a little extra in them.",
            "Quick Escape", "Drop a noisemaker. Everything nearby goes for it; you go the other way, fast and unseen.", 500),
    SLIT("slit", "Slit", "Smoke assassin", 1000, 0xC8C8D7,
            "Sempiternal Smoke", "Dodging leaves smoke behind. Whatever stands in it cannot see you, and you cut it deeper.",
            "Smoke Step", "Gone in a puff, back behind whatever you were looking at. Your next hit is a critical one.", 360),
    FELIX("felix", "Felix", "Ranged damage", 1500, 0x4AD0E0,
            "Cheesy Fingers", "Guns and gadgets are ready again 15% sooner.",
            "Target Analysis", "Scan everything in front of you. Analyzed enemies glow and take a quarter more damage from everyone.", 480),
    PROWLER("prowler", "Prowler", "Melee brawler", 1800, 0xE84A3A,
            "Combo Pressure", "Every melee hit in a row hits 6% harder than the last, up to ten in a row.",
            "Haymaker", "A lunging punch that breaks a guard outright and sends them flying.", 300),
    PANEER("paneer", "Paneer", "Recon and weak-point support", 2000, 0xF080B0,
            "Shutterbug", "The first hit on anything marks its weak point for the whole squad.",
            "Photographic Memory", "One flash and you remember everything: enemies, traps and hidden caches all around are shown and marked.", 520),
    TRENDY("trendy", "Trendy", "Engineer", 2200, 0x3FB24A,
            "Field Engineering", "Every kill and every objective knocks time off your gadgets.",
            "Fashion Emergency", "Set down a turret that shoots whatever is worst dressed. That is everything.", 560),
    WAFFLE("waffle", "Waffle", "Trapper and debuffer", 2500, 0xF0C050,
            "Unsettling Presence", "Anything already suffering from something staggers twice as easily and takes 15% more.",
            "Trap Kit", "Three traps, thrown out in front of you. What steps in one stays there, bleeding.", 440),
    MORROW("morrow", "Morrow", "Loot specialist", 2600, 0xB08850,
            "Treasure Sense", "Caches nearby call out to you, and each one you open has a little more in it.",
            "Salvage Pulse", "Everything worth having within sixteen blocks comes to you, and a barrier with it.", 520),
    STATIC("static", "Static", "Signal disruption", 2800, 0xFFD21A,
            "Signal Interference", "Hits build Charge. At full Charge your next Dead Air is twice the size.",
            "Dead Air", "A burst of interference: enemies nearby are silenced and slowed, and anything in the air drops.", 500),
    VESPER("vesper", "Dr. Vesper", "Research and recovery", 3000, 0x7AD4C0,
            "Field Notes", "A third more Research Data, and half as many Bloom Samples again.",
            "Purifying Mist", "A mist that mends the squad and scrubs off whatever the Bloom left on them.", 600),
    RELAY("relay", "Relay", "Navigation and support", 3200, 0x5A9AFF,
            "Route Memory", "The squad always knows the way out, and you move faster heading for it.",
            "Beacon", "Set a beacon. Use it again within thirty seconds to be back where you left it.", 300),
    BLACK_AND_WHITE("black_and_white", "Black and White", "Counterattacks and classic combat", 3200, 0xE0E0E0,
            "Old-School Discipline", "Dodge at the last moment and your next blow lands twice as hard and breaks a guard.",
            "En Garde", "Three seconds in which nothing that swings at you connects, and all of it goes back.", 420),
    BOWLER("bowler", "Bowler", "Precision and mobility", 3500, 0xD06A9A,
            "Never Rattled", "Hits at range build Focus, five deep. Each one is worth 8% more. Being hit costs you one.",
            "Tip of the Hat", "Out goes the line, and you with it; the hat goes the other way and comes back.", 280),
    PIERCE_M("pierce_m", "Pierce M", "Close combat", 3800, 0x9A5AE0,
            "Close Quarters", "Move, then strike, then move. Each change is worth 20% more for a few seconds.",
            "Phantom Steps", "Three blinks, three throats. You are never where they swing.", 380),
    /**
     * The only constant for which needsStory returns true; its id string differs from the other
     * hero ids in having no special meaning beyond lookup.
     */
    TRUE_PIERCE("true_pierce", "True Pierce", "Advanced lightning combat", 10000, 0xEB5050,
            "Creator's Arrogance", "Ability hits in a row build Authority, five deep, each worth 10% more.",
            "Sovereign Storm", "A field of lightning that is his. Use it again to put it where he is looking.", 640);

    public final String id;
    public final String title;
    public final String role;
    public final String passive;
    public final String passiveText;
    public final String signature;
    public final String signatureText;
    public final int price;
    public final int colour;
    public final int cooldown;

    /**
     * Price and colour come before the passive strings here, unlike the field order above, so a
     * new constant must follow this parameter order.
     */
    Hero(String id, String title, String role, int price, int colour,
         String passive, String passiveText, String signature, String signatureText, int cooldown) {
        this.id = id;
        this.title = title;
        this.role = role;
        this.price = price;
        this.colour = colour;
        this.passive = passive;
        this.passiveText = passiveText;
        this.signature = signature;
        this.signatureText = signatureText;
        this.cooldown = cooldown;
    }

    /** The model name for this hero: h_&lt;id&gt;. */
    public String model() { return "h_" + id; }

    /** Whether this hero is unlocked through the story. */
    public boolean needsStory() { return this == TRUE_PIERCE; }

    /** The weapons that belong to this hero. */
    public List<Weapon> weapons() {
        // A new list is built on every call, in Weapon.ALL order, and is empty when no weapon
        // names this hero.
        List<Weapon> out = new ArrayList<>();
        for (Weapon w : Weapon.ALL) if (w.hero == this) out.add(w);
        return out;
    }

    /** Looks a hero up by id, falling back to MASON. */
    public static Hero of(String id) {
        // Matching is exact and case-sensitive against id, not the constant name: of("slit") gives
        // SLIT, but of("SLIT"), an unknown id or null all fall through to MASON.
        for (Hero h : values()) if (h.id.equals(id)) return h;
        return MASON;
    }

    /**
     * Pairs of heroes that share a combined ability.
     */
    public enum Duo {
        /**
         * Each duo's colour literal equals the colour of its first hero, yet it is stored
         * separately, so changing a hero's colour does not change the duo's.
         */
        SMOKE_AND_SHUTTER(SLIT, PANEER, "Smoke & Shutter",
                "A wall of smoke, and everything inside it marked.", 0xC8C8D7),
        BROTHERS_IN_ARMS(FELIX, PROWLER, "Brothers in Arms",
                "Everything nearby is analyzed, and for ten seconds every punch breaks a guard.", 0x4AD0E0),
        YESTERDAYS_BROADCAST(BLACK_AND_WHITE, STATIC, "Yesterday's Broadcast",
                "A grey field where nothing can use what it knows, and every blow at the squad is answered.", 0xE0E0E0),
        CREATORS_WORKSHOP(TRENDY, TRUE_PIERCE, "The Creator's Workshop",
                "Every gadget in the field runs twice as fast and arcs with his lightning.", 0x3FB24A),
        PARTNERS_IN_CRIME(BOWLER, PIERCE_M, "Partners in Crime",
                "Three decoys nobody can ignore, and the squad strikes half again as fast.", 0xD06A9A);

        /**
         * a and b are the two members; nothing requires them to differ, though every constant here
         * uses two distinct heroes.
         */
        public final Hero a, b;
        public final String title;
        public final String text;
        public final int colour;
        Duo(Hero a, Hero b, String title, String text, int colour) {
            this.a = a; this.b = b; this.title = title; this.text = text; this.colour = colour;
        }
        /**
         * Either argument order matches: of(SLIT, PANEER) and of(PANEER, SLIT) both give
         * SMOKE_AND_SHUTTER, while of(SLIT, FELIX) and of(SLIT, SLIT) give null.
         */
        public static Duo of(Hero x, Hero y) {
            for (Duo d : values()) if ((d.a == x && d.b == y) || (d.a == y && d.b == x)) return d;
            return null;
        }
        /**
         * Returns the first duo containing the hero; no hero appears in two of the constants
         * above, so that is its only duo. MASON, JUNE, WAFFLE, MORROW, VESPER and RELAY get null.
         */
        public static Duo with(Hero x) {
            for (Duo d : values()) if (d.a == x || d.b == x) return d;
            return null;
        }
        /**
         * Only meaningful for a member: passing a returns b, and any other hero, member or not,
         * returns a, so partner(MASON) on SMOKE_AND_SHUTTER gives SLIT.
         */
        public Hero partner(Hero x) { return x == a ? b : a; }
    }
}
