package sai.slitmod.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.geo.GeoThing;
import sai.slitmod.reg.ModEntities;

/**
 * A purely cosmetic entity that renders one geo animation and removes itself once its lifetime
 * is over.
 *
 * <p>Construction goes through {@link #spawn}/{@link #aimed}, both server-side. The model, anim,
 * groups, size and aim flag all live in {@link SynchedEntityData}, so updating {@code entityData}
 * after spawn keeps the effect in sync on the client.
 */
public class FxEntity extends Entity implements GeoThing {

    private static final EntityDataAccessor<String> MODEL  = SynchedEntityData.defineId(FxEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> ANIM   = SynchedEntityData.defineId(FxEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> GROUPS = SynchedEntityData.defineId(FxEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float>  SIZE   = SynchedEntityData.defineId(FxEntity.class, EntityDataSerializers.FLOAT);
    /** Set for effects spawned through {@link #aimed}, which are oriented along their direction. */
    private static final EntityDataAccessor<Boolean> AIMS  = SynchedEntityData.defineId(FxEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Lifetime in ticks. It is not saved, nor is follow, so a reloaded effect falls back to 20
     * ticks and stops following.
     */
    private int life = 20;
    /** When {@link #follow} is set, this entity is re-seated onto the target every tick at
     *  {@code target.getY() + followUp}. */
    private Entity follow;
    private double followUp;

    public FxEntity(EntityType<? extends FxEntity> type, Level level) {
        super(type, level);
        // Skips block collision, so the effect can sit inside terrain or inside a followed entity.
        this.noPhysics = true;
    }

    /** Raw spawn with the given yaw and no pitch. */
    public static FxEntity spawn(ServerLevel level, String model, String anim, Vec3 at, float yaw, int life) {
        FxEntity e = new FxEntity(ModEntities.FX.get(), level);
        e.entityData.set(MODEL, model);
        e.entityData.set(ANIM, anim);
        e.life = life;
        // Data and position are set before addFreshEntity, so clients get them with the spawn.
        e.snapTo(at.x, at.y, at.z, yaw, 0f);
        level.addFreshEntity(e);
        return e;
    }

    /** Flat shockwave ring centred at {@code at}, scaled so its 0.45-block radius lands
     *  at {@code radius}. */
    public static FxEntity ring(ServerLevel level, Vec3 at, double radius, String groups) {
        // 13-tick burst. The model ring has a 0.45-block radius, so radius 0.9 gives size 2.0.
        return spawn(level, "fx_ring", "burst", at, 0f, 13)
                .groups(groups).size((float) (radius / 0.45));
    }

    /** Spawn with yaw and pitch taken from {@code dir}, and mark the effect as aimed.
     *  {@code dir} need not be normalised. */
    public static FxEntity aimed(ServerLevel level, String model, String anim, Vec3 at, Vec3 dir, int life) {
        // Yaw in degrees: dir (0,0,1) gives 0 and (1,0,0) gives 90. A zero vector gives yaw 0 and
        // pitch 0, because atan2(0,0) is 0.
        float yaw   = (float) (Math.atan2(dir.x, dir.z) * 180.0 / Math.PI);
        // Pitch is positive when dir points up: (1,1,0) gives 45 and (0,1,0) gives 90.
        float pitch = (float) (Math.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)) * 180.0 / Math.PI);
        FxEntity e = new FxEntity(ModEntities.FX.get(), level);
        e.entityData.set(MODEL, model);
        e.entityData.set(ANIM, anim);
        e.entityData.set(AIMS, true);
        e.life = life;
        e.snapTo(at.x, at.y, at.z, yaw, pitch);
        level.addFreshEntity(e);
        return e;
    }

    public FxEntity anim(String anim) { this.entityData.set(ANIM, anim); return this; }

    public FxEntity groups(String groups) { this.entityData.set(GROUPS, groups); return this; }

    public FxEntity size(float size) { this.entityData.set(SIZE, size); return this; }

    /** Re-seat this entity onto {@code target} every server tick until the target dies
     *  or the lifetime expires. */
    public FxEntity follow(Entity target, double yOffset) { this.follow = target; this.followUp = yOffset; return this; }

    /**
     * Defaults are an unscaled size of 1 and no aim. spawn() leaves AIMS false.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(MODEL, "");
        builder.define(ANIM, "");
        builder.define(GROUPS, "");
        builder.define(SIZE, 1f);
        builder.define(AIMS, false);
    }

    @Override public boolean geoAims() { return this.entityData.get(AIMS); }

    @Override public void tick() {
        super.tick();
        // Follow and expiry run only on the server. The entity's own removal and movement reach
        // clients.
        if (this.level().isClientSide()) return;
        if (this.follow != null) {
            // A dead target ends the effect at once, even with lifetime left.
            if (!this.follow.isAlive()) { this.discard(); return; }
            this.setPos(this.follow.getX(), this.follow.getY() + this.followUp, this.follow.getZ());
        }
        // The comparison is strict, so the effect is still present on the tick where tickCount
        // equals life.
        if (this.tickCount > this.life) this.discard();
    }

    @Override public String geoModel()  { return this.entityData.get(MODEL); }
    @Override public String geoAnim()   { return this.entityData.get(ANIM);  }
    /**
     * Seconds of entity age at 20 ticks per second: tick 10 with partialTick 0.5 gives 0.525.
     */
    @Override public float  geoAnimTime(float partialTick) { return (this.tickCount + partialTick) / 20f; }
    @Override public String geoGroups() { return this.entityData.get(GROUPS); }
    @Override public float  geoSize()   { return this.entityData.get(SIZE); }

    /** Cosmetic only -- never hittable. */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    /**
     * Nothing is persisted; see life.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
}
