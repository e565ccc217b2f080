/*
 * Sells fixed-price wares for Scrap. A static catalogue groups the wares by seller, lookups find a
 * ware by id, and buy runs a whole purchase. A purchase looks the ware up and refuses Blade's
 * wares while the shared blade flag is off, except for creative players. It then charges through
 * Rpg.pay, delivers the ware by id, marks the player's RpgData dirty, and ends with a sound and a
 * line suited to the seller. The blade flag is static, so one call to bladeHere opens or closes
 * his stock for every player at once.
 */
package sai.slitmod.rpg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import sai.slitmod.reg.ModItems;
import sai.slitmod.util.Fx;

/**
 * The Scrap shops: the vending machine, the rations counter, and Blade. Prices live here;
 * {@link #buy} charges for a ware by id and delivers it.
 */
public final class Shop {
    /**
     * Only static members; the class is never instantiated.
     */
    private Shop() {}

    /**
     * price is what buy charges in Scrap. seller is vending, rations or blade, and it decides both
     * whether Blade must be present and which reply follows the sale. colour is an 0xRRGGBB value.
     */
    public record Ware(String id, String seller, String name, String text, int price, int colour) {}

    /**
     * Each id here must have a matching case in buy's delivery switch, since that switch, not this
     * list, decides what the player receives.
     */
    public static final List<Ware> WARES = List.of(
            new Ware("chips", "vending", "Blade-a-thon Chips", "A bag of four. Crunchy. Felix will ask for one.", 5, 0xFFD21A),
            new Ware("fizzy", "vending", "Fizzy Purple", "Drink it now: you're faster for a minute and a half.", 8, 0xB06AFF),
            new Ware("coffee", "vending", "Lab Coffee", "Drink it now: you work faster for two minutes.", 8, 0x8A5A3A),
            new Ware("gummies", "vending", "Gummy Spores", "Probably not real spores. Heals you over time.", 12, 0xF070C8),
            new Ware("ration", "rations", "Military Ration", "Mason's finest. Fills you right up. Eat it whenever.", 10, 0x8A9A5A),
            new Ware("ration5", "rations", "Box of Rations (5)", "Five rations for the price of four.", 40, 0x8A9A5A),
            new Ware("medkit", "rations", "Field Medkit", "A full heal and a few seconds of being hard to hurt. Use it out there.", 35, 0xE82A3A),
            new Ware("stim", "blade", "Stim Shot", "Blade swears it's legal. Instant heal, then strength for a minute.", 45, 0xFF5A5A),
            new Ware("flare", "blade", "Signal Flare", "Your next extraction arrives twice as fast.", 80, 0x5AE08A),
            new Ware("token", "blade", "Reinforcement Token", "The next time you go down out there, you get straight back up.", 120, 0x6AD4FF),
            new Ware("mystery", "blade", "Mystery Box", "Could be anything. Could be Cores. Could be a sock.", 60, 0xFFC21A),
            new Ware("jar", "blade", "Premium Oxygen", "It's a jar. It's an empty jar. Blade says it's 'artisanal'.", 15, 0xC8E8FF),
            new Ware("knife", "blade", "Blade's Golden Knife", "One of Blade's own. He'll miss it. (He won't.)", 220, 0xFFD84A)
    );

    /**
     * Keeps catalogue order, so each seller's wares come out in the order declared above; an
     * unknown seller gives an empty list.
     */
    public static List<Ware> of(String seller) {
        List<Ware> out = new ArrayList<>();
        for (Ware w : WARES) if (w.seller.equals(seller)) out.add(w);
        return out;
    }

    /**
     * Linear scan over the thirteen wares; an unknown id returns null, which buy treats as a
     * silent no-op.
     */
    public static Ware get(String id) {
        for (Ware w : WARES) if (w.id.equals(id)) return w;
        return null;
    }

    /**
     * Whether Blade is currently visiting; his wares can't be bought otherwise, except in creative.
     */
    private static boolean blade;
    /**
     * Static, so it is shared by all players and keeps whatever value the last call set.
     */
    public static void bladeHere(boolean here) { blade = here; }

