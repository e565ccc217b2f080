// Stand-in for Minecraft's Entity: position, motion (falls onto the block below), synched data, tags, attachments, tracking.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    public enum RemovalReason { KILLED, DISCARDED, CHANGED_DIMENSION }

    private static int nextId;

    private final EntityType<?> type;
    private Level level;
    private final int id = ++nextId;
    protected final RandomSource random = RandomSource.create();
    private UUID uuid = new UUID(random.nextLong(), random.nextLong());
    protected final SynchedEntityData entityData;
    public int tickCount;
    public boolean noPhysics;
    /** Set when motion changed in a way the client must hear about; nothing reads it in the stand-in. */
    public boolean needsSync;
    public double fallDistance;
    public boolean horizontalCollision;
    /** Ticks during which a living entity only takes damage above the last hit (see LivingEntity.hurtServer). */
    public int invulnerableTime;
    public float yRotO, xRotO;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, noGravity, invisible, silent, customNameVisible, permanentlyInvulnerable, shiftKeyDown;
    private Component customName;
    private RemovalReason removalReason;
    private int remainingFireTicks;
    private final Set<ServerPlayer> seenBy = new LinkedHashSet<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(ValueInput input);
    protected abstract void addAdditionalSaveData(ValueOutput output);

    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    // ---- identity ------------------------------------------------------------------------

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    /** Stand-in: moves the entity to another level (dimension change); the levels keep their lists. */
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    public Component getName() { return customName != null ? customName : Component.translatable(type.getDescriptionId()); }
    public Component getDisplayName() { return getName(); }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }


    // ---- position and rotation ----------------------------------------------------------------

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 at) { setPos(at.x, at.y, at.z); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); fallDistance = 0; }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getBbWidth() { return type.getWidth() * scale(); }
    public float getBbHeight() { return type.getHeight() * scale(); }
    public float getEyeHeight() { return type.getEyeHeight() * scale(); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }

    private float scale() { return this instanceof LivingEntity living ? living.getScale() : 1f; }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 at) { return position().distanceToSqr(at); }
    public double distanceToSqr(double x, double y, double z) { return distanceToSqr(new Vec3(x, y, z)); }

    // ---- motion ---------------------------------------------------------------------------

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); needsSync = true; }
    public boolean onGround() { return onGround; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public double getGravity() { return noGravity ? 0.0 : getDefaultGravity(); }
    /** How high a step this entity climbs while walking. */
    public float maxUpStep() { return 0f; }

    /** Moves by {@code motion}: a solid block at the feet stops horizontal motion (or is stepped onto), falling stops
     *  on top of the block below, rising stops under a ceiling. No other collision. */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) { setPos(x + motion.x, y + motion.y, z + motion.z); return; }
        double nx = x + motion.x, ny = y + motion.y, nz = z + motion.z;
        horizontalCollision = false;
        if ((motion.x != 0 || motion.z != 0) && solid(nx, y + 0.01, nz)) {
            if (maxUpStep() >= 0.5f && !solid(nx, y + 1.01, nz)) ny = Math.max(ny, Math.floor(y + 0.01) + 1);
            else { nx = x; nz = z; horizontalCollision = true; }
        }
        if (!level.getWorldBorder().isWithinBounds(nx, nz)) { nx = x; nz = z; horizontalCollision = true; }
        boolean landed = false;
        if (ny <= y) {
            for (int by = (int) Math.floor(y - 1.0E-7); by >= (int) Math.floor(ny); by--) {
                if (solid(nx, by + 0.5, nz)) { ny = by + 1; landed = true; break; }
            }
        } else if (solid(nx, ny + getBbHeight(), nz)) {
            ny = y;
            deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        }
        if (ny < y) fallDistance += y - ny;
        setPos(nx, ny, nz);
        onGround = landed;
        if (landed) {
            if (deltaMovement.y < 0) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
            if (fallDistance > 0) causeFallDamage(fallDistance, 1f, damageSources().fall());
            fallDistance = 0;
        }
    }

    private boolean solid(double px, double py, double pz) {
        BlockPos pos = BlockPos.containing(px, py, pz);
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource source) { return false; }

    // ---- state ----------------------------------------------------------------------------

    public boolean isAlive() { return removalReason == null; }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        for (ServerPlayer p : List.copyOf(seenBy)) stopSeenByPlayer(p);
        seenBy.clear();
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isPushable() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public void setInvulnerableTime(int ticks) { invulnerableTime = ticks; }
    /** While set, only damage that bypasses invulnerability hurts. */
    public void setPermanentlyInvulnerable(boolean invulnerable) { permanentlyInvulnerable = invulnerable; }
    /**
     * Only the invulnerable flag is checked here; Minecraft's check also treats a removed entity
     * as invulnerable and spares fire-immune entities from fire damage.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return permanentlyInvulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }
    public boolean isPassenger() { return false; }
    public boolean canUsePortal(boolean allowPassengers) { return true; }
    public boolean fireImmune() { return type.fireImmune(); }

    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, Math.round(seconds * 20)); }
    public void clearFire() { remainingFireTicks = 0; }
    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }

    /** Drops {@code stack} as an item entity at this entity's feet. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        // Unlike Minecraft, the dropped item gets no default pickup delay.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(EntityType.ITEM, level);
        item.setItem(stack);
        item.setPos(x, y, z);
        level.addFreshEntity(item);
        return item;
    }

    /** Sounds are not played by the stand-in. */
    public void playSound(SoundEvent sound, float volume, float pitch) {}

    /** Damage: plain entities ignore it. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    // ---- ticking and tracking ------------------------------------------------------------------

    public void tick() { baseTick(); }

    /** Counts the tick, burns, and starts/stops being seen by the level's players within tracking range. */
    public void baseTick() {
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Fire here only counts down by one per tick; water, rain and lava never put it out, and
        // fire-immune entities do not burn off faster, all of which Minecraft's base tick handles.
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && isOnFire() && level instanceof ServerLevel sl) hurtServer(sl, damageSources().onFire(), 1f);
            remainingFireTicks--;
        }
        // Tracking is decided in this stub's own tick by comparing each other player's squared
        // distance with the type's range squared, whereas Minecraft keeps tracking in the server's
        // chunk map and caps it by view distance.
        if (level instanceof ServerLevel sl && isAlive()) {
            double range = type.trackingRange();
            for (ServerPlayer p : sl.players()) {
                if (p == this) continue;
                boolean near = p.isAlive() && p.distanceToSqr(this) < range * range;
                if (near && seenBy.add(p)) startSeenByPlayer(p);
                else if (!near && seenBy.remove(p)) stopSeenByPlayer(p);
            }
            seenBy.removeIf(p -> p.level() != level && untrack(p));
        }
    }

    private boolean untrack(ServerPlayer p) { stopSeenByPlayer(p); return true; }

    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}

    @Override public String toString() {
        return getClass().getSimpleName() + "#" + id + "[" + type + " @ " + String.format("%.1f, %.1f, %.1f", x, y, z) + "]";
    }
}
