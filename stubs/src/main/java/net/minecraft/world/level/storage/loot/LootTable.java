// Stand-in for Minecraft's LootTable: only named (by ResourceKey) in the stand-in; no loot is rolled.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
