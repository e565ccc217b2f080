// Stand-in for NeoForge's BreakBlockEvent: a player about to break a block; cancelling keeps the block.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Carries the breaking player, the block position and the block state, each fixed when the event
 * is constructed.
 */
public class BreakBlockEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final BlockPos pos;
    private final BlockState state;

    public BreakBlockEvent(Player player, BlockPos pos, BlockState state) {
        this.player = player;
        this.pos = pos;
        this.state = state;
    }

    public Player getPlayer() { return player; }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }
}
