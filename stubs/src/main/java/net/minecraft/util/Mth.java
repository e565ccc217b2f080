// Stand-in for Minecraft's Mth: small math helpers.
package net.minecraft.util;

public final class Mth {
    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static long clamp(long v, long lo, long hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return Math.min(Math.max(v, lo), hi); }
    public static double clamp(double v, double lo, double hi) { return Math.min(Math.max(v, lo), hi); }

    public static int floor(double v) { return (int) Math.floor(v); }

    /**
     * Exact Math.sin, whereas Minecraft's Mth.sin reads a lookup table, so results can differ
     * slightly.
     */
    public static float sin(float v) { return (float) Math.sin(v); }

    public static float sqrt(float v) { return (float) Math.sqrt(v); }

    /**
     * Also exact, unlike Minecraft's approximated Mth.atan2.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static float lerp(float t, float a, float b) { return a + t * (b - a); }

    /** Degrees folded into [-180, 180). */
    public static float wrapDegrees(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    public static double wrapDegrees(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    /** Lerp between two angles the short way round. */
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }

    private Mth() {}
}
