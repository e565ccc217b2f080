package sai.slitmod.rpg;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Everything about a player that isn't in their inventory: one name-to-number map and one
 * name-to-text map, and the code talks to it by name:
 * <pre>{@code
 *   data.has("own.h.baine");     // owned?
 *   data.n("xp.baine");          // how much xp
 *   data.add("scrap", 5);        // etc.
 *   data.s("hero");              // a text value
 * }</pre>
 * <p>The names are the save format. Don't rename one lightly.
 */
public final class RpgData {
    // Currency ids, parallel to these, in this order, everywhere.
    public static final String[] CURRENCIES = {"scrap", "data", "cores", "samples", "parts"};
    /**
     * Names and colours are matched to CURRENCIES by index, so the three arrays must keep the same
     * length and order.
     */
    public static final String[] CURRENCY_NAMES = {"Scrap", "Research Data", "Zull Cores", "Bloom Samples", "Weapon Components"};
    public static final int[] CURRENCY_COLOURS =
            {0xC8CCD8, 0x6AD4FF, 0xB0141C, 0xD85AD0, 0xFFC21A};

    // The ints map is also flag storage, so flags are just numbers that are 0 or 1.
    // Zero values are never stored.
    private final Map<String, Integer> ints;
    private final Map<String, String> strs;

    public RpgData() { this(new HashMap<>(), new HashMap<>()); }

    private RpgData(Map<String, Integer> ints, Map<String, String> strs) {
        // The maps are copied so set() can always put and remove, whatever maps the codecs or the
        // constructor pass in.
        this.ints = new HashMap<>(ints);
        this.strs = new HashMap<>(strs);
    }

    // Number.
    public int n(String key) { return ints.getOrDefault(key, 0); }

    public void set(String key, int v) {
        // Zero removes the key, so an absent key and a zero read the same, and add() back to zero
        // deletes the entry.
        if (v == 0) ints.remove(key); else ints.put(key, v);
        dirty = true;
    }

    /**
     * Returns the new total; int overflow wraps.
     */
    public int add(String key, int by) { int v = n(key) + by; set(key, v); return v; }

    public boolean has(String key) { return n(key) != 0; }

    // Word.
    public String s(String key) { return strs.getOrDefault(key, ""); }

    public void set(String key, String v) {
        if (v == null || v.isEmpty()) strs.remove(key); else strs.put(key, v);
        dirty = true;
    }

    // How many of these you own, by key prefix. count("own.w.") is your arsenal.
    public int count(String prefix) {
        int c = 0;
        for (var e : ints.entrySet()) {
            // set() never stores zero, but a decoded map can hold one; this check keeps such keys
            // out of the count.
            if (e.getValue() != 0 && e.getKey().startsWith(prefix)) c++;
        }
        return c;
    }

    // Sum of all values whose key starts with the prefix.
    public int sum(String prefix) {
        int c = 0;
        for (var e : ints.entrySet()) {
            // Negative values are summed too.
            if (e.getKey().startsWith(prefix)) c += e.getValue();
        }
        return c;
    }

    public Hero hero() { return Hero.of(s("hero")); }

    public boolean owns(Hero h) { return has("own.h." + h.id); }

    public boolean owns(Weapon w) { return has("own.w." + w.id); }

    public int xp(Hero h) { return n("xp." + h.id); }

    // Level curve, capped at level 40.
    public static int levelFor(int xp) {
        int l = 1;
        while (l < 40 && xp >= xpFor(l + 1)) l++;
        return l;
    }
    /**
     * Total xp to reach a level: level 2 at 100, level 3 at 300, level 10 at 4500, level 40 at
     * 78000.
     */
    public static int xpFor(int level) { return 50 * level * (level - 1); }

    public int level(Hero h) { return levelFor(xp(h)); }

    public int level() { return level(hero()); }

    /**
     * The latest stage is checked first, so the flags for later chapters win even if earlier
     * extractions are missing.
     */
    public int chapter() {
        if (has("flag.endgame")) return 6;
        if (has("flag.creator")) return 5;
        if (has("c.extract.the_coreworks")) return 4;
        if (has("c.extract.the_bloom_warrens")) return 3;
        if (has("c.extract.balacks_edge")) return 2;
        return 1;
    }

    // Not part of the codecs; set whenever a value changes.
    public transient boolean dirty = true;

    // On-disk and wire forms: a name-to-number and a name-to-word map.
    public static final MapCodec<RpgData> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.unboundedMap(
                            Codec.STRING,
                            Codec.INT).fieldOf("n").forGetter(d -> d.ints),
                    Codec.unboundedMap(
                            Codec.STRING,
                            Codec.STRING).fieldOf("s").forGetter(d -> d.strs)
            ).apply(i, RpgData::new));

    /**
     * Both getters send copies of the maps.
     */
    public static final StreamCodec<ByteBuf, RpgData> STREAM =
            StreamCodec.composite(
                    ByteBufCodecs.map(HashMap::new,
                            ByteBufCodecs.STRING_UTF8,
                            ByteBufCodecs.VAR_INT),
                    d -> new HashMap<>(d.ints),
                    ByteBufCodecs.map(HashMap::new,
                            ByteBufCodecs.STRING_UTF8,
                            ByteBufCodecs.STRING_UTF8),
                    d -> new HashMap<>(d.strs),
                    RpgData::new);
}
