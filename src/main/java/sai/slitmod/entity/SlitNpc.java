/*
 * A fixed shopkeeper NPC that only looks around, cannot be pushed, does not despawn and ignores
 * damage. A main-hand click opens its shop when nobody else is trading. A sneaking click, or a
 * click while someone is trading, says the next line of CHATTER instead. The offer list is built
 * on first request, and one of its offers needs a second ingredient. The trader field lets one
 * shopper in at a time; setTradingPlayer sets it and stillValid checks it.
 */
package sai.slitmod.entity;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

import sai.slitmod.reg.ModItems;

/** The permanent one. Right-click for a shop. */
public class SlitNpc extends GeoMob implements Merchant {
	/**
	 * Eighteen lines, cycled in order by mobInteract; the last six give hints about places and
	 * creatures.
	 */
	private static final String[] CHATTER = {
	"Hi, I'm Slit! Wanna play? ...No? Suit yourself.",
	"Don't mind the stains. It's paint. Red paint. Lots of red paint.",
	"People keep telling me I'm too short to be scary. Those people are very quiet now.",
	"I sharpen my katana every night. It helps me sleep. Mostly it helps OTHER people sleep.",
	"These horns? I inherited these from a monster of christmas.",
	"PERFECTED SMOKE FORM: FORM- sorry.",
	"Whats up, heh!",
	"I ain't a doll. I'm a Pierce. Big difference. Dolls don't bite, heh!",
	"Half Pierce, half... colored entity, sorta. Family reunions are LOUD.",
	"You ever try to hold a katana with hands this small? It builds character.",
	"These chains? Put on me by my father. Yeah. He was a bit crazy.",
	"Ah! Hero! Wanna shop through my trinkets, heh!",
	// World lore hints.
	"There's a camp out in the woods. Camp Nightwood. Somebody stands in the trees there. I'd leave him alone. Seriously.",
	"Mushroom with legs and one big eye? That's an Oculaspora. Feed it a Suspicious Looking Mushroom and it comes running.",
	"Regret runs the Nemek. Big ship, way up past the clouds. Spikes, spikes, spikes. Beat Baine and Haxbe first, he'll notice.",
	"Grey Smoke's the first form. Blue's the last. I saved the best for last, heh!",
	"Blade? Chip guy. Top hat, hook for a hand. Shows up some nights and leaves with all your emeralds. Good chips, though.",
	"Big eyeball with wings? That's Mother Eye. Knock the wings off and she just gets angrier. And rounder.",
};

	/**
	 * No tick step clears this here, so it changes only through setTradingPlayer.
	 */
	private Player trader;
	private MerchantOffers offers;
	/**
	 * Not saved, so chatter restarts from the first line after a reload.
	 */
	private int chatLine;

	public SlitNpc(EntityType<? extends SlitNpc> type, Level level) {
		super(type, level);
		setPersistenceRequired();
	}

	public static AttributeSupplier.Builder attributes() {
		return Mob.createMobAttributes()
			.add(Attributes.MAX_HEALTH, 40)
			.add(Attributes.MOVEMENT_SPEED, 0.25)
			.add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
	}

	/**
	 * Only look goals are registered, so it never walks and stays where it was placed.
	 */
	@Override protected void registerGoals() {
		goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 10f));
		goalSelector.addGoal(2, new RandomLookAroundGoal(this));
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
		if (level() instanceof ServerLevel && player instanceof ServerPlayer sp) {
			// For example, with 18 lines, chatLine 17 picks the last line and 18 % 18 wraps back
			// to the first.
			if (player.isShiftKeyDown() || trader != null) talk(sp, CHATTER[chatLine++ % CHATTER.length]);
			else {
				// One trader at a time; anyone else gets a chatter line instead.
				setTradingPlayer(player);
				openTradingScreen(player, getDisplayName(), 1);
			}
		}
		// Reports SUCCESS on both sides, but only the server branch changes state or sends
		// messages.
		return InteractionResult.SUCCESS;
	}

	/**
	 * The name prefix always uses a single fixed colour, and the sound is pitched at 1.5, matching
	 * notifyTrade.
	 */
	private void talk(ServerPlayer to, String line) {
		to.sendSystemMessage(Component.empty()
			.append(Component.literal("Slit: ").withStyle(s -> s.withColor(0xC8C8D7).withBold(true)))
			.append(Component.literal(line)));
		playSound(SoundEvents.VILLAGER_AMBIENT, 1, 1.5f);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// Replies only when tickCount is a multiple of 5, which thins out the messages when it is
		// hit quickly.
		if (source.getEntity() instanceof ServerPlayer sp && tickCount % 5 == 0) talk(sp, "Heh! Nothing kills Slit. Remember that.");
		// Never calls super, so no hit ever deals damage.
		return false;
	}

	@Override public boolean removeWhenFarAway(double distSqr) { return false; }
	@Override public boolean isPushable() { return false; }

	@Override
public MerchantOffers getOffers() {
	// Built once: seven emerald-only offers, then the two-ingredient charm offer.
	if (offers == null) {
		offers = new MerchantOffers();
		sell(8, new ItemStack(ModItems.EXPLOSIVE_SHURIKEN.get(), 16));
		sell(24, new ItemStack(ModItems.SLITS_KATANA.get()));
		sell(6, new ItemStack(ModItems.SUSPICIOUS_MUSHROOM.get()));
		sell(20, new ItemStack(ModItems.GREY_SMOKE.get()));
		sell(10, new ItemStack(ModItems.CAMP_WHISTLE.get()));
		sell(18, new ItemStack(ModItems.THE_HOT_ROD.get()));
		sell(32, new ItemStack(ModItems.TREACHEROUS_BLADE.get()));
		// The Blue Smoke Charm also costs a Nemek Core.
		offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 24),
			Optional.of(new ItemCost(ModItems.NEMEK_CORE.get(), 1)),
			new ItemStack(ModItems.BLUE_SMOKE_CHARM.get()), 99999, 0, 0f));
	}
	return offers;
}
private void sell(int emeralds, ItemStack stack) {
	// The same terms as the resident shops: 99999 uses, no xp and a multiplier of 0. The stack's
	// count comes from the caller, so a stack built without a count gives a single item.
	offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), stack, 99999, 0, 0f));
}

	@Override public void setTradingPlayer(Player player) { trader = player; }
	@Override public Player getTradingPlayer() { return trader; }
	@Override public void overrideOffers(MerchantOffers offers) {}
	/**
	 * Counts the use toward the 99999 limit and plays the sound at the same pitch as talk.
	 */
	@Override public void notifyTrade(MerchantOffer offer) { offer.increaseUses(); playSound(SoundEvents.VILLAGER_YES, 1, 1.5f); }
	@Override public void notifyTradeUpdated(ItemStack stack) {}
	@Override public int getVillagerXp() { return 0; }
	@Override public void overrideXp(int xp) {}
	@Override public boolean showProgressBar() { return false; }
	@Override public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }
	@Override public boolean isClientSide() { return level().isClientSide(); }

	/** The trading screen stays open only for the current trader within 8 blocks. */
	@Override
	public boolean stillValid(Player player) {
		return trader == player && isAlive() && player.distanceToSqr(this) < 64;
	}
}
