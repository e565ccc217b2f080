/*
 * Runs every thrown attack as one entity type whose behaviour is chosen by a Kind value. A
 * server-side factory sets kind, damage, owner, position and velocity, mirrors the kind into
 * synced entity data so clients can pick the model, and spawns the entity. After the vanilla
 * movement step, each server tick applies an optional launch hold, homing, return-to-owner flight,
 * trails and the lifetime limit. Entity and block hits are routed through per-kind switches, and
 * most endings go through expire, which plays the kind's final effect and then removes the entity.
 * Kind, damage and age are saved and restored by enum ordinal.
 */
package sai.slitmod.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.boss.BossEntity;
import sai.slitmod.geo.GeoThing;
import sai.slitmod.reg.ModEffects;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.reg.ModItems;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Hazards;

/**
 * One projectile entity for every thrown kind.
 * The kind selects the model, the ballistics (gravity, drag, homing, returning)
 * and the effect on impact.
 */
public class ModProjectile extends ThrowableItemProjectile implements GeoThing {
    /**
     * Each constant carries a model id, a gravity per tick and a lifetime in ticks. Constants are
     * saved and synced by ordinal, so inserting or reordering them changes which kind an existing
     * saved projectile loads as.
     */
    public enum Kind {
        SHURIKEN("p_shuriken", 0.03, 100),
        BLUE_SHURIKEN("p_blue_shuriken", 0.02, 80),
        SPIKE("p_spike", 0, 70),
        ENERGY_SWORD("p_energy_sword", 0, 80),
        SLASH("p_slash", 0, 22),
        FLAIL("p_flail_ball", 0, 60),
        SPORE("p_spore", 0, 140),
        TEETH("p_teeth", 0.06, 160),
        BOMB("p_bomb", 0.05, 120),
        TIME_BOLT("p_time_bolt", 0, 120),
        MIST_ORB("p_mist_orb", 0, 70),
        INK_ORB("p_ink_orb", 0, 160),
        CARD("p_card", 0, 50),
        SPEAR("p_spear", 0.02, 100),
        BOOMERANG("p_boomerang", 0, 50),
        BLADE("p_blade", 0, 44),
        CHIP("p_chip", 0.02, 60),
        HOOK("p_hook", 0, 34),
        GOLD_KNIFE("p_gold_knife", 0.015, 100),
        POT("p_pot", 0.05, 120),
        BALL("p_ball", 0.05, 140),
        ANGEL("p_angel", 0, 150),
        BOX("p_box", 0.03, 90),
        EYE_ROCK("p_eye_rock", 0.04, 100),
        BONE("p_bone", 0.04, 100),
        KNIFE("p_knife", 0.01, 80),
        LASER("p_laser", 0, 50),
        BUTT("p_butt", 0.04, 60),
        BLOSSOM("p_blossom", 0.05, 100),
        WAFFLE("p_waffle", 0, 46),
        BULLET("p_bullet", 0, 36),
        DART("p_dart", 0, 44),
        DISC("p_disc", 0, 44),
        SHELL("p_shell", 0.05, 100);

        /**
         * Returned as is by geoModel.
         */
        final String model;
        /**
         * Read by getDefaultGravity; a zero here also turns off air drag in getAirDrag.
         */
        final double gravity;
        /**
         * Ticks until tick calls expire; returning kinds also turn back at half this value.
         */
        final int life;
        Kind(String model, double gravity, int life) {
            this.model = model;
            this.gravity = gravity;
            this.life = life;
        }

        /**
         * Kinds listed here never bounce off blocks, because onHitBlock tests this before its
         * bounce branch and only sets them returning.
         */
        boolean comesBack() {
            return this == FLAIL || this == BOOMERANG || this == BLADE
                    || this == HOOK || this == WAFFLE || this == DISC;
        }
        /**
         * Homing only starts once age is above 6, and only toward a victim within 24 blocks.
         */
        boolean homes() {
            return this == SPORE || this == INK_ORB || this == ANGEL;
        }
    }

