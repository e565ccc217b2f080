// Stand-in for Minecraft's ClientAvatarEntity: marks an avatar (player) as seen by the client.
package net.minecraft.client.entity;

public interface ClientAvatarEntity {
}
