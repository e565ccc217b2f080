// Stand-in for Minecraft's ServerLevel: blocks in a map, entities in a list, ticked by the stand-in server; builds structures as chunks are touched.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements WorldGenLevel {
    /** How far (in chunks) a structure start may lie from a chunk it reaches into (8, as in the game). */
    private static final int STRUCTURE_REACH = 8;

    public record RespawnData(BlockPos pos) {}

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final Set<Long> touched = new HashSet<>();
    private final Set<Long> startsChecked = new HashSet<>();
    private BlockPos spawn = BlockPos.ZERO;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator) {
        super(dimension, false, generator);
        this.server = server;
        this.chunkSource = new ServerChunkCache(generator);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public long getSeed() { return server.getSeed(); }
    public long getOverworldClockTime() { return server.overworld().getDayTime(); }

    public RespawnData getRespawnData() {
        if (spawn == BlockPos.ZERO) spawn = new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        return new RespawnData(spawn);
    }

    // ---- chunks: the first touch of a chunk builds the structures that start near it ----

    public void getChunk(int cx, int cz) { touch(cx, cz); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        touch(pos.getX() >> 4, pos.getZ() >> 4);
        return super.getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        touch(pos.getX() >> 4, pos.getZ() >> 4);
        return super.setBlock(pos, state, flags);
    }

    private void touch(int cx, int cz) {
        if (generator.structures().isEmpty() || !touched.add(key(cx, cz))) return;
        ChunkGeneratorStructureState state = new ChunkGeneratorStructureState(getSeed());
        for (int x = cx - STRUCTURE_REACH; x <= cx + STRUCTURE_REACH; x++) {
            for (int z = cz - STRUCTURE_REACH; z <= cz + STRUCTURE_REACH; z++) {
                if (!startsChecked.add(key(x, z))) continue;
                for (ChunkGenerator.Placed p : generator.structures()) {
                    if (p.placement().isStructureChunk(state, x, z)) p.structure().value().generate(this, new ChunkPos(x, z));
                }
            }
        }
    }

    private static long key(int cx, int cz) { return ((long) cx << 32) | (cz & 0xFFFFFFFFL); }

    // ---- entities ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities()); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities((Entity) null, box, e -> e.getType() == type)) if (test.test((T) e)) out.add((T) e);
        return out;
    }

    @Override
    public void addFreshEntityWithPassengers(Entity entity) { addFreshEntity(entity); }

    /** Stand-in: puts a player into this level's entity list (after a login or a move between levels). */
    public void addPlayer(ServerPlayer player) { addFreshEntity(player); }

    /** Stand-in: takes a player out of this level's list without killing it. */
    public void removePlayer(ServerPlayer player) { entities().remove(player); }

    /** Particles are not shown by the stand-in; returns how many would have been sent. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        return count;
    }
}