    public static void buy(ServerPlayer p, String id) {
        Ware w = get(id);
        if (w == null) return;
        // Creative players skip the presence check, so they can buy from Blade at any time.
        if (w.seller.equals("blade") && !blade && !p.isCreative()) {
            Rpg.say(p, "Blade isn't here right now. He visits the hangar now and then.",
                    0xE86A5A);
            return;
        }
        // Payment comes before delivery, so a refused payment hands over nothing and only plays
        // the refusal message and sound.
        if (!Rpg.pay(p, w.price, 0, 0)) {
            Rpg.say(p, "Not enough Scrap. " + w.name + " is " + w.price + ".", 0xE86A5A);
            Fx.sound(p.level(), p.position(), SoundEvents.VILLAGER_NO, 0.7f, 1.0f);
            return;
        }
        RpgData d = Rpg.data(p);
        switch (id) {
            case "chips" -> Rpg.give(p, new ItemStack(ModItems.BLADE_A_THON_CHIP.get(), 4));
            // Durations are in ticks at 20 per second: 1800 is the ninety seconds the text
            // promises, coffee's 2400 is two minutes of Haste II (amplifier 1), and the gummies'
            // 400 is twenty seconds of Regeneration II.
            case "fizzy" -> p.addEffect(new MobEffectInstance(MobEffects.SPEED, 1800, 0));
            case "coffee" -> p.addEffect(new MobEffectInstance(MobEffects.HASTE, 2400, 1));
            case "gummies" -> p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 400, 1));
            case "ration" -> Rpg.give(p, ration(1));
            case "ration5" -> Rpg.give(p, ration(5));
            case "medkit" -> Rpg.give(p, named(new ItemStack(Items.GOLDEN_APPLE), "Field Medkit", 0xE82A3A));
            case "stim" -> { p.setHealth(p.getMaxHealth());
                p.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 1200, 0)); }
            // The flare is a flag set to 1, so buying two does not stack, while tokens count up
            // and do stack.
            case "flare" -> d.set("buff.flare", 1);
            case "token" -> d.set("buff.token", d.n("buff.token") + 1);
            case "mystery" -> mystery(p, d);
            case "jar" -> Rpg.give(p, named(new ItemStack(Items.GLASS_BOTTLE), "Premium Oxygen (Empty)", 0xC8E8FF));
            case "knife" -> Rpg.give(p, new ItemStack(ModItems.BLADES_GOLDEN_KNIFE.get()));
            default -> { }
        }
        // Set for every ware, including the ones that only apply an effect and never touch d.
        d.dirty = true;
        Fx.sound(p.level(), p.position(), SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8f, 1.3f);
        // Vending has no case here, so it falls to the plain machine note.
        switch (w.seller) {
            case "rations" -> Talk.say(p, "mason", pick(p,
                    "Eat it all. That's an order.", "Rations. Not glamorous. Keeps you upright.",
                    "Don't tell Felix there's chocolate in the box."));
            case "blade" -> Talk.say(p, "blade", pick(p,
                    "Pleasure doing business! Mostly my pleasure.", "No refunds. No returns. No regrets. Well. Some regrets.",
                    "Another satisfied customer! I think. Are you satisfied? Doesn't matter!"));
            default -> Rpg.note(p, "*clunk* The machine hands over a " + w.name + ".");
        }
    }

    /**
     * Picks a line uniformly at random; it needs at least one line, because nextInt(0) throws.
     */
    private static String pick(ServerPlayer p, String... lines) {
        return lines[p.getRandom().nextInt(lines.length)];
    }

    // ── small item helpers ─────────────

    /** A stack wearing a name, for shop wares that need to *look* like something. */
    public static ItemStack namedItem(ItemStack s, String name, int colour) { return named(s, name, colour); }

    /**
     * Changes the stack it is given and returns that same stack; italic is turned off because
     * custom names otherwise render in italics.
     */
    static ItemStack named(ItemStack s, String name, int colour) {
        s.set(DataComponents.CUSTOM_NAME, Component.literal(name)
                .withStyle(st -> st.withColor(colour).withItalic(false)));
        return s;
    }

    /**
     * Builds one stack of n cooked beef under the ration name, so ration5 yields a single stack of
     * 5.
     */
    static ItemStack ration(int n) {
        return named(new ItemStack(Items.COOKED_BEEF, n), "Military Ration", 0x8A9A5A);
    }

    private static void mystery(ServerPlayer p, RpgData d) {
        // roll runs 0 to 9: rolls 0–2 (30%) give 120 Scrap, 3–5 (30%) two Weapon Components, 6–7
        // (20%) one Zull Core, and 8–9 (20%) the sock item. Currency prizes go straight into
        // RpgData through add.
        int roll = p.getRandom().nextInt(10);
        if (roll < 3) { d.add("scrap", 120); Rpg.say(p, "Mystery Box: 120 Scrap! Blade looks upset.", 0xFFC21A); }
        else if (roll < 6) { d.add("parts", 2); Rpg.say(p, "Mystery Box: two Weapon Components.", 0xFFC21A); }
        else if (roll < 8) { d.add("cores", 1); Rpg.say(p, "Mystery Box: a Zull Core! Blade looks VERY upset.", 0xFFC21A); }
        else { Rpg.give(p, named(new ItemStack(Items.STRING), "A Single Sock", 0xE8E8E8));
            Rpg.say(p, "Mystery Box: a single sock. It's warm. Why is it warm?", 0xFFC21A); }
    }
}
