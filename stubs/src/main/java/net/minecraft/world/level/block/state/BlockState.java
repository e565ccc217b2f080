// Stand-in for Minecraft's BlockState: a block plus one value per property; one shared instance per combination.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A block plus its property values. setValue asks the block for the shared state of the new
 * combination.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    /** Stand-in: made only by Block, which keeps one instance per value combination. */
    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }

    public boolean isAir() { return block.isAir(); }

    public boolean liquid() { return !block.fluid().isEmpty(); }

    public FluidState getFluidState() { return block.fluid(); }

    public boolean canBeReplaced() { return block.isReplaceable(); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Any colliding block is a full cube here, unlike Minecraft, where slabs, stairs and
        // fences have their own shapes.
        return block.hasCollision() ? Shapes.block() : Shapes.empty();
    }

    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    public <T, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException(block + " has no property " + p);
        Map<Property<?>, Object> next = new HashMap<>(values);
        next.put(p, value);
        return block.stateOf(next);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        StringJoiner j = new StringJoiner(",", block + "[", "]");
        for (Property<?> p : block.properties()) j.add(p.getName() + "=" + String.valueOf(values.get(p)).toLowerCase());
        return j.toString();
    }
}
