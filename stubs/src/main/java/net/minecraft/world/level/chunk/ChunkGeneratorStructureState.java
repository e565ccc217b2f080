// Stand-in for Minecraft's ChunkGeneratorStructureState: what a placement may consult to decide its chunks (the seed).
package net.minecraft.world.level.chunk;

public record ChunkGeneratorStructureState(long seed) {
}
