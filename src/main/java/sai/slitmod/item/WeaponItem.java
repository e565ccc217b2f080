/*
 * Defines the item form of an arsenal weapon, built from one Weapon record that drives its stack
 * size, rarity, melee stats, right-click behaviour and tooltip. properties() must be applied to
 * the Properties before construction so that the rarity and main-hand modifiers exist. use() runs
 * the weapon only on the server and hands the returned tick count to the item cooldowns. The
 * tooltip reads RpgData from View.data rather than from the stack, so its ownership, mastery and
 * hero lines follow that shared state.
 */
package sai.slitmod.item;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import sai.slitmod.rpg.Arsenal;
import sai.slitmod.rpg.Mastery;
import sai.slitmod.rpg.RpgData;
import sai.slitmod.rpg.View;
import sai.slitmod.rpg.Weapon;

/** A weapon of the arsenal: fights like a weapon, is used as an ability, levels through mastery.*/
public class WeaponItem extends Item {
	
	/**
	 * The weapon record this item stands for, read by both use() and the tooltip.
	 */
	public final Weapon weapon;
	
	public WeaponItem(Properties properties, Weapon weapon) {
		super(properties);
		this.weapon = weapon;
	}
	
	/** Single stack and rarity by slot; melee kinds also get main-hand attack damage and swing speed.*/
	public static Properties properties(Properties p, Weapon w) {
		// Slots are zero-based, so slots 6 and 7 are EPIC, 3 to 5 are RARE and 0 to 2 are
		// UNCOMMON; for example, slot 4 gives RARE.
		p = p.stacksTo(1).rarity(w.slot >= 6 ? Rarity.EPIC : w.slot >= 3 ? Rarity.RARE : Rarity.UNCOMMON);
		// Non-melee kinds keep the plain item stats, so they get no attack damage or swing speed
		// modifiers.
		if (!w.kind.melee) return p;
		// Both modifiers reuse the vanilla base item ids and add to the player's base attack
		// damage of 1 and base attack speed of 4, so weapon damage 7 becomes a modifier of 6 for a
		// total of 7.
		return p.attributes(ItemAttributeModifiers.builder()
				.add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, w.damage - 1.0F, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
				.add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, w.kind.swing, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
				.build());
	}
	
	/** Main hand only: the server runs the weapon through Arsenal and puts the item on the cooldown it returns.*/
	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// The stack is read first because the cooldown is applied to this stack's item.
		ItemStack stack = player.getItemInHand(hand);
		// Off-hand use passes without doing anything.
		if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
		// On the client this branch is skipped, but SUCCESS is still returned below.
		if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
			int cooldown = Arsenal.use(server, sp, weapon);
			// A cooldown of zero or less leaves the item usable at once.
			if (cooldown > 0) player.getCooldowns().addCooldown(stack, cooldown);
		}
		return InteractionResult.SUCCESS;
	}
	
	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> builder, TooltipFlag flag) {
		// The vanilla tooltip lines come first, and the weapon lines are appended after them.
		super.appendHoverText(stack, context, display, builder, flag);
		Weapon w = weapon;
		RpgData d = View.data;
		// Adding one to the slot turns the zero-based slot into the 1 to 8 shown beside "of 8".
		builder.accept(Component.literal(w.hero.title + "  |  weapon " + (w.slot + 1) + " of 8").withStyle(s -> s.withColor(w.hero.colour)));
		builder.accept(Component.literal("Right-click  " + w.technique + ": " + w.kind.does).withStyle(ChatFormatting.GRAY));
		// The element's constant name is turned into a capitalised word, so an all-caps name such
		// as ABC shows as Abc.
		if (w.elem != Weapon.Elem.NONE) builder.accept(Component.literal(w.elem.name().charAt(0) + w.elem.name().substring(1).toLowerCase(Locale.ROOT) + ": " + w.elem.does)
				.withStyle(s -> s.withColor(w.elem.colour)));
		// An unowned weapon shows only its price and required level, and the mastery, capstone and
		// hero lines are skipped.
		boolean owned = d.owns(w);
		if (!owned) builder.accept(Component.literal("Not built yet. Trendy's Workshop: " + w.price() + " Scrap, " + w.hero.title + " level " + w.levelNeeded())
				.withStyle(ChatFormatting.RED));
		else {
			int level = Mastery.level(d, w), up = Mastery.upgrade(d, w);
			// The upgrade and points parts appear only when their value is above zero, so a fresh
			// weapon shows just "Mastery N / 10".
			builder.accept(Component.literal("Mastery " + level + " / 10" + (up > 0 ? "   +" + up + " upgraded" : "") + (Mastery.points(d, w) > 0 ? "   " + Mastery.points(d, w) + " to spend" : ""))
					.withStyle(s -> s.withColor(0xFFC21A)));
			boolean cap = Mastery.has(d, w, Mastery.Node.CAPSTONE);
			// The capstone line is always shown, but in dark grey with a note until the CAPSTONE
			// node is learned.
			builder.accept(Component.literal("Sneak + right-click  " + w.capstone + (cap ? "" : "  (capstone: not learned)"))
					.withStyle(cap ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY));
			// Owning the weapon is not enough to use it, because a warning is added when the
			// current hero differs from the weapon's hero.
			if (d.hero() != w.hero) builder.accept(Component.literal("Only " + w.hero.title + " can use this.").withStyle(ChatFormatting.RED));
		}
		// The quote is always the last line, whether or not the weapon is owned.
		builder.accept(Component.literal("'" + w.quote + "'").withStyle(ChatFormatting.DARK_GRAY).withStyle(s -> s.withItalic(true)));
	}
}
