// Stand-in for Minecraft's ProjectileUtil: finds the first entity whose box a line passes through.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The entity (other than {@code source}) met first on from..to, within maxDistSqr of from; null if none. */
    public static EntityHitResult getEntityHitResult(Entity source, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter, double maxDistSqr) {
        Entity best = null;
        Vec3 bestAt = null;
        double bestD = maxDistSqr;
        for (Entity e : source.level().getEntities(source, area, filter)) {
            // Minecraft pads each box by the entity's pick radius, zero for most entities, not a
            // fixed 0.3.
            Vec3 at = clip(e.getBoundingBox().inflate(0.3), from, to);
            if (at == null) continue;
            double d = from.distanceToSqr(at);
            if (d < bestD) {
                bestD = d;
                best = e;
                bestAt = at;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestAt);
    }

    /** Where the segment enters the box (from itself if it starts inside); null if it misses. */
    private static Vec3 clip(AABB box, Vec3 from, Vec3 to) {
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        double[] p = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) {
                if (p[i] < lo[i] || p[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return null;
        }
        return from.add(to.subtract(from).scale(tMin));
    }
}
