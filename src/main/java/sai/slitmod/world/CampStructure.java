/*
 * Places a camp in a chunk the structure system offers and leaves the building to CampPiece,
 * passing on the camp name read from the structure's "camp" field.
 */
package sai.slitmod.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

import sai.slitmod.reg.ModWorld;

public class CampStructure extends Structure {
    public static final MapCodec<CampStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            settingsCodec(i),
            Codec.STRING.fieldOf("camp").forGetter(s -> s.camp)
    ).apply(i, CampStructure::new));

    private final String camp;

    public CampStructure(StructureSettings settings, String camp) {
        super(settings);
        this.camp = camp;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        // Uses the chunk's lowest x and z corner rather than its centre, so the camp starts at the
        // chunk edge.
        int x = ctx.chunkPos().getMinBlockX(), z = ctx.chunkPos().getMinBlockZ();
        int y = ctx.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                ctx.heightAccessor(), ctx.randomState());
        BlockPos origin = new BlockPos(x, y, z);
        // Always returns a stub, so this code never turns a chunk down; the origin's height comes
        // from the generation-time surface heightmap.
        return Optional.of(new GenerationStub(origin, builder ->
                builder.addPiece(new CampPiece(camp, origin))));
    }

    @Override
    public StructureType<?> type() {
        return ModWorld.CAMP.get();
    }
}
