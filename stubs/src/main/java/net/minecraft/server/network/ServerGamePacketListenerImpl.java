// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; packets sent to it are printed.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;

public class ServerGamePacketListenerImpl {

    /** Titles and subtitles print as {@code [title]}; other packets need no delivery in one JVM. */
    public void send(Packet<?> packet) {
        // Other packets are dropped here; Minecraft sends every packet to the client.
        if (packet instanceof ClientboundSetTitleTextPacket p) System.out.println("[title] " + p.text().getString());
        if (packet instanceof ClientboundSetSubtitleTextPacket p) System.out.println("[title] " + p.text().getString());
    }
}
