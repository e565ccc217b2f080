package sai.slitmod.rpg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import sai.slitmod.SlitMod;

/**
 * The expedition maps: one row per map in /rpg/zones.txt, columns separated by '|', easiest first.
 * Each map is its own dimension, slitmod:&lt;id&gt;. A map opens once every one of its keys in the
 * player's RpgData has reached the count; the first map is always open.
 */
public final class Zone {

    public static final ResourceKey<Level> LAB = ResourceKey.create(Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("slitmod", "lab"));

    public static final String[] TIER_NAMES = {"", "Easy", "Medium", "Hard", "Nightmare", "Beyond"};
    public static final int[] TIER_COLOURS = {0xE8E8E8, 0x5AE08A, 0xFFC21A, 0xE8642A, 0xE82A3A, 0xD8D8F0};

    public static final List<Zone> ALL = new ArrayList<>();
    private static final Map<String, Zone> BY_ID = new HashMap<>();

    public final String id;
    public final String name;
    public final String briefing;
    public final int index;
    public final int tier;
    public final int level;
    public final ResourceKey<Level> key;
    public final List<Foe> foes = new ArrayList<>();
    private final boolean roofed;
    private final String boss;
    private final String bossName;
    private final int bossColour;
    private final String[] opens;
    private final int count;
    private final String requirement;

    static {
        String path = "/rpg/zones.txt";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SlitMod.class.getResourceAsStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] p = line.split("\\s*\\|\\s*");
                if (p.length < 12) throw new IllegalStateException("zones.txt: wanted twelve columns in [" + line + "]");
                Zone z = new Zone(p, ALL.size());
                if (BY_ID.put(z.id, z) != null) throw new IllegalStateException("zones.txt: two maps called " + z.id);
                ALL.add(z);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }

    private Zone(String[] p, int index) {
        this.id = p[0];
        this.name = p[1];
        this.index = index;
        this.tier = Integer.parseInt(p[2]);
        this.level = 1 + index * 2;
        this.roofed = p[3].equals("roofed");
        this.boss = p[4];
        this.bossName = p[5];
        this.bossColour = Integer.parseInt(p[6], 16);
        this.opens = p[7].equals("-") ? new String[0] : p[7].split("\\s+");
        this.count = Integer.parseInt(p[8]);
        this.requirement = p[9];
        for (String f : p[10].split("\\s+")) {
            Foe foe = Foe.of(f);
            if (foe == null) throw new IllegalStateException("zones.txt: no enemy called " + f);
            foes.add(foe);
        }
        this.briefing = p[11];
        this.key = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("slitmod", id));
    }

    public static Zone of(String id) { return BY_ID.get(id); }

    /** The map whose dimension this is; null for the Lab, the Sanctum and anything else. */
    public static Zone of(ResourceKey<Level> dim) {
        for (Zone z : ALL) if (z.key.equals(dim)) return z;
        return null;
    }

    public boolean roofed() { return roofed; }

    /** An entity id, "mega:&lt;foe&gt;" for a giant foe or "guard:&lt;foe&gt;" for four named ones. */
    public String boss() { return boss; }
    public String bossName() { return bossName; }
    public int bossColour() { return bossColour; }

    /** Paid contracts on this map before its boss contract is offered. */
    public int bossNeed() { return 3; }

    public String requirement() { return requirement; }

    /** {have, need} towards opening it. */
    public int[] progress(RpgData d) {
        int have = 0;
        for (String k : opens) have += Math.min(d.n(k), count);
        return new int[] { have, count * opens.length };
    }

    public boolean open(RpgData d) {
        int[] p = progress(d);
        return p[0] >= p[1];
    }
}
