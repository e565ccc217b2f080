/*
 * Declares every item of the mod, records which ones the main creative tab shows, and builds two
 * creative tabs. Most items go through small factories (add, plain, smoke, summon, hidden). Each
 * factory wraps a ModItem with adjusted properties and attaches use or hit behaviour. add and
 * inTab also append the holder to IN_TAB, and that list order is the main tab's display order. The
 * tab's icon is SLITS_KATANA. Arsenal weapons are registered from Weapon.ALL in a static block
 * into an insertion-ordered map. The weapon lookup and the arsenal tab both read that map, and the
 * arsenal icon takes Weapon.ALL.get(16), so that list needs at least seventeen entries. Static
 * initialisers run top to bottom, so IN_TAB and WEAPONS must be declared before anything that
 * fills them.
 */
package sai.slitmod.reg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import sai.slitmod.item.ModItem;
import sai.slitmod.item.PaintingItem;
import sai.slitmod.item.Powers;
import sai.slitmod.item.WeaponItem;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.Weapon;
import sai.slitmod.smoke.Smoke;
import sai.slitmod.smoke.SmokeForm;
import sai.slitmod.util.Fx;

/** Every mod item, the arsenal weapons, and the creative tabs. */
public final class ModItems {

    /**
     * Item register for the "slitmod" namespace. Each registerItem call only queues a factory,
     * which runs when the item registry fires and receives the Item.Properties to build from.
     * Until then, calling get() on any holder below fails.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("slitmod");
    /**
     * Register for the two creative tabs built at the end of the class.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "slitmod");

    /**
     * Holders shown in the main tab, in the order add and inTab were called. It sits above every
     * item field because static fields initialise in textual order. If it were declared later, the
     * first add would find a null list and class loading would fail.
     */
    private static final List<DeferredItem<ModItem>> IN_TAB = new ArrayList<>();

