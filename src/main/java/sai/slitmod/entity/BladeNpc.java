/*
 * Runs a merchant mob with two timed modes, and the lab mode takes precedence. In lab mode,
 * `labTicks` counts down each server tick while the shop flag is held on; at zero he says goodbye
 * to every player and is removed. In visiting mode, a check every 40 ticks removes him once it is
 * no longer night. Clicking him opens a lab screen, a line of chatter or the trade screen,
 * depending on mode, sneaking and whether someone is already trading. His offers are built lazily
 * on first request, and only the hook offer depends on saved state.
 */
package sai.slitmod.entity;

import java.util.ArrayList;
import java.util.List;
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.network.PacketDistributor;

import sai.slitmod.reg.ModData;
import sai.slitmod.reg.ModItems;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.Shop;
import sai.slitmod.rpg.Talk;
import sai.slitmod.util.Fx;
import sai.slitmod.world.BladeVisits;

/** Blade: a merchant who visits at night and leaves when day comes. */
public class BladeNpc extends GeoMob implements Merchant {
    /**
     * These lines are used in order and wrap around through `chatLine`.
     */
    private static final String[] CHATTER = {
        "MONEY! Oh, sorry. Hello. Also, money.",
        "Welcome, welcome, valued customer! Your wallet looks heavy. Let me help with that.",
        "Blade-a-thon Chips: the only snack that pays for itself. Well, pays for ME.",
        "I invented a knife that fires knives. The knives cost extra.",
        "You hear that? That's the sweet sound of coins jingling. Or my hook. Hard to tell.",
        "Everything has a price. Including this conversation. I'll put it on your tab.",
        "I only come out at night. Better lighting for counting money.",
        "A penny saved is a penny I haven't gotten yet. Spend it!",
        "Discounts? Never heard of her.",
        "I'd give you a hand, but I only have the one. And it's a hook.",
        "The hook? Some nights I bring a spare. Some nights. It is not cheap. Nothing I own is cheap.",
        "That painting is me. It was always me. Hang it somewhere people can see it."
    };

    /**
     * The player with the trade screen open. A non-null trader makes every other click chatter
     * instead of opening a second trade. It is cleared when the player dies or moves more than 8
     * blocks away.
     */
    private Player trader;
    /**
     * Null until `getOffers` first runs. It is not written to save data, so after a reload the
     * random picks are drawn again.
     */
    private MerchantOffers offers;
    /**
     * Only ever incremented. The modulo in `mobInteract` keeps the index within `CHATTER`.
     */
    private int chatLine;
    /**
     * Only entities flagged through `setVisiting` leave at daybreak. The flag is saved.
     */
    private boolean visiting;
    /**
     * Rolled in the constructor. A saved value replaces it on load, and a missing tag reads as
     * false.
     */
    private boolean broughtHook;
    /**
     * A value above zero means lab mode, which skips the night check entirely.
     */
    private int labTicks;

    /** Stays in the lab for the given number of ticks, then leaves. */
    public void visitLab(int ticks) { labTicks = ticks; }

    public BladeNpc(EntityType<? extends BladeNpc> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        broughtHook = random.nextInt(3) == 0; // one visit in three he sells the hook
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 60).add(Attributes.MOVEMENT_SPEED, 0.25)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    public void setVisiting() { visiting = true; }

