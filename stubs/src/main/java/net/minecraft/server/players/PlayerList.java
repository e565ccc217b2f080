// Stand-in for Minecraft's PlayerList: the players logged in to the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** Stand-in: a player logs in (the host also puts it into its level and posts the login event). */
    public void add(ServerPlayer player) { if (!players.contains(player)) players.add(player); }

    /** Stand-in: a player logs out. */
    public void remove(ServerPlayer player) { players.remove(player); }
}
