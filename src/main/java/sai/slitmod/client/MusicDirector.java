package sai.slitmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

import sai.slitmod.rpg.View;
import sai.slitmod.rpg.Zone;

/**
 * Picks the track, first hit wins:
 *   1. the intro cutscene        (silence from the director; the intro plays its own)
 *   2. the Lab                   (raid mood turns it into the raid track)
 *   3. the Sanctum
 *   4. a virus run               (boss / extract / field by the virus state)
 *   5. in a zone: regret, boss, extraction, then deep (tier 3+) or field
 *
 * Anywhere else vanilla stays in control.
 */
public final class MusicDirector {

    // mood IDs, matching the values View.mood() reports. Nothing calls want() yet.
    public static final int BOSS = 1, REGRET = 2, RAID = 3;
    /**
     * Ticks left on the alarm countdown. Zero or less means off.
     */
    private static int alarm;

    private MusicDirector() {}

    /** Future call sites speak their mood by ID. */
    public static void want(int mood) {

    }

    /**
     * Holds the last phase given to virus(). -1 until the first call.
     */
    private static int virus = -1;

    /** -1 none, 1 boss, 2 extract; any other value plays the field track. */
    public static void virus(int phase) { virus = phase; }

    /** Starts the alarm countdown and sounds it once. */
    public static void alarm(int ticks) {
        alarm = ticks;
        Minecraft mc = Minecraft.getInstance();
        // Any value is stored, but the sound plays only for a positive count.
        if (ticks > 0) mc.getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        sai.slitmod.reg.ModSounds.ALARM.get(), 1f, 0.8f));
    }

    public static void tick(Minecraft mc) { if (alarm > 0) alarm--; }

    /** The track the world wants right now, "" for silence, or null to stand down. */
    public static String track(Minecraft mc) {
        if (mc.level == null || mc.player == null) return null;
        // Silence rather than null, so vanilla music doesn't start over the intro's own track.
        if (mc.gui.screen() instanceof IntroScreen) return "";   // the cutscene owns the ears
        ResourceKey<Level> dim = mc.level.dimension();
        String path = dim.identifier().getPath();
        int mood = View.mood();

        // Checks run in priority order, and the first return wins.
        if (dim.equals(Zone.LAB)) return mood == RAID ? "raid" : "lab";
        if (path.equals("sanctum")) return "sanctum";

        if (path.equals("virus"))
            return virus == 1 ? "boss" : (virus == 2 ? "extract" : "field");

        Zone z = Zone.of(dim);
        if (z == null) return null;

        if (mood == REGRET) return "regret";
        if (mood == BOSS) return "boss";
        // Only the low three bits of the phase are compared. A value of 2 there means extraction.
        if ((View.phase() & 7) == 2) return "extract";
        return z.tier >= 3 ? "deep" : "field";
    }

    static void select(SelectMusicEvent event) {
        Minecraft mc = Minecraft.getInstance();
        String want = track(mc);
        if (want == null) return;                          // not our world: vanilla decides
        // Overriding with null keeps music silent instead of leaving it to vanilla.
        if (want.isEmpty()) { event.overrideMusic(null); return; }

        var sound = sai.slitmod.reg.ModSounds.MUSIC.get(want);
        // A track name with no registered sound leaves the choice to vanilla.
        if (sound == null) return;                         // no such id: vanilla stays in control
        // 20-80 tick delay, replacing whatever music is playing
        event.overrideMusic(new net.minecraft.sounds.Music(sound, 20, 80, true));
    }

    /** True while the alarm countdown runs. */
    public static boolean alarmOn() { return alarm > 0; }

    /** Music has its own volume slider; every track routes through MUSIC. */
    static net.minecraft.sounds.SoundSource source() {
        return net.minecraft.sounds.SoundSource.MUSIC;
    }
}
