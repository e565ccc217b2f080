/*
 * A resident NPC with five personalities, each one a Who constant carrying its colour and lines of
 * speech. Its int mode moves from LOST to FOLLOWING on a main-hand click and from FOLLOWING to
 * HOME on a sneaking click. A player's hit sends it from HOME back to FOLLOWING.
 * customServerAiStep acts on the current mode every tick, and mobInteract and hurtServer only
 * switch modes. It implements Merchant with a per-Who offer list built on first use, and the
 * trader field lets only one shopper in at a time. Mode, the hailed flag, the friend and the home
 * restriction are saved; offers and the chat position are not.
 */
package sai.slitmod.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import sai.slitmod.reg.ModItems;
import sai.slitmod.util.Fx;

/**
 * The permanent residents. Right-click a LOST one to make it follow you;
 * sneak and right-click a FOLLOWING one to give it a home. Once settled,
 * right-click to trade and sneak-right-click to chat. Hitting a settled
 * one makes it follow the attacker again.
 */
public class Resident extends GeoMob implements Merchant {
	/**
	 * Each constant takes seven strings after its colour: the hail, the intro, then five chatter
	 * lines, so every chatter array has length five.
	 */
	public enum Who {
		BOWLER("bowler","Bowler",0xF080B0,"Oi! You! Yeah, you. You look like someone who needs a glove.",
			"Everybody says I look like Waffle. I do NOT look like Waffle. I have a HAT.",
			"The hat? Tipped it once. Never again. Too much excitement.",
			"Need a crossbow? A few bolts? A glove? Ask no questions and I'll tell no lies.",
			"That dirty glove? Keeps your hands clean. Your conscience too, apparently.",
			"I've got a cigarette butt here that's seen more battles than you. Want it?",
			"A gentleman always carries a spare. And a spare spare."),
		SLUGSWORTH("slugsworth","Slugsworth",0x7AD46A,"Heyyy. Over here. No rush. ...Okay, a little rush, I'm hungry.",
			"Heyyy. Hungry? Me too. Always. It's fine though. Everything's fine.",
			"Slow down, man. Life's not a race. Unless you're a slug, then it's a really slow race.",
			"My eyes? Yeah, they're on stalks. Great for seeing over counters. And into fridges.",
			"Slit says I'm 'too chill'. I say he's too stabby. We balance each other out.",
			"Escargot? ...Don't worry about it. Don't. Worry about it.",
			"Rain's nice. Everything's shiny. Good vibes, you know?"),
		ZUPAY("zupay","Zupay",0xD8A020,"Psst. Whisper. I had a library once. I could have one again, if somebody had a spare room.",
			"I'm Zupay. I keep the books, the books keep me. It's a whole arrangement.",
			"Whisper. The books are sleeping. Some of them bite.",
			"The axe Blade sells with my name on it? It's for trees. ONLY trees. Stop looking at me like that.",
			"Voodoo for Dummies is a bestseller. Mostly because I'm the only one who sells it.",
			"That eyeball-mushroom thing kept my door sealed for years. I was running out of books to reread.",
			"Late fees are paid in teeth. Kidding. Mostly."),
		TRENDY("trendy","Trendy",0x3FB24A,"Darling! Over here! Those boots are SO last season. Let me help.",
			"Green is the new black. I would know, I invented it.",
			"My mask? Custom made. One of a kind. Don't touch it.",
			"Shopping is a sport and I am the champion.",
			"If an entity knocks on your door wearing plaid, do NOT let it in.",
			"The haywired ones? Tragic. Absolutely no sense of style.",
			"Darling, those boots are STILL so last season."),
		ROSANNE("rosanne","Rosanne",0xF070C8,"Oh, hello! Mind the daisies, they're shy.",
			"People say I look like Slit. I don't see it. ...Okay, I see it a little.",
			"Every flower has a sword inside it. That's not a saying. I just believe it.",
			"Blossom grenades are like gifts! Gifts that explode. With love.",
			"Oh, hello again! The daisies asked about you.",
			"The big Chibbie only wants a treat. And then it wants to flatten you. But first, the treat!",
			"I planted something behind your house. Don't dig there. It's a surprise.");

