// Stand-in for Minecraft's ClientboundSetTitleTextPacket: the big title line shown to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<Void> {
}
