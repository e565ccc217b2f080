package sai.slitmod.util;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.FxEntity;

/**
 * Particle and sound helpers.
 *
 * <p>All coloured particles here are {@link DustParticleOptions}, which take an arbitrary RGB colour.
 */
public final class Fx {

    private Fx() {
    }

    /** An arbitrary-colour dust particle of the given size. */
    public static ParticleOptions dust(int rgb, float size) {
        return new DustParticleOptions(rgb, size);
    }

    /* --- named shades, so ability code reads as intent rather than hex --------------------- */

    public static final ParticleOptions SMOKE = dust(0x34343E, 2.6f);
    public static final ParticleOptions PUFF = dust(0xE4E6F0, 2.2f);
    public static final ParticleOptions EMBER = dust(0xFF8A1A, 1.3f);
    public static final ParticleOptions SPARK = dust(0xFFE46A, 0.9f);
    public static final ParticleOptions SHARD = dust(0xC8CCD8, 0.8f);
    public static final ParticleOptions CUT = dust(0xF4F4FF, 1.8f);
    public static final ParticleOptions INK = dust(0x1A1030, 2.2f);
    public static final ParticleOptions GLINT = dust(0xFFFFFF, 1.0f);
    public static final ParticleOptions SCREAM = dust(0xE82A3A, 3.0f);
    public static final ParticleOptions BOOM = dust(0xFFC040, 3.2f);
    public static final ParticleOptions GLARE = dust(0xFFFFE0, 4.0f);

    /* --- emit ------------------------------------------------------------------------------ */

    /** A burst of particles. {@code spread} is the spread in blocks, {@code speed} the particle speed. */
    public static void burst(ServerLevel level, ParticleOptions p, Vec3 at, int count, double spread, double speed) {
        // The bright effects are given extra bulk; BOOM also gets a cloud of smoke.
        if (p == BOOM || p == GLARE || p == CUT) {
            // Only these three instances get the boost, matched by identity, so a fresh dust() of
            // the same colour is not boosted. CUT gets six times the count and BOOM or GLARE
            // twelve, with spread raised to at least 0.5 or 0.7. Example: blast() asks for 2 BOOM
            // with spread 0.5, which becomes 24 at spread 0.7.
            count *= p == CUT ? 6 : 12;
            spread = Math.max(spread, p == CUT ? 0.5 : 0.7);
            if (p == BOOM) {
                // The smoke count is half of the already multiplied count, so 2 BOOM brings 12
                // smoke particles.
                level.sendParticles(SMOKE, at.x, at.y, at.z, count / 2, spread, spread, spread, 0);
            }
        }
        level.sendParticles(p, at.x, at.y, at.z, count, spread, spread, spread, speed);
    }

