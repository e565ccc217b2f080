// Stand-in for Minecraft's Items: the vanilla items the mod names, registered as minecraft:<name> on class init.
package net.minecraft.world.item;

import java.util.function.UnaryOperator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;

/**
 * Registers each listed vanilla item under the minecraft namespace when the class loads, with its
 * food values, stack size and rarity.
 */
public final class Items {
    public static final Item AIR = register("air", p -> p);
    public static final Item ARROW = register("arrow", p -> p);
    public static final Item BONE_MEAL = register("bone_meal", p -> p);
    public static final Item BOOK = register("book", p -> p);
    public static final Item BOOKSHELF = register("bookshelf", p -> p);
    public static final Item BREAD = register("bread", p -> p.food(food(5, 0.6f)));
    public static final Item COAL = register("coal", p -> p);
    public static final Item COOKED_BEEF = register("cooked_beef", p -> p.food(food(8, 0.8f)));
    /**
     * Unlike in Minecraft, block items here are plain items. Tools, armor and the crossbow have no
     * durability or attributes, and the golden apple grants no effects when eaten.
     */
    public static final Item CROSSBOW = register("crossbow", p -> p.stacksTo(1));
    public static final Item DANDELION = register("dandelion", p -> p);
    public static final Item DIAMOND = register("diamond", p -> p);
    public static final Item EMERALD = register("emerald", p -> p);
    public static final Item GLASS_BOTTLE = register("glass_bottle", p -> p);
    public static final Item GOLDEN_APPLE = register("golden_apple", p -> p.rarity(Rarity.RARE)
            .food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2f).alwaysEdible().build()));
    public static final Item GOLD_INGOT = register("gold_ingot", p -> p);
    public static final Item HONEY_BOTTLE = register("honey_bottle", p -> p.stacksTo(16).food(food(6, 0.1f)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", p -> p.stacksTo(1));
    public static final Item LANTERN = register("lantern", p -> p);
    public static final Item LEATHER_BOOTS = register("leather_boots", p -> p.stacksTo(1));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", p -> p.stacksTo(1));
    public static final Item POPPY = register("poppy", p -> p);
    public static final Item RAW_COPPER = register("raw_copper", p -> p);
    public static final Item RAW_GOLD = register("raw_gold", p -> p);
    public static final Item RAW_IRON = register("raw_iron", p -> p);
    public static final Item REDSTONE = register("redstone", p -> p);
    public static final Item SLIME_BALL = register("slime_ball", p -> p);
    public static final Item STRING = register("string", p -> p);

    private Items() {}

    private static FoodProperties food(int nutrition, float saturation) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build();
    }

    private static Item register(String name, UnaryOperator<Item.Properties> props) {
        Item item = new Item(props.apply(new Item.Properties()));
        BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", name), item);
        return item;
    }
}