    /**
     * Synced copy of the kind's ordinal. The server writes it in fire and on load, and clients
     * rebuild kind from it in onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(ModProjectile.class, EntityDataSerializers.INT);

    /**
     * Both sides hold this field; on a client it stays SHURIKEN until the synced KIND value
     * arrives.
     */
    private Kind kind = Kind.SHURIKEN;
    private float damage = 4f;
    /**
     * Counted only on the server, one per tick; it drives the turn-back point, trail cadence and
     * expiry.
     */
    private int age;
    private boolean returning;
    /**
     * Counts ricochets for TEETH and BALL, while pierced counts entity hits for GOLD_KNIFE and
     * DISC.
     */
    private int bounces;
    private int pierced;
    /**
     * Remaining ticks to hang in place; heldVelocity keeps the launch velocity captured when the
     * hold began.
     */
    private int hold;
    private Vec3 heldVelocity = Vec3.ZERO;
    /**
     * Entity ids already struck, so a piercing or returning projectile damages each entity at most
     * once in its life.
     */
    private final Set<Integer> alreadyHit = new HashSet<>();

    public ModProjectile(EntityType<? extends ModProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Rotation is set from the velocity before the entity is added, so the first rendered frame
     * already faces the flight direction. The given damage replaces the default of 4.
     */
    public static ModProjectile fire(ServerLevel level, LivingEntity owner, Kind kind, Vec3 from, Vec3 velocity, float damage) {
        ModProjectile p = new ModProjectile(ModEntities.PROJECTILE.get(), level);
        p.kind = kind;
        p.entityData.set(KIND, kind.ordinal());
        p.damage = damage;
        p.setOwner(owner);
        p.setPos(from.x, from.y, from.z);
        p.setDeltaMovement(velocity);
        p.aimAlong(velocity);
        level.addFreshEntity(p);
        return p;
    }

    /** Hang still in the air for a moment before flying. */
    public ModProjectile holdFor(int ticks) {
        // Must be called after fire, because it captures the velocity fire set; called earlier it
        // would launch with zero velocity when the hold ends. canHitEntity also refuses hits while
        // held.
        this.hold = ticks;
        this.heldVelocity = getDeltaMovement();
        setDeltaMovement(Vec3.ZERO);
        return this;
    }

    public Kind kind() { return kind; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(KIND, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (KIND.equals(key)) {
            // floorMod keeps the index inside the enum even for a bad value; for example, -1 maps
            // to SHELL, the last constant.
            kind = Kind.values()[Math.floorMod(entityData.get(KIND), Kind.values().length)];
        }
    }

    // ---- rendering ----

    @Override
    public String geoModel() {
        return kind.model;
    }

    @Override
    public boolean geoAims() {
        return true;
    }

    @Override
    public float geoLift() {
        return getBbHeight() * 0.5f;
    }

    /** Balls pick one of five colour groups by entity id. */
    @Override
    public String geoGroups() {
        // floorMod(id, 5) gives 0 to 4 even for negative ids, so id 12 gives "c2". expire uses the
        // same index into BALL_COLOURS, so the burst matches the model's group. Other kinds get an
        // empty group string.
        return kind == Kind.BALL ? "c" + Math.floorMod(getId(), 5) : "";
    }

    // ---- flight & sight ----

    private void aimAlong(Vec3 v) {
        // Near-zero vectors are skipped because atan2 would give a meaningless facing. Yaw is
        // atan2(x, z) in degrees, so velocity (1, 0, 0) gives yaw 90 and pitch 0. Setting the
        // previous-tick rotations too stops interpolation from a stale facing.
        if (v.lengthSqr() < 1.0e-6) return;
        float yaw = (float) (Mth.atan2(v.x, v.z) * 180.0 / Math.PI);
        float pitch = (float) (Mth.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z)) * 180.0 / Math.PI);
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yRotO = yaw;
        this.xRotO = pitch;
    }

    @Override
    protected void updateRotation() {
        // Below a speed of 0.01 the vanilla update is skipped, so a held or stalled projectile
        // keeps its last facing instead of one derived from an almost-zero vector.
        if (getDeltaMovement().lengthSqr() > 1.0e-4) {
            super.updateRotation();
        }
    }

