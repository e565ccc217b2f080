/*
 * Registers the mod's world-generation types under the "slitmod" namespace through three deferred
 * registers: two structure types, each with a matching piece type, and one structure placement
 * codec. Each structure type is a lambda that returns its structure's codec, and each piece type
 * wraps a piece constructor. The suppliers run only when their registry fires, so no holder is
 * filled until the register is attached to the mod event bus.
 */
package sai.slitmod.reg;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import sai.slitmod.world.CampPiece;
import sai.slitmod.world.CampStructure;
import sai.slitmod.world.FixedPlacement;
import sai.slitmod.world.LandmarkPiece;
import sai.slitmod.world.LandmarkStructure;

/** The structure types, their pieces, and the fixed placement. */
public final class ModWorld {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "slitmod");
    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "slitmod");
    public static final DeferredRegister<MapCodec<? extends StructurePlacement>> PLACEMENTS =
            DeferredRegister.create(Registries.STRUCTURE_PLACEMENT, "slitmod");

    public static final DeferredHolder<StructureType<?>, StructureType<CampStructure>> CAMP =
            STRUCTURE_TYPES.register("camp", ModWorld::campType);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> CAMP_PIECE =
            PIECE_TYPES.register("camp", ModWorld::pieceType);

    public static final DeferredHolder<StructureType<?>, StructureType<LandmarkStructure>> LANDMARK =
            STRUCTURE_TYPES.register("landmark", ModWorld::landmarkType);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> LANDMARK_PIECE =
            PIECE_TYPES.register("landmark", ModWorld::landmarkPiece);

    /**
     * The placement registry stores codecs directly, so this entry is the existing FixedPlacement
     * codec rather than a new wrapper object.
     */
    public static final DeferredHolder<MapCodec<? extends StructurePlacement>, MapCodec<FixedPlacement>> FIXED =
            PLACEMENTS.register("fixed", () -> FixedPlacement.CODEC);

    private static StructureType<CampStructure> campType() { return () -> CampStructure.CODEC; }
    /**
     * The cast selects the contextless form of the piece type, so the constructor reference is
     * used as a loader that gets only the saved data and no serialization context.
     */
    private static StructurePieceType pieceType() { return (StructurePieceType.ContextlessType) CampPiece::new; }
    private static StructureType<LandmarkStructure> landmarkType() { return () -> LandmarkStructure.CODEC; }
    private static StructurePieceType landmarkPiece() { return (StructurePieceType.ContextlessType) LandmarkPiece::new; }

    private ModWorld() {
    }
}
