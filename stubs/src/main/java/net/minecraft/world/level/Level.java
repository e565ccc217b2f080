// Stand-in for Minecraft's Level: blocks in a map over the generator's terrain, entities in a list, a clock.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * Keeps placed blocks, block entities and each column's highest placed block in maps keyed by
 * packed positions. Untouched blocks come from the generator. Entities sit in one list that is
 * pruned on every read, and tickLevel advances both clocks and then ticks each entity.
 */
public class Level extends AttachmentHolder implements BlockGetter, LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final ChunkGenerator generator;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    private final WorldBorder border = new WorldBorder();
    protected long gameTime, dayTime;

    /** Stand-in: a level of this dimension whose untouched blocks come from {@code generator}. */
    public Level(ResourceKey<Level> dimension, boolean clientSide, ChunkGenerator generator) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.generator = generator;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public MinecraftServer getServer() { return null; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }
    public RegistryAccess registryAccess() { return new RegistryAccess(); }
    public WorldBorder getWorldBorder() { return border; }
    /**
     * getServer always returns null here, so the difficulty is always NORMAL, whatever the world's
     * setting.
     */
    public Difficulty getDifficulty() { return getServer() == null ? Difficulty.NORMAL : getServer().getDifficulty(); }

    // ---- time ----

    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public boolean isBrightOutside() { return Math.floorMod(dayTime, 24000L) < 13000; }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : generator.baseBlock(pos.getY());
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Unlike Minecraft, the flags are ignored. No neighbour updates happen, and the call returns
     * true even when the state is unchanged.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = blocks.put(pos.asLong(), state);
        long col = column(pos.getX(), pos.getZ());
        if (!state.isAir() && pos.getY() > columnTops.getOrDefault(col, Integer.MIN_VALUE)) columnTops.put(col, pos.getY());
        if (old == null || old.getBlock() != state.getBlock()) {
            BlockEntity be = BlockEntity.forBlock(state);
            if (be != null) blockEntities.put(pos.asLong(), be);
            else blockEntities.remove(pos.asLong());
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    public boolean isLoaded(BlockPos pos) { return true; }

    @Override public int getMinY() { return generator.minY(); }

    public int getSeaLevel() { return generator.getSeaLevel(); }

    /** The y just above the highest block of this kind in the column (placed blocks over the generator's ground). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // With solidGround the base height is 65, so the scan starts at 64, finds grass there and
        // gives 65. A block placed at y 70 raises the start of the scan to 70.
        int top = Math.max(generator.getBaseHeight(x, z, type, null, null) - 1,
                columnTops.getOrDefault(column(x, z), Integer.MIN_VALUE));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(pos.setY(y)))) return y + 1;
        }
        return getMinY();
    }

    /** Rough light: full sky light at or above the column's top by day, dim by night, dark below. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        if (pos.getY() < getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ())) return 0;
        return isBrightOutside() ? 15 : 4;
    }

    /** Steps along the ray in small steps and stops at the first block with a collision shape. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        // Takes 16 samples per block of ray length, so a 5-block ray has 80 steps. It ignores the
        // context's block and fluid modes and tests only whether each block collides.
        int steps = Math.max(1, (int) Math.ceil(d.length() * 16));
        BlockPos last = BlockPos.containing(from);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(d.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(at);
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
                int dx = pos.getX() - last.getX(), dy = pos.getY() - last.getY(), dz = pos.getZ() - last.getZ();
                Direction face = dy != 0 ? (dy > 0 ? Direction.DOWN : Direction.UP)
                        : dx != 0 ? (dx > 0 ? Direction.WEST : Direction.EAST)
                        : dz > 0 ? Direction.NORTH : Direction.SOUTH;
                return new BlockHitResult(at, face, pos, false);
            }
            last = pos;
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    private static long column(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Stand-in: the entities living here now (removed ones and ones moved to another level are dropped). */
    public List<Entity> entities() {
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        return entities;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities()) if (e.getId() == id) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /**
     * Unlike Minecraft's version, spectators are not skipped. A negative range means any distance.
     */
    public Player getNearestPlayer(Entity from, double range) {
        Player best = null;
        double bestD = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            if (p != from && d <= bestD) { best = p; bestD = d; }
        }
        return best;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities())) {
            if (e != except && e.getBoundingBox().intersects(box) && test.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities())) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    // ---- effects (nothing to show in the stand-in) ----

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void gameEvent(Entity cause, GameEvent event, Vec3 at) {}

    /** Stand-in: advances the clock and ticks every entity once (the server calls this each tick). */
    public void tickLevel() {
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(entities())) {
            if (!e.isRemoved() && e.level() == this) e.tick();
        }
        entities();
    }
}
