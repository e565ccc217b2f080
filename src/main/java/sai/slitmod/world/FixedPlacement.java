/*
 * Stores a structure's target chunk as an integer list under the key "chunk" and reports a
 * structure chunk only where the first two entries equal the chunk's x and z.
 */
package sai.slitmod.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Pins a structure to one exact chunk. */
public record FixedPlacement(List<Integer> chunk) implements StructurePlacement {
    public static final MapCodec<FixedPlacement> CODEC = Codec.INT.listOf()
            .fieldOf("chunk").xmap(FixedPlacement::new, FixedPlacement::chunk);

    @Override
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int cx, int cz) {
        // A list shorter than two entries matches no chunk, and entries past the second are
        // ignored, so [3, -2, 9] still matches chunk (3, -2).
        return chunk.size() >= 2 && chunk.get(0) == cx && chunk.get(1) == cz;
    }

    @Override public MapCodec<? extends StructurePlacement> codec() { return CODEC; }
}
