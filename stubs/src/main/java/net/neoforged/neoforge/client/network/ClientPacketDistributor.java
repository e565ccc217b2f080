// Stand-in for NeoForge's ClientPacketDistributor: client-to-server payloads, delivered in this JVM.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.toServer(payload);
    }
}
