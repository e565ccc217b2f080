// Stand-in for Minecraft's Item: an item kind with its properties and the hooks the mod's items override.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Holds an item kind's settings taken from Properties and supplies the default hooks. Of those
 * settings only food, attribute modifiers and stack size are ever read back here.
 */
public class Item {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.fromNamespaceAndPath("minecraft", "base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.fromNamespaceAndPath("minecraft", "base_attack_speed");

    private final int maxStackSize;
    private final Rarity rarity;
    private final FoodProperties food;
    private final ItemAttributeModifiers attributes;
    private final EquipmentSlot equipSlot;
    private final int maxDamage;
    /**
     * Rarity, equip slot, maxDamage and this flag sit in private fields that nothing here reads,
     * so they change nothing. In Minecraft a fire-resistant item survives fire and lava.
     */
    private final boolean fireResistant;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.food = properties.food;
        this.attributes = properties.attributes;
        this.equipSlot = properties.equipSlot;
        this.maxDamage = properties.maxDamage;
        this.fireResistant = properties.fireResistant;
    }

    /** Right-click in the air. Food is eaten at once (no eating time in the stand-in). */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (food == null || !(food.canAlwaysEat() || player.getFoodData().needsFood())) {
            return InteractionResult.PASS;
        }
        player.getFoodData().eat(food.nutrition(), food.saturationModifier());
        player.getItemInHand(hand).consume(1, player);
        return InteractionResult.SUCCESS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
    }

    /** {@code item.<namespace>.<path>} from the item's registry id. */
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.toString().replace(':', '.');
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** Stand-in: the attribute modifiers the item grants (read by Player.attack). */
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributes;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** Where the tooltip is shown; the stand-in has no registries to pass along. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private FoodProperties food;
        private ItemAttributeModifiers attributes = ItemAttributeModifiers.EMPTY;
        private EquipmentSlot equipSlot;
        private int maxDamage;
        private boolean fireResistant;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributes) {
            this.attributes = attributes;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties equippable(EquipmentSlot slot) {
            this.equipSlot = slot;
            return stacksTo(1);
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        /**
         * In Minecraft, sword and axe properties also give the item a tool component for mining, a
         * repair item and enchantability. Here both set only the durability, a stack size of one
         * and two main-hand attribute modifiers, so swords and axes behave alike.
         */
        private Properties tool(ToolMaterial material, float attackDamage, float attackSpeed) {
            this.maxDamage = material.durability();
            this.maxStackSize = 1;
            return attributes(ItemAttributeModifiers.builder()
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE,
                            new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                                    attackDamage + material.attackDamageBonus(),
                                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE),
                            net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED,
                            new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_SPEED_ID,
                                    attackSpeed,
                                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE),
                            net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .build());
        }
    }
}