    protected Item getDefaultItem() {
        return ModItems.EXPLOSIVE_SHURIKEN.get();
    }

    protected double getDefaultGravity() {
        // kind can only be null before this class's field initializers have run, such as during
        // the superclass constructor; the fallback equals SHURIKEN's gravity.
        return kind == null ? 0.03 : kind.gravity;
    }

    protected float getAirDrag() {
        // Kinds with gravity lose 1 percent of their speed per tick, while zero-gravity kinds keep
        // their full speed.
        return kind == null || kind.gravity != 0 ? 0.99f : 1.0f;
    }

    @Override
    public void tick() {
        // The vanilla tick moves the entity and resolves collisions first. Everything below runs
        // only on the server, so clients never advance age.
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        age++;
        Entity owner = getOwner();

        // held still until the hold runs out, then launched
        if (hold > 0) {
            // Velocity is zeroed again on every held tick. The pre-decrement makes the launch
            // happen exactly once, on the tick hold reaches zero.
            setDeltaMovement(Vec3.ZERO);
            if (--hold == 0) {
                // boss volleys re-aim at the nearest player
                LivingEntity target = owner instanceof BossEntity
                        ? level.getNearestPlayer(this, 48.0) : null;
                // For a boss owner, the direction becomes the line to the nearest player's eyes
                // within 48 blocks, keeping the speed of heldVelocity; a held speed of 1.2
                // launches at 1.2 straight at that player. With no player in range, or for any
                // other owner, the stored velocity is used unchanged.
                Vec3 go = target != null
                        ? target.getEyePosition().subtract(position()).normalize()
                        .scale(heldVelocity.length())
                        : heldVelocity;
                setDeltaMovement(go);
                aimAlong(go);
                Fx.sound(level, position(), SoundEvents.ARROW_SHOOT, 0.6f, 1.6f);
            }
        }

        if (kind.homes() && age > 6) {
            LivingEntity target = nearestVictim(level, owner, 24);
            if (target != null) {
                Vec3 want = target.position().add(0, target.getBbHeight() * 0.5, 0)
                        .subtract(position()).normalize();
                double speed = getDeltaMovement().length();
                // Each tick the direction is blended nine parts current to one part toward the
                // target's mid-height, then renormalized and rescaled to the old speed. The path
                // therefore bends gradually and the speed does not change.
                setDeltaMovement(getDeltaMovement().normalize().scale(0.9).add(want.scale(0.1))
                        .normalize().scale(speed));
            }
        }

        if (kind.comesBack()) {
            // Uses integer half of life, so a BOOMERANG with life 50 turns back from age 26. A hit
            // or a block strike can set returning earlier, and nothing clears it.
            if (age > kind.life / 2) returning = true;
            if (returning) {
                // A returning projectile with no living owner has nowhere to go, so it is removed
                // without expire's effects.
                if (owner == null || !owner.isAlive()) {
                    discard();
                    return;
                }
                Vec3 home = owner.position().add(0, owner.getBbHeight() * 0.6, 0).subtract(position());
                // Within about 1.58 blocks (2.5 squared) of the owner's point at 60 percent of
                // their height, the projectile counts as caught and is removed quietly.
                if (home.lengthSqr() < 2.5) {
                    discard();
                    return;
                }
                // Flies straight at the owner at no less than 0.9 blocks per tick, keeping any
                // higher speed.
                setDeltaMovement(home.normalize().scale(Math.max(0.9, getDeltaMovement().length())));
            }
            // the flail leaves mist along its path
            if (kind == Kind.FLAIL && age % 4 == 0) {
                Hazards.mist(level, owner, position(), 1.6, 50);
            }
            // draw the chain back to the owner
            if (kind == Kind.HOOK && owner != null && age % 2 == 0) {
                Fx.line(level, Fx.dust(0x9AA0AE, 0.7f),
                        owner.position().add(0, owner.getBbHeight() * 0.6, 0),
                        position(), 0.7);
            }
        }

        // each kind trails its own colour
        ParticleOptions trail = trail();
        // Particles are sent every other tick. ANGEL only yields a trail when age is a multiple of
        // 6, so it trails once per six ticks.
        if (trail != null && age % 2 == 0) {
            level.sendParticles(trail, getX(), getY() + 0.1, getZ(), 1, 0.05, 0.05, 0.05, 0);
        }

        // Returning kinds that have not reached their owner also expire here, with their final
        // effect.
        if (age > kind.life) {
            expire(level);
        }
    }

