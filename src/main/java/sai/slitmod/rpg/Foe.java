/*
 * Loads the enemy table once, when the class is first initialised, and turns each data row into an
 * immutable Foe kept both in file order in ALL and by id in BY_ID. of looks enemies up by id, and
 * nemek draws a random enemy from ALL filtered by id prefix, tier and traits. Any exception while
 * opening, reading or parsing, including a short row or a repeated id, is rethrown as
 * IllegalStateException and aborts class initialisation.
 */
package sai.slitmod.rpg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.RandomSource;

import sai.slitmod.SlitMod;

/**
 * The bestiary: one row per enemy in /rpg/enemies.txt, columns separated by '|'.
 * Blank lines and lines starting with '#' are skipped; '-' marks an empty trait or shot column.
 */
public final class Foe {

    /**
     * ALL and BY_ID hold the same objects: ALL keeps file order for scans such as nemek, BY_ID
     * serves id lookups.
     */
    public static final List<Foe> ALL = new ArrayList<>();
    private static final Map<String, Foe> BY_ID = new HashMap<>();

    public final String id;
    public final String name;
    public final String model;
    public final String shot;
    public final float width;
    public final float height;
    public final int tier;
    public final int colour;
    public final double health;
    public final double speed;
    public final double damage;
    private final Set<String> traits;

    static {
        String path = "/rpg/enemies.txt";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SlitMod.class.getResourceAsStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // The regex also swallows spaces around each bar, so "a | b" gives ["a", "b"];
                // String.split drops trailing empty strings, so blank final columns shorten the
                // row and trip the check below.
                String[] p = line.split("\\s*\\|\\s*");
                // Columns beyond the twelfth are ignored.
                if (p.length < 12) throw new IllegalStateException("enemies.txt: wanted twelve columns in [" + line + "]");
                Foe f = new Foe(p);
                // put returns the earlier entry for a repeated id, which is enough to detect the
                // clash before the row reaches ALL.
                if (BY_ID.put(f.id, f) != null) throw new IllegalStateException("enemies.txt: two enemies called " + f.id);
                ALL.add(f);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }

    private Foe(String[] p) {
        this.id = p[0];
        this.name = p[1];
        this.model = p[2];
        this.width = Float.parseFloat(p[3]);
        this.height = Float.parseFloat(p[4]);
        this.tier = Integer.parseInt(p[5]);
        this.health = Double.parseDouble(p[6]);
        this.speed = Double.parseDouble(p[7]);
        this.damage = Double.parseDouble(p[8]);
        // Traits are space-separated words, so "ELITE SPAWNER" gives two entries; Set.of rejects
        // duplicate elements, so a trait written twice in one row fails loading.
        this.traits = Set.of(p[9].trim().isEmpty() || p[9].equals("-") ? new String[0] : p[9].trim().split("\\s+"));
        this.shot = p[10].equals("-") ? "" : p[10];
        // Colour is plain hex without a prefix: "FF8800" parses to 16746496.
        this.colour = Integer.parseInt(p[11], 16);
    }

    public boolean is(String trait) { return traits.contains(trait); }
    public boolean elite() { return traits.contains("ELITE"); }

    public static Foe of(String id) { return BY_ID.get(id); }

    /**
     * Picks a non-spawner Nemek enemy up to the given tier, favouring the lower tier of two draws.
     * Falls back to non-elites when no elite fits; returns null if nothing fits at all.
     */
    public static Foe nemek(int tier, boolean elite, RandomSource rnd) {
        List<Foe> fit = new ArrayList<>();
        for (Foe f : ALL) {
            // Tiers below 1 are raised to 1, so tier 0 still admits tier 1 enemies.
            if (f.id.startsWith("nemek_") && f.tier <= Math.max(1, tier) && f.elite() == elite && !f.is("SPAWNER")) fit.add(f);
        }
        // The elite case retries at most once, as a non-elite search, which then returns null when
        // empty.
        if (fit.isEmpty()) return elite ? nemek(tier, false, rnd) : null;
        Foe a = fit.get(rnd.nextInt(fit.size()));
        Foe b = fit.get(rnd.nextInt(fit.size()));
        // Keeping the lower of two uniform draws skews toward low tiers: with one tier 1 and one
        // tier 3 candidate, tier 3 comes back only when both draws land on it, one time in four;
        // ties go to the first draw.
        return a.tier <= b.tier ? a : b;
    }
}
