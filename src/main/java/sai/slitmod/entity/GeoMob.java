package sai.slitmod.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import sai.slitmod.geo.AnimTracker;
import sai.slitmod.geo.GeoAnimated;

/**
 * Base for geo-animated mobs: the animation and group state live in synced data, and the
 * client-side tracker is updated whenever the animation changes.
 */
public abstract class GeoMob extends PathfinderMob implements GeoAnimated {

    private static final EntityDataAccessor<String> ANIM   = SynchedEntityData.defineId(GeoMob.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> GROUPS = SynchedEntityData.defineId(GeoMob.class, EntityDataSerializers.STRING);

    private final AnimTracker tracker = new AnimTracker();
    private int animCounter;
    /**
     * The name without the counter suffix, compared by animKeep. It is not synced, so it reflects
     * only calls made on this side.
     */
    private String animName = "";

    protected GeoMob(EntityType<? extends GeoMob> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM, "");
        builder.define(GROUPS, "");
    }

    /** Plays {@code name}; playing the same name again restarts it. */
    public void anim(String name) {
        this.animName = name;
        // The counter suffix makes every call a new value ("attack#3", then "attack#4"), so
        // clients see a change and restart even the same animation. An empty name is sent bare.
        this.entityData.set(ANIM, name.isEmpty() ? "" : name + "#" + ++this.animCounter);
    }

    /** Starts {@code name} only if it isn't already the current state (steady loops). */
    public void animKeep(String name) {
        if (!this.animName.equals(name)) anim(name);
    }

    public void groups(String groups) {
        // Compared first, so repeated calls with the same groups leave the data untouched.
        if (!groups.equals(this.entityData.get(GROUPS))) this.entityData.set(GROUPS, groups);
    }

    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only clients drive the tracker. It starts from the local tickCount when the new value
        // arrives.
        if (ANIM.equals(key) && this.level().isClientSide()) {
            this.tracker.set(this.entityData.get(ANIM), this.tickCount);
        }
    }

    @Override public AnimTracker animTracker() { return this.tracker; }
    @Override public String geoGroups() { return this.entityData.get(GROUPS); }
}
