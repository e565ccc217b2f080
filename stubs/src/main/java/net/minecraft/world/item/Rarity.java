// Stand-in for Minecraft's Rarity: the tiers the mod gives its items.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
