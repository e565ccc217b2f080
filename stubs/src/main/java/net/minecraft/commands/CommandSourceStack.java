// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity, server, permission level), and where replies go.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final boolean silent;

    /** Stand-in: a source for {@code entity} (null for the server itself) with a permission level (4 = operator). */
    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this(server, entity, permissionLevel, false);
    }

    private CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public Entity getEntity() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, entity, permissionLevel, true);
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(server, entity, permissionLevel, silent);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Sends an error to the player as chat ({@code [chat] ...}), or prints it when the source is not a player. */
    public void sendFailure(Component message) {
        if (silent) return;
        // The message goes to chat unstyled; Minecraft colours failure messages red.
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        else System.out.println("[command] " + message.getString());
    }
}
