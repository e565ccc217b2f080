// Stand-in for Minecraft's Block: a named block kind, its state properties, tags and a few plain traits.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private final String name;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Object>, BlockState> states = new HashMap<>();
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private final BlockState defaultState;
    private boolean collides = true;
    private boolean replaceable;
    private FluidState fluid = FluidState.EMPTY;

    /** Stand-in: a block named minecraft:{@code name} with these state properties (at their defaults). */
    public Block(String name, Property<?>... properties) {
        this.name = name;
        this.properties = List.of(properties);
        Map<Property<?>, Object> values = new HashMap<>();
        for (Property<?> p : properties) values.put(p, p.defaultValue());
        this.defaultState = stateOf(values);
    }

    public BlockState defaultBlockState() { return defaultState; }

    /** Stand-in: the one shared state of this block with these property values. */
    public BlockState stateOf(Map<Property<?>, Object> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    /** Stand-in: the properties every state of this block has. */
    public List<Property<?>> properties() { return properties; }

    /** Re-shapes bars, panes, fences and walls to join the solid blocks beside them. */
    public static BlockState updateFromNeighbourShapes(BlockState state, BlockGetter level, BlockPos pos) {
        // Sets only the four side joins, to any colliding neighbour; in Minecraft each block
        // decides its own joins.
        BlockState out = state;
        Direction[] sides = { Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST };
        Property<?>[] props = { IronBarsBlock.NORTH, IronBarsBlock.SOUTH, IronBarsBlock.WEST, IronBarsBlock.EAST };
        for (int i = 0; i < 4; i++) {
            @SuppressWarnings("unchecked") Property<Boolean> p = (Property<Boolean>) props[i];
            if (!out.hasProperty(p)) continue;
            BlockState next = level.getBlockState(pos.relative(sides[i]));
            out = out.setValue(p, !next.isAir() && next.getBlock().collides);
        }
        return out;
    }

    // ---- stand-in traits, set by Blocks ----

    Block noCollision() { collides = false; return this; }
    Block replaceable() { replaceable = true; return this; }
    Block fluid(FluidState f) { fluid = f; return noCollision().replaceable(); }
    Block tagged(TagKey<Block> tag) { tags.add(tag); return this; }

    /**
     * Only this block counts as air, unlike Minecraft, where cave air and void air do too.
     */
    public boolean isAir() { return this == Blocks.AIR; }
    public boolean hasCollision() { return collides; }
    public boolean isReplaceable() { return replaceable; }
    public FluidState fluid() { return fluid; }
    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    @Override public String toString() { return "minecraft:" + name; }
}
