// Stand-in for Minecraft's MobEffects: the vanilla effects the mod uses, registered under minecraft:<name>.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobEffects {
    /** Poison, wither and regeneration pulse every {@code base >> amplifier} ticks. */
    private static final class Pulse extends MobEffect {
        private final int base;
        private final int kind;

        Pulse(MobEffectCategory category, int color, int base, int kind) {
            super(category, color);
            this.base = base;
            this.kind = kind;
        }

        @Override public boolean shouldApplyEffectTickThisTick(int tickCount, int amplifier) {
            int every = base >> amplifier;
            return every <= 0 || tickCount % every == 0;
        }

        @Override public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amplifier) {
            if (kind == 0 && e.getHealth() > 1f) e.hurtServer(level, e.damageSources().magic(), 1f);
            if (kind == 1) e.hurtServer(level, e.damageSources().wither(), 1f);
            if (kind == 2) e.heal(1f);
            return true;
        }
    }

    private static final MobEffectCategory GOOD = MobEffectCategory.BENEFICIAL, BAD = MobEffectCategory.HARMFUL;

    public static final Holder<MobEffect> SPEED = reg("speed", new MobEffect(GOOD, 0x33EBFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.speed"), 0.2, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SLOWNESS = reg("slowness", new MobEffect(BAD, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.slowness"), -0.15, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> HASTE = reg("haste", new MobEffect(GOOD, 0xD9C043)
            .addAttributeModifier(Attributes.ATTACK_SPEED, id("effect.haste"), 0.1, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> STRENGTH = reg("strength", new MobEffect(GOOD, 0xFFC700)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.strength"), 3.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> WEAKNESS = reg("weakness", new MobEffect(BAD, 0x484D48)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> JUMP_BOOST = reg("jump_boost", new MobEffect(GOOD, 0xFDFF84));
    public static final Holder<MobEffect> NAUSEA = reg("nausea", new MobEffect(BAD, 0x551D4A));
    public static final Holder<MobEffect> REGENERATION = reg("regeneration", new Pulse(GOOD, 0xCD5CAB, 50, 2));
    public static final Holder<MobEffect> RESISTANCE = reg("resistance", new MobEffect(GOOD, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = reg("fire_resistance", new MobEffect(GOOD, 0xFF9900));
    public static final Holder<MobEffect> INVISIBILITY = reg("invisibility", new MobEffect(GOOD, 0xF6F6F6));
    public static final Holder<MobEffect> BLINDNESS = reg("blindness", new MobEffect(BAD, 0x1F1F23));
    public static final Holder<MobEffect> NIGHT_VISION = reg("night_vision", new MobEffect(GOOD, 0xC2FF66));
    public static final Holder<MobEffect> POISON = reg("poison", new Pulse(BAD, 0x87A363, 25, 0));
    public static final Holder<MobEffect> WITHER = reg("wither", new Pulse(BAD, 0x736156, 40, 1));
    /**
     * Absorption carries no attribute modifier here, while in Minecraft it raises the maximum
     * absorption attribute.
     */
    public static final Holder<MobEffect> ABSORPTION = reg("absorption", new MobEffect(GOOD, 0x2552A5));
    public static final Holder<MobEffect> GLOWING = reg("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> SLOW_FALLING = reg("slow_falling", new MobEffect(GOOD, 0xF3CFB9));
    public static final Holder<MobEffect> DARKNESS = reg("darkness", new MobEffect(BAD, 0x292721));

    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("minecraft", path); }

    private static Holder<MobEffect> reg(String name, MobEffect effect) {
        BuiltInRegistries.byKey(Registries.MOB_EFFECT).register(id(name), effect);
        // Returns a direct holder rather than the registered reference holder that Minecraft's own
        // registration hands back, so asking this holder for its registry key finds none.
        return Holder.direct(effect);
    }

    private MobEffects() {}
}