		public final String id, title;
		/**
		 * RGB value used both for the bold name prefix in chat and for the dust particles.
		 */
		public final int colour;
		public final String hail, intro;
		/**
		 * Package-private; mobInteract cycles through it using chatLine modulo its length.
		 */
		final String[] chatter;
		Who(String id,String title,int colour,String hail,String intro,String... chatter){
			this.id=id; this.title=title; this.colour=colour; this.hail=hail; this.intro=intro; this.chatter=chatter;
		}
	}

	/**
	 * Stored as a plain int under "Mode"; readAdditionalSaveData falls back to LOST when the key
	 * is missing.
	 */
	private static final int LOST=0, FOLLOWING=1, HOME=2;

	private final Who who;
	private int mode=LOST;
	/**
	 * Player that a FOLLOWING resident walks to, looked up by UUID on each follow step, so an
	 * offline friend leaves the resident standing until they return.
	 */
	private UUID friend;
	/**
	 * Saved, and also set on befriending, so the LOST greeting reaches a player at most once per
	 * resident.
	 */
	private boolean hailed;
	/**
	 * Null means the shop is free; customServerAiStep clears it once the player dies or moves past
	 * 8 blocks (squared distance 64).
	 */
	private Player trader;
	/**
	 * Not written to save data, so use counts on offers start over after a reload.
	 */
	private MerchantOffers offers;
	/**
	 * Not saved either, so chatter restarts from the first line after a reload.
	 */
	private int chatLine;

	public Resident(EntityType<? extends Resident> type, Level level, Who who) {
		super(type, level);
		this.who = who;
		setPersistenceRequired();
	}

	/**
	 * Step height 1 lets it climb whole blocks while following, and a follow range of 32 covers
	 * the 28-block span over which customServerAiStep still paths rather than teleports.
	 */
	public static AttributeSupplier.Builder attributes() {
		return Mob.createMobAttributes()
			.add(Attributes.MAX_HEALTH, 40)
			.add(Attributes.MOVEMENT_SPEED, 0.28)
			.add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
			.add(Attributes.FOLLOW_RANGE, 32)
			.add(Attributes.STEP_HEIGHT, 1.0);
	}

	public Who who() { return who; }

