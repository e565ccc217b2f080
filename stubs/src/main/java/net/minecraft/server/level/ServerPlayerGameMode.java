// Stand-in for Minecraft's ServerPlayerGameMode: a player's game type and block breaking (ores give their drop).
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public class ServerPlayerGameMode {
    /** No loot tables in the stand-in: these blocks drop their item, everything else drops nothing. */
    private static final Map<Block, Item> DROPS = Map.of(
            Blocks.IRON_ORE, Items.RAW_IRON, Blocks.GOLD_ORE, Items.RAW_GOLD, Blocks.COPPER_ORE, Items.RAW_COPPER,
            Blocks.COAL_ORE, Items.COAL, Blocks.DIAMOND_ORE, Items.DIAMOND, Blocks.EMERALD_ORE, Items.EMERALD,
            Blocks.REDSTONE_ORE, Items.REDSTONE);

    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public void changeGameModeForPlayer(GameType type) {
        gameType = type;
    }

    /** Breaks the block unless its BreakBlockEvent is cancelled; the drop goes into the inventory (or at the feet). */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BreakBlockEvent(player, pos, state)).isCanceled()) return false;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        Item drop = DROPS.get(state.getBlock());
        if (drop != null && !player.isCreative()) {
            ItemStack stack = new ItemStack(drop);
            if (!player.addItem(stack)) player.spawnAtLocation(level, stack);
        }
        return true;
    }
}
