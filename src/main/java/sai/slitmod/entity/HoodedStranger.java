/*
 * A stationary hooded mob that turns each server AI step to face the nearest player within 28
 * blocks and, unless camp-bound, vanishes in smoke once it is bright outside and it is past 200
 * ticks old. Damage from a player spawns a Nightwood boss in its place and removes the stranger;
 * other damage is ignored. The atCamp flag is saved and reloaded, and also decides far-away
 * despawning.
 */
package sai.slitmod.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import sai.slitmod.entity.boss.Nightwood;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.util.Fx;

/**
 * A hooded figure that stands still and watches nearby players. Unless it is placed at a camp, it
 * vanishes in a puff of smoke once it is daytime. Struck by a player, it turns into the
 * Nightwood boss.
 */
public class HoodedStranger extends GeoMob {

    /**
     * False unless set by setAtCamp or read back from save data.
     */
    private boolean atCamp;

    public HoodedStranger(EntityType<? extends HoodedStranger> type, Level level) {
        super(type, level);
        // GeoMob.groups only writes the synced value when it differs from the current one.
        groups("shroud");
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** Marks it as camp-bound: it never despawns and doesn't vanish by day. */
    public void setAtCamp() {
        this.atCamp = true;
        this.setPersistenceRequired();
    }

    @Override protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        // Stand still, facing the nearest player.
        Player near = level.getNearestPlayer(this, 28.0);
        if (near != null) {
            this.getLookControl().setLookAt(near, 30f, 30f);
            double dx = near.getX() - this.getX(), dz = near.getZ() - this.getZ();
            // atan2 measures from +X, so subtracting 90 gives Minecraft yaw, where 0 faces +Z; a
            // player at dx=0, dz=5 gives 90 - 90 = 0.
            float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90f;
            this.setYRot(yaw);
            // Body and head are set along with yaw so the whole model faces the player at once.
            this.yBodyRot = yaw;
            this.yHeadRot = yaw;
        }

        // Away from a camp, it vanishes in smoke once it is daytime.
        if (!atCamp && level.isBrightOutside() && this.tickCount > 200) {
            Fx.burst(level, Fx.SMOKE, this.position().add(0, 1, 0), 20, 0.3, 0.02);
            this.discard();
        }
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning true without calling super reports a hit but applies no damage.
        if (source.getEntity() instanceof Player) {
            reveal(level);
            return true;
        }
        return false;
    }

    private void reveal(ServerLevel level) {
        Nightwood boss = ModEntities.NIGHTWOOD.get().create(level, EntitySpawnReason.TRIGGERED);
        // If creation fails, the stranger stays and the hit still counts.
        if (boss == null) return;
        boss.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0f);
        level.addFreshEntity(boss);
        Fx.sound(level, this.position(), SoundEvents.RAVAGER_ROAR, 1.5f, 0.7f);
        Fx.burst(level, Fx.SMOKE, this.position().add(0, 1, 0), 30, 0.4, 0.04);
        for (ServerPlayer p : level.players()) {
            // 4096 is 64 squared, so only players within 64 blocks get the message.
            if (p.distanceToSqr(this) < 4096) {
                p.sendSystemMessage(Component.literal(
                        "The hood slips back... sharp teeth, white eyes. Nightwood has awoken!")
                        .withStyle(s -> s.withColor(0xAF4BFF)));
            }
        }
        this.discard();
    }

    /**
     * Camp-bound strangers are never removed for distance.
     */
    @Override public boolean removeWhenFarAway(double distSqr) { return !this.atCamp; }

    @Override public boolean isPushable() { return false; }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("AtCamp", this.atCamp);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves without the key load as not at a camp.
        this.atCamp = input.getBooleanOr("AtCamp", false);
    }
}
