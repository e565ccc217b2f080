// Stand-in for Minecraft's DustParticleOptions: a coloured dust mote of some size.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
