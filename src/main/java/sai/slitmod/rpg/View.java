package sai.slitmod.rpg;

import java.util.List;

/**
 * The client's copy of what the server sends: the player's RpgData and the HUD numbers,
 * slot by slot as Rpg.hud lays them out.
 */
public final class View {
    private View() {}

    public static RpgData data = new RpgData();
    public static String objective = "";
    private static List<Integer> n = List.of();

    public static void hud(List<Integer> numbers, String text) {
        n = numbers;
        objective = text;
    }

    private static int at(int i, int or) { return i < n.size() ? n.get(i) : or; }

    public static int signature() { return at(0, 0); }
    public static int signatureMax() { return Math.max(1, at(1, 1)); }
    public static int dodge() { return at(2, 0); }
    public static int combo() { return at(3, 0); }
    public static int meter() { return at(4, 0); }
    public static int capstone() { return at(5, 0); }
    public static int duo() { return at(6, 0); }
    public static int timer() { return at(7, -1); }
    public static int distance() { return at(8, -1); }
    public static int bearing() { return at(9, 0); }
    public static int phase() { return at(10, 0); }
    public static int downed() { return at(11, 0); }
    public static int mood() { return at(13, 0); }
    public static int marks() { return at(14, 0); }
    public static int markBearing(int i) { return at(15 + 2 * i, 0); }
    public static int markDistance(int i) { return at(16 + 2 * i, 0); }
    public static int callin(int i) { return at(23 + i, 0); }

    /** The name of the hero's own meter, or "" for heroes without one. */
    public static String meterName(Hero h) {
        return switch (h) {
            case PROWLER -> "Combo";
            case BOWLER -> "Focus";
            case STATIC -> "Charge";
            case TRUE_PIERCE -> "Authority";
            case PIERCE_M -> "Close Quarters";
            default -> "";
        };
    }
}