    /** The trail colour of each kind in flight; null for the plain ones. */
    private ParticleOptions trail() {
        return switch (kind) {
            case SHURIKEN, BOMB -> Fx.dust(0xFF8A1A, 0.9f);
            case BLUE_SHURIKEN, ENERGY_SWORD, SLASH -> Fx.dust(0x5AB8FF, 1.2f);
            case FLAIL, MIST_ORB -> Fx.dust(0x6AB8FF, 1.5f);
            case SPORE -> Fx.dust(0xD85AD0, 1.4f);
            case TIME_BOLT -> Fx.dust(0x2AF06A, 1.1f);
            case INK_ORB -> Fx.dust(0x1A1030, 1.5f);
            case SPEAR -> Fx.dust(0xFFE46A, 1.0f);
            case BOOMERANG -> Fx.dust(0xFF6A1A, 1.0f);
            case BLADE -> Fx.dust(0x7A3AD0, 1.2f);
            case GOLD_KNIFE, POT -> Fx.dust(0xFFD84A, 0.9f);
            case ANGEL -> age % 6 == 0 ? Fx.dust(0xFFFFFF, 0.8f) : null;
            case LASER -> Fx.dust(0xFF2A2A, 0.8f);
            case BLOSSOM -> Fx.dust(0xF070C8, 0.8f);
            case BULLET -> Fx.dust(0xFFE46A, 0.6f);
            case DART -> Fx.dust(0x7AD44A, 0.6f);
            case DISC -> Fx.dust(0xC8CCD8, 0.8f);
            case SHELL -> Fx.dust(0xFF8A1A, 1.0f);
            default -> null;
        };
    }

