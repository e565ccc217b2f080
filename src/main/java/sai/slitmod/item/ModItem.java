package sai.slitmod.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Base item, each behavior a single fluent call.
 *
 * <ul>
 *   <li><b>Right-click</b> — {@code onUse(ticks, (level, player, stack) -> ...)};
 *       return false to skip the cooldown</li>
 *   <li><b>One-shot</b> — add {@code consumed()} to spend one item per
 *       successful use</li>
 *   <li><b>Melee on-hit</b> — {@code onHit((level, target, attacker) -> ...)}</li>
 * </ul>
 *
 * Tips: {@code ModItem(props, tipCount)} appends lines 1..tipCount of
 * {@code <descriptionId>.tipN}: a line starting with {@code '} renders
 * dark-gray italic (a quip); everything else gray, not italic (a tip).
 */
public class ModItem extends Item {
    private final int tips;
    private Use use;
    private int cooldown;
    private boolean consumed;
    private Hit hit;

    /** Right-click behavior: true = performed (spend the cooldown). */
    @FunctionalInterface
    public interface Use {
        boolean run(ServerLevel level, ServerPlayer player, ItemStack stack);
    }

    /** Server-side on-hit behavior. */
    @FunctionalInterface
    public interface Hit {
        void run(ServerLevel level, LivingEntity target, LivingEntity attacker);
    }

    public ModItem(Properties properties, int tips) {
        super(properties);
        this.tips = tips;
    }

    /** Register right-click behavior with its cooldown. */
    public ModItem onUse(int cooldownTicks, Use use) {
        // A second call replaces the earlier handler and cooldown.
        this.use = use;
        this.cooldown = cooldownTicks;
        return this;
    }

    /** Spend one item from the stack after each successful use. */
    public ModItem consumed() {
        this.consumed = true;
        return this;
    }

    /** Register the server-side on-hit behavior for a melee weapon. */
    public ModItem onHit(Hit hit) {
        this.hit = hit;
        return this;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // With no handler registered, the inherited behavior and its result apply unchanged.
        if (use == null) return super.use(level, player, hand);
        ItemStack stack = player.getItemInHand(hand);
        // The handler runs only on the server, and cooldown and consumption follow only when it
        // returns true.
        if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp && use.run(sl, sp, stack)) {
            // A zero or negative cooldownTicks adds no cooldown.
            if (cooldown > 0) player.getCooldowns().addCooldown(stack, cooldown);
            if (consumed) stack.consume(1, player);
        }
        // the client returns SUCCESS too; handlers run only on the server
        return InteractionResult.SUCCESS;
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The inherited hit handling runs first, then the handler, and only on the server.
        super.hurtEnemy(stack, target, attacker);
        if (hit != null && attacker.level() instanceof ServerLevel sl) {
            hit.run(sl, target, attacker);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, builder, flag);
        // A tips of 0 or less adds no lines; numbering starts at tip1.
        for (int i = 1; i <= tips; i++) {
            MutableComponent line = Component.translatable(getDescriptionId() + ".tip" + i);
            // The style comes from the resolved text, so the leading quote must be in the
            // translation itself.
            boolean quote = line.getString().startsWith("'");
            // Italic is set explicitly both ways, so tips never inherit italics from the
            // surrounding tooltip style.
            builder.accept(line
                    .withStyle(quote ? ChatFormatting.DARK_GRAY : ChatFormatting.GRAY)
                    .withStyle(s -> s.withItalic(quote)));
        }
    }
}
