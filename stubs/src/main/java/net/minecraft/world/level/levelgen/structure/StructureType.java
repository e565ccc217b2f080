// Stand-in for Minecraft's StructureType: names a kind of structure by the codec that reads it.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
