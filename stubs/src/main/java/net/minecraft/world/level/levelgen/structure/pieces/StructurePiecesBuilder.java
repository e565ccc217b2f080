// Stand-in for Minecraft's StructurePiecesBuilder: collects the pieces a structure start lays out.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(StructurePiece piece) { pieces.add(piece); }

    /** Stand-in: the pieces added so far. */
    public List<StructurePiece> pieces() { return pieces; }
}
