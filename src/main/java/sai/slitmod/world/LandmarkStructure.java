/*
 * Places landmarks from the map plan during world generation, with one structure instance per map
 * name and index read by the codec. findGenerationPoint resolves the mark and builds a height
 * sampler that turns landmark-local coordinates into world columns through Mark.at. It passes that
 * sampler to Landmarks.plan, uses the first planned value as the pivot's Y, and returns a stub
 * that adds one LandmarkPiece carrying the same mark, params and roofed flag.
 */
package sai.slitmod.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

import sai.slitmod.reg.ModWorld;
import sai.slitmod.rpg.Zone;

public class LandmarkStructure extends Structure {
    /**
     * Data-driven definitions supply the usual structure settings plus a "map" string and an
     * "index" integer.
     */
    public static final MapCodec<LandmarkStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            settingsCodec(i),
            Codec.STRING.fieldOf("map").forGetter(s -> s.map),
            Codec.INT.fieldOf("index").forGetter(s -> s.index)
    ).apply(i, LandmarkStructure::new));

    private final String map;
    private final int index;

    public LandmarkStructure(StructureSettings settings, String map, int index) {
        super(settings);
        this.map = map;
        this.index = index;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        MapPlan.Mark mark = MapPlan.get(map, index);
        // An unknown map or an out-of-range index yields no generation point, so nothing generates
        // for this entry.
        if (mark == null) return Optional.empty();

        Zone zone = Zone.of(map);
        // A map with no Zone is treated as open sky.
        boolean roofed = zone != null && zone.roofed();
        ChunkGenerator gen = ctx.chunkGenerator();

        Landmarks.Sampler samp = new Landmarks.Sampler() {
            @Override
            public int ground(int wx, int wz) {
                // Local (a, b) is rotated by the mark's turn. With turn 1 and origin (100, 50),
                // local (2, 3) lands at world (97, 52).
                int[] w = mark.at(wx, wz);
                if (!roofed) {
                    return gen.getBaseHeight(w[0], w[1], Heightmap.Types.WORLD_SURFACE_WG,
                            ctx.heightAccessor(), ctx.randomState());
                }
                // Roofed: scan the noise column for the cave floor.
                NoiseColumn col = gen.getBaseColumn(w[0], w[1], ctx.heightAccessor(), ctx.randomState());
                // Returns the lowest y from 33 to 99 that stands on a non-air, fluid-free block
                // with two air blocks above it, which is a cave floor with headroom. If no such y
                // is found, it falls back to 40.
                for (int y = 33; y < 100; y++) {
                    if (!col.getBlock(y - 1).isAir()
                            && col.getBlock(y - 1).getFluidState().isEmpty()
                            && col.getBlock(y).isAir() && col.getBlock(y + 1).isAir()) {
                        return y;
                    }
                }
                return 40;
            }

            @Override
            public int floor(int wx, int wz) {
                int[] w = mark.at(wx, wz);
                // On open maps floor uses OCEAN_FLOOR_WG, which ignores water, while ground uses
                // WORLD_SURFACE_WG, so the two differ over water. Under a roof both return the
                // same cave floor.
                if (roofed) return ground(wx, wz);
                return gen.getBaseHeight(w[0], w[1], Heightmap.Types.OCEAN_FLOOR_WG,
                        ctx.heightAccessor(), ctx.randomState());
            }

            @Override
            public int sea() {
                return gen.getSeaLevel();
            }

            @Override
            public boolean roofed() {
                return roofed;
            }
        };

        int[] params = Landmarks.plan(mark, samp);
        // params[0] is taken as the pivot height, so Landmarks.plan must return at least one
        // value.
        BlockPos pivot = new BlockPos(mark.x(), params[0], mark.z());

        // The stub holds exactly one piece, placed at the mark's own x and z.
        return Optional.of(new GenerationStub(pivot, builder ->
                builder.addPiece(new LandmarkPiece(mark, params, roofed))));
    }

    @Override
    public StructureType<?> type() {
        return ModWorld.LANDMARK.get();
    }
}
