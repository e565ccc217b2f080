// Stand-in for Minecraft's SoundInstance: one sound to be played.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    /** Stand-in: the sound event this plays. */
    SoundEvent event();
}
