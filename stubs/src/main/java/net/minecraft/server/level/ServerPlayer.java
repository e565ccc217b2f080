// Stand-in for Minecraft's ServerPlayer: the server's player, printing what is sent to it and moving between levels.
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private boolean disconnected;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        System.out.println("[overlay] " + message.getString());
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** The death screen's Respawn, pressed once the death has played out: at the world spawn, healed, PlayerRespawnEvent. */
    @Override
    protected void tickDeath() {
        if (++deathTime < 20) return;
        ServerLevel spawn = level().getServer().overworld();
        BlockPos pos = spawn.getRespawnData().pos();
        dead = false;
        deathTime = 0;
        removeAllEffects();
        setHealth(getMaxHealth());
        teleportTo(spawn, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), getYRot(), getXRot(), true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this));
    }

    /** Moves the player, into another level if {@code to} is not its own (posting PlayerChangedDimensionEvent). */
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<?> relatives,
                              float yRot, float xRot, boolean setCamera) {
        ServerLevel from = level();
        setLevel(to);
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setDeltaMovement(0, 0, 0);
        fallDistance = 0;
        if (to != from) {
            to.addFreshEntity(this); // the old level drops it from its list, as its level() is no longer that one
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
        return true;
    }
}
