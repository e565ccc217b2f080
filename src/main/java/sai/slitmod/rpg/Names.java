/*
 * Picks one of fifteen fixed grim names using the caller's random source.
 */
package sai.slitmod.rpg;

import net.minecraft.util.RandomSource;

/**
 * Grim names, picked at random.
 */
public final class Names {

    private static final String[] GRIM = {
        "Old Rot", "Gristle", "Mother Mould", "The Butcher", "Big Spore",
        "Stitches", "Knuckles", "The Widow", "Grinner", "Last Light",
        "Mr. Teeth", "Hollow Jack", "The Deacon", "Patches", "Rustjaw"
    };

    private Names() { }

    public static String grim(RandomSource rnd) {
        // nextInt gives an index from 0 to 14, one per name.
        return GRIM[rnd.nextInt(GRIM.length)];
    }
}
