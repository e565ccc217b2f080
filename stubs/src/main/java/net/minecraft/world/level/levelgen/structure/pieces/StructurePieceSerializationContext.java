// Stand-in for Minecraft's StructurePieceSerializationContext: handed to pieces when they save (nothing in it here).
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
