// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns counted down by the player's tick.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Maps each item's registry id to the ticks it has left. Unlike Minecraft, a use_cooldown group
 * component on the stack is ignored.
 */
public class ItemCooldowns {
    private final Map<Identifier, Integer> remaining = new HashMap<>();

    public Identifier getCooldownGroup(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    public void addCooldown(ItemStack stack, int ticks) {
        remaining.put(getCooldownGroup(stack), ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        return remaining.containsKey(getCooldownGroup(stack));
    }

    public void removeCooldown(Identifier group) {
        remaining.remove(group);
    }

    /** One tick passes (called from Player.tick). */
    public void tick() {
        remaining.replaceAll((group, t) -> t - 1);
        remaining.values().removeIf(t -> t <= 0);
    }
}
