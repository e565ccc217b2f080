// Stand-in for Minecraft's SimpleSoundInstance: a sound event with pitch and volume, for the UI or as music.
package net.minecraft.client.resources.sounds;

import java.util.Locale;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent event;
    private final float pitch, volume;
    private final boolean music;

    /**
     * Keeps only the event, pitch, volume and a music flag; Minecraft's also records the sound
     * source, position, attenuation and looping.
     */
    private SimpleSoundInstance(SoundEvent event, float pitch, float volume, boolean music) {
        this.event = event;
        this.pitch = pitch;
        this.volume = volume;
        this.music = music;
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, pitch, volume, false);
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
        return forUI(event, pitch, 0.25f);
    }

    public static SimpleSoundInstance forMusic(SoundEvent event) {
        return new SimpleSoundInstance(event, 1f, 1f, true);
    }

    @Override
    public SoundEvent event() { return event; }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s%s pitch %.2f volume %.2f", music ? "music " : "", event, pitch, volume);
    }
}
