// Stand-in for Minecraft's SoundManager: no audio; records every sound played and which are still playing.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Stand-in: every sound played, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    /** Stand-in: sounds started and not stopped. */
    public final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }
}
