package sai.slitmod.rpg;

/**
 * Per-weapon mastery: a level from experience, a skill tree bought with the
 * points that level earns, and forge upgrades. All of it is kept in RpgData.
 */
public final class Mastery {

    /** Highest mastery level. */
    public static final int MAX_LEVEL = 10;
    /** Highest forge upgrade. */
    public static final int MAX_UPGRADE = 5;
    /** Cost of resetting the skill tree. */
    public static final int RESET_COST = 150;

    /**
     * The skill tree itself: a spine, three branches off it, and a capstone at
     * the end of the spine.
     */
    public enum Node {
        /**
         * A node's ordinal is its bit in the saved sk.<weapon> mask, so reordering or inserting
         * constants changes what existing saves have learned.
         */
        CORE_1(0, null, "the technique itself"),
        CORE_2(2, CORE_1, "+15% damage"),
        CORE_3(4, CORE_2, "ready again 20% sooner"),
        CORE_4(6, CORE_3, "the technique grows: more of it, further"),

        OFFENCE_1(3, CORE_2, "+10% damage, and its element always takes hold"),
        OFFENCE_2(5, OFFENCE_1, "+30% against anything staggered or marked"),
        MOBILITY_1(3, CORE_2, "+10% speed while it is in your hand"),
        MOBILITY_2(5, MOBILITY_1, "the technique gives your dodge back and a burst of speed"),
        DEFENCE_1(3, CORE_2, "the technique leaves you two hearts of barrier"),
        DEFENCE_2(5, DEFENCE_1, "take 15% less while it is in your hand"),

        /** Also needs one branch finished. */
        CAPSTONE(8, CORE_4, "sneak and use: the capstone");

        public final int level;
        public final Node needs;
        public final String does;

        Node(int level, Node needs, String does) {
            this.level = level;
            this.needs = needs;
            this.does = does;
        }

        /** Display name; the technique and the capstone use the weapon's own. */
        public String title(Weapon w) {
            return switch (this) {
                case CORE_1 -> w.technique;
                case CORE_2 -> "Honed";
                case CORE_3 -> "Practised";
                case CORE_4 -> w.technique + " II";
                case OFFENCE_1 -> "Edge";
                case OFFENCE_2 -> "Finisher";
                case MOBILITY_1 -> "Footwork";
                case MOBILITY_2 -> "Momentum";
                case DEFENCE_1 -> "Guard";
                case DEFENCE_2 -> "Composure";
                case CAPSTONE -> w.capstone;
            };
        }
    }

    private Mastery() { }

    /** Mastery level reached with this much experience, up to MAX_LEVEL. */
    public static int level(int xp) {
        int lv = 0;
        // Thresholds are 30 * n * n: level 1 at 30 xp, level 2 at 120, level 10 at 3000.
        while (lv < MAX_LEVEL && xp >= xpFor(lv + 1)) {
            lv++;
        }
        return lv;
    }

    public static int xpFor(int level) {
        return 30 * level * level;
    }

    /** Mastery level of this weapon. */
    public static int level(RpgData d, Weapon w) {
        return level(d.n("m." + w.id));
    }

    public static boolean has(RpgData d, Weapon w, Node node) {
        // CORE_1 is always learned, even with its bit unset, so it never costs a point.
        return node == Node.CORE_1 || (d.n("sk." + w.id) & (1 << node.ordinal())) != 0;
    }

    public static int spent(RpgData d, Weapon w) {
        // Counts learned bits; CORE_1's bit is never set by learning, since blocked() reports it
        // as already learned.
        return Integer.bitCount(d.n("sk." + w.id));
    }

    /** Points are whatever level has earned and nothing has been spent on yet. */
    public static int points(RpgData d, Weapon w) {
        // E.g. level 4 with three nodes learned leaves 1 point.
        return level(d, w) - spent(d, w);
    }

    /** Why this node can't be taken right now, or null if it can. */
    public static String blocked(RpgData d, Weapon w, Node node) {
        if (has(d, w, node)) {
            return "Already learned";
        }
        if (node.needs != null && !has(d, w, node.needs)) {
            return "Needs " + node.needs.title(w);
        }
        // The capstone needs at least one branch end: OFFENCE_2, MOBILITY_2 or DEFENCE_2.
        if (node == Node.CAPSTONE && !has(d, w, Node.OFFENCE_2) && !has(d, w, Node.MOBILITY_2)
            && !has(d, w, Node.DEFENCE_2)) {
            return "Needs one branch finished";
        }
        // Checks run in this order, so the player sees the first unmet rule only.
        if (level(d, w) < node.level) {
            return "Needs mastery level " + node.level;
        }
        if (points(d, w) < 1) {
            return "No points to spend";
        }
        return null;
    }

    public static void learn(RpgData d, Weapon w, Node node) {
        // Sets the bit without checking blocked(); callers must check first.
        d.set("sk." + w.id, d.n("sk." + w.id) | (1 << node.ordinal()));
    }

    public static int upgrade(RpgData d, Weapon w) {
        return d.n("up." + w.id);
    }

    /** The three amounts the next upgrade costs. */
    public static int[] upgradeCost(Weapon w, int next) {
        // The first amount uses integer division: slots 0 and 1 give 80 * next, slots 2 and 3 give
        // 160 * next. Next 3 at slot 2 costs {480, 2, 0}; next 5 at slot 0 costs {400, 4, 1}.
        return new int[]{80 * next * (1 + w.slot / 2), next >= 3 ? next - 1 : 0, next >= 5 ? 1 : 0};
    }

    /** Damage multiplier from upgrades and learned nodes. */
    public static float damage(RpgData d, Weapon w, boolean targetOpen) {
        // Bonuses add rather than multiply: upgrade 5 gives 1.30, and with CORE_2, OFFENCE_1 and
        // an open target the total is 1.85.
        float m = 1 + 0.06f * upgrade(d, w);
        if (has(d, w, Node.CORE_2)) {
            m += 0.15f;
        }
        if (has(d, w, Node.OFFENCE_1)) {
            m += 0.1f;
        }
        if (targetOpen && has(d, w, Node.OFFENCE_2)) {
            m += 0.3f;
        }
        return m;
    }

    /** Tier 1 once CORE_4 is learned. */
    public static int tier(RpgData d, Weapon w) {
        return has(d, w, Node.CORE_4) ? 1 : 0;
    }
}
