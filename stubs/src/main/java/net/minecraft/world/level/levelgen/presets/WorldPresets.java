// Stand-in for Minecraft's WorldPresets: the normal world's dimensions (an overworld of plain solid ground).
package net.minecraft.world.level.levelgen.presets;

import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class WorldPresets {
    public static Map<ResourceKey<Level>, ChunkGenerator> createNormalWorldDimensions(RegistryAccess registries) {
        return Map.of(Level.OVERWORLD, ChunkGenerator.solidGround());
    }

    private WorldPresets() {}
}
