// Stand-in for Minecraft's IntegratedServer: the single-player server, run in the client's JVM on the same thread.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
}
