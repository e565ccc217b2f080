// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: tells a client an entity's motion (shared JVM: the entity itself).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetEntityMotionPacket(Entity entity) implements Packet<Void> {
}
