// Stand-in for Minecraft's MerchantOffer: one trade (costs, result, uses so far out of max uses).
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * Holds the costs, the result and a use count. Unlike Minecraft, the xp and price multiplier given
 * to the constructor are dropped.
 */
public class MerchantOffer {
    private final ItemCost costA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private final int maxUses;
    private int uses;

    public MerchantOffer(ItemCost costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost costA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp,
                         float priceMultiplier) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    @Override
    public String toString() {
        return costA.count() + " " + costA.item()
                + costB.map(b -> " + " + b.count() + " " + b.item()).orElse("")
                + " -> " + result + (uses >= maxUses ? " (sold out)" : "");
    }
}
