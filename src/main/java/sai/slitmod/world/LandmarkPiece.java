/*
 * Builds one planned landmark as a single structure piece. The piece carries the map name, the
 * landmark's index in that map's plan, the params from planning and the roofed flag, and these
 * round-trip through NBT. On each postProcess call the mark is looked up again by map and index,
 * then handed to Landmarks.build together with the chunk's box and the sea level.
 */
package sai.slitmod.world;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

import sai.slitmod.SlitMod;
import sai.slitmod.reg.ModWorld;

public class LandmarkPiece extends StructurePiece {
    private final String map;
    private final int index;
    private final int[] params;
    private final boolean roofed;

    public LandmarkPiece(MapPlan.Mark mark, int[] params, boolean roofed) {
        super(ModWorld.LANDMARK_PIECE.get(), 0, Landmarks.box(mark, params));
        this.map = mark.map();
        this.index = mark.index();
        this.params = params;
        this.roofed = roofed;
    }

    /**
     * When a key is absent, loading falls back to an empty map name, index 0, params {64} and
     * unroofed. An empty or unknown map name makes MapPlan.get return null, so postProcess then
     * builds nothing.
     */
    public LandmarkPiece(CompoundTag tag) {
        super(ModWorld.LANDMARK_PIECE.get(), tag);
        this.map = tag.getStringOr("Map", "");
        this.index = tag.getIntOr("Index", 0);
        this.params = tag.getIntArray("Params").orElse(new int[] { 64 });
        this.roofed = tag.getBooleanOr("Roofed", false);
    }

    /**
     * The four keys written here must match the ones read by the loading constructor.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putString("Map", map);
        tag.putInt("Index", index);
        tag.putIntArray("Params", params);
        tag.putBoolean("Roofed", roofed);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator gen,
                            RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos pivot) {
        // This runs for each chunk the piece's box overlaps, with chunkBB bounding that pass. Only
        // RuntimeExceptions are caught and logged, so one failed chunk does not stop the other
        // chunks from building.
        MapPlan.Mark mark = MapPlan.get(map, index);
        if (mark == null) return;
        try {
            Landmarks.build(new Landmarks.LB(level, chunkBB, mark, params, roofed, gen.getSeaLevel()));
        } catch (RuntimeException ex) {
            // A landmark that fails to build leaves a hole in the map, not a crash.
            SlitMod.LOGGER.error("Landmark {} failed to build in {}", mark.id(), chunkPos, ex);
        }
    }
}
