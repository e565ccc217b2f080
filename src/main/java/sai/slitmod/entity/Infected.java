/*
 * Drives a configurable hostile mob whose stats, AI goals and special behaviours are chosen from
 * the flags of the Foe passed at construction. The static spawn method builds an instance, stacks
 * squad-size and zone-tier attribute modifiers, and adds it to the world; mega can then promote it
 * to a champion with a bossbar. Each server AI step counts down shared timers (cooldown, special,
 * stagger, quiet, shown) and uses them to pace melee, ranged, flying, hopping, leaping and slam
 * attacks, plus periodic aura effects in presence. Damage flows through hurtServer into the guard
 * and name-tag health bar, and death hands rewards to the player's Expedition or directly to Rpg.
 */
package sai.slitmod.entity;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.reg.ModEffects;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.rpg.Expedition;
import sai.slitmod.rpg.Foe;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Hazards;
import sai.slitmod.util.Later;
import sai.slitmod.world.Sanctum;

/** The enemy. One body runs every foe, read off its [Foe]; behaviours are
 *  switched on its flags. Elites wear their name; a guard bar staggers the
 *  foe when it is broken. */
public class Infected extends GeoMob implements Enemy {
    /**
     * Fixed modifier ids: addOrReplacePermanentModifier keys on the id, so applying a modifier
     * again replaces the earlier one instead of stacking.
     */
    private static final Identifier SCALE_HEALTH = Identifier.fromNamespaceAndPath("slitmod", "squad_health");
    private static final Identifier SCALE_DAMAGE = Identifier.fromNamespaceAndPath("slitmod", "squad_damage");
    private static final Identifier EASE_HEALTH = Identifier.fromNamespaceAndPath("slitmod", "ease_health");
    private static final Identifier EASE_DAMAGE = Identifier.fromNamespaceAndPath("slitmod", "ease_damage");
    /** [health, damage, guard] multipliers per zone tier. */
    private static final double[][] EASE = {
        {1.00, 1.00, 1.00},
        {0.60, 0.50, 0.70},
        {0.85, 0.80, 0.90}
    };

    /**
     * Read by every behaviour check; other Infected look at each other's foe flags too, in
     * presence.
     */
    public final Foe foe;
    /**
     * Guard is worn down by hitGuard and refilled at full when broken; guardMax is also scaled by
     * spawn and mega.
     */
    private float guard;
    private float guardMax;
    /**
     * Stagger, cooldown, special, quiet and shown are tick counters decremented in
     * customServerAiStep; cooldown paces attacks and special paces presence, so the first aura
     * fires about 60 steps after spawning.
     */
    private int stagger;
    private int cooldown = 30;
    private int special = 60;
    private int quiet, shown;
    private boolean hidden;
    /**
     * Id of the Expedition this foe belongs to; 0 means none and exempts it from the orphan
     * cleanup.
     */
    private long run;
    /**
     * A non-empty tag stops the despawn in removeWhenFarAway; mega sets it to "boss".
     */
    public String tag = "";
    private ServerBossEvent bar;
    private boolean mega;
    private static final Identifier MEGA_HEALTH = Identifier.fromNamespaceAndPath("slitmod", "mega_health");

    public Infected(EntityType<? extends Infected> type, Level level, Foe foe) {
        super(type, level);
        this.foe = foe;
        this.xpReward = 0;
        // Guard scales with the foe's health: a 20-health normal foe gets 20 × 0.55 + 6 = 17, an
        // elite of the same health 20 × 0.9 + 6 = 24.
        this.guardMax = (float) (foe.health * (foe.elite() ? 0.9 : 0.55) + 6);
        this.guard = guardMax;
        this.hidden = foe.is("CAMO") || foe.is("MIMIC");
        if (foe.is("FLY")) this.setNoGravity(true);
        // Dummies return before any goal is added, so they neither move nor target anything.
        if (foe.is("DUMMY")) { this.setNoAi(true); this.setPersistenceRequired(); return; }
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Ranged, flying and bouncing foes get no melee goal because customServerAiStep moves and
        // attacks for them by hand.
        if (!foe.is("RANGED") && !foe.is("FLY") && !foe.is("BOUNCE"))
            this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The third argument turns off the line-of-sight requirement for TRACK foes, which also
        // get 64 follow range in attributes.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, !foe.is("TRACK")));
    }

