// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod shows.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions SPORE_BLOSSOM_AIR = named("spore_blossom_air");

    private static ParticleOptions named(String name) {
        return new ParticleOptions() {
            @Override
            public String toString() { return "minecraft:" + name; }
        };
    }

    private ParticleTypes() {}
}
