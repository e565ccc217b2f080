// Stand-in for Minecraft's MusicManager: the background track chosen by the game (none plays here).
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MusicManager {
    /** Stand-in: the track the game picked last, null when stopped. */
    public Music current;

    /** Stand-in: each client tick the game asks what should play (SelectMusicEvent; no vanilla track here). */
    public void tick() {
        current = NeoForge.EVENT_BUS.post(new SelectMusicEvent(null)).getMusic();
    }

    public void stopPlaying() {
        current = null;
    }
}
