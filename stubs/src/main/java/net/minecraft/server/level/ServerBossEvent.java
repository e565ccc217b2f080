// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to a set of players; shown/hidden bars print as [bossbar].
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player))
            System.out.println("[bossbar] " + name.getString() + " " + Math.round(progress * 100) + "% (" + color.name().toLowerCase() + ")");
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) System.out.println("[bossbar] " + name.getString() + " hidden");
    }
}