    public static AttributeSupplier.Builder attributes(Foe foe) {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, foe.health)
            .add(Attributes.MOVEMENT_SPEED, foe.speed)
            .add(Attributes.ATTACK_DAMAGE, foe.damage)
            .add(Attributes.FOLLOW_RANGE, foe.is("TRACK") ? 64 : 30)
            .add(Attributes.KNOCKBACK_RESISTANCE, foe.is("BRUTE") || foe.is("DUMMY") ? 1.0 : (foe.elite() ? 0.5 : 0.0))
            .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /** Spawn one of these foes at a place, linked to a run and scaled by
     *  squad size and zone tier. */
    public static Infected spawn(ServerLevel level, Foe foe, Vec3 at, Expedition e, double squadScale) {
        // Returns null without spawning if the entity type cannot be created.
        Infected mob = ModEntities.INFECTED.get(foe.id).get().create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null) return null;
        mob.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360f, 0f);
        mob.run = e == null ? 0 : e.id;
        // Squad scale adds to the base: with scale 1.5 health becomes base × 1.5 and damage base ×
        // 1.2, since damage gets only 40% of the extra.
        if (squadScale > 1.0) {
            AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
            if (health != null) health.addOrReplacePermanentModifier(new AttributeModifier(
                SCALE_HEALTH, squadScale - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null) damage.addOrReplacePermanentModifier(new AttributeModifier(
                SCALE_DAMAGE, (squadScale - 1.0) * 0.4, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Health is reset to the new maximum, otherwise the foe would spawn wounded at its old
            // value.
            mob.setHealth(mob.getMaxHealth());
            mob.guardMax *= (float) squadScale;
            mob.guard = mob.guardMax;
        }
        // The zone tier picks an EASE row for health, damage and guard.
        int tier = e == null ? 0 : e.zone.tier;
        // Tier modifiers multiply the total after squad scaling, so a 20-health foe at scale 1.5
        // in tier 1 ends at 20 × 1.5 × 0.6 = 18, and its guard 17 × 1.5 × 0.7 = 17.85.
        if (tier > 0 && tier < EASE.length) {
            double[] ease = EASE[tier];
            AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
            if (health != null) health.addOrReplacePermanentModifier(new AttributeModifier(
                EASE_HEALTH, ease[0] - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null) damage.addOrReplacePermanentModifier(new AttributeModifier(
                EASE_DAMAGE, ease[1] - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            mob.setHealth(mob.getMaxHealth());
            mob.guardMax *= (float) ease[2];
            mob.guard = mob.guardMax;
        }
        if (foe.elite()) mob.setCustomName(Component.literal(foe.name).withStyle(s -> s.withColor(0xFFC21A)));
        // All modifiers and the name are set before the entity enters the world.
        level.addFreshEntity(mob);
        return mob;
    }

    /** Raise this one into a champion - scale, weight and a named bossbar. */
    public void mega(String name, double scale, double health, int colour) {
        this.mega = true;
        this.tag = "boss";
        AttributeInstance s = getAttribute(Attributes.SCALE);
        if (s != null) s.setBaseValue(scale);
        AttributeInstance h = getAttribute(Attributes.MAX_HEALTH);
        if (h != null) h.addOrReplacePermanentModifier(new AttributeModifier(
            MEGA_HEALTH, health - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        setHealth(getMaxHealth());
        guardMax *= 2.5f;
        guard = guardMax;
        Component title = Component.literal(name).withStyle(st -> st.withColor(colour).withBold(true));
        setCustomName(title);
        setCustomNameVisible(true);
        // The bar gets players only through startSeenByPlayer, and its progress is refreshed every
        // AI step.
        bar = new ServerBossEvent(UUID.randomUUID(), title, BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
        // Persistence together with the "boss" tag keeps the champion from despawning.
        setPersistenceRequired();
    }

    public boolean isMega() { return mega; }

    /**
     * Keeps bossbar membership matched to the players currently tracking this entity.
     */
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); if (bar != null) bar.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); if (bar != null) bar.removePlayer(player); }

    public boolean staggered() { return stagger > 0; }
    public long run() { return run; }

    /** Wears down the guard; breaking it staggers the foe. */
    public void hitGuard(float amount, LivingEntity from) {
        // No guard loss while already staggered, for dummies, on the client, or for zero or
        // negative amounts.
        if (stagger > 0 || foe.is("DUMMY") || !(level() instanceof ServerLevel level) || amount <= 0f) return;
        // Any guard hit pauses regeneration for 60 steps.
        quiet = 60;
        guard -= amount;
        if (guard > 0f) return;
        // Breaking refills the guard at once, so the next break needs a full guard's worth of hits
        // after the stagger ends.
        guard = guardMax;
        // Elites recover faster, 40 steps against 60, and the STAGGERED effect lasts the same
        // span.
        stagger = foe.elite() ? 40 : 60;
        addEffect(new MobEffectInstance(ModEffects.STAGGERED, stagger, 0));
        getNavigation().stop();
        anim("stagger");
        Fx.burst(level, Fx.dust(0xFFE46A, 1.6f), position().add(0, getBbHeight() + 0.2, 0), 14, 0.35, 0.02);
        Fx.sound(level, position(), SoundEvents.SHIELD_BREAK.value(), 0.8f, 1.2f);
        if (from instanceof ServerPlayer p)
            p.sendOverlayMessage(Component.literal("GUARD BROKEN").withStyle(s -> s.withColor(0xFFE46A).withBold(true)));
    }

    /**
     * Reveal a hidden CAMO or MIMIC foe; a second call does nothing because hidden is already
     * false.
     */
    public void uncover() {
        if (!hidden) return;
        hidden = false;
        setInvisible(false);
        anim("");
        groups("awake");
        if (level() instanceof ServerLevel level) {
            Fx.burst(level, Fx.dust(foe.colour, 1.6f), position().add(0, 1, 0), 16, 0.4, 0.02);
            Fx.sound(level, position(), foe.is("MIMIC") ? SoundEvents.CHEST_OPEN : SoundEvents.SCULK_SHRIEKER_SHRIEK, 0.8f, 0.6f);
        }
        // Zero cooldown lets the foe strike on its first step after revealing.
        cooldown = 0;
    }

    @Override protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (cooldown > 0) cooldown--;
        if (special > 0) special--;
        if (stagger > 0) stagger--;
        if (quiet > 0) quiet--;
        else if (guard < guardMax) guard = Math.min(guardMax, guard + guardMax * 0.01f);
        if (bar != null) bar.setProgress(getHealth() / getMaxHealth());
        // The health-bar name set by healthBar is cleared after 100 steps for normal foes only;
        // elites and champions keep a visible name.
        if (shown > 0 && --shown == 0 && !foe.elite() && !mega) {
            setCustomName(null);
            setCustomNameVisible(false);
        }
        // Checked once every 100 steps: a foe whose Expedition no longer exists and has no player
        // within 24 blocks is removed.
        if (run != 0 && tickCount % 100 == 50
            && Expedition.byId(run) == null
            && level.getNearestPlayer(this, 24) == null) { discard(); return; }
        // Hidden foes keep still until a player comes close, then reveal themselves.
        if (hidden) {
            getNavigation().stop();
            setTarget(null);
            if (foe.is("CAMO")) setInvisible(true);
            else groups("");
            // Mimics wait for a much closer approach, 2.6 blocks against 5 for the rest, and
            // creative or spectator players never trigger them.
            Player near = level.getNearestPlayer(this, foe.is("MIMIC") ? 2.6 : 5.0);
            if (near != null && !near.isCreative() && !near.isSpectator()) { uncover(); setTarget(near); }
            return;
        }
        // Everything below is skipped while staggered, which also cancels the custom attacks.
        if (stagger > 0) return;

        LivingEntity target = getTarget();
        boolean silenced = hasEffect(ModEffects.SILENCED);

        // Silence blocks presence and leaves special at 0, so the aura fires on the first step
        // after silence ends.
        if (!silenced && special == 0) presence(level);

        if (target == null || !target.isAlive()) return;
        double d = distanceTo(target);

        if (foe.is("FLY")) {
            Vec3 to = target.position().add(0, target.getBbHeight() * 0.7, 0).subtract(position());
            // Damps the current velocity by 15% each step and adds a push toward 70% of the
            // target's height, so flight curves in rather than snapping.
            setDeltaMovement(getDeltaMovement().scale(0.85).add(to.normalize().scale(foe.speed * 0.25)));
            getLookControl().setLookAt(target, 30f, 30f);
            if (d < 1.6 && cooldown == 0) {
                cooldown = 25;
                doHurtTarget(level, target);
                // After each bite the flyer recoils away and upward, then closes in again once
                // cooldown 25 expires.
                setDeltaMovement(to.normalize().scale(-0.6).add(0, 0.3, 0));
            }
            return;
        }
        if (foe.is("BOUNCE")) {
            getLookControl().setLookAt(target, 30f, 30f);
            // A hop starts only from the ground, at most every 14 steps, in the flat direction of
            // the target.
            if (onGround() && cooldown == 0) {
                cooldown = 14;
                Vec3 to = Fx.flat(target.position().subtract(position()));
                setDeltaMovement(to.x * 0.55, 0.52, to.z * 0.55);
                needsSync = true;
                anim("hop");
                Fx.sound(level, position(), SoundEvents.SLIME_JUMP, 0.8f, 0.7f);
            }
            // Contact damage lands every 10 ticks while within 1.2 plus half the foe's width.
            if (d < 1.2 + getBbWidth() * 0.5 && tickCount % 10 == 0) doHurtTarget(level, target);
            return;
        }
        // Ranged foes kite: they close in past 12 blocks, back off 4 blocks when nearer than 5,
        // and hold position between.
        if (foe.is("RANGED") && !silenced) {
            if (d > 12) getNavigation().moveTo(target, 1.0);
            else if (d < 5) {
                Vec3 away = position().subtract(target.position()).normalize().scale(4).add(position());
                getNavigation().moveTo(away.x, away.y, away.z, 1.1);
            } else getNavigation().stop();
            getLookControl().setLookAt(target, 30f, 30f);
            // Fires only within 18 blocks with line of sight; elites reload in 34 steps against
            // 55.
            if (cooldown == 0 && d < 18 && hasLineOfSight(target)) {
                cooldown = foe.elite() ? 34 : 55;
                shoot(level, target);
            }
        } else if (foe.is("RANGED")) {
            getNavigation().moveTo(target, 1.0);
            if (d < 1.8 && cooldown == 0) { cooldown = 25; doHurtTarget(level, target); }
        }
        // Leaps are for the middle band of 3.5 to 9 blocks, with a long 70-step cooldown shared
        // with the other attacks.
        if (foe.is("LEAP") && cooldown == 0 && d > 3.5 && d < 9 && onGround()) {
            cooldown = 70;
            Vec3 to = Fx.flat(target.position().subtract(position()));
            setDeltaMovement(to.x * 0.95, 0.45, to.z * 0.95);
            needsSync = true;
            anim("leap");
            Later.in(level, 14, () -> anim(""));
            Fx.sound(level, position(), SoundEvents.SPIDER_AMBIENT, 1.0f, 0.6f);
        }
        if (foe.is("BRUTE") && cooldown == 0 && d < 4.5 && onGround() && !silenced) {
            cooldown = 90;
            getNavigation().stop();
            anim("slam");
            Fx.ring(level, Fx.dust(foe.colour, 1.6f), position().add(0, 0.15, 0), 5, 30);
            // The slam lands on a delayed callback; if the brute dies or is staggered during the
            // wind-up the shockwave is cancelled.
            Later.in(level, 14, () -> {
                if (!isAlive() || stagger > 0) return;
                Fx.sound(level, position(), SoundEvents.ANVIL_LAND, 0.9f, 0.5f);
                Fx.burst(level, Fx.BOOM, position().add(0, 0.3, 0), 2, 0.5, 0);
                Hazards.shockwave(level, this, position(), 5.5,
                    (float) getAttributeValue(Attributes.ATTACK_DAMAGE), 0.6, Fx.dust(foe.colour, 1.6f));
                anim("");
            });
        }
    }

    /**
     * Runs when special reaches 0; each branch sets its own repeat interval, and the final branch
     * keeps foes without an aura flag from checking every step.
     */
    private void presence(ServerLevel level) {
        if (foe.is("BUFF")) {
            special = 110;
            // Buffers strengthen and speed up every other living non-buffer Infected within 9
            // blocks every 110 steps.
            for (Infected other : level.getEntitiesOfClass(Infected.class, getBoundingBox().inflate(9), o -> o != this && o.isAlive() && !o.foe.is("BUFF"))) {
                other.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 130, 0));
                other.addEffect(new MobEffectInstance(MobEffects.SPEED, 130, 0));
                Fx.line(level, Fx.dust(foe.colour, 1f), position().add(0, 1.6, 0), other.position().add(0, 1.2, 0), 0.7);
            }
            anim("cast");
        } else if (foe.is("SPAWNER") && getTarget() != null) {
            special = 220;
            // Spawns two brood only while fewer than five SWARM foes are within 14 blocks; the
            // brood type follows this foe's tier, 5 and up, 3 and up, else the lowest.
            if (level.getEntitiesOfClass(Infected.class, getBoundingBox().inflate(14), o -> o.foe.is("SWARM")).size() < 5) {
                Foe brood = Foe.of(foe.tier >= 5 ? "jr_jobra" : foe.tier >= 3 ? "skitterling" : "bloman");
                for (int i = 0; i < 2 && brood != null; i++) {
                    Infected kid = spawn(level, brood, position().add((random.nextDouble() - 0.5) * 2, 0.2, (random.nextDouble() - 0.5) * 2), Expedition.byId(run), 1.0);
                    // The run id is copied onto the brood directly, since Expedition.byId can
                    // return null and spawn would then leave run at 0.
                    if (kid != null) kid.run = run;
                }
                Fx.burst(level, Fx.dust(foe.colour, 1.8f), position().add(0, 1, 0), 20, 0.6, 0.03);
                Fx.sound(level, position(), SoundEvents.TURTLE_EGG_HATCH, 1.0f, 0.6f);
                anim("cast");
            }
        } else if (foe.is("WEAVER")) {
            special = 90;
            Hazards.cloud(level, this, position(), 2.6, 110, Fx.dust(foe.colour, 2.2f),
                new MobEffectInstance(ModEffects.BLOOM, 80, 0), 1f);
        } else if (foe.is("NULL")) {
            special = 20;
            for (ServerPlayer p : level.players()) {
                // Squared distance under 49 means within 7 blocks; creative players are skipped.
                if (p.distanceToSqr(this) < 49 && !p.isCreative())
                    p.addEffect(new MobEffectInstance(ModEffects.NULLIFIED, 40, 0, true, false, true));
            }
            Fx.ring(level, Fx.dust(0x7A7A8A, 1.4f), position().add(0, 0.2, 0), 7, 26);
        } else {
            special = 200;
        }
    }

    private void shoot(ServerLevel level, LivingEntity target) {
        ModProjectile.Kind kind;
        // An unknown shot name falls back to SPORE rather than failing.
        try { kind = ModProjectile.Kind.valueOf(foe.shot); } catch (IllegalArgumentException e) { kind = ModProjectile.Kind.SPORE; }
        anim("cast");
        Vec3 from = position().add(0, getBbHeight() * 0.8, 0);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (kind == ModProjectile.Kind.BOMB) {
            Vec3 to = target.position().add(0, 0.4, 0);
            // Bombs are lobbed to arrive in 22 ticks: a target 11 blocks away level with the foe
            // gets 0.5 per tick sideways, with an upward lift of 0.025 × 22 = 0.55 added.
            double time = 22;
            ModProjectile.fire(level, this, kind, from, new Vec3(
                (to.x - from.x) / time,
                (to.y - from.y) / time + 0.025 * time,
                (to.z - from.z) / time), damage);
        } else {
            Vec3 aim = target.getEyePosition().subtract(from).normalize();
            // Straight shots fly at 0.5 for spores and ink orbs, 1.5 for lasers and 0.9 for every
            // other kind.
            double speed = kind == ModProjectile.Kind.SPORE || kind == ModProjectile.Kind.INK_ORB ? 0.5
                : kind == ModProjectile.Kind.LASER ? 1.5 : 0.9;
            ModProjectile.fire(level, this, kind, from, aim.scale(speed), damage);
        }
        Fx.sound(level, position(), SoundEvents.WITCH_THROW, 1.0f, 0.7f);
    }

    @Override public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Staggered foes cannot land melee hits, including the hand-driven ones in
        // customServerAiStep.
        if (stagger > 0) return false;
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity living) {
            animKeep("attack");
            Later.in(level, 12, () -> { if (isAlive()) anim(""); });
            // On-hit effects apply only when the hit lands and the target is living; durations are
            // in ticks.
            if (foe.is("POISON")) living.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
            if (foe.is("BLEED")) living.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 100, 0));
            if (foe.is("WITHER")) living.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
            if (foe.is("BLOOM")) living.addEffect(new MobEffectInstance(ModEffects.BLOOM, 160, 0));
        }
        return hit;
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Dummies record the health lost, then heal to full, so the hit is measured but they
        // cannot be worn down.
        if (foe.is("DUMMY")) {
            float before = getHealth();
            boolean hit = super.hurtServer(level, source, damage);
            float dealt = before - getHealth();
            setHealth(getMaxHealth());
            if (hit && source.getEntity() instanceof ServerPlayer p && Sanctum.isSanctum(level))
                Sanctum.dummyHit(p);
            if (hit && source.getEntity() instanceof ServerPlayer p)
                p.sendOverlayMessage(Component.literal(String.format(Locale.ROOT, "%.1f damage", dealt)).withStyle(s -> s.withColor(0xFFE46A)));
            return hit;
        }
        Entity attacker = source.getEntity();
        if (hidden && attacker != null) uncover();
        // Armour and back protection are ignored while staggered, making the stagger the window
        // for full damage.
        if (stagger == 0) {
            // MARKED removes the armour cut; otherwise damage is cut to 60%.
            if (foe.is("ARMOR") && !hasEffect(ModEffects.MARKED)) damage *= 0.6f;
            if (foe.is("BACK") && attacker != null) {
                Vec3 to = Fx.flat(attacker.position().subtract(position()));
                Vec3 facing = Vec3.directionFromRotation(0, yBodyRot);
                // The flat vector points toward the attacker, so a dot product below -0.2 means
                // the hit comes from behind the body's facing and is cut to 25%; both cuts
                // together turn 10 damage into 1.5.
                if (to.dot(facing) < -0.2) {
                    damage *= 0.25f;
                    Fx.burst(level, Fx.SHARD, position().add(0, 1, 0), 6, 0.3, 0.1);
                    Fx.sound(level, position(), SoundEvents.SHIELD_BLOCK.value(), 0.6f, 0.8f);
                }
            }
        }
        boolean hit = super.hurtServer(level, source, damage);
        if (hit) {
            healthBar();
            // After a hit lands, blink-capable foes have a one-in-three chance to jump away, never
            // while staggered.
            if (foe.is("BLINK") && stagger == 0 && attacker instanceof LivingEntity living && random.nextInt(3) == 0)
                blink(level, living);
        }
        return hit;
    }

    /**
     * Tries up to 8 random spots 3 to 6 blocks around the attacker at its height, needing two air
     * blocks over a non-air block; if none fit, the foe stays put.
     */
    private void blink(ServerLevel level, LivingEntity near) {
        for (int i = 0; i < 8; i++) {
            double a = random.nextDouble() * Math.PI * 2, r = 3 + random.nextDouble() * 3;
            double x = near.getX() + Math.cos(a) * r, z = near.getZ() + Math.sin(a) * r;
            BlockPos pos = BlockPos.containing(x, near.getY(), z);
            if (level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()
                && !level.getBlockState(pos.below()).isAir()) {
                Fx.burst(level, Fx.dust(foe.colour, 1.6f), position().add(0, 1, 0), 16, 0.3, 0.02);
                teleportTo(x, near.getY(), z);
                Fx.burst(level, Fx.dust(foe.colour, 1.6f), position().add(0, 1, 0), 16, 0.3, 0.02);
                Fx.sound(level, position(), SoundEvents.ENDERMAN_TELEPORT, 0.6f, 1.5f);
                return;
            }
        }
    }

    private void healthBar() {
        // Champions show their health on the bossbar instead.
        if (mega) return;
        int bars = 10;
        // Ten segments: health 13 of 20 rounds 6.5 to 7 red bars and 3 grey, and a guard of 8.5 of
        // 17 gives 5 guard pips.
        int hp = Math.max(0, Math.round(getHealth() / getMaxHealth() * bars));
        int gd = Math.max(0, Math.round(guard / guardMax * bars));
        MutableComponent name = Component.literal(foe.name + " ").withStyle(s -> s.withColor(foe.elite() ? 0xFFC21A : 0xE8E8E8));
        name.append(Component.literal("|".repeat(hp)).withStyle(s -> s.withColor(0xE82A3A)));
        name.append(Component.literal("|".repeat(bars - hp)).withStyle(s -> s.withColor(0x3A3A44)));
        name.append(Component.literal(" " + "|".repeat(gd)).withStyle(s -> s.withColor(0xFFE46A)));
        setCustomName(name);
        setCustomNameVisible(true);
        // Starts the 100-step countdown that clears this name in customServerAiStep.
        shown = 100;
    }

    @Override public void die(DamageSource source) {
        super.die(source);
        // Dummies and client-side deaths give no cloud and no rewards.
        if (!(level() instanceof ServerLevel level) || foe.is("DUMMY")) return;
        if (foe.is("CLOUD")) {
            Fx.sound(level, position(), SoundEvents.PUFFER_FISH_BLOW_UP, 1f, 0.6f);
            Hazards.cloud(level, this, position(), 3.0, 100, Fx.dust(foe.colour, 2.4f),
                new MobEffectInstance(ModEffects.BLOOM, 100, 0), 1f);
        }
        if (source.getEntity() instanceof ServerPlayer p) {
            // Kills inside an Expedition are credited through it; otherwise the player is paid
            // directly, e.g. a tier 2 elite gives 5 × 2 × 3 = 30 xp and a second value of 4 plus 0
            // to 6.
            Expedition e = Expedition.of(p);
            if (e != null) e.kill(p, this);
            else {
                Rpg.xp(p, 5 * foe.tier * (foe.elite() ? 3 : 1));
                Rpg.gain(p, 0, foe.tier * 2 + random.nextInt(foe.tier * 3 + 1));
            }
        }
    }

    @Override public boolean causeFallDamage(double fall, float modifier, DamageSource source) {
        // Jumping and flying foes never take fall damage.
        return foe.is("LEAP") || foe.is("BOUNCE") || foe.is("FLY") ? false : super.causeFallDamage(fall, modifier, source);
    }

    /**
     * The value is the squared distance, so 9216 is 96 blocks; tagged foes and dummies are never
     * removed this way.
     */
    public boolean removeWhenFarAway(double d) { return !foe.is("DUMMY") && tag.isEmpty() && d > 9216; }
    /**
     * Hidden foes and dummies cannot be pushed, so players cannot find an ambusher by bumping it.
     */
    public boolean isPushable() { return !foe.is("DUMMY") && !hidden; }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putLong("Run", run);
        output.putString("Tag", tag);
        output.putBoolean("Hidden", hidden);
        output.putBoolean("Mega", mega);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        run = input.getLongOr("Run", 0);
        tag = input.getStringOr("Tag", "");
        // Missing data keeps the hidden state the constructor derived from the CAMO and MIMIC
        // flags.
        hidden = input.getBooleanOr("Hidden", hidden);
        // Champions are not kept across reloads.
        if (input.getBooleanOr("Mega", false)) discard();
    }
}
