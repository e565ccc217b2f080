// Stand-in for Minecraft's Merchant: what a trading mob provides. The trade screen is not opened for real.
package net.minecraft.world.item.trading;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    SoundEvent getNotifyTradeSound();

    boolean isClientSide();

    boolean stillValid(Player player);

    /** No trade screen in the stand-in: the offers are printed instead, and the trade ends as the screen closing ends it. */
    default void openTradingScreen(Player player, Component name, int level) {
        System.out.println("[trade] " + name.getString() + ": " + getOffers());
        setTradingPlayer(null);
    }
}
