/*
 * Drives two overworld spawners from one server tick counter. tick calls someoneNew every 600
 * ticks, and at night outside peaceful it calls thingsInTheDark every 100 ticks for each living
 * non-spectator player. Both use spotNear to pick a dry surface spot at a random distance from a
 * player. someoneNew brings in one unmet Resident and records its id in the level's Found data so
 * it never appears again. thingsInTheDark spawns a small group of Creeps in the dark, capped by
 * how many are already near the player.
 */
package sai.slitmod.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;

import sai.slitmod.entity.Resident;
import sai.slitmod.reg.ModData;
import sai.slitmod.reg.ModEntities;

/**
 * Two things that appear in the overworld:
 *
 * - A resident not yet met now and then shows up some distance from a player; each one only once.
 * - At night, outside peaceful, Creeps come out of dark spots near players.
 */
public final class Wanderers {
    /**
     * Static and not saved with the level; only its remainders set the schedule below.
     */
    private static int ticks;

    /** Who has already shown up (saved with the level). */
    public static final class Found {
        /**
         * Ids of residents already shown; it is a set, so adding a name twice is harmless.
         */
        public final java.util.Set<String> names = new java.util.HashSet<>();
        /**
         * Saved as a plain list of strings. Reading collapses duplicates into the set, and writing
         * copies the set, so the saved order follows the set's iteration.
         */
        public static final com.mojang.serialization.MapCodec<Found> CODEC =
                com.mojang.serialization.Codec.STRING.listOf().fieldOf("names").xmap(l -> {
                    Found f = new Found();
                    f.names.addAll(l);
                    return f;
                }, f -> java.util.List.copyOf(f.names));
    }

    private Wanderers() {
    }

    public static void tick(MinecraftServer server) {
        ticks++;
        ServerLevel level = server.overworld();
        if (ticks % 600 == 300) someoneNew(level); // 15s in, then every 30s
        // Creep checks fall on ticks 50, 150, 250 and so on, so they never share a tick with the
        // resident check at 300 mod 600.
        if (ticks % 100 == 50 && level.getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL && BladeVisits.isNight(level))
            for (ServerPlayer p : level.players())
                if (p.isAlive() && !p.isSpectator()) thingsInTheDark(level, p);
    }

    /** A dry surface spot with two blocks of air, {@code near}..{@code far} blocks from {@code p}, or null. */
    private static BlockPos spotNear(ServerLevel level, ServerPlayer p, double near, double far) {
        var rnd = level.getRandom();
        for (int i = 0; i < 10; i++) {
            // Angle and distance are uniform; the column is the floor of the player's exact
            // coordinates plus the offset.
            double a = rnd.nextDouble() * Math.PI * 2, d = near + rnd.nextDouble() * (far - near);
            int x = (int) Math.floor(p.getX() + Math.cos(a) * d), z = (int) Math.floor(p.getZ() + Math.sin(a) * d);
            BlockPos pos = new BlockPos(x, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            // The heightmap Y is the first free block. The test then needs two air blocks, no
            // fluid below and a collision shape to stand on; unloaded spots are skipped, and after
            // ten misses the caller gets null.
            if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()
                    || !level.getFluidState(pos.below()).isEmpty()
                    || level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty()) continue;
            return pos;
        }
        return null;
    }

    private static void someoneNew(ServerLevel level) {
        // A one-in-four roll on a 600-tick cycle, so a newcomer is attempted about every 2400
        // ticks on average.
        if (level.getRandom().nextInt(4) != 0) return;
        var found = level.getData(ModData.FOUND);
        java.util.List<Resident.Who> left = new java.util.ArrayList<>();
        for (Resident.Who w : Resident.Who.values()) if (!found.names.contains(w.id)) left.add(w);
        java.util.List<ServerPlayer> anyone = new java.util.ArrayList<>();
        for (ServerPlayer p : level.players()) if (p.isAlive() && !p.isSpectator()) anyone.add(p);
        // Stops once every resident has been met or nobody eligible is in the overworld.
        if (left.isEmpty() || anyone.isEmpty()) return;

        Resident.Who who = left.get(level.getRandom().nextInt(left.size()));
        // The newcomer appears 28 to 46 blocks from one random eligible player.
        BlockPos pos = spotNear(level, anyone.get(level.getRandom().nextInt(anyone.size())), 28, 46);
        if (pos == null) return;
        Resident r = (Resident) ModEntities.RESIDENTS.get(who).get().create(level, EntitySpawnReason.TRIGGERED);
        if (r == null) return;
        r.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0);
        r.waitAt(pos);
        level.addFreshEntity(r);
        // The id is recorded only after the entity is added, so a missing spot or a failed create
        // leaves that resident for a later try; setData then stores the updated record back on the
        // level.
        found.names.add(who.id);
        level.setData(ModData.FOUND, found);
    }

    /** Creeps come out of a dark spot near a player, in small groups. */
    private static void thingsInTheDark(ServerLevel level, ServerPlayer p) {
        // A one-in-three roll per player on each check.
        if (level.getRandom().nextInt(3) != 0) return;
        // Counts living Creeps of any kind within 48 blocks of the player's box. The cap is
        // checked once before each group, so four nearby plus a group of three can reach seven.
        int already = level.getEntitiesOfClass(sai.slitmod.entity.Creep.class,
                p.getBoundingBox().inflate(48), net.minecraft.world.entity.LivingEntity::isAlive).size();
        if (already >= 5) return; // cap on creeps around the player
        BlockPos pos = spotNear(level, p, 20, 34);
        // Only spots with a raw light level of 7 or less qualify; a bright spot ends the attempt
        // for this check.
        if (pos == null || level.getMaxLocalRawBrightness(pos) > 7) return;
        var kind = sai.slitmod.entity.Creep.Kind.values()[level.getRandom().nextInt(sai.slitmod.entity.Creep.Kind.values().length)];
        // CHIBBIE come in twos or threes, other kinds alone or in pairs.
        int count = kind == sai.slitmod.entity.Creep.Kind.CHIBBIE ? 2 + level.getRandom().nextInt(2) : 1 + level.getRandom().nextInt(2);
        for (int i = 0; i < count; i++) {
            sai.slitmod.entity.Creep c = (sai.slitmod.entity.Creep) ModEntities.CREEPS.get(kind).get().create(level, EntitySpawnReason.NATURAL);
            // A failed create ends the group early; members already added stay.
            if (c == null) return;
            // Each member is spread up to one block either way around the centre of the spot.
            c.snapTo(pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 2,
                    pos.getY(),
                    pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 2,
                    level.getRandom().nextFloat() * 360f, 0);
            level.addFreshEntity(c);
        }
    }
}
