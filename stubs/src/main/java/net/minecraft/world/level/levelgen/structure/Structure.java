// Stand-in for Minecraft's Structure: finds where it starts in a chunk and lays out its pieces; generate() builds them.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    protected static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> i) {
        return StructureSettings.CODEC.forGetter(s -> s.settings);
    }

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** Stand-in: the "biomes" entry as read (an id, a #tag, or a list of them). */
    public Object biomes() { return settings.biomes(); }

    /** Stand-in: starts this structure in the chunk and builds every piece whole (all its chunks at once) into the level. */
    public List<StructurePiece> generate(ServerLevel level, ChunkPos chunk) {
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        RandomSource random = RandomSource.create(level.getSeed() ^ (chunk.x() * 341873128712L + chunk.z() * 132897987541L));
        GenerationContext ctx = new GenerationContext(gen, new RandomState(level.getSeed()), level.getSeed(), chunk, level, random);
        Optional<GenerationStub> stub = findGenerationPoint(ctx);
        if (stub.isEmpty()) return List.of();
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        for (StructurePiece piece : builder.pieces()) {
            // the columns of the chunks the piece reaches into, from the bottom of the world to its top (y 319)
            BoundingBox b = piece.getBoundingBox();
            // For example, x 37..40 widens to 32..47 and -5 starts at -16. Minecraft instead calls
            // postProcess once per chunk, with that chunk's box.
            BoundingBox columns = new BoundingBox(b.minX() & ~15, level.getMinY(), b.minZ() & ~15, b.maxX() | 15, 319, b.maxZ() | 15);
            piece.postProcess(level, new StructureManager(), gen, random, columns, chunk, stub.get().position());
        }
        return builder.pieces();
    }

    /** The settings every structure JSON carries beside its own fields (kept as read). */
    public record StructureSettings(Object biomes, String step, String terrainAdaptation) {
        public static final MapCodec<StructureSettings> CODEC = new MapCodec<>() {
            @Override public void write(StructureSettings s, Map<String, Object> into) {
                if (s.biomes() != null) into.put("biomes", s.biomes());
                into.put("step", s.step());
                into.put("terrain_adaptation", s.terrainAdaptation());
            }

            @Override public StructureSettings read(Map<String, Object> from) {
                return new StructureSettings(from.get("biomes"), (String) from.getOrDefault("step", "surface_structures"),
                        (String) from.getOrDefault("terrain_adaptation", "none"));
            }
        };
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, long seed, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor, RandomSource random) {}

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {}
}