    @Override
    protected void registerGoals() {
        // Only look goals are registered here, so he turns toward players but has no goal that
        // walks him anywhere.
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 10.0f));
        goalSelector.addGoal(2, new RandomLookAroundGoal(this));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Drop a trader who died or moved more than 8 blocks away.
        if (trader != null && (!trader.isAlive() || trader.distanceToSqr(this) > 64.0)) {
            trader = null;
        }
        // Every 10 ticks the "count" animation is reasserted while a trade is open, or cleared
        // otherwise.
        if (tickCount % 10 == 0) animKeep(trader != null ? "count" : "");
        if (labTicks > 0) {
            // The shop flag is re-set on every lab tick, not just once.
            Shop.bladeHere(true);
            // Because of the pre-decrement, `visitLab(200)` lasts exactly 200 ticks, and
            // `labTicks` 1 leaves on this tick.
            if (--labTicks == 0) {
                Shop.bladeHere(false);
                for (ServerPlayer p : level.players())
                    Talk.say(p, "blade",
                        "Business is business, and business is elsewhere. Ta-ta! Tell your friends! Charge them!");
                Fx.burst(level, Fx.dust(0xFFD84A, 1.4f), position().add(0, 1, 0), 40, 0.6, 0.05);
                discard();
            }
            // Returning here keeps daybreak from ending a lab stay early.
            return;
        }
        // Checked every 40 ticks, and only for visitors.
        if (visiting && tickCount % 40 == 0 && !BladeVisits.isNight(level)) {
            BladeVisits.announce(level, "Blade has departed! (Money counted: all of it)");
            Fx.burst(level, Fx.dust(0xFFD84A, 1.4f), position().add(0, 1, 0), 30, 0.5, 0.05);
            Fx.sound(level, position(), SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0f, 0.6f);
            discard();
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The off-hand call is ignored so a single click does not act twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The client and non-server players only get SUCCESS; all real work happens server-side.
        if (!(level() instanceof ServerLevel) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        // Sneaking skips the lab screen and falls through to the chatter branch below.
        if (labTicks > 0 && !player.isShiftKeyDown()) {
            // In the lab he doesn't trade: sync the player's data and open screen 10 instead.
            Rpg.data(sp).dirty = true;
            PacketDistributor.sendToPlayer(sp,
                new ModData.SyncPayload(Rpg.data(sp)),
                new ModData.OpenPayload(10));
            return InteractionResult.SUCCESS;
        }
        // Sneaking, or a trade already open with anyone, gives chatter. For example, a second
        // player clicking during a trade gets the next line.
        if (player.isShiftKeyDown() || trader != null) {
            anim("wave");
            talk(sp, CHATTER[chatLine++ % CHATTER.length]);
        } else {
            // The trader must be set before opening, because `stillValid` compares against it.
            setTradingPlayer(player);
            // The last argument is the merchant level shown on the screen.
            openTradingScreen(player, getDisplayName(), 1);
        }
        return InteractionResult.SUCCESS;
    }

    private void talk(ServerPlayer to, String line) {
        // The message is a bold blue "Blade: " prefix followed by the line as plain text.
        to.sendSystemMessage(Component.empty()
            .append(Component.literal("Blade: ")
                .withStyle(s -> s.withColor(0x327DFF).withBold(true)))
            .append(Component.literal(line)));
        playSound(SoundEvents.VILLAGER_TRADE, 1.0f, 0.8f);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only players are answered, and only when `tickCount` is a multiple of 5, which limits
        // repeats. Returning false means he takes no damage.
        if (source.getEntity() instanceof ServerPlayer sp && tickCount % 5 == 0) {
            talk(sp, "Assault! On a businessman! That'll be twenty emeralds. I'm adding it to your tab.");
        }
        return false;
    }

    @Override public boolean removeWhenFarAway(double d2) { return false; }

    @Override public boolean isPushable() { return false; }

    /**
     * Offers and `chatLine` are not saved, only these three fields.
     */
    @Override protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("Visiting", visiting);
        out.putBoolean("BroughtHook", broughtHook);
        out.putInt("LabTicks", labTicks);
    }

    @Override protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        visiting = in.getBooleanOr("Visiting", false);
        broughtHook = in.getBooleanOr("BroughtHook", false);
        labTicks = in.getIntOr("LabTicks", 0);
    }

    @Override
    public MerchantOffers getOffers() {
        // The list is built once per entity instance. Later calls return the same list.
        if (offers == null) {
            offers = new MerchantOffers();
            // Always sold
            sell(2, new ItemStack(ModItems.BLADE_A_THON_CHIP.get(), 16));
            sell(5, new ItemStack(ModItems.CHIP_BAG.get()));
            sell(20, new ItemStack(ModItems.CHIP_LAUNCHER.get()));
            sell(10, new ItemStack(ModItems.BLADE_O_LISA.get()));
            sell(14, new ItemStack(ModItems.ZUPAYS_AXE.get()));
            // Three of these four, picked at random
            List<Runnable> sometimes = new ArrayList<>(List.of(
                () -> sell(8, new ItemStack(ModItems.BLADES_BOWLER.get())),
                () -> sell(6, new ItemStack(ModItems.POT_OF_GOLD.get(), 4)),
                () -> gold(16, 12, new ItemStack(ModItems.BLADES_GOLDEN_KNIFE.get())),
                () -> sell(3, new ItemStack(ModItems.BLADES_BUSINESS_CARD.get(), 2))
            ));
            // Removing a random index both picks and runs an entry, so the three are distinct. The
            // list shrinks from 4 to 3 to 2, and the one left is not sold.
            for (int i = 0; i < 3; i++) sometimes.remove(random.nextInt(sometimes.size())).run();
            // The hook offer, when present, always comes last.
            if (broughtHook) {
                gold(28, 8, new ItemStack(ModItems.BLADES_HOOK.get()));
            }
        }
        return offers;
    }

    private void sell(int emeralds, ItemStack stack) {
        // Each offer allows 99999 uses, gives 0 xp, and has a price multiplier of 0, so demand
        // never changes the price.
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), stack, 99999, 0, 0.0f));
    }

    private void gold(int emeralds, int ingots, ItemStack stack) {
        // Gold ingots fill the second cost slot alongside the emeralds.
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, emeralds),
            Optional.of(new ItemCost(Items.GOLD_INGOT, ingots)), stack, 99999, 0, 0.0f));
    }

    /**
     * Incoming offer lists are discarded; the list only ever comes from `getOffers`.
     */
    @Override public void overrideOffers(MerchantOffers offers) { }
    @Override public void setTradingPlayer(Player player) { this.trader = player; }
    @Override public Player getTradingPlayer() { return trader; }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // Each trade counts toward the 99999-use cap.
        offer.increaseUses();
        playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
    }

    @Override public void notifyTradeUpdated(ItemStack stack) { }
    /**
     * There is no merchant xp or level progress, so these methods are inert.
     */
    @Override public int getVillagerXp() { return 0; }
    @Override public void overrideXp(int xp) { }
    @Override public boolean showProgressBar() { return false; }

    @Override
    public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }

    @Override public boolean isClientSide() { return level().isClientSide(); }

    @Override
    public boolean stillValid(Player player) {
        // The screen closes if another player becomes trader, he dies, or the player is 8 or more
        // blocks away (64 is 8 squared).
        return trader == player && isAlive() && player.distanceToSqr(this) < 64;
    }
}
