// Stand-in for Minecraft's MobEffect: an effect kind with a category, a colour, attribute modifiers and an optional tick.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private record Template(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation op) {}

    private final MobEffectCategory category;
    private final int color;
    private final List<Template> modifiers = new ArrayList<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation op) {
        modifiers.add(new Template(attribute, id, amount, op));
        return this;
    }

    /** The modifiers at this amplifier (amount scales with amplifier + 1), as vanilla does. */
    public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> out) {
        for (Template t : modifiers) out.accept(t.attribute, new AttributeModifier(t.id, t.amount * (amplifier + 1), t.op));
    }

    /** One pulse of the effect; returning false removes it. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) { return true; }

    /** Whether to pulse this tick; {@code tickCount} is the remaining duration. */
    public boolean shouldApplyEffectTickThisTick(int tickCount, int amplifier) { return false; }
}
