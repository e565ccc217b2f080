// Stand-in for Minecraft's MusicManager: the background track chosen by the game (none plays here).
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

public class MusicManager {
    /** Stand-in: the track the game picked last, null when stopped. */
    public Music current;

    public void stopPlaying() {
        current = null;
    }
}
