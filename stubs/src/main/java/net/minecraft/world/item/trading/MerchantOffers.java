// Stand-in for Minecraft's MerchantOffers: the list of a merchant's trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
}
