/*
 * Carries out named cues sent by the server: cue() maps each name to a screen, to music or to a
 * dialogue call, and ignores unknown names. tick() forwards the client tick to MusicDirector.
 */
package sai.slitmod.client;

import net.minecraft.client.Minecraft;

/** Client-side cues, sent from the server by name and carried out here. */
public final class Cues {
    private Cues() {}

    public static void cue(String what, int n) {
        Minecraft mc = Minecraft.getInstance();
        switch (what) {
            case "intro" -> mc.gui.setScreen(new IntroScreen());
            case "music" -> MusicDirector.want(n);
            case "alarm" -> MusicDirector.alarm(n);
            case "banner" -> DialogueHud.quiet(n);
            case "virus" -> MusicDirector.virus(n);
            case "job" -> mc.gui.setScreen(new JobScreen(n));
            default -> { }
        }
    }

    public static void tick(Minecraft mc) {
        MusicDirector.tick(mc);
    }
}
