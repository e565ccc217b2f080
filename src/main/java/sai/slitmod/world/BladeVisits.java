package sai.slitmod.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.BladeNpc;
import sai.slitmod.entity.boss.Oculaspora;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.rpg.Talk;
import sai.slitmod.util.Fx;

/// Blade's visits: after dark he may drop in near a player on the surface,
/// and he can also land in the Lab's hangar to set up shop.
public final class BladeVisits {
    private BladeVisits() {}

    private static boolean primed;
    private static boolean wasNight;
    private static int ticks;

    /// Minecraft night: clock time after sunset, before sunrise.
    public static boolean isNight(ServerLevel level) {
        // floorMod keeps the time in 0..23999 even if the clock is negative, so the night window
        // 13000..22999 holds after wrapping.
        long t = Math.floorMod(level.getServer().overworld().getOverworldClockTime(), 24000L);
        return t >= 13000 && t < 23000;
    }

    /// Checked once a second: a one-in-three shot at landing when the sun sets.
    public static void tick(MinecraftServer server) {
        // At 20 ticks per second this runs once a second.
        if (++ticks % 20 != 0) return;
        ServerLevel level = server.overworld();
        boolean night = isNight(level);
        // The first check only records the state, so a server that starts at night does not count
        // as a sunset.
        if (!primed) { primed = true; wasNight = night; return; }
        // Only the day-to-night edge can trigger a landing, so there is at most one roll per
        // night.
        if (night && !wasNight && level.getRandom().nextInt(3) == 0) arrive(level, null);
        wasNight = night;
    }

    /// Forget the day/night state (fresh world): the next check re-primes it
    /// instead of reading it as an arrival.
    public static void reset() { primed = false; }

    /// Lands Blade near the given player, or a random living one if none is
    /// given; skipped if a Blade is already within 96 blocks of them.
    public static boolean arrive(ServerLevel level, ServerPlayer near) {
        if (near == null) {
            List<ServerPlayer> anyone = new ArrayList<>();
            for (ServerPlayer p : level.players()) if (p.isAlive() && !p.isSpectator()) anyone.add(p);
            if (anyone.isEmpty()) return false;
            near = anyone.get(level.getRandom().nextInt(anyone.size()));
        }
        // inflate makes a box, so the 96-block limit applies per axis and is not a sphere.
        if (!level.getEntities(ModEntities.BLADE.get(), near.getBoundingBox().inflate(96),
                Entity::isAlive).isEmpty()) return false;
        // Drop 4-9 blocks off to the side of the target, on solid ground.
        for (int i = 0; i < 16; i++) {
            double a = level.getRandom().nextDouble() * Math.PI * 2;
            double d = 4 + level.getRandom().nextDouble() * 5;
            double x = near.getX() + Math.cos(a) * d;
            double z = near.getZ() + Math.sin(a) * d;
            // A null height means no ground there, so this angle is dropped and another is tried,
            // up to 16 in all.
            Double y = Oculaspora.groundY(level, x, near.getY() + 1, z);
            if (y == null) continue;
            BladeNpc blade = ModEntities.BLADE.get().create(level, EntitySpawnReason.TRIGGERED);
            if (blade == null) return false;
            // Yaw turns Blade to face the player. With the player due east (+x), atan2 gives 0 and
            // the yaw is -90, which faces +x.
            float yaw = (float) (Math.atan2(near.getZ() - z, near.getX() - x) * 180 / Math.PI) - 90;
            blade.snapTo(x, y, z, yaw, 0);
            blade.setVisiting();
            level.addFreshEntity(blade);
            Vec3 at = blade.position();
            Fx.burst(level, Fx.dust(0xFFD84A, 1.4f), at.add(0, 1, 0), 30, 0.5, 0.05);
            Fx.sound(level, at, SoundEvents.EXPERIENCE_ORB_PICKUP, 1f, 0.5f);
            announce(level, "Blade has arrived! Grab your wallet...");
            return true;
        }
        return false;
    }

    /// Blade lands in the Hangar and sets up shop. With {@code always} the
    /// dice are skipped, but never the lone-instance rule.
    public static boolean toLab(ServerLevel lab, boolean always) {
        if (!always && lab.getRandom().nextInt(3) != 0) return false;
        // The one-Blade check uses a fixed box around the hangar area, whatever the chance roll
        // did.
        if (!lab.getEntitiesOfClass(BladeNpc.class,
                new AABB(-40, 50, -30, 40, 90, 30), Entity::isAlive).isEmpty()) return false;
        BladeNpc blade = ModEntities.BLADE.get().create(lab, EntitySpawnReason.TRIGGERED);
        if (blade == null) return false;
        Vec3 at = Lab.HANGAR;
        blade.snapTo(at.x, at.y, at.z, 180, 0);
        // 12000 ticks is ten minutes at 20 ticks per second.
        blade.visitLab(12000); // a full stay
        lab.addFreshEntity(blade);
        Fx.burst(lab, Fx.dust(0xFFD84A, 1.6f), at.add(0, 1, 0), 60, 0.8, 0.08);
        Fx.sound(lab, at, SoundEvents.ELYTRA_FLYING, 1f, 1.4f);
        for (ServerPlayer p : lab.players()) {
            Talk.scene(java.util.List.of(p),
                    "blade", "Hellooo, Color Entity Lab! Blade-a-thon Chips Incorporated has landed in your hangar!",
                    "felix", "+10 Oh no. He's parked on the landing pad again.",
                    "blade", "Come and see what I brought! Bring Scrap! Bring ALL the Scrap!");
        }
        return true;
    }

    public static void announce(ServerLevel level, String text) {
        Component msg = Component.literal(text).withStyle(s -> s.withColor(0x327DFF));
        // This goes to every player on the server, not just those in the given level.
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) p.sendSystemMessage(msg);
    }
}
