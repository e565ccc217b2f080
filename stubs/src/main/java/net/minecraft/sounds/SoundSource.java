// Stand-in for Minecraft's SoundSource: the volume category a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Minecraft has more categories, such as MASTER and BLOCKS.
     */
    MUSIC, HOSTILE
}
