// Stand-in for Minecraft's StructureManager: handed to structure pieces as they build (they do not ask it anything).
package net.minecraft.world.level;

public class StructureManager {
}