	/**
	 * No goal here follows a player; following is driven directly through the navigation in
	 * customServerAiStep, while the restriction goal pulls it back inside any home radius set by
	 * waitAt or by settling.
	 */
	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(2, new MoveTowardsRestrictionGoal(this, 0.8));
		goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.6));
		goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10f));
		goalSelector.addGoal(5, new RandomLookAroundGoal(this));
	}

	/** Restricts them to a small radius around the given spot. */
	public void waitAt(BlockPos pos) { setHomeTo(pos, 4); }

	/**
	 * Runs on the server each tick after the inherited step, so the goals above have already been
	 * processed before the mode logic adds its own movement.
	 */
	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);

		// Drop a trade partner who died or wandered off.
		if (trader != null && (!trader.isAlive() || trader.distanceToSqr(this) > 64)) trader = null;

		// A LOST resident shows dust once every 20 ticks and checks twice a second for a player
		// within 14 blocks until it has hailed someone.
		if (mode == LOST) {
			// Marker particles above the head until befriended.
			if (tickCount % 20 == 0)
				Fx.burst(level, Fx.dust(who.colour, 1.2f), position().add(0, 2.3, 0), 3, 0.2, 0);

			if (!hailed && tickCount % 10 == 0) {
				Player near = level.getNearestPlayer(this, 14);
				// talk needs a ServerPlayer, so a nearby player of another type does not use up
				// the one-time hail.
				if (near instanceof ServerPlayer sp) {
					hailed = true;
					anim("wave");
					talk(sp, who.hail);
				}
			}
		} else if (mode == FOLLOWING && tickCount % 5 == 0) {
			// Checked every 5 ticks. For example, a friend 20 blocks away gives d = 400, which
			// lies between 12.25 and 784, so it paths at speed 1.25; at 30 blocks d = 900, so it
			// jumps onto the friend and drops the old path; inside 3.5 blocks it stops so it
			// doesn't crowd them.
			Player lead = friend == null ? null : level.getPlayerByUUID(friend);
			// This return skips only the rest of this step, because super has already run, and it
			// also covers a friend standing in another dimension.
			if (lead == null || !lead.isAlive() || lead.level() != level) return;
			double d = distanceToSqr(lead);
			if (d > 28 * 28) {
				teleportTo(lead.getX(), lead.getY(), lead.getZ());
				getNavigation().stop();
			} else if (d > 3.5 * 3.5) {
				getNavigation().moveTo(lead, 1.25);
			} else getNavigation().stop();
		} // HOME: the restriction goal keeps them roaming near their home.
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Only main-hand clicks are handled, so one right-click acts once. On the client it
		// reports SUCCESS without touching state, because every mode change happens on the server.
		if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
		if (!(level() instanceof ServerLevel) || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;

		// A LOST resident is befriended by any click, whether or not the player sneaks.
		if (mode == LOST) {
			mode = FOLLOWING;
			friend = player.getUUID();
			hailed = true;
			clearHome(); // drop any leash so they can follow
			anim("wave");
			talk(sp, who.intro);
			hint(sp, who.title + " will follow you. Sneak and right-click them where they should live.");
		} else if (mode == FOLLOWING && player.isShiftKeyDown()) {
			mode = HOME;
			// Settling uses radius 9, wider than the radius 4 that waitAt uses for a temporary
			// stop.
			setHomeTo(blockPosition(), 9);
			getNavigation().stop();
			anim("wave");
			talk(sp, "Here? Here's good. I'm moving in.");
			hint(sp, who.title + " lives here now. Right-click to shop, sneak and right-click to talk. Hit them and they pack up and follow you again.");
			Fx.burst((ServerLevel) level(), Fx.dust(who.colour, 1.5f), position().add(0, 1, 0), 30, 0.5, 0.02);
			playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 1, 1);
		} else if (!player.isShiftKeyDown() && trader == null) {
			// One trader at a time; anyone else gets a chatter line instead.
			setTradingPlayer(player);
			// Reached by any non-sneaking click while nobody trades, in HOME mode and also in
			// FOLLOWING mode. The screen opens at level 1, and showProgressBar hides the progress
			// bar.
			openTradingScreen(player, getDisplayName(), 1);
		} else talk(sp, who.chatter[chatLine++ % who.chatter.length]);
		return InteractionResult.SUCCESS;
	}

	/**
	 * Sends the coloured bold name followed by the line to one player only, and plays the ambient
	 * sound at pitch 1.2 from the resident's position.
	 */
	private void talk(ServerPlayer to, String line) {
		to.sendSystemMessage(Component.empty()
			.append(Component.literal(who.title + ": ").withStyle(s -> s.withColor(who.colour).withBold(true)))
			.append(Component.literal(line)));
		playSound(SoundEvents.VILLAGER_AMBIENT, 1, 1.2f);
	}

	/**
	 * Grey italic guidance with no sound, sent only to the clicking player.
	 */
	private static void hint(ServerPlayer to, String text) {
		to.sendSystemMessage(Component.literal(text).withStyle(s -> s.withColor(0x9AA0AE).withItalic(true)));
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// Only hits caused by a player on a HOME resident change anything; the attacker becomes
		// the new friend and the home restriction is lifted.
		if (source.getEntity() instanceof ServerPlayer sp && mode == HOME) {
			mode = FOLLOWING;
			friend = sp.getUUID();
			clearHome();
			talk(sp, "Alright, alright! I'm packing! Where to?");
		}
		// Never calls super, so no hit ever deals damage and the method always reports false.
		return false;
	}

	@Override
	public boolean removeWhenFarAway(double distSqr) { return false; }

	@Override
	public boolean isPushable() { return false; }

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("Mode", mode);
		output.putBoolean("Hailed", hailed);
		// An empty string stands for no friend; readAdditionalSaveData turns it back into null.
		output.putString("Friend", friend == null ? "" : friend.toString());
		// Home keys are written only when a home is set, and the reader takes a missing or zero
		// HomeR to mean there is none.
		if (hasHome()) {
			BlockPos h = getHomePosition();
			output.putInt("HomeX", h.getX());
			output.putInt("HomeY", h.getY());
			output.putInt("HomeZ", h.getZ());
			output.putInt("HomeR", getHomeRadius());
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		mode = input.getIntOr("Mode", LOST);
		hailed = input.getBooleanOr("Hailed", false);
		String f = input.getStringOr("Friend", "");
		// A bad UUID string only clears friend, so the rest of the saved data still loads.
		try { friend = f.isEmpty() ? null : UUID.fromString(f); } catch (IllegalArgumentException e) {
			// A malformed UUID just drops the follow target.
			friend = null;
		}
		int r = input.getIntOr("HomeR", 0);
		// Missing coordinates default to 0, 64, 0, but they are only used when a positive radius
		// was saved.
		if (r > 0) setHomeTo(new BlockPos(input.getIntOr("HomeX", 0), input.getIntOr("HomeY", 64), input.getIntOr("HomeZ", 0)), r);
	}

	// Merchant
	@Override
	public MerchantOffers getOffers() {
		// Built on the first request only, and the switch has a case for each of the five Who
		// constants.
		if (offers == null) {
			offers = new MerchantOffers();
			switch (who) {
				case BOWLER -> {
					sell(1, ModItems.CIGARETTE_BUTT.get(), 16);
					sell(9, ModItems.DIRTY_GLOVE.get(), 1);
					sell(8, Items.CROSSBOW, 1);
					sell(2, Items.ARROW, 16);
				}
				case SLUGSWORTH -> {
					sell(3, ModItems.WAFFLES.get(), 4);
					sell(2, Items.BREAD, 6);
					sell(3, Items.COOKED_BEEF, 4);
					sell(3, Items.HONEY_BOTTLE, 1);
					sell(2, Items.SLIME_BALL, 4);
				}
				case ZUPAY -> {
					sell(2, Items.BOOK, 3);
					sell(4, Items.BOOKSHELF, 2);
					sell(2, Items.LANTERN, 2);
					sell(16, ModItems.VOODOO_DOLL.get(), 1);
					sell(12, ModItems.ZUPAYS_AXE.get(), 1);
				}
				case TRENDY -> {
					sell(6, ModItems.TRENDYS_SHOPPING_BAG.get(), 1);
					sell(10, ModItems.BLADES_BOWLER.get(), 1);
					sell(3, Items.LEATHER_BOOTS, 1);
					sell(4, Items.LEATHER_CHESTPLATE, 1);
				}
				case ROSANNE -> {
					sell(5, ModItems.BLOSSOM_GRENADE.get(), 4);
					sell(8, ModItems.FLOWER_TREAT.get(), 1);
					sell(1, Items.POPPY, 6);
					sell(1, Items.DANDELION, 6);
					sell(1, Items.BONE_MEAL, 12);
				}
			}
		}
		return offers;
	}

	private void sell(int emeralds, Item item, int count) {
		// Up to 99999 uses, counted by notifyTrade. The trade gives no xp, and a price multiplier
		// of 0 keeps the cost at the listed emeralds.
		offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), new ItemStack(item, count), 99999, 0, 0f));
	}

	@Override public void setTradingPlayer(Player player) { trader = player; }
	@Override public Player getTradingPlayer() { return trader; }
	/**
	 * Ignored, so the list built by getOffers stays the one in use.
	 */
	@Override public void overrideOffers(MerchantOffers offers) {}
	/**
	 * Counts the use toward the 99999 limit and plays the same sound pitch as talk.
	 */
	@Override public void notifyTrade(MerchantOffer offer) { offer.increaseUses(); playSound(SoundEvents.VILLAGER_YES, 1, 1.2f); }
	@Override public void notifyTradeUpdated(ItemStack stack) {}
	@Override public int getVillagerXp() { return 0; }
	@Override public void overrideXp(int xp) {}
	@Override public boolean showProgressBar() { return false; }
	@Override public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }
	@Override public boolean isClientSide() { return level().isClientSide(); }

	/** The trading screen stays open only for the current trader within 8 blocks. */
	@Override
	public boolean stillValid(Player player) {
		// Uses the same 64 squared-distance limit that customServerAiStep uses to drop trader, so
		// the screen and the trader field let go at the same range.
		return trader == player && isAlive() && player.distanceToSqr(this) < 64;
	}
}
