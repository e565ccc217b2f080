// Stand-in for Minecraft's BlockTags: the block tags the mod tests (members are decided by BlockState.is).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = TagKey.vanilla(Registries.BLOCK, "logs");
    public static final TagKey<Block> LEAVES = TagKey.vanilla(Registries.BLOCK, "leaves");
    public static final TagKey<Block> WALLS = TagKey.vanilla(Registries.BLOCK, "walls");
    public static final TagKey<Block> FENCES = TagKey.vanilla(Registries.BLOCK, "fences");
    public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = TagKey.vanilla(Registries.BLOCK, "incorrect_for_diamond_tool");

    private BlockTags() {}
}