    /** Tool material that mines like diamond and repairs with iron materials. */
    private static ToolMaterial metal(int durability, float bonus) {
        // Diamond mining tier, the given durability, mining speed 8.0, the given attack bonus,
        // enchantment value 16, and repair with the iron tool materials tag. For example,
        // metal(1800, 3) gives 1800 uses and a +3 damage bonus.
        return new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, durability, 8.0f, bonus, 16,
                ItemTags.IRON_TOOL_MATERIALS);
    }

    /**
     * props adjusts the properties and setup attaches behaviour to the built ModItem, whose second
     * argument is the tips count. The holder joins IN_TAB at once, even though the item object
     * exists only after registration.
     */
    private static DeferredItem<ModItem> add(String name, int tips,
            UnaryOperator<Item.Properties> props, UnaryOperator<ModItem> setup) {
        // The lambda is kept and run later by the register, so props and setup are applied at
        // registration time, not when this field initialises.
        var item = ITEMS.registerItem(name, p -> setup.apply(new ModItem(props.apply(p), tips)));
        IN_TAB.add(item);
        return item;
    }

    /**
     * For items built with a class other than the plain ModItem factory, such as PaintingItem,
     * that should still appear in the main tab.
     */
    private static DeferredItem<ModItem> inTab(DeferredItem<ModItem> item) {
        IN_TAB.add(item);
        return item;
    }

    /** A plain item with tooltips and a rarity. */
    private static DeferredItem<ModItem> plain(String name, int tips, Rarity rarity) {
        // The identity setup attaches no use or hit action, so only rarity and the tips count
        // differ between these items.
        return add(name, tips, p -> p.rarity(rarity), i -> i);
    }

    /** Registered but kept out of the creative tab. */
    private static DeferredItem<ModItem> hidden(String name) {
        // Goes straight to ITEMS and skips IN_TAB, so these items appear in neither tab. They get
        // zero tips and unmodified properties.
        return ITEMS.registerItem(name, p -> new ModItem(p, 0));
    }

    /** A smokeform charm: use toggles the form. */
    private static DeferredItem<ModItem> smoke(String name, SmokeForm form, Rarity rarity) {
        // Each charm stacks to one and shows four tips. The number given to onUse is 0 here, and
        // use calls Smoke.toggle with this charm's form.
        return add(name, 4, p -> p.stacksTo(1).rarity(rarity),
                i -> i.onUse(0, (level, player, stack) -> Smoke.toggle(player, form)));
    }

    /** A reagent consumed to call an entity. */
    private static DeferredItem<ModItem> summon(String name,
            Supplier<? extends EntityType<? extends Mob>> who, String arrives, int colour) {
        // Summon reagents stack to 16, are uncommon, and take 100 as their onUse number.
        // Powers.summon builds the action from the entity supplier, the arrival message and an RGB
        // colour, and consumed() is chained after it. The supplier delays reading the ModEntities
        // holder until use, when the entity registry has been filled.
        return add(name, 2, p -> p.stacksTo(16).rarity(Rarity.UNCOMMON),
                i -> i.onUse(100, Powers.summon(who, arrives, colour)).consumed());
    }

    /**
     * A sword on metal(1800, 3) with attack damage 3 and speed modifier -2.0. It is also the main
     * tab's icon, so it must stay registered.
     */
    public static final DeferredItem<ModItem> SLITS_KATANA = add("slits_katana", 2,
            p -> p.sword(metal(1800, 3), 3, -2.0f).rarity(Rarity.RARE),
            i -> i.onUse(50, Powers::chargeSlice)
                    .onHit((level, target, attacker) -> {
                        // one hit in four pops a burst of red dust
                        if (attacker.getRandom().nextInt(4) == 0)
                            Fx.burst(level, Fx.dust(0xB01018, 1.0f),
                                    target.position().add(0, 1, 0), 6, 0.3, 0);
                    }));
    /**
     * fireResistant means the dropped item is not destroyed by fire or lava. The material,
     * metal(2600, 5), is the most durable in this class.
     */
    public static final DeferredItem<ModItem> SMOKEFORM_KATANA = add("smokeform_katana", 3,
            p -> p.sword(metal(2600, 5), 3, -2.0f).rarity(Rarity.EPIC).fireResistant(),
            i -> i.onUse(12, Powers::smokeSlash));
    /**
     * Stacks to 64 and chains consumed() after the throw action, unlike the single-stack perfected
     * shurikens below.
     */
    public static final DeferredItem<ModItem> EXPLOSIVE_SHURIKEN = add("explosive_shuriken", 2,
            p -> p.stacksTo(64),
            i -> i.onUse(6, Powers::shuriken).consumed());
    public static final DeferredItem<ModItem> PERFECTED_SHURIKENS = add("perfected_shurikens", 3,
            p -> p.stacksTo(1).rarity(Rarity.EPIC),
            i -> i.onUse(14, Powers::perfectedShurikens));
    /**
     * Five form charms, one per SmokeForm constant passed to smoke(). Grey, yellow and green are
     * rare, while red and blue are epic.
     */
    public static final DeferredItem<ModItem> GREY_SMOKE       = smoke("grey_smoke", SmokeForm.GREY, Rarity.RARE);
    public static final DeferredItem<ModItem> YELLOW_SMOKE    = smoke("yellow_smoke", SmokeForm.YELLOW, Rarity.RARE);
    public static final DeferredItem<ModItem> GREEN_SMOKE     = smoke("green_smoke", SmokeForm.GREEN, Rarity.RARE);
    public static final DeferredItem<ModItem> RED_SMOKE       = smoke("red_smoke", SmokeForm.RED, Rarity.EPIC);
    public static final DeferredItem<ModItem> BLUE_SMOKE      = smoke("blue_smoke", SmokeForm.BLUE, Rarity.EPIC);
    /**
     * Built with add rather than smoke(), so it shows four tips but has no use action attached.
     */
    public static final DeferredItem<ModItem> BLUE_SMOKE_CHARM = add("blue_smoke_charm", 4,
            p -> p.stacksTo(1).rarity(Rarity.EPIC), i -> i);

    /**
     * Has a hit action only, with no use action, on a light metal(900, 2.5f) material.
     */
    public static final DeferredItem<ModItem> SPORECUTTER = add("sporecutter", 2,
            p -> p.sword(metal(900, 2.5f), 3, -2.4f).rarity(Rarity.UNCOMMON),
            i -> i.onHit(Powers::sporeHit));
    /**
     * Carries both a use action (80) and the shared bleedHit hit action, which kitchen_knife,
     * vertebreaker and the chainsaw also use.
     */
    public static final DeferredItem<ModItem> CAMP_NIGHTWOOD_SLAUGHTER = add("camp_nightwood_slaughter", 3,
            p -> p.sword(metal(1400, 4), 3, -2.2f).rarity(Rarity.RARE),
            i -> i.onUse(80, Powers::slaughterDash).onHit(Powers::bleedHit));
    /**
     * Damage 6 and speed -3.3 make this the heaviest, slowest sword here.
     */
    public static final DeferredItem<ModItem> TOY_MALLET = add("toy_mallet", 2,
            p -> p.sword(metal(2000, 5), 6, -3.3f).rarity(Rarity.RARE),
            i -> i.onUse(120, Powers::malletSlam));
    public static final DeferredItem<ModItem> LIGHTNING_SPEAR = add("lightning_spear", 3,
            p -> p.sword(metal(1800, 4), 4, -2.8f).rarity(Rarity.RARE),
            i -> i.onUse(100, Powers::throwSpear));
    public static final DeferredItem<ModItem> RAZOR_CARDS = add("razor_cards", 2,
            p -> p.stacksTo(1).rarity(Rarity.RARE),
            i -> i.onUse(10, Powers::throwCards));
    public static final DeferredItem<ModItem> BAINES_FLAIL = add("baines_flail", 3,
            p -> p.sword(metal(2200, 5), 3, -2.9f).rarity(Rarity.EPIC),
            i -> i.onUse(60, Powers::throwFlail));
    /**
     * Its onUse number, 400, is the largest in this class.
     */
    public static final DeferredItem<ModItem> STOP_SIGN_SPEAR = add("stop_sign_spear", 3,
            p -> p.sword(metal(2200, 5), 4, -2.8f).rarity(Rarity.EPIC),
            i -> i.onUse(400, Powers::stopSign));
    public static final DeferredItem<ModItem> REGRETS_WHIP = add("regrets_whip", 3,
            p -> p.sword(metal(2400, 3), 3, -2.2f).rarity(Rarity.EPIC),
            i -> i.onUse(30, Powers::whipLash));
    public static final DeferredItem<ModItem> TREACHEROUS_BLADE = add("treacherous_blade", 2,
            p -> p.sword(metal(1600, 4), 3, -2.4f).rarity(Rarity.RARE),
            i -> i.onUse(60, Powers::throwBlade));
    public static final DeferredItem<ModItem> THE_HOT_ROD = add("the_hot_rod", 2,
            p -> p.stacksTo(1).rarity(Rarity.UNCOMMON),
            i -> i.onUse(24, Powers::throwHotRod));

    /**
     * Each summon passes a lambda, not a holder value, so that ModEntities.OCULASPORA.get() is
     * evaluated only when the item is used.
     */
    public static final DeferredItem<ModItem> SUSPICIOUS_MUSHROOM = summon("suspicious_mushroom",
            () -> ModEntities.OCULASPORA.get(), "The ground trembles. The Oculaspora has awoken!", 0xAF4BFF);
    public static final DeferredItem<ModItem> CAMP_WHISTLE = summon("camp_whistle",
            () -> ModEntities.HOODED_STRANGER.get(), "Someone is standing in the trees.", 0xAF4BFF);
    public static final DeferredItem<ModItem> WIND_UP_KEY = summon("wind_up_key",
            () -> ModEntities.TOY_PIERCE.get(), "Something is winding itself up...", 0x7A4AF0);
    public static final DeferredItem<ModItem> RED_MASK = summon("red_mask",
            () -> ModEntities.TRUE_PIERCE.get(), "True Pierce has come for his mask!", 0xEB5050);
    public static final DeferredItem<ModItem> BLACK_TIE_INVITATION = summon("black_tie_invitation",
            () -> ModEntities.PIERCEX.get(), "PierceX accepts your invitation.", 0xBE82FF);
    public static final DeferredItem<ModItem> EVIL_EYE_AMULET = summon("evil_eye_amulet",
            () -> ModEntities.BAINE.get(), "Blue mist rolls in. Baine is here.", 0x6AB8FF);
    public static final DeferredItem<ModItem> STOPPED_WATCH = summon("stopped_watch",
            () -> ModEntities.HAXBE.get(),
            "The watch starts ticking again. Haxbe has arrived, exactly on time.", 0x2AF06A);
    public static final DeferredItem<ModItem> NEMEK_BEACON = summon("nemek_beacon",
            () -> ModEntities.REGRET.get(), "The sky goes dark. Regret has come down from the Nemek!", 0xB0141C);

    /**
     * These items have one tip line each and no behaviour. Only rarity tells them apart.
     */
    public static final DeferredItem<ModItem> ESSENCE_OF_WEIRDCORE = plain("essence_of_weirdcore", 1, Rarity.UNCOMMON);
    public static final DeferredItem<ModItem> ESSENCE_OF_TORMENT   = plain("essence_of_torment", 1, Rarity.UNCOMMON);
    public static final DeferredItem<ModItem> WIND_UP_SPRING       = plain("wind_up_spring", 1, Rarity.UNCOMMON);
    public static final DeferredItem<ModItem> DEVIL_CHARM          = plain("devil_charm", 1, Rarity.RARE);
    public static final DeferredItem<ModItem> INK_VIAL             = plain("ink_vial", 1, Rarity.RARE);
    public static final DeferredItem<ModItem> MIST_VIAL            = plain("mist_vial", 1, Rarity.RARE);
    public static final DeferredItem<ModItem> TIME_SHARD           = plain("time_shard", 1, Rarity.RARE);
    public static final DeferredItem<ModItem> NEMEK_CORE           = plain("nemek_core", 1, Rarity.EPIC);

    /**
     * Food with nutrition 1 and saturation modifier 0.3. alwaysEdible lets it be eaten even when
     * the hunger bar is full.
     */
    public static final DeferredItem<ModItem> BLADE_A_THON_CHIP = add("blade_a_thon_chip", 2,
            p -> p.stacksTo(64).food(new FoodProperties.Builder().nutrition(1)
                    .saturationModifier(0.3f).alwaysEdible().build()),
            i -> i);
    /**
     * Stacks to 16, and consumed() is chained after the bag-opening action.
     */
    public static final DeferredItem<ModItem> CHIP_BAG = add("chip_bag", 2,
            p -> p.stacksTo(16).rarity(Rarity.UNCOMMON),
            i -> i.onUse(10, Powers::openChipBag).consumed());
    /**
     * The smallest onUse number in this class, 5, on a single-stack item.
     */
    public static final DeferredItem<ModItem> CHIP_LAUNCHER = add("chip_launcher", 2,
            p -> p.stacksTo(1).rarity(Rarity.RARE),
            i -> i.onUse(5, Powers::fireChips));
    public static final DeferredItem<ModItem> BLADES_HOOK = add("blades_hook", 3,
            p -> p.sword(metal(1500, 4), 3, -2.2f).rarity(Rarity.EPIC),
            i -> i.onUse(26, Powers::throwHook));

    /** A painting item, registered directly and added to the tab. */
    public static final DeferredItem<ModItem> BLADE_O_LISA = inTab(
            ITEMS.registerItem("blade_o_lisa",
                    p -> new PaintingItem(p.stacksTo(16).rarity(Rarity.UNCOMMON),
                            2, "blade_o_lisa")));
    /**
     * equippable(HEAD) lets the item be worn in the helmet slot, and it has no use action.
     */
    public static final DeferredItem<ModItem> BLADES_BOWLER = add("blades_bowler", 2,
            p -> p.stacksTo(1).equippable(EquipmentSlot.HEAD).rarity(Rarity.UNCOMMON),
            i -> i);
    public static final DeferredItem<ModItem> BLADES_GOLDEN_KNIFE = add("blades_golden_knife", 3,
            p -> p.stacksTo(1).rarity(Rarity.EPIC),
            i -> i.onUse(7, Powers::throwGoldenKnife));
    public static final DeferredItem<ModItem> POT_OF_GOLD = add("pot_of_gold", 2,
            p -> p.stacksTo(16).rarity(Rarity.RARE),
            i -> i.onUse(14, Powers::throwPot).consumed());
    /**
     * The only axe here: damage 6 and speed -3.0 on metal(1200, 3), with no extra behaviour.
     */
    public static final DeferredItem<ModItem> ZUPAYS_AXE = add("zupays_axe", 2,
            p -> p.axe(metal(1200, 3), 6, -3.0f).rarity(Rarity.RARE),
            i -> i);
    public static final DeferredItem<ModItem> BLADES_BUSINESS_CARD = add("blades_business_card", 2,
            p -> p.stacksTo(16),
            i -> i.onUse(40, Powers::callBlade).consumed());

    /**
     * More summon reagents, following the same pattern as the group above.
     */
    public static final DeferredItem<ModItem> NEMEK_EYE = summon("nemek_eye",
            () -> ModEntities.MOTHER_EYE.get(), "A shadow crosses the sky. Mother Eye has come for her children!", 0xF0DC96);
    public static final DeferredItem<ModItem> FLOWER_TREAT = summon("flower_treat",
            () -> ModEntities.CHIBBIE.get(), "The ground fills with pit balls. Something very big is underneath them.", 0xF070C8);
    public static final DeferredItem<ModItem> CARDBOARD_BOX = summon("cardboard_box",
            () -> ModEntities.BBK.get(), "Somebody is standing very still, watching you. Were they there before?", 0x5AA0FF);
    public static final DeferredItem<ModItem> INNOCENT_EYE_STAFF = add("innocent_eye_staff", 2,
            p -> p.stacksTo(1).rarity(Rarity.RARE),
            i -> i.onUse(30, Powers::eyeStaff));
    /**
     * Damage 5 on a slow swing (-3.0), with the dreamHit hit action and no use action.
     */
    public static final DeferredItem<ModItem> THE_DREAM_CRUSHER = add("the_dream_crusher", 2,
            p -> p.sword(metal(1600, 4), 5, -3.0f).rarity(Rarity.RARE),
            i -> i.onHit(Powers::dreamHit));
    /**
     * Speed -1.6 is the fastest swing among these swords, paired with the low-durability
     * metal(900, 2).
     */
    public static final DeferredItem<ModItem> KITCHEN_KNIFE = add("kitchen_knife", 2,
            p -> p.sword(metal(900, 2), 3, -1.6f).rarity(Rarity.RARE),
            i -> i.onHit(Powers::bleedHit));
    public static final DeferredItem<ModItem> WEIRD_EYEBALL = plain("weird_eyeball", 1, Rarity.UNCOMMON);
    public static final DeferredItem<ModItem> SEVERED_HAND  = plain("severed_hand", 1, Rarity.UNCOMMON);

    /**
     * Both whips share the same stats and onUse number and differ only in the action passed.
     */
    public static final DeferredItem<ModItem> CHIBBIE_WHIP = add("chibbie_whip", 3,
            p -> p.sword(metal(1500, 3), 3, -2.2f).rarity(Rarity.RARE),
            i -> i.onUse(26, Powers::chibbieWhip));
    public static final DeferredItem<ModItem> POLICE_TAPE_WHIP = add("police_tape_whip", 3,
            p -> p.sword(metal(1500, 3), 3, -2.2f).rarity(Rarity.RARE),
            i -> i.onUse(26, Powers::tapeWhip));
    /**
     * Epic blade with a use action (28) plus bleedHit on hit.
     */
    public static final DeferredItem<ModItem> VERTEBREAKER = add("vertebreaker", 3,
            p -> p.sword(metal(2000, 4), 3, -2.2f).rarity(Rarity.EPIC),
            i -> i.onUse(28, Powers::vertebreaker).onHit(Powers::bleedHit));

    public static final DeferredItem<ModItem> SPITEFUL_BONE_CHARM = summon("spiteful_bone_charm",
            () -> ModEntities.KLAUTS.get(), "A grin in the dark, and too many teeth. Klauts has found you.", 0xFF8A1A);
    public static final DeferredItem<ModItem> HIDE_RITUAL = summon("hide_ritual",
            () -> ModEntities.BAD_RABBIT.get(), "Somewhere close, a chainsaw starts.", 0xB0A898);
    public static final DeferredItem<ModItem> LEAKY_BUCKET = summon("leaky_bucket",
            () -> ModEntities.WAFFLEBOT.get(), "Water, all over Wafflebot. He stops smiling.", 0xFFC21A);
    /**
     * Use action 50 and bleedHit on hit, on metal(2200, 4).
     */
    public static final DeferredItem<ModItem> BAD_RABBITS_CHAINSAW = add("bad_rabbits_chainsaw", 3,
            p -> p.sword(metal(2200, 4), 4, -2.6f).rarity(Rarity.EPIC),
            i -> i.onUse(50, Powers::chainsaw).onHit(Powers::bleedHit));
    public static final DeferredItem<ModItem> WAFFLEBASHER_360 = add("wafflebasher_360", 2,
            p -> p.stacksTo(1).rarity(Rarity.EPIC),
            i -> i.onUse(18, Powers::throwWaffle));
    /**
     * Nutrition 6 and saturation 0.6 without alwaysEdible, so it can only be eaten while hungry.
     */
    public static final DeferredItem<ModItem> WAFFLES = add("waffles", 1,
            p -> p.stacksTo(64).food(new FoodProperties.Builder().nutrition(6)
                    .saturationModifier(0.6f).build()),
            i -> i);

    /**
     * Plain items of mixed rarity. The two epic ones show three tips instead of one.
     */
    public static final DeferredItem<ModItem> VIAL_OF_BLOOD = plain("vial_of_blood", 1, Rarity.UNCOMMON);
    public static final DeferredItem<ModItem> DIRTY_HIDE    = plain("dirty_hide", 1, Rarity.UNCOMMON);
    public static final DeferredItem<ModItem> ACID_GLANS    = plain("acid_glans", 3, Rarity.EPIC);
    public static final DeferredItem<ModItem> PIERCE_COORDS = plain("pierce_coords", 3, Rarity.EPIC);

    /**
     * Stacks to 64 and chains consumed() after the flick action.
     */
    public static final DeferredItem<ModItem> CIGARETTE_BUTT = add("cigarette_butt", 3,
            p -> p.stacksTo(64),
            i -> i.onUse(6, Powers::flickButt).consumed());
    public static final DeferredItem<ModItem> DIRTY_GLOVE = add("dirty_glove", 3,
            p -> p.stacksTo(1).rarity(Rarity.UNCOMMON),
            i -> i);
    /**
     * Stacks to 16, with consumed() chained.
     */
    public static final DeferredItem<ModItem> BLOSSOM_GRENADE = add("blossom_grenade", 2,
            p -> p.stacksTo(16).rarity(Rarity.UNCOMMON),
            i -> i.onUse(16, Powers::throwBlossom).consumed());
    public static final DeferredItem<ModItem> TRENDYS_SHOPPING_BAG = add("trendys_shopping_bag", 2,
            p -> p.stacksTo(16).rarity(Rarity.UNCOMMON),
            i -> i.onUse(10, Powers::openShoppingBag).consumed());

    /**
     * Single-stack rare item with onUse number 70.
     */
    public static final DeferredItem<ModItem> VOODOO_DOLL = add("voodoo_doll", 2,
            p -> p.stacksTo(1).rarity(Rarity.RARE),
            i -> i.onUse(70, Powers::voodoo));

    /** Hidden items, kept out of the creative tab. */
    public static final DeferredItem<ModItem> SPIKE = hidden("spike");
    /**
     * Like spike, each of these is registered through hidden(), so it stays out of IN_TAB and both
     * tabs.
     */
    public static final DeferredItem<ModItem> ENERGY_SWORD = hidden("energy_sword");
    public static final DeferredItem<ModItem> SMOKE_SLASH = hidden("smoke_slash");
    public static final DeferredItem<ModItem> FLAIL_BALL = hidden("flail_ball");
    public static final DeferredItem<ModItem> SPORE = hidden("spore");
    public static final DeferredItem<ModItem> CHATTER_TEETH = hidden("chatter_teeth");
    public static final DeferredItem<ModItem> BOMB = hidden("bomb");
    public static final DeferredItem<ModItem> TIME_BOLT = hidden("time_bolt");
    public static final DeferredItem<ModItem> MIST_ORB = hidden("mist_orb");
    public static final DeferredItem<ModItem> INK_ORB = hidden("ink_orb");
    public static final DeferredItem<ModItem> CARD = hidden("card");

    /** The lab's pager: takes the player into the lab, or out of it. */
    public static final DeferredItem<ModItem> LAB_PAGER = add("lab_pager", 3,
            p -> p.stacksTo(1).rarity(Rarity.RARE),
            i -> i.onUse(40, (level, player, stack) -> {
                // The lab check picks the direction: a player inside the lab leaves it, and anyone
                // else is sent there.
                if (Rpg.inLab(player)) Rpg.leaveLab(player);
                else Rpg.toLab(player);
                // Both branches reach this line, so the action returns true either way.
                return true;
            }));

    // ---------- the shared arsenal ----------
    private static final Map<String, DeferredItem<WeaponItem>> WEAPONS =
            new LinkedHashMap<>();
    static {
        // Runs after every item field above, so arsenal weapons register after the mod items. Each
        // weapon id serves as both the registry name and the map key. The LinkedHashMap keeps
        // Weapon.ALL order, which the arsenal tab shows.
        for (var w : Weapon.ALL)
            WEAPONS.put(w.id, ITEMS.registerItem(w.id,
                    p -> new WeaponItem(
                            WeaponItem.properties(p, w), w)));
    }
    /** The registered item for an arsenal weapon. */
    public static WeaponItem weapon(Weapon w) {
        // Valid only after the item registry has fired. A weapon whose id was never put in WEAPONS
        // gets null from the map, and the chained get() then throws NullPointerException.
        return WEAPONS.get(w.id).get();
    }

    // ---------- tabs ----------
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("slitmod", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.slitmod"))
                    .icon(() -> SLITS_KATANA.get().getDefaultInstance())
                    .displayItems((parameters, output) -> IN_TAB.forEach(i -> output.accept(i.get())))
                    .build());

    /** Every arsenal weapon, in catalogue order. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARSENAL_TAB =
            TABS.register("arsenal", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.slitmod.arsenal"))
                    .icon(() -> weapon(Weapon.ALL.get(16)).getDefaultInstance())
                    .displayItems((parameters, output) ->
                            WEAPONS.values().forEach(i -> output.accept(i.get())))
                    .build());

    /**
     * The class holds only static registrations and is never instantiated.
     */
    private ModItems() {}
}