    /** A flat ring of particles at the given radius. */
    public static void ring(ServerLevel level, ParticleOptions p, Vec3 centre, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // The points are spaced evenly around the full circle. With points at zero or below,
            // nothing is sent.
            double a = i * Math.PI * 2 / points;
            level.sendParticles(p,
                    centre.x + Math.cos(a) * radius, centre.y, centre.z + Math.sin(a) * radius,
                    1, 0, 0, 0, 0);
        }
    }

    /** A particle trail between two points. */
    public static void line(ServerLevel level, ParticleOptions p, Vec3 from, Vec3 to, double step) {
        Vec3 d = to.subtract(from);
        // At least one segment, so both ends always get a particle: n + 1 in all. Example: 3
        // blocks at step 0.5 gives n = 6, so 7 particles. Step must be positive.
        int n = Math.max(1, (int) (d.length() / step));
        for (int i = 0; i <= n; i++) {
            Vec3 at = from.add(d.scale(i / (double) n));
            level.sendParticles(p, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }
    }

    /* --- sound ----------------------------------------------------------------------------- */

    public static void sound(Level level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // The null player means every nearby player hears it. It plays under the hostile volume
        // slider.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.HOSTILE, volume, pitch);
    }

    /* --- messaging ------------------------------------------------------------------------- */

    /** A screen title with subtitle and timings. */
    public static void title(ServerPlayer player, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        // Timings are in ticks. The subtitle goes before the title because the client shows a
        // subtitle only once a title arrives.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    /* --- a thunderbolt --------------------------------------------------------------------- */

    /** A lightning strike: the bolt entity, a gold ring, sparks and the impact sound. Deals no damage. */
    public static void lightning(ServerLevel level, Vec3 at) {
        // The bolt gets a random yaw in [0, 360).
        FxEntity.spawn(level, "fx_bolt", "strike", at,
                        level.getRandom().nextFloat() * 360, 9)
                .size(2.4f);
        FxEntity.ring(level, at, 2.2, "gold");
        burst(level, SPARK, at.add(0, 0.5, 0), 24, 0.8, 0);
        sound(level, at, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.6f, 1.1f);
    }

    /* --- entities -------------------------------------------------------------------------- */

    /** Living things inside a radius that pass {@code ok}. */
    public static List<LivingEntity> around(Level level, Vec3 centre, double radius, Predicate<LivingEntity> ok) {
        // A cube is used for the fast lookup and then trimmed to a sphere by the squared distance
        // to the entity's feet, which avoids a square root.
        AABB box = new AABB(centre.x - radius, centre.y - radius, centre.z - radius,
                centre.x + radius, centre.y + radius, centre.z + radius);
        // ok is tested only on living entities already inside the sphere.
        return level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && e.position().distanceToSqr(centre) <= radius * radius && ok.test(e));
    }

    /** Throws {@code e} away from {@code from} with {@code strength}, lifting it by {@code up}. */
    public static void knock(Entity e, Vec3 from, double strength, double up) {
        // The push is horizontal only, so a height difference never weakens it. The vertical part
        // is set to up, replacing the current motion.
        Vec3 d = new Vec3(e.getX() - from.x, 0, e.getZ() - from.z);
        // An entity within 0.01 blocks of the point is only lifted, because a zero vector cannot
        // be normalised.
        d = d.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 0) : d.normalize();
        setMotion(e, new Vec3(d.x * strength, up, d.z * strength));
    }

    /**
     * Sets the motion of {@code e} and marks it for syncing; players are also sent the motion
     * packet directly.
     */
    public static void setMotion(Entity e, Vec3 motion) {
        e.setDeltaMovement(motion);
        // Player movement is computed by the client, so a player also gets the velocity sent
        // straight to its connection.
        e.needsSync = true;
        if (e instanceof ServerPlayer sp) {
            sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
        }
    }

    /**
     * Where the caster's look line ends: the position of the first living entity on it, else the
     * first block hit, else the point at {@code range}.
     */
    public static Vec3 lookTarget(LivingEntity who, double range) {
        Vec3 eye = who.getEyePosition();
        Vec3 end = eye.add(who.getLookAngle().scale(range));
        // Blocks are traced first so the entity search stops at the first wall, and living things
        // behind it are never picked.
        BlockHitResult block = who.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, who));
        Vec3 stop = block.getType() == HitResult.Type.MISS ? end : block.getLocation();
        // The search box covers the whole look ray plus 1 block. It excludes the caster and dead
        // entities, and only hits closer than the block stop count.
        EntityHitResult hit = ProjectileUtil
                .getEntityHitResult(who, eye, stop,
                        who.getBoundingBox().expandTowards(who.getLookAngle().scale(range)).inflate(1.0),
                        e -> e instanceof LivingEntity && e.isAlive() && e != who, eye.distanceToSqr(stop));
        // This returns the target's feet position, not the point where the ray met it.
        return hit != null ? hit.getEntity().position() : stop;
    }

    /** A horizontal-only copy of a direction, normalised; {@code (0, 0, 1)} if it had no horizontal part. */
    public static Vec3 flat(Vec3 v) {
        Vec3 f = new Vec3(v.x, 0, v.z);
        // The squared-length threshold means a horizontal length under 0.001, so looking straight
        // up or down yields (0, 0, 1).
        return f.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : f.normalize();
    }
}
