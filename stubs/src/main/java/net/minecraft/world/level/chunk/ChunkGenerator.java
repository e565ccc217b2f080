// Stand-in for Minecraft's ChunkGenerator: plain layered ground (flat/void or solid) plus the structures it places.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGenerator {
    private static final int MIN_Y = -64;

    /** Stand-in: a structure and the placement that decides which chunks start one. */
    public record Placed(Holder<Structure> structure, StructurePlacement placement) {}

    private final BlockState[] layers;
    private final int seaLevel;
    private final List<Placed> structures = new ArrayList<>();

    /** Stand-in: ground made of these layers, the first at the bottom of the world (y = -64). */
    public ChunkGenerator(List<BlockState> layers, int seaLevel) {
        this.layers = layers.toArray(new BlockState[0]);
        this.seaLevel = seaLevel;
    }

    /** Stand-in: the flat generator of a data-pack dimension ("layers": block and height, bottom up). */
    public static ChunkGenerator flat(List<BlockState> layers) { return new ChunkGenerator(layers, MIN_Y); }

    /** Stand-in: the noise generator, as plain solid ground: stone, dirt, and grass on top at y = 64. */
    public static ChunkGenerator solidGround() {
        List<BlockState> l = new ArrayList<>();
        for (int y = MIN_Y; y <= 60; y++) l.add(Blocks.STONE.defaultBlockState());
        for (int y = 61; y <= 63; y++) l.add(Blocks.DIRT.defaultBlockState());
        l.add(Blocks.GRASS_BLOCK.defaultBlockState());
        return new ChunkGenerator(l, 63);
    }

    /** Stand-in: the block the ground has at this height before anything is placed. */
    public BlockState baseBlock(int y) {
        int i = y - MIN_Y;
        return i >= 0 && i < layers.length ? layers[i] : Blocks.AIR.defaultBlockState();
    }

    /** Stand-in: the bottom of the world. */
    public int minY() { return MIN_Y; }

    public int getSeaLevel() { return seaLevel; }

    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int i = layers.length - 1; i >= 0; i--) if (type.isOpaque().test(layers[i])) return MIN_Y + i + 1;
        return MIN_Y;
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        return new NoiseColumn(MIN_Y, Arrays.copyOf(layers, layers.length));
    }

    /** Stand-in: places a structure where its placement says (the host adds the data pack's structure sets). */
    public void addStructure(Holder<Structure> structure, StructurePlacement placement) {
        structures.add(new Placed(structure, placement));
    }

    public List<Placed> structures() { return structures; }

    /** The nearest start chunk (ring by ring, up to {@code radius} chunks) of any of these structures. */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> wanted,
                                                                   BlockPos from, int radius, boolean skipKnown) {
        ChunkGeneratorStructureState state = new ChunkGeneratorStructureState(level.getSeed());
        int cx = from.getX() >> 4, cz = from.getZ() >> 4;
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (Placed p : structures) {
                        if (!contains(wanted, p.structure()) || !p.placement().isStructureChunk(state, cx + dx, cz + dz)) continue;
                        return Pair.of(new BlockPos(((cx + dx) << 4) + 8, 0, ((cz + dz) << 4) + 8), p.structure());
                    }
                }
            }
        }
        return null;
    }

    private static boolean contains(HolderSet<Structure> set, Holder<Structure> h) {
        for (Holder<Structure> x : set) if (x == h || x.value() == h.value()) return true;
        return false;
    }
}
