// Stand-in for Minecraft's Player: a named living entity with an inventory, item cooldowns, abilities and food.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

public abstract class Player extends Avatar {
    static {
        DefaultAttributes.put(EntityType.PLAYER, LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.ATTACK_SPEED).add(Attributes.MOVEMENT_SPEED, 0.1).build());
    }

    private final String name;
    private final Inventory inventory = new Inventory();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    /** A flying player hangs in the air. */
    @Override
    public double getGravity() {
        return abilities.flying ? 0.0 : super.getGravity();
    }

    /** Stand-in melee hit (the host's attack verb): attack damage plus the held item's, critical while falling. */
    public void attack(Entity target) {
        if (!(level() instanceof ServerLevel level)) return;
        ItemStack held = getMainHandItem();
        double damage = getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Only the held item's default ADD_VALUE damage is added, and the swing charge is unused,
        // whereas Minecraft scales damage by attack strength.
        for (ItemAttributeModifiers.Entry e : held.getItem().getDefaultAttributeModifiers().modifiers()) {
            if (e.attribute() == Attributes.ATTACK_DAMAGE && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                damage += e.modifier().amount();
            }
        }
        // Minecraft also rules out climbing, water, blindness, riding and sprinting.
        boolean critical = fallDistance > 0 && !onGround();
        // The event's answer is ignored, whereas NeoForge applies its critical flag and damage
        // multiplier.
        NeoForge.EVENT_BUS.post(new CriticalHitEvent(this, target, critical));
        if (target.hurtServer(level, damageSources().playerAttack(this), (float) (critical ? damage * 1.5 : damage))
                && target instanceof LivingEntity living) {
            held.getItem().hurtEnemy(held, living, this);
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** The real game sends the abilities to the client; here client and server share the object. */
    public void onUpdateAbilities() {
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean isSpectator() {
        // Always false, whereas Minecraft follows the game mode.
        return false;
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return abilities.mayBuild;
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem()
                : inventory.getItem(Inventory.OFFHAND_SLOT);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.OFFHAND_SLOT, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }
}