    /**
     * Starting bestD at range squared means only victims strictly inside the range count. The
     * nearest by squared distance wins, and on a tie the one found first is kept.
     */
    private LivingEntity nearestVictim(ServerLevel level, Entity owner, double range) {
        LivingEntity best = null;
        double bestD = range * range;
        for (LivingEntity e : Fx.around(level, position(), range, Hazards.victims(owner))) {
            double d = e.distanceToSqr(this);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    // ---- impact ----

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Hits are refused while the projectile is held and on any entity already in alreadyHit.
        // The target must also pass the predicate Hazards.directHit builds for the owner.
        return entity instanceof LivingEntity le
                && super.canHitEntity(entity)
                && !alreadyHit.contains(entity.getId())
                && hold <= 0
                && Hazards.directHit(getOwner()).test(le);
    }

    private DamageSource source() {
        Entity owner = getOwner();
        // The projectile is the direct source and the owner, which may be null, is the cause.
        return damageSources().thrown(this, owner);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (!(level() instanceof ServerLevel level) || !(hit.getEntity() instanceof LivingEntity target)) return;
        Entity owner = getOwner();
        // Recorded before the switch, so kinds that keep flying cannot strike the same entity
        // again.
        alreadyHit.add(target.getId());

        switch (kind) {
            // These kinds end through expire, so their expire effect follows the hit.
            case SHURIKEN, BLUE_SHURIKEN, BOMB, MIST_ORB, SPEAR, POT, EYE_ROCK, BLOSSOM, SHELL -> {
                target.hurtServer(level, source(), damage);
                expire(level);
            }
            case SLASH -> {
                // the slash passes through and carries on
                target.hurtServer(level, source(), damage);
            }
            case FLAIL -> {
                target.hurtServer(level, source(), damage);
                Fx.knock(target, position().subtract(getDeltaMovement()), 1.1, 0.35);
                returning = true;
            }
            case SPORE -> {
                target.hurtServer(level, source(), damage);
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
                expire(level);
            }
            // discard skips expire's per-kind effect, so KNIFE's expire burst only appears on
            // timeout or a block strike.
            case TEETH, CARD, KNIFE -> {
                target.hurtServer(level, source(), damage);
                target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 120, 0));
                discard();
            }
            case TIME_BOLT -> {
                target.hurtServer(level, source(), damage);
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 2));
                discard();
            }
            case INK_ORB -> {
                target.hurtServer(level, source(), damage);
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                expire(level);
            }
            case BOOMERANG -> {
                target.hurtServer(level, source(), damage);
                target.igniteForSeconds(5);
                returning = true;
            }
            case BLADE -> {
                target.hurtServer(level, source(), damage);
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
                returning = true;
            }
            case HOOK -> {
                target.hurtServer(level, source(), damage);
                // pull the target towards the owner
                if (owner != null) {
                    Vec3 pull = owner.position().add(0, 0.5, 0).subtract(target.position());
                    double d = pull.length();
                    if (d > 2.0) {
                        // Pull speed is 0.5 plus 0.13 per block of distance, capped at 1.9, with
                        // 0.3 added upward. At 10 blocks that gives 1.8, and at 15 blocks it
                        // reaches the cap. Targets within 2 blocks are not pulled.
                        Fx.setMotion(target, pull.normalize().scale(Math.min(1.9, 0.5 + d * 0.13))
                                .add(0, 0.30, 0));
                    }
                }
                Fx.sound(level, position(), SoundEvents.CHAIN_BREAK, 1, 1.2f);
                returning = true;
            }
            case GOLD_KNIFE -> {
                target.hurtServer(level, source(), damage);
                Fx.burst(level, Fx.dust(0xFFD84A, 1.0f), position(), 6, 0.2, 0);
                // pierced rises on each hit, so the knife passes through the first target and
                // expires on the second.
                if (++pierced >= 2) expire(level);
            }
            case BALL -> {
                // Knockback applies only when hurtServer reports that the damage landed.
                if (target.hurtServer(level, source(), damage)) {
                    Fx.knock(target, position().subtract(getDeltaMovement()), 0.7, 0.3);
                }
                expire(level);
            }
            case BOX -> {
                target.hurtServer(level, source(), damage);
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 110, 0));
                target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 160, 0));
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 110, 1));
                expire(level);
            }
            case BUTT -> {
                target.hurtServer(level, source(), damage);
                target.igniteForSeconds(2);
                expire(level);
            }
            case WAFFLE -> {
                target.hurtServer(level, source(), damage);
                Fx.knock(target, position().subtract(getDeltaMovement()), 0.6, 0.25);
                returning = true;
            }
            case DISC -> {
                target.hurtServer(level, source(), damage);
                Fx.burst(level, Fx.SHARD, position(), 5, 0.2, 0.1);
                // The disc turns back after its third hit; before that it keeps flying through
                // targets.
                if (++pierced >= 3) returning = true;
            }
            default -> {
                target.hurtServer(level, source(), damage);
                expire(level);
            }
        }

        // Runs after the switch, so every slash hit from a player owner gets this extra burst
        // while the slash flies on.
        if (owner instanceof Player && kind == Kind.SLASH) {
            Fx.burst(level, Fx.dust(0x9AD4FF, 1.5f), target.position().add(0, 1.0, 0), 6, 0.3, 0);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        if (!(level() instanceof ServerLevel level)) return;

        // A hook that strikes a block before returning yanks its owner toward the hit point. A
        // hook already returning falls through to the comesBack branch instead.
        if (kind == Kind.HOOK && !returning
                && getOwner() instanceof LivingEntity owner) {
            // pull the owner towards where the hook struck
            Vec3 pull = hit.getLocation().subtract(owner.position());
            double d = pull.length();
            if (d > 2.5) {
                // Speed is 0.6 plus 0.12 per block, capped at 2.2, with 0.35 added upward: 10
                // blocks gives 1.8, and 14 or more reaches the cap. Resetting fallDistance clears
                // any fall built up before the pull.
                Fx.setMotion(owner, pull.normalize().scale(Math.min(2.2, 0.6 + d * 0.12))
                        .add(0, 0.35, 0));
                owner.fallDistance = 0;
            }
            Fx.sound(level, position(), SoundEvents.CHAIN_PLACE, 1, 0.8f);
            Fx.burst(level, Fx.dust(0xC8CCD8, 1.0f), hit.getLocation(), 8, 0.15, 0);
            discard();
        } else if (kind.comesBack()) {
            returning = true;
        } else if ((kind == Kind.TEETH && bounces < 4) || (kind == Kind.BALL && bounces < 2)) {
            bounces++;
            Vec3 v = getDeltaMovement();
            // reflect off the struck face, losing some speed
            Direction face = hit.getDirection();
            if (face.getAxis() == Direction.Axis.Y) {
                // Either vertical face gives at least 0.28 upward speed. Landing at -0.5 rebounds
                // at 0.35, while landing at -0.2 is lifted to 0.28. Side faces reverse only their
                // own axis, at 70 percent.
                setDeltaMovement(v.x, Math.max(0.28, -v.y * 0.7), v.z);
            } else if (face.getAxis() == Direction.Axis.X) {
                setDeltaMovement(-v.x * 0.7, v.y, v.z);
            } else {
                setDeltaMovement(v.x, v.y, -v.z * 0.7);
            }
            Fx.sound(level, position(), kind == Kind.BALL ? SoundEvents.SLIME_SQUISH : SoundEvents.BONE_BLOCK_HIT, 0.6f, 1.6f);
        } else {
            expire(level);
        }
    }

    /**
     * Indexed by the same floorMod(id, 5) value that geoGroups uses.
     */
    private static final int[] BALL_COLOURS = {0xE8303A, 0x2A6AE8, 0xFFD21A, 0x2EB84A, 0xF070C8};

    private void expire(ServerLevel level) {
        Entity owner = getOwner();
        Vec3 at = position();
        // Every kind not listed falls to default. After the switch the entity is always discarded,
        // so expire is a one-way ending.
        switch (kind) {
            case SHURIKEN -> Hazards.blast(level, owner, at, 2.6, damage * 1.25f, 0.7);
            case BLUE_SHURIKEN -> Hazards.smokeBurst(level, owner, at, 2.6, damage * 0.6f);
            case ENERGY_SWORD -> Fx.burst(level, Fx.dust(0x5AB8FF, 1.6f), at, 10, 0.3, 0);
            case SLASH -> Fx.burst(level, Fx.dust(0x9AD4FF, 1.4f), at, 4, 0.2, 0);
            case SPORE -> Fx.burst(level, Fx.dust(0xD85AD0, 1.6f), at, 10, 0.3, 0);
            case BOMB -> Hazards.blast(level, owner, at, 3.4, damage, 0.9);
            case MIST_ORB -> Hazards.mist(level, owner, at, 3.0, 120);
            case INK_ORB -> Fx.burst(level, Fx.dust(0x1A1030, 2.0f), at, 14, 0.3, 0);
            case SPEAR -> {
                Hazards.bolt(level, owner, at, 3.0, damage);
                // boss spears send four lightning lines out along the diagonals
                if (owner instanceof BossEntity) {
                    // The four lines run at 45, 135, 225 and 315 degrees. Along each line, victims
                    // within 1 block of the points at 1.5, 3, 4.5 and 6 blocks take 60 percent
                    // damage as lightning; 7.5 is past the 7.0 limit.
                    for (int i = 0; i < 4; i++) {
                        double a = i * Math.PI / 2 + Math.PI / 4;
                        Vec3 end = at.add(Math.cos(a) * 7.0, 0, Math.sin(a) * 7.0);
                        Fx.line(level, Fx.dust(0xFFE46A, 1.2f), at.add(0, 0.2, 0), end.add(0, 0.2, 0), 0.4);
                        for (double d = 1.5; d <= 7.0; d += 1.5) {
                            for (LivingEntity e : Fx.around(level, at.add(Math.cos(a) * d, 0, Math.sin(a) * d),
                                    1.0, Hazards.victims(owner))) {
                                e.hurtServer(level, level.damageSources().lightningBolt(), damage * 0.6f);
                            }
                        }
                    }
                }
            }
            case CHIP -> {
                Fx.sound(level, at, SoundEvents.BONE_BLOCK_HIT, 0.4f, 2.0f);
                Fx.burst(level, Fx.dust(0xF0B040, 0.8f), at, 6, 0.15, 0);
            }
            case POT -> {
                Fx.sound(level, at, SoundEvents.GLASS_BREAK, 1.0f, 0.8f);
                Fx.sound(level, at, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8f, 0.7f);
                Fx.burst(level, Fx.dust(0xFFD84A, 1.6f), at, 40, 1.0, 0.1);
                FxEntity.ring(level, at, 3.0, "gold");
                for (LivingEntity e : Fx.around(level, at, 3.2, Hazards.victims(owner))) {
                    e.hurtServer(level, source(), damage * 0.5f);
                }
            }
            case BALL -> {
                Fx.sound(level, at, SoundEvents.BUBBLE_POP, 0.8f, 0.8f);
                Fx.burst(level, Fx.dust(BALL_COLOURS[Math.floorMod(getId(), 5)], 1.3f), at, 8, 0.2, 0);
            }
            case ANGEL -> Fx.burst(level, Fx.dust(0xFFFFFF, 1.2f), at, 8, 0.2, 0);
            case BOX -> Fx.burst(level, Fx.dust(0xB08850, 1.4f), at, 10, 0.3, 0);
            case EYE_ROCK -> {
                Fx.sound(level, at, SoundEvents.STONE_BREAK, 1.2f, 0.7f);
                Fx.burst(level, Fx.dust(0x7A746C, 1.8f), at, 24, 0.7, 0.05);
                FxEntity.ring(level, at, 2.4, "white");
                for (LivingEntity e : Fx.around(level, at, 2.6, Hazards.victims(owner))) {
                    e.hurtServer(level, source(), damage * 0.6f);
                }
            }
            case BONE, KNIFE -> Fx.burst(level, Fx.dust(0xE8DCC0, 0.9f), at, 5, 0.15, 0);
            case LASER -> Fx.burst(level, Fx.dust(0xFF2A2A, 1.2f), at, 6, 0.15, 0);
            case BLOSSOM -> {
                Fx.sound(level, at, SoundEvents.GLASS_BREAK, 0.9f, 1.4f);
                Fx.burst(level, Fx.dust(0xF070C8, 1.5f), at, 40, 1.2, 0.05);
                FxEntity.ring(level, at, 3.0, "pink");
                for (LivingEntity e : Fx.around(level, at, 3.2, Hazards.victims(owner))) {
                    e.hurtServer(level, source(), damage * 0.7f);
                }
                // Any player within 4 blocks gets Regeneration at amplifier 1 for 80 ticks, with
                // no owner check, while the damage above uses the victims filter.
                for (LivingEntity e : Fx.around(level, at, 4.0, x -> x instanceof Player)) {
                    e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 1));
                }
            }
            case BULLET -> Fx.burst(level, Fx.SPARK, at, 3, 0.1, 0);
            case DART -> Fx.burst(level, Fx.dust(0x7AD44A, 0.8f), at, 3, 0.1, 0);
            case SHELL -> Hazards.blast(level, owner, at, 3.2, damage, 0.8);
            // every other kind ends in a small puff of dust
            default -> Fx.burst(level, Fx.dust(0xC8CCD8, 0.8f), at, 4, 0.1, 0);
        }
        discard();
    }

    // ---- persistence ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Kind is stored by ordinal, so the order of the Kind constants decides how saves load.
        output.putInt("Kind", kind.ordinal());
        output.putFloat("Damage", damage);
        output.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Uses the same floorMod guard as onSyncedDataUpdated, and writing KIND afterwards sends
        // the loaded kind to clients. Missing keys fall back to SHURIKEN, 4 damage and age 0.
        kind = Kind.values()[Math.floorMod(input.getIntOr("Kind", 0), Kind.values().length)];
        entityData.set(KIND, kind.ordinal());
        damage = input.getFloatOr("Damage", 4f);
        age = input.getIntOr("Age", 0);
    }
}
