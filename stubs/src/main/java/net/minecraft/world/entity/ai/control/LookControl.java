// Stand-in for Minecraft's LookControl: turns a mob's head towards where it wants to look.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float yMax, float xMax) { wanted = entity.getEyePosition(); }

    public void setLookAt(double x, double y, double z) { wanted = new Vec3(x, y, z); }

    /** Turns the head (at once) to the wanted point, then forgets it. */
    public void tick() {
        if (wanted == null) return;
        double dx = wanted.x - mob.getX(), dz = wanted.z - mob.getZ();
        mob.yHeadRot = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90;
        wanted = null;
    }
}
