/*
 * Registers the mod's custom mob effects through one deferred register. Ticking effects run
 * pulse() on a fixed interval, while Plain effects have no tick of their own and act only through
 * attribute modifiers or not at all. Every modifier uses ADD_MULTIPLIED_TOTAL, so an amount of
 * -0.3 multiplies the final attribute by 0.7 and -1.0 zeroes it. Vanilla scales each modifier
 * amount by amplifier + 1, so stronger levels slow or weaken more.
 */
package sai.slitmod.reg;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {
	
	private ModEffects() {}
	
	/** An effect that pulses once every {@code every} ticks.*/
	private abstract static class Ticking extends MobEffect {
		/**
		 * The interval must be above zero, because the modulo below would throw on zero.
		 */
		private final int every;
		Ticking(MobEffectCategory category, int colour, int every) {
			super(category, colour);
			this.every = every;
		}
		abstract void pulse(ServerLevel level, LivingEntity mob, int amplifier);
		@Override
		public boolean applyEffectTick(ServerLevel level, LivingEntity mob, int amplifier) {
			pulse(level, mob, amplifier);
			// Returning true keeps the effect running after each pulse.
			return true;
		}
		@Override
		public boolean shouldApplyEffectTickThisTick(int tickCount, int amplifier) {
			// With an interval of 20 this fires on one tick in twenty, and with an interval of 1
			// it fires on every tick.
			return tickCount % every == 0;
		}
	}
	
	/**
	 * A concrete subclass is needed to build an effect that has no behaviour of its own.
	 */
	private static final class Plain extends MobEffect {
		Plain(MobEffectCategory category, int colour) {
			super(category, colour);
		}
	}
	
	/**
	 * Gives each attribute modifier its own slitmod id, so effects that change the same attribute
	 * do not replace each other.
	 */
	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("slitmod", path);
	}
	
	/**
	 * The effect holders below resolve only after this register has fired.
	 */
	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "slitmod");
	
	/** Magic damage every 25 ticks, and slowed.*/
	public static final DeferredHolder<MobEffect, MobEffect> CHOKING = EFFECTS.register("choking", () -> new Ticking(MobEffectCategory.HARMFUL, 0x3A8CF0, 25) {
		@Override
		void pulse(ServerLevel level, LivingEntity mob, int amplifier) {
			// Deals 1.5 damage per pulse at amplifier 0 and 2.5 at amplifier 1. The speed modifier
			// gives x0.7 at amplifier 0 and x0.4 at amplifier 1.
			mob.hurtServer(level, mob.damageSources().magic(), 1.5F + amplifier);
		}
	}.addAttributeModifier(Attributes.MOVEMENT_SPEED, id("choking"), -0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	
	/** Holds the mob in place: no horizontal or upward motion, no walking or jumping, much slower attacks.*/
	public static final DeferredHolder<MobEffect, MobEffect> TIME_STOPPED = EFFECTS.register("time_stopped", () -> new Ticking(MobEffectCategory.HARMFUL, 0x2AF06A, 1) {
		@Override
		void pulse(ServerLevel level, LivingEntity mob, int amplifier) {
			Vec3 v = mob.getDeltaMovement();
			// Runs every tick and keeps only downward speed, so a held mob still falls but cannot
			// drift or rise.
			mob.setDeltaMovement(0, Math.min(0, v.y), 0);
		}
	}.addAttributeModifier(Attributes.MOVEMENT_SPEED, id("time_stopped"), -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
		.addAttributeModifier(Attributes.JUMP_STRENGTH, id("time_stopped_jump"), -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
		.addAttributeModifier(Attributes.ATTACK_SPEED, id("time_stopped_attack"), -0.8, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	
	/** Generic damage every 20 ticks.*/
	public static final DeferredHolder<MobEffect, MobEffect> BLEEDING = EFFECTS.register("bleeding", () -> new Ticking(MobEffectCategory.HARMFUL, 0xB01018, 20) {
		@Override
		void pulse(ServerLevel level, LivingEntity mob, int amplifier) {
			// Deals 1 damage every 20 ticks at amplifier 0, and 2 at amplifier 1.
			mob.hurtServer(level, mob.damageSources().generic(), 1.0F + amplifier);
		}
	});
	
	/** Empties the air supply and deals drowning damage every 20 ticks; slightly slowed.*/
	public static final DeferredHolder<MobEffect, MobEffect> FISH_TANK = EFFECTS.register("fish_tank", () -> new Ticking(MobEffectCategory.HARMFUL, 0x3A8CF0, 20) {
		@Override
		void pulse(ServerLevel level, LivingEntity mob, int amplifier) {
			// Air is set to zero on each pulse, before the drowning hit, so the target stays at
			// empty air even between pulses.
			mob.setAirSupply(0);
			mob.hurtServer(level, mob.damageSources().drown(), 2.0F + amplifier);
		}
	}.addAttributeModifier(Attributes.MOVEMENT_SPEED, id("fish_tank"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	
	/** Effects without a tick of their own; some only change attributes.*/
	public static final DeferredHolder<MobEffect, MobEffect> MARKED = EFFECTS.register("marked", () -> new Plain(MobEffectCategory.HARMFUL, 0xF080B0));
	/**
	 * Carries no modifier and no tick.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> ANALYZED = EFFECTS.register("analyzed", () -> new Plain(MobEffectCategory.HARMFUL, 0x4AD0E0));
	/**
	 * At amplifier 0 this leaves 10 percent of movement speed and 20 percent of attack damage.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> STAGGERED = EFFECTS.register("staggered", () -> new Plain(MobEffectCategory.HARMFUL, 0xFFE46A)
		.addAttributeModifier(Attributes.MOVEMENT_SPEED, id("staggered"), -0.9, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
		.addAttributeModifier(Attributes.ATTACK_DAMAGE, id("staggered_hit"), -0.8, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	/**
	 * Carries no modifier and no tick.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> SILENCED = EFFECTS.register("silenced", () -> new Plain(MobEffectCategory.HARMFUL, 0xFFD21A));
	
	/** No walking and no jumping.*/
	public static final DeferredHolder<MobEffect, MobEffect> ROOTED = EFFECTS.register("rooted", () -> new Plain(MobEffectCategory.HARMFUL, 0xE8DCA0)
		.addAttributeModifier(Attributes.MOVEMENT_SPEED, id("rooted"), -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
		.addAttributeModifier(Attributes.JUMP_STRENGTH, id("rooted_jump"), -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	/**
	 * Deals 1 magic damage every 40 ticks at amplifier 0, and slows movement to x0.9.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> BLOOM = EFFECTS.register("bloom", () -> new Ticking(MobEffectCategory.HARMFUL, 0xD85AD0, 40) {
		@Override
		void pulse(ServerLevel level, LivingEntity mob, int amplifier) {
			mob.hurtServer(level, mob.damageSources().magic(), 1.0F + amplifier);
		}
	}.addAttributeModifier(Attributes.MOVEMENT_SPEED, id("bloom"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	
	/**
	 * Like SILENCED, this carries no modifier and no tick.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> NULLIFIED = EFFECTS.register("nullified", () -> new Plain(MobEffectCategory.HARMFUL, 0x7A7A8A));
}
