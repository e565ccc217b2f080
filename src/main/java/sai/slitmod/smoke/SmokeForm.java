/*
 * Lists the forms with their display data. A form's ordinal is the int stored in SmokeData and
 * saved by its codec, so the order of constants is part of saved state. Cooldowns are in ticks, so
 * Smoke Step's 120 is 6 seconds.
 */
package sai.slitmod.smoke;

/**
 * The Perfected Smoke forms: each has a title, a colour, and two named actives
 * with their cooldowns in ticks.
 */
public enum SmokeForm {
    /**
     * NONE has empty names and zero cooldowns.
     */
    NONE("", 0xFFFFFF, "", 0, "", 0),
    GREY("GREY SMOKE", 0xC8C8D7, "Smoke Step", 120, "Smoke Claw", 240),
    YELLOW("YELLOW SMOKE", 0xFFD21A, "Flash Dash", 100, "Flashbang", 280),
    GREEN("GREEN SMOKE", 0x3FB24A, "Choking Cloud", 240, "Siphon", 320),
    RED("RED SMOKE", 0xD02A2A, "Ember Burst", 200, "Headbutt", 160),
    BLUE("BLUE SMOKE", 0x5ABEFF, "Lightning", 140, "Sword Rain", 280);

    public final String title;
    public final int colour;
    public final String ability1;
    public final String ability2;
    public final int cooldown1;
    public final int cooldown2;

    /**
     * Arguments interleave each active's name with its cooldown, which is not the order the fields
     * are declared in.
     */
    SmokeForm(String title, int colour, String ability1, int cooldown1, String ability2, int cooldown2) {
        this.title = title;
        this.colour = colour;
        this.ability1 = ability1;
        this.cooldown1 = cooldown1;
        this.ability2 = ability2;
        this.cooldown2 = cooldown2;
    }

    public static SmokeForm of(int ordinal) {
        // Negative or too-large numbers, such as a form saved under an order that no longer
        // exists, map to NONE instead of throwing.
        return ordinal < 0 || ordinal >= values().length ? NONE : values()[ordinal];
    }
}
