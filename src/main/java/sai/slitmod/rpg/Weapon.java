/*
 * Reads the weapon table once, when the class is first used. Each line that is neither blank nor a
 * # comment becomes a Weapon, which is stored in ALL in file order and in BY_ID by id. The
 * constructor finds the owner hero from the id prefix. It sets the slot by counting that hero's
 * weapons already in ALL, so the slot, and from it levelNeeded and price, depend on row order. Any
 * bad row makes class loading fail with an IllegalStateException.
 */
package sai.slitmod.rpg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sai.slitmod.SlitMod;

/**
 * The arsenal: one row per weapon in /rpg/weapons.txt, columns separated by '|'.
 * The id starts with its hero's id; a hero's weapons take slots 0..7 in file order.
 */
public final class Weapon {

    /** The technique families; Arsenal runs one move per kind. */
    public enum Kind {
        BLADE(true, -2.4f, 1.0f, "a dash that cuts through everything in the way"),
        HEAVY(true, -3.2f, 2.0f, "a ground slam that throws everything around it"),
        FISTS(true, -1.0f, 1.8f, "a flurry of blows, stepping in"),
        WHIP(true, -2.2f, 0.8f, "a crack that hits everything along the line"),
        SCYTHE(true, -2.8f, 1.2f, "a wide reaping arc"),
        PISTOL(false, 0f, 0.6f, "quick aimed shots"),
        RIFLE(false, 0f, 0.7f, "a burst of rounds"),
        SNIPER(false, 0f, 1.2f, "one long shot through everything in line"),
        SHOTGUN(false, 0f, 1.4f, "a spread of pellets at close range"),
        LAUNCHER(false, 0f, 1.5f, "a shell that bursts where it lands"),
        BEAM(false, 0f, 0.8f, "a beam along your aim"),
        DISC(false, 0f, 0.6f, "thrown discs"),
        SPRAY(false, 0f, 0.4f, "a cone that leaves its element on everything"),
        TURRET(false, 0f, 0.6f, "sets down a turret that shoots for you"),
        DRONE(false, 0f, 0.5f, "drones that fly with you and act on their own"),
        MINE(false, 0f, 1.0f, "mines that go off when something steps on them"),
        FIELD(false, 0f, 0.4f, "a patch that works on whatever stands in it"),
        DECOY(false, 0f, 0.5f, "a decoy that everything goes for"),
        BARRIER(false, 0f, 0.5f, "a barrier for you and the squad"),
        SCAN(false, 0f, 0.5f, "a sweep that shows foes and caches around"),
        GRAV(false, 0f, 1.0f, "pulls everything nearby to one point"),
        BLINK(false, 0f, 0.8f, "a short jump that leaves a hit behind"),
        GRAPPLE(false, 0f, 0.8f, "a line that pulls you to where you aim");

        /**
         * Only BLADE through SCYTHE are melee, and only they carry a nonzero swing; every ranged
         * kind has 0f.
         */
        public final boolean melee;
        public final float swing;
        public final float stagger;
        public final String does;

        Kind(boolean melee, float swing, float stagger, String does) {
            this.melee = melee;
            this.swing = swing;
            this.stagger = stagger;
            this.does = does;
        }
    }

    /** What a hit leaves behind; Combat.afflict applies it. */
    public enum Elem {
        FIRE(0xFF7A1A, "Sets it alight"),
        SHOCK(0x6AD4FF, "Jumps to foes nearby"),
        FROST(0xA8E4FF, "Slows it to a crawl"),
        TOXIN(0x7AD43A, "Poisons it"),
        BLEED(0xC8142A, "Makes it bleed"),
        GLUE(0xE8E0A0, "Roots it to the spot"),
        SMOKE(0xC8C8D7, "Blinds and slows it, and it may lose you"),
        SLEEP(0xB8A8D8, "Puts it to sleep"),
        STUN(0xFFE46A, "Breaks its guard"),
        SIGNAL(0xFFD21A, "Silences and slows it"),
        TIME(0x2AF06A, "Stops it in time"),
        VOID(0x7A4AF0, "Withers it"),
        LIGHT(0xFFF4C0, "Lights it up and weakens it"),
        MARK(0xF080B0, "Marks its weak point"),
        CHEESE(0xF0C050, "Slows and singes it"),
        /**
         * NONE has an empty description, and colour() ignores its colour and takes the hero's
         * instead.
         */
        NONE(0xE8E8E8, ""),
        HEAL(0x5AE08A, "Mends the squad");

        public final int colour;
        public final String does;

        Elem(int colour, String does) {
            this.colour = colour;
            this.does = does;
        }
    }

    /**
     * The static block fills this in file order, and the constructor counts over it to set slots,
     * so a weapon is added only after it is built.
     */
    public static final List<Weapon> ALL = new ArrayList<>();
    private static final Map<String, Weapon> BY_ID = new HashMap<>();

    public final String id;
    public final String name;
    public final Hero hero;
    public final int slot;
    public final Kind kind;
    public final Elem elem;
    public final float damage;
    public final int cooldown;
    public final String technique;
    public final String capstone;
    public final String quote;

    static {
        String path = "/rpg/weapons.txt";
        // A missing file gives a null stream, so the reader's constructor throws, and the catch
        // below turns that into the same IllegalStateException.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SlitMod.class.getResourceAsStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // The regex eats spaces around each '|', so "BLADE | FIRE" gives "BLADE" and
                // "FIRE"; split also drops trailing empty columns, so a row ending in empty
                // columns can fall short of nine.
                String[] p = line.split("\\s*\\|\\s*");
                if (p.length < 9) throw new IllegalStateException("weapons.txt: wanted nine columns in [" + line + "]");
                Weapon w = new Weapon(p);
                // put returns the earlier weapon when an id repeats, and that stops loading.
                if (BY_ID.put(w.id, w) != null) throw new IllegalStateException("weapons.txt: two weapons called " + w.id);
                ALL.add(w);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }

    private Weapon(String[] p) {
        this.id = p[0];
        this.name = p[1];
        Hero owner = null;
        // There is no break, so the last hero in declaration order whose id plus '_' starts the
        // weapon id wins: with hero ids a and a_b, a_b_gun goes to a_b only if a_b is declared
        // after a.
        for (Hero h : Hero.values()) if (id.startsWith(h.id + "_")) owner = h;
        if (owner == null) throw new IllegalStateException("weapons.txt: no hero for " + id);
        this.hero = owner;
        int n = 0;
        // Counts this hero's weapons loaded so far; the hero's third row gets slot 2, so
        // levelNeeded is 7 and price is 500.
        for (Weapon w : ALL) if (w.hero == owner) n++;
        this.slot = n;
        // valueOf needs the exact upper-case constant name; any other text throws
        // IllegalArgumentException, which the loader wraps.
        this.kind = Kind.valueOf(p[2]);
        this.elem = Elem.valueOf(p[3]);
        // A malformed number throws NumberFormatException, which is wrapped the same way; cooldown
        // must be a whole number.
        this.damage = Float.parseFloat(p[4]);
        this.cooldown = Integer.parseInt(p[5]);
        this.technique = p[6];
        this.capstone = p[7];
        this.quote = p[8];
    }

    /** The element's colour, or the hero's for plain weapons. */
    public int colour() { return elem == Elem.NONE ? hero.colour : elem.colour; }

    /** Hero level needed to build it; the starter needs none. */
    public int levelNeeded() { return 1 + slot * 3; }

    /** Scrap to build it. */
    public int price() { return slot * 250; }

    /**
     * Gives null for an id not in the file.
     */
    public static Weapon of(String id) { return BY_ID.get(id); }
}
