// Stand-in for Minecraft's LivingEntity: health and death, damage (with NeoForge's events), effects, attributes, walking physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    public float yBodyRot, yHeadRot;
    public int deathTime, hurtTime;
    protected boolean dead;
    private float health;
    private float lastHurt;
    private int airSupply = 300;
    private LivingEntity lastHurtByMob;
    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        attributes = (supplier != null ? supplier : createLivingAttributes().build()).createInstances();
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.SCALE)
                .add(Attributes.STEP_HEIGHT).add(Attributes.JUMP_STRENGTH);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
    @Override protected void readAdditionalSaveData(ValueInput input) {}

    // ---- attributes --------------------------------------------------------------------------

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance i = attributes.get(attribute);
        // A missing attribute falls back to its default here; Minecraft throws instead.
        return i != null ? i.getValue() : attribute.value().getDefaultValue();
    }

    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    @Override public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }
    @Override protected double getDefaultGravity() { return 0.08; }

    // ---- health ----------------------------------------------------------------------------

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0f; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setAirSupply(int air) { airSupply = air; }

    /** Posts LivingIncomingDamageEvent (cancellable, may change the amount), then applies resistance, armour and
     *  the hurt cooldown (a second hit within 10 ticks only deals what it exceeds the first by). */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) return false;
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        if (amount <= 0) return false;
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance != null) amount *= Math.max(0f, 1f - 0.2f * (resistance.getAmplifier() + 1));
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        // Armour applies here to every source, after resistance, with no toughness; Minecraft
        // skips armour for sources tagged as bypassing it, counts toughness, and takes armour off
        // before resistance.
        amount *= 1f - Math.min(20f, Math.max(armor / 5f, armor - amount / 2f)) / 25f;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        lastHurt = amount;
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) lastHurtByMob = attacker;
        setHealth(health - dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** The generic kill: health to 0, then the same death as any other. */
    @Override
    public void kill(ServerLevel level) {
        setHealth(0);
        die(damageSources().genericKill());
    }

    /** Posts LivingDeathEvent; unless cancelled the entity is dead and is removed 20 ticks later. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        // Only the flag is set; Minecraft's death also drops loot and experience.
        dead = true;
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource source) {
        // The safe height is fixed at 3 here, whereas Minecraft reads it from the safe fall
        // distance attribute, which jump boost also affects.
        int damage = (int) Math.ceil((fallDistance - 3.0) * damageModifier);
        if (damage <= 0 || !(level() instanceof ServerLevel level)) return false;
        hurtServer(level, source, damage);
        return true;
    }

    // ---- effects ---------------------------------------------------------------------------

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /** Adds the effect, or upgrades the one present when stronger or longer; its attribute modifiers apply at once. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffect kind = effect.getEffect().value();
        MobEffectInstance old = effects.get(kind);
        // A weaker effect is refused outright, not kept hidden to resume later as in Minecraft,
        // and no NeoForge effect events are posted.
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) return false;
        if (old != null) unapply(old);
        effects.put(kind, effect);
        kind.createModifiers(effect.getAmplifier(), (a, m) -> { AttributeInstance i = getAttribute(a); if (i != null) i.addTransientModifier(m); });
        if (kind == MobEffects.INVISIBILITY.value()) setInvisible(true);
        return true;
    }

    private void unapply(MobEffectInstance effect) {
        MobEffect kind = effect.getEffect().value();
        kind.createModifiers(effect.getAmplifier(), (a, m) -> { AttributeInstance i = getAttribute(a); if (i != null) i.removeModifier(m.id()); });
        if (kind == MobEffects.INVISIBILITY.value()) setInvisible(false);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = effects.remove(effect.value());
        if (old != null) unapply(old);
        return old != null;
    }

    public boolean removeAllEffects() {
        if (effects.isEmpty()) return false;
        for (MobEffectInstance e : new ArrayList<>(effects.values())) removeEffect(e.getEffect());
        return true;
    }

    private void tickEffects(ServerLevel level) {
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            if (effects.get(e.getEffect().value()) == e && !e.tick(level, this) && effects.get(e.getEffect().value()) == e)
                removeEffect(e.getEffect());
        }
    }

    // ---- ticking ---------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (level() instanceof ServerLevel level) tickEffects(level);
        if (isDeadOrDying()) tickDeath();
        else if (!isRemoved()) aiStep();
    }

    /** Server AI (mobs), then walking physics, then pushing the living entities it overlaps. */
    public void aiStep() {
        if (isImmobile()) return;
        if (!level().isClientSide()) serverAiStep();
        travel();
        if (level() instanceof ServerLevel level && isPushable()) {
            for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox(), o -> o != this && o.isPushable()))
                doPush(other);
        }
    }

    protected boolean isImmobile() { return isDeadOrDying(); }
    protected void serverAiStep() {}

    /** One tick of motion: move, then gravity and drag (more drag on the ground). */
    protected void travel() {
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        // Ground drag is fixed at the plain-block value, whereas Minecraft takes it from the
        // friction of the block underfoot.
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(v.x * drag, (v.y - getGravity()) * 0.98, v.z * drag);
    }

    /** Nudges an overlapping entity away horizontally. */
    protected void doPush(Entity other) {
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double d = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        other.push(dx / d * 0.05, 0, dz / d * 0.05);
    }

    @Override public boolean isPushable() { return isAlive(); }

    /** Whether nothing solid lies on the straight line between the two entities' eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        // Samples about four points per block instead of tracing a ray, and has no distance limit,
        // unlike Minecraft's 128 blocks.
        int steps = (int) Math.ceil(from.distanceToSqr(to) > 0 ? Math.sqrt(from.distanceToSqr(to)) * 4 : 0);
        for (int i = 1; i < steps; i++) {
            Vec3 at = from.add(to.subtract(from).scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()) return false;
        }
        return true;
    }
}
