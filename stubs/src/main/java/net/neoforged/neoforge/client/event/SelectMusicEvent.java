// Stand-in for NeoForge's SelectMusicEvent: the client picks its background music; a listener may override it.
package net.neoforged.neoforge.client.event;

import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;

public class SelectMusicEvent extends Event {
    private Music music;

    public SelectMusicEvent(Music original) {
        this.music = original;
    }

    /** Null means no music. */
    public void overrideMusic(Music music) {
        this.music = music;
    }

    /** Stand-in: the music chosen after the listeners ran. */
    public Music getMusic() { return music; }
}
