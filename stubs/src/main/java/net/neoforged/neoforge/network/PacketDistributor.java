// Stand-in for NeoForge's PacketDistributor: server-to-client payloads, delivered in this JVM.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Passes the first payload, then each extra one in order, to NetworkRegistry.toClient for the
 * player.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.toClient(player, payload);
        for (CustomPacketPayload p : more) NetworkRegistry.toClient(player, p);
    }
}
