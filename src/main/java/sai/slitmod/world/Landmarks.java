/*
 * Places landmark structures for map-plan marks. plan samples terrain through a Sampler and
 * returns the base height p[0] plus kind-specific reference heights. box turns the kind's local
 * footprint and those heights into a world BoundingBox, and an LB built with that box and the same
 * p array does all the writing. LB maps mark-relative x/z to the world through the mark, keeps y
 * absolute, drops writes outside the box, and records walls, fences, bars and panes. build runs
 * the kind's builder, then finish reshapes those recorded blocks against their neighbours;
 * materials come from a Pal chosen by style and roofed.
 */
package sai.slitmod.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class Landmarks {

    /**
     * Static holder only; the private constructor keeps it from being instantiated.
     */
    private Landmarks() {}

    /** Terrain queries around a mark, in plan coordinates. */
    public interface Sampler {
        int ground(int lx, int lz);   // surface at plan coords (lx, lz)
        int floor(int lx, int lz);    // floor height at plan coords (lx, lz)
        /**
         * Sea line height; bridge, rail_bridge and boardwalk, plus unroofed arena and default
         * placements, offset their heights from it.
         */
        int sea();
        /**
         * When true, lava_bridge and arena use fixed heights, the default case skips the sea
         * clamp, and Pal's default palette switches to its roofed variant.
         */
        boolean roofed();
    }

    /**
     * Resolve the placement: the base y the builder works from
     * ({@code p[0]}) plus kind-specific reference ys.
     */
    public static int[] plan(MapPlan.Mark m, Sampler s) {
        // Ground at the mark's own centre; most cases return it unchanged as p[0], but boardwalk,
        // arena and the unroofed default may raise it.
        int g0 = s.ground(0, 0);
        return switch (m.kind()) {
            // Deck clears both shoulders and sea + 10 by 2; two reference
            // heights below the sea line follow.
            case "bridge" -> {
                int west = s.ground(-84, 0), east = s.ground(84, 0);
                // Example: west 70, east 64, sea 63 gives max(70, 73) + 2 = 75, so the result is
                // {g0, 75, 47, 57}; box then spans y 43 to 101 from p[2] and p[1].
                int deck = Math.max(Math.max(west, east), s.sea() + 10) + 2;
                yield new int[]{ g0, deck, s.sea() - 16, s.sea() - 6 };
            }
            // One height per shoulder, a block above its ground.
            case "skybridge" -> new int[]{ g0, s.ground(-86, 0) + 1, s.ground(86, 0) + 1 };
            // Fixed deck height when roofed; otherwise two above the higher shoulder.
            case "lava_bridge" -> new int[]{ g0, s.roofed() ? 38 : Math.max(s.ground(-66, 0), s.ground(66, 0)) + 2 };
            // Embankment crests over the highest approach.
            case "rail_bridge" -> {
                // Approaches are sampled at x ±98, just inside box's ±104. Example: sea 63 and hi
                // 70 give max(69, 71) = 71; with hi 55 the sea floor max(69, 56) = 69 wins.
                int hi = Math.max(s.ground(-98, 0), s.ground(98, 0));
                yield new int[]{ g0, Math.max(s.sea() + 6, hi + 1) };
            }
            // The causeway rides just over the highest sampled ground,
            // at most 18 above the base.
            case "highway" -> {
                int hi = 0;
                // Nine samples at x = -96, -72, …, 96 along local z = 0; hi starts at 0, so hi + 1
                // is at least 1. Example: g0 64 and highest sample 90 give min(91, 82) = 82.
                for (int lx = -96; lx <= 96; lx += 24) hi = Math.max(hi, s.ground(lx, 0));
                yield new int[]{ g0, Math.min(hi + 1, g0 + 18) };
            }
            // Lowest floor along the span, and a crest 18..30 above it that
            // tries to clear the highest ground by 2.
            case "dam" -> {
                int lo = 999, hi = 0;
                // Nine columns at x = -64..64 step 16 feed both the lowest floor and the highest
                // ground; lo's 999 start is always replaced.
                for (int lx = -64; lx <= 64; lx += 16) { lo = Math.min(lo, s.floor(lx, 0)); hi = Math.max(hi, s.ground(lx, 0)); }
                // The crest stays within lo + 18 .. lo + 30. With lo 40: hi 65 gives 67, hi 80
                // caps at 70, hi 50 gives 52 which is lifted to 58.
                yield new int[]{ g0, lo, Math.max(lo + 18, Math.min(hi + 2, lo + 30)) };
            }
            // Deck a hair above the waterline.
            case "boardwalk" -> new int[]{ Math.max(g0, s.sea()), s.sea() + 2 };
            // Floor on the average ground, never below the sea line
            // (or a fixed height when roofed).
            case "arena" -> {
                int tops = 0, n = 0;
                // A 5 by 5 grid at offsets -16..16 step 8, so n is always 25.
                for (int lx = -16; lx <= 16; lx += 8) for (int lz = -16; lz <= 16; lz += 8) { tops += s.ground(lx, lz); n++; }
                // Integer division truncates the average; e.g. a sum of 1630 gives 65, and with
                // sea 63 max(65, 64) keeps 65. The result fills both p[0] and p[1].
                int floor = Math.max(tops / n, s.roofed() ? 33 : s.sea() + 1);
                // p[2] is the ground at x 86, inside the arena box's x reach of 92.
                yield new int[]{ floor, floor, s.ground(86, 0) };
            }
            // Other kinds get a one-element array; box reads only p[0] for them, and reads p[1] or
            // p[2] only for kinds whose case above fills them.
            default -> new int[]{ s.roofed() ? g0 : Math.max(g0, s.sea() + 1) };
        };
    }

    /** The kind's plan-space footprint (base-relative y), mapped to world. */
    public static BoundingBox box(MapPlan.Mark m, int[] p) {
        int b = p[0];
        // Each footprint is {minX, maxX, minZ, maxZ, minY, maxY}: x and z are local offsets, y is
        // world-absolute, mostly relative to the base b.
        int[] e = switch (m.kind()) {
            case "drop"        -> new int[]{ -7, 7, -7, 7, b - 12, b + 10 };
            case "extract"     -> new int[]{ -9, 9, -9, 9, b - 12, b + 16 };
            case "arena"       -> new int[]{ -26, 92, -26, 26, b - 24, b + 30 };
            // Bottom comes from p[2] (sea - 16) and top from p[1] (the deck) rather than from the
            // base.
            case "bridge"      -> new int[]{ -90, 90, -110, 110, p[2] - 4, p[1] + 26 };
            // Vertical reach spans both shoulder heights: 60 below the lower one and 10 above the
            // higher one.
            case "skybridge"   -> new int[]{ -92, 92, -8, 8, Math.min(p[1], p[2]) - 60, Math.max(p[1], p[2]) + 10 };
            // Bottom is fixed at world y 20, whatever the base.
            case "lava_bridge" -> new int[]{ -74, 74, -32, 32, 20, p[1] + 40 };
            case "rail_bridge" -> new int[]{ -104, 104, -10, 10, p[1] - 40, p[1] + 14 };
            case "highway"     -> new int[]{ -104, 104, -10, 10, p[1] - 40, p[1] + 16 };
            case "tower"       -> new int[]{ -12, 12, -12, 12, b - 16, b + 96 };
            case "ship"        -> new int[]{ -30, 30, -16, 16, b - 12, b + 20 };
            case "boardwalk"   -> new int[]{ -36, 36, -36, 36, b - 16, b + 16 };
            case "chapel"      -> new int[]{ -14, 14, -20, 20, b - 14, b + 34 };
            case "ruins"       -> new int[]{ -42, 42, -42, 42, b - 12, b + 46 };
            case "factory"     -> new int[]{ -30, 30, -22, 22, b - 10, b + 34 };
            case "pumps"       -> new int[]{ -30, 30, -26, 26, b - 10, b + 22 };
            // z runs unevenly from -10 to 60; y runs from just under the lowest floor to just over
            // the crest.
            case "dam"         -> new int[]{ -72, 72, -10, 60, p[1] - 4, p[2] + 6 };
            case "bloom_tree"  -> new int[]{ -26, 26, -26, 26, b - 12, b + 70 };
            case "hive"        -> new int[]{ -16, 16, -16, 16, b - 8, b + 22 };
            case "wall"        -> new int[]{ -110, 110, -8, 8, b - 30, b + 40 };
            case "monoliths"   -> new int[]{ -32, 32, -32, 32, b - 10, b + 44 };
            case "throne"      -> new int[]{ -36, 36, -36, 36, b - 12, b + 64 };
            case "vessel_rows" -> new int[]{ -36, 36, -28, 28, b - 8, b + 22 };
            case "outpost"     -> new int[]{ -16, 16, -16, 16, b - 10, b + 22 };
            case "stone_circle" -> new int[]{ -22, 22, -22, 22, b - 8, b + 22 };
            case "camp"        -> new int[]{ -24, 24, -24, 24, b - 8, b + 16 };
            default            -> new int[]{ -16, 16, -16, 16, b - 10, b + 30 };
        };
        // Only opposite corners are mapped; after a turn they can come back in either order, so
        // each axis takes the min and max.
        int[] d1 = m.at(e[0], e[2]), d2 = m.at(e[1], e[3]);
        return new BoundingBox(Math.min(d1[0], d2[0]), e[4], Math.min(d1[1], d2[1]),
                Math.max(d1[0], d2[0]), e[5], Math.max(d1[1], d2[1]));
    }

    // ------------------------------------------------------------- builder

    /** Plan-coordinate block builder. x/z are LOCAL (mark-relative);
     *  {@link #w} maps every write onto the turned, placed world. Writes
     *  are clipped to the placement box. */
    public static final class LB {
        public final WorldGenLevel level;
        /**
         * Outside this world box every set is dropped and every get reads air.
         */
        final BoundingBox clip;
        public final MapPlan.Mark m;
        public final int[] p;
        public final boolean roofed;
        public final int sea;
        /**
         * Chosen once from the mark's style and roofed.
         */
        final Pal pal;
        /**
         * Positions of placed walls, fences, bars and panes, revisited by finish; a position
         * written twice is listed twice.
         */
        private final List<BlockPos> connect = new ArrayList<>();

        public LB(WorldGenLevel level, BoundingBox clip, MapPlan.Mark m, int[] p, boolean roofed, int sea) {
            this.level = level; this.clip = clip; this.m = m; this.p = p; this.roofed = roofed; this.sea = sea;
            this.pal = Pal.of(m.style(), roofed);
        }

        /**
         * The plan's p[0]; top falls back to it and scans around it when roofed.
         */
        public int base() { return p[0]; }

        // ---- geometry primitives (local coords in, clipped world out) ----

        BlockPos w(int lx, int y, int lz) {
            // Only x/z go through the mark's mapping; y passes through untouched, so callers give
            // world heights, not offsets.
            int[] c = m.at(lx, lz);
            return new BlockPos(c[0], y, c[1]);
        }

        /** Is this plan column inside the clip box? */
        boolean col(int lx, int lz) {
            // Checks x/z only, so fill, pad, down and ellipsoid can skip a whole column before
            // looping over y.
            int[] c = m.at(lx, lz);
            return c[0] >= clip.minX() && c[0] <= clip.maxX()
                    && c[1] >= clip.minZ() && c[1] <= clip.maxZ();
        }

        void set(int lx, int y, int lz, BlockState v) {
            BlockPos pos = w(lx, y, lz);
            if (!clip.isInside(pos)) return;
            // Flag 2 sends the change to clients without notifying neighbours, so connecting
            // blocks keep their default shape until finish.
            level.setBlock(pos, v, 2);
            if (v.is(BlockTags.WALLS) || v.is(BlockTags.FENCES) || v.is(Blocks.IRON_BARS)
                    || v.is(Blocks.GLASS_PANE) || v.getBlock() instanceof IronBarsBlock) connect.add(pos);
        }

        void set(int lx, int y, int lz, Block v) { set(lx, y, lz, v.defaultBlockState()); }

        BlockState get(int lx, int y, int lz) {
            BlockPos pos = w(lx, y, lz);
            // Outside the box reads as air, which soft() counts as soft.
            return clip.isInside(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
        }

        void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState v) {
            // Corners may be given in either order; min/max normalises each axis.
            for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                    if (!col(x, z)) continue;
                    for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) set(x, y, z, v);
                }
        }

        void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block v) {
            fill(x0, y0, z0, x1, y1, z1, v.defaultBlockState());
        }

        void air(int x0, int y0, int z0, int x1, int y1, int z1) {
            fill(x0, y0, z0, x1, y1, z1, Blocks.AIR.defaultBlockState());
        }

        int top(int lx, int lz) {
            // Columns outside the box fall back to the base.
            if (!col(lx, lz)) return base();
            BlockPos pos = w(lx, 0, lz);
            // Unroofed levels read the worldgen surface heightmap at the mapped column.
            if (!roofed) return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, pos.getX(), pos.getZ());
            // Roofed: scan down from above the base for the first air block resting on solid, dry ground.
            for (int y = base() + 24; y > base() - 30; y--) {
                BlockState here = level.getBlockState(pos.atY(y - 1)), above = level.getBlockState(pos.atY(y));
                if (above.isAir() && !here.isAir() && here.getFluidState().isEmpty()) return y;
            }
            // No dry floor in the window falls back to the base.
            return base();
        }

        static boolean soft(BlockState s) {
            // canBeReplaced covers replaceable blocks such as plants; leaves, logs and snow are
            // listed so columns run on through trees and snow cover.
            return s.isAir() || !s.getFluidState().isEmpty() || s.canBeReplaced()
                    || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS) || s.is(Blocks.SNOW);
        }

        /** Column down to natural ground: overwrite soft blocks (air, fluids,
         *  replaceables, leaves, logs, snow) with {@code v} until something
         *  solid appears, at most 90 blocks and not below the world floor. */
        void down(int lx, int y, int lz, BlockState v) {
            if (!col(lx, lz)) return;
            // Stops two above the level's minimum y.
            int floor = level.getMinY() + 2;
            for (int i = 0; i < 90 && y > floor; i++, y--) {
                BlockState s = get(lx, y, lz);
                // Because of i > 0, the starting block is always written even when solid. Example:
                // start 70 with stone at 65 writes 70 down to 66, then stops.
                if (!soft(s) && i > 0) return;   // hit ground / solid
                set(lx, y, lz, v);
            }
        }

        void down(int lx, int y, int lz, Block v) { down(lx, y, lz, v.defaultBlockState()); }

        /** Flat functional pad: {@code floor} at {@code y - 1}, foundation
         *  below, headroom from {@code y} up cleared. */
        void pad(int x0, int z0, int x1, int z1, int y, BlockState floor, int head) {
            for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                    if (!col(x, z)) continue;
                    // Foundation starts two below y so the floor at y - 1 rests on it; down always
                    // writes y - 2 itself.
                    down(x, y - 2, z, pal.fill);
                    set(x, y - 1, z, floor);
                    // Only non-air blocks are rewritten, so open headroom costs no writes.
                    for (int h = 0; h < head; h++) if (!get(x, y + h, z).isAir()) set(x, y + h, z, Blocks.AIR.defaultBlockState());
                }
        }

        void disc(double cx, int y, double cz, double r, BlockState v) {
            // Scans the circle's bounding square and keeps cells whose integer coordinates lie
            // within r of the possibly fractional centre; r 1 at (0, 0) gives five cells.
            for (int x = (int) Math.floor(cx - r); x <= (int) Math.ceil(cx + r); x++)
                for (int z = (int) Math.floor(cz - r); z <= (int) Math.ceil(cz + r); z++)
                    if ((x - cx) * (x - cx) + (z - cz) * (z - cz) <= r * r) set(x, y, z, v);
        }

        void ring(double cx, int y, double cz, double r0, double r1, BlockState v) {
            for (int x = (int) Math.floor(cx - r1); x <= (int) Math.ceil(cx + r1); x++)
                for (int z = (int) Math.floor(cz - r1); z <= (int) Math.ceil(cz + r1); z++) {
                    double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                    // Keeps cells with distance in [r0, r1]; cylinder passes r - 1 and r, giving a
                    // wall about one block thick.
                    if (d >= r0 && d <= r1) set(x, y, z, v);
                }
        }

        /** Round run: a stack of discs, or one-block rings when hollow. */
        void cylinder(double cx, int y0, int y1, double cz, double r, BlockState wall, boolean hollow) {
            for (int y = y0; y <= y1; y++) {
                if (hollow) ring(cx, y, cz, r - 1, r, wall);
                else disc(cx, y, cz, r, wall);
            }
        }

        /** Ellipsoid (or a shell of thickness {@code shell} when > 0). */
        void ellipsoid(double cx, double cy, double cz, double rx, double ry, double rz, BlockState v, double shell) {
            for (int x = (int) Math.floor(cx - rx); x <= (int) Math.ceil(cx + rx); x++)
                for (int z = (int) Math.floor(cz - rz); z <= (int) Math.ceil(cz + rz); z++) {
                    if (!col(x, z)) continue;
                    for (int y = (int) Math.floor(cy - ry); y <= (int) Math.ceil(cy + ry); y++) {
                        // d is the squared normalised distance; d <= 1 means inside.
                        double d = sq((x - cx) / rx) + sq((y - cy) / ry) + sq((z - cz) / rz);
                        // A shell keeps d >= (1 - shell / smallest radius)^2. With all radii 10
                        // and shell 2, blocks 8 to 10 from the centre remain; along an axis of
                        // radius 20 the same shell is 4 thick.
                        if (d <= 1 && (shell <= 0 || d >= sq(1 - shell / Math.min(rx, Math.min(ry, rz)))))
                            set(x, y, z, v);
                    }
                }
        }

        /** Capsule of radius {@code r} between two points (single blocks
         *  when {@code r} < 0.75). */
        void line(double x0, double y0, double z0, double x1, double y1, double z1, double r, BlockState v) {
            double len = Math.sqrt(sq(x1 - x0) + sq(y1 - y0) + sq(z1 - z0));
            // Two samples per block of length keep consecutive points within half a block; a
            // zero-length line still takes one step, writing the same point twice.
            int steps = Math.max(1, (int) Math.ceil(len * 2));
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                double x = x0 + (x1 - x0) * t, y = y0 + (y1 - y0) * t, z = z0 + (z1 - z0) * t;
                if (r < 0.75) {
                    set((int) Math.floor(x + 0.5), (int) Math.floor(y + 0.5), (int) Math.floor(z + 0.5), v);
                    continue;
                }
                // Thicker lines stamp every integer offset within r around the rounded sample, so
                // neighbouring samples rewrite overlapping blocks.
                for (int dx = (int) -Math.ceil(r); dx <= Math.ceil(r); dx++)
                    for (int dy = (int) -Math.ceil(r); dy <= Math.ceil(r); dy++)
                        for (int dz = (int) -Math.ceil(r); dz <= Math.ceil(r); dz++)
                            if (dx * dx + dy * dy + dz * dz <= r * r)
                                set((int) Math.floor(x + 0.5) + dx, (int) Math.floor(y + 0.5) + dy,
                                        (int) Math.floor(z + 0.5) + dz, v);
            }
        }

        /** Pure detail randomness in [0, 1): same inputs, same value. */
        double rnd(int lx, int ly, int lz, int salt) {
            // Combines the map's hash, the mark's index and the salt, then folds in each
            // coordinate; no world state is read, so a rebuild with the same inputs gives the same
            // values.
            long h = (long) m.map().hashCode() * 31 + m.index() * 1000003L + salt * -7046029254386353131L;
            h ^= lx * 7146057691288625177L;
            h ^= ly * 2232777461L;
            h ^= lz * -4417276706812531889L;
            // Shift-xor-multiply rounds spread the bits before the value is taken.
            h = (h ^ (h >>> 31)) * -7723592293110705685L;
            h ^= (h >>> 29);
            // The top 53 bits times 2^-53 give a double in [0, 1).
            return (h >>> 11) * 0x1.0p-53;
        }

        // ---- orientation ----

        /** Local direction → world direction under the placement's quarter
         *  turns. */
        Direction dir(Direction local) {
            Direction d = local;
            // turn & 3 keeps the count in 0..3, negative turns included (-1 becomes 3); turn 1
            // maps local NORTH to EAST.
            for (int i = 0; i < (m.turn() & 3); i++) d = d.getClockWise();
            return d;
        }

        /** A pillar block whose local horizontal axis is swapped on odd
         *  quarter turns. */
        BlockState log(Block log, Direction.Axis localAxis) {
            Direction.Axis a = localAxis;
            // Odd turns swap X and Z, and Y stays; blocks without an AXIS property come back in
            // their default state.
            if ((m.turn() & 1) == 1 && a != Direction.Axis.Y) a = (a == Direction.Axis.X) ? Direction.Axis.Z : Direction.Axis.X;
            var s = log.defaultBlockState();
            return s.hasProperty(RotatedPillarBlock.AXIS) ? s.setValue(RotatedPillarBlock.AXIS, a) : s;
        }

        /** A ladder facing local {@code localFacing}, turned with the
         *  placement. */
        BlockState ladder(Direction localFacing) {
            // Goes through dir so the ladder's facing turns with the mark.
            return Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, dir(localFacing));
        }

        // ---- final pass ----

        /** Re-shape placed walls / fences / bars / panes against their
         *  neighbours. */
        void finish() {
            // Runs after every write, so each recorded block sees its final neighbours.
            for (BlockPos pos : connect) {
                BlockState s = level.getBlockState(pos);
                // Reads the current state at the position, so a connector later overwritten by
                // another block has that block reshaped instead.
                BlockState u = Block.updateFromNeighbourShapes(s, level, pos);
                // Only changed states are written back, with the same flag 2 as set.
                if (u != s) level.setBlock(pos, u, 2);
            }
        }
    }

    static double sq(double v) { return v * v; }
    static BlockState st(Block b) { return b.defaultBlockState(); }
    static BlockState slab(Block b) {
        var s = b.defaultBlockState();
        // Slab blocks are forced to the bottom half; any other block passes through unchanged.
        return s.hasProperty(SlabBlock.TYPE) ? s.setValue(SlabBlock.TYPE, SlabType.BOTTOM) : s;
    }
    static BlockState concrete(DyeColor c) { return Blocks.CONCRETE.pick(c).defaultBlockState(); }
    static BlockState glass(DyeColor c) { return Blocks.STAINED_GLASS.pick(c).defaultBlockState(); }
    static BlockState clay(DyeColor c) { return Blocks.DYED_TERRACOTTA.pick(c).defaultBlockState(); }
    static BlockState wool(DyeColor c) { return Blocks.WOOL.pick(c).defaultBlockState(); }
    static BlockState hanging() { return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true); }
    static BlockState redLight() { return Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true); }

    /** The materials one style line speaks in. */
    static final class Pal {
        /**
         * fill is the foundation pad lays under its floors.
         */
        final BlockState floor, wall, trim, light, accent, dark, glass, metal, path, fill, rail;

        Pal(BlockState floor, BlockState wall, BlockState trim, BlockState light, BlockState accent,
            BlockState dark, BlockState glass, BlockState metal, BlockState path, BlockState fill,
            BlockState rail) {
            this.floor = floor; this.wall = wall; this.trim = trim; this.light = light;
            this.accent = accent; this.dark = dark; this.glass = glass; this.metal = metal;
            this.path = path; this.fill = fill; this.rail = rail;
        }

        /**
         * Several style names share one palette; any unlisted style falls to the default, the only
         * case where roofed changes the result.
         */
        static Pal of(String style, boolean roofed) {
            return switch (style) {
                case "sand", "adobe", "radio", "pit", "crashed" -> new Pal(
                        st(Blocks.CUT_SANDSTONE), st(Blocks.SANDSTONE), st(Blocks.CHISELED_SANDSTONE),
                        st(Blocks.LANTERN), clay(DyeColor.ORANGE), st(Blocks.SMOOTH_SANDSTONE),
                        glass(DyeColor.ORANGE), st(Blocks.IRON_BLOCK), st(Blocks.SMOOTH_SANDSTONE),
                        st(Blocks.SANDSTONE), st(Blocks.SANDSTONE_WALL));
                case "swamp", "lab", "sunken", "watch" -> new Pal(
                        st(Blocks.MANGROVE_PLANKS), st(Blocks.MOSSY_STONE_BRICKS), st(Blocks.SPRUCE_LOG),
                        st(Blocks.LANTERN), st(Blocks.MOSS_BLOCK), st(Blocks.MUD_BRICKS),
                        glass(DyeColor.GREEN), st(Blocks.IRON_BLOCK), st(Blocks.PACKED_MUD),
                        st(Blocks.MUD_BRICKS), st(Blocks.MANGROVE_FENCE));
                case "road", "plaza", "gas", "billboard", "suburb" -> new Pal(
                        concrete(DyeColor.GRAY), st(Blocks.BRICKS), concrete(DyeColor.LIGHT_GRAY),
                        st(Blocks.LANTERN), concrete(DyeColor.YELLOW), concrete(DyeColor.BLACK),
                        glass(DyeColor.LIGHT_BLUE), st(Blocks.IRON_BLOCK), concrete(DyeColor.GRAY),
                        st(Blocks.STONE), st(Blocks.ANDESITE_WALL));
                case "city", "hall", "skyscraper" -> new Pal(
                        st(Blocks.POLISHED_ANDESITE), concrete(DyeColor.LIGHT_GRAY), st(Blocks.STONE_BRICKS),
                        st(Blocks.LANTERN), st(Blocks.BRICKS), concrete(DyeColor.GRAY),
                        glass(DyeColor.GRAY), st(Blocks.IRON_BLOCK), concrete(DyeColor.GRAY),
                        st(Blocks.STONE), st(Blocks.STONE_BRICK_WALL));
                case "cabins", "forest", "ring", "dead", "balack" -> new Pal(
                        st(Blocks.DARK_OAK_PLANKS), st(Blocks.COBBLESTONE), st(Blocks.DARK_OAK_LOG),
                        st(Blocks.SOUL_LANTERN), st(Blocks.RED_MUSHROOM_BLOCK), st(Blocks.BLACKSTONE),
                        glass(DyeColor.RED), st(Blocks.IRON_BLOCK), st(Blocks.COARSE_DIRT),
                        st(Blocks.COBBLESTONE), st(Blocks.DARK_OAK_FENCE));
                case "station", "shore", "rail", "island", "lighthouse" -> new Pal(
                        st(Blocks.STONE_BRICKS), st(Blocks.POLISHED_ANDESITE), st(Blocks.SPRUCE_PLANKS),
                        st(Blocks.SEA_LANTERN), st(Blocks.PRISMARINE_BRICKS), st(Blocks.POLISHED_DEEPSLATE),
                        glass(DyeColor.LIGHT_BLUE), st(Blocks.IRON_BLOCK), st(Blocks.GRAVEL),
                        st(Blocks.STONE), st(Blocks.STONE_BRICK_WALL));
                case "works", "water", "basin" -> new Pal(
                        concrete(DyeColor.LIGHT_GRAY), concrete(DyeColor.CYAN), st(Blocks.POLISHED_ANDESITE),
                        st(Blocks.SEA_LANTERN), concrete(DyeColor.LIGHT_BLUE), st(Blocks.POLISHED_DEEPSLATE),
                        glass(DyeColor.CYAN), st(Blocks.IRON_BLOCK), concrete(DyeColor.GRAY),
                        st(Blocks.STONE), st(Blocks.ANDESITE_WALL));
                case "pale", "sundial", "clock", "frozen" -> new Pal(
                        st(Blocks.PALE_OAK_PLANKS), st(Blocks.STONE_BRICKS), st(Blocks.PALE_OAK_LOG),
                        st(Blocks.VERDANT_FROGLIGHT), concrete(DyeColor.LIME), st(Blocks.DEEPSLATE_TILES),
                        glass(DyeColor.LIME), st(Blocks.IRON_BLOCK), st(Blocks.PALE_MOSS_BLOCK),
                        st(Blocks.STONE), st(Blocks.PALE_OAK_FENCE));
                case "mist", "cathedral", "warped" -> new Pal(
                        st(Blocks.DEEPSLATE_BRICKS), st(Blocks.POLISHED_DEEPSLATE), st(Blocks.WARPED_STEM),
                        st(Blocks.SOUL_LANTERN), concrete(DyeColor.LIGHT_BLUE), st(Blocks.BLACKSTONE),
                        glass(DyeColor.BLUE), st(Blocks.IRON_BLOCK), st(Blocks.WARPED_NYLIUM),
                        st(Blocks.NETHERRACK), st(Blocks.DEEPSLATE_BRICK_WALL));
                case "ice", "throne", "regret" -> new Pal(
                        st(Blocks.PACKED_ICE), st(Blocks.POLISHED_BLACKSTONE_BRICKS), st(Blocks.BLUE_ICE),
                        st(Blocks.SOUL_LANTERN), concrete(DyeColor.RED), st(Blocks.BLACKSTONE),
                        glass(DyeColor.RED), st(Blocks.IRON_BLOCK), st(Blocks.SNOW_BLOCK),
                        st(Blocks.PACKED_ICE), st(Blocks.BLACKSTONE_WALL));
                case "foundry", "stage", "vat", "smelter", "nemek" -> new Pal(
                        st(Blocks.POLISHED_BLACKSTONE_BRICKS), st(Blocks.BLACKSTONE), st(Blocks.GILDED_BLACKSTONE),
                        st(Blocks.SHROOMLIGHT), st(Blocks.MAGMA_BLOCK), st(Blocks.BASALT),
                        glass(DyeColor.RED), st(Blocks.IRON_BLOCK), st(Blocks.POLISHED_BLACKSTONE),
                        st(Blocks.BLACKSTONE), st(Blocks.BLACKSTONE_WALL));
                case "rust", "crane", "conveyor", "assembly" -> new Pal(
                        st(Blocks.COPPER_BLOCK.weathering().weathered()), st(Blocks.COPPER_BLOCK.weathering().exposed()),
                        clay(DyeColor.ORANGE), st(Blocks.LANTERN), st(Blocks.CUT_COPPER.weathering().oxidized()),
                        st(Blocks.POLISHED_DEEPSLATE), glass(DyeColor.ORANGE), st(Blocks.IRON_BLOCK),
                        clay(DyeColor.BROWN), st(Blocks.TERRACOTTA), st(Blocks.IRON_BARS));
                case "soul" -> new Pal(
                        st(Blocks.SOUL_SOIL), st(Blocks.POLISHED_BASALT), st(Blocks.POLISHED_BLACKSTONE),
                        st(Blocks.SOUL_LANTERN), concrete(DyeColor.CYAN), st(Blocks.BLACKSTONE),
                        glass(DyeColor.CYAN), st(Blocks.IRON_BLOCK), st(Blocks.SOUL_SOIL),
                        st(Blocks.BLACKSTONE), st(Blocks.BLACKSTONE_WALL));
                case "gate", "broken", "white" -> new Pal(
                        st(Blocks.SMOOTH_QUARTZ), st(Blocks.CALCITE), st(Blocks.QUARTZ_PILLAR),
                        st(Blocks.SEA_LANTERN), concrete(DyeColor.WHITE), st(Blocks.DIORITE),
                        glass(DyeColor.WHITE), st(Blocks.IRON_BLOCK), st(Blocks.SMOOTH_QUARTZ),
                        st(Blocks.CALCITE), st(Blocks.DIORITE_WALL));
                case "glass", "temple" -> new Pal(
                        st(Blocks.OBSIDIAN), st(Blocks.BLACKSTONE), st(Blocks.CRYING_OBSIDIAN),
                        st(Blocks.OCHRE_FROGLIGHT), concrete(DyeColor.YELLOW), st(Blocks.BASALT),
                        glass(DyeColor.BLACK), st(Blocks.GOLD_BLOCK), st(Blocks.POLISHED_BASALT),
                        st(Blocks.BASALT), st(Blocks.BLACKSTONE_WALL));
                case "bloom", "origin", "nest" -> new Pal(
                        st(Blocks.MYCELIUM), concrete(DyeColor.PURPLE), st(Blocks.MUSHROOM_STEM),
                        st(Blocks.SHROOMLIGHT), concrete(DyeColor.MAGENTA), st(Blocks.CRYING_OBSIDIAN),
                        glass(DyeColor.MAGENTA), st(Blocks.PURPUR_BLOCK), st(Blocks.MYCELIUM),
                        st(Blocks.DIRT), st(Blocks.MUSHROOM_STEM));
                case "core" -> new Pal(
                        st(Blocks.RED_NETHER_BRICKS), st(Blocks.NETHER_BRICKS), st(Blocks.CRIMSON_HYPHAE),
                        st(Blocks.SHROOMLIGHT), st(Blocks.MAGMA_BLOCK), st(Blocks.BLACKSTONE),
                        glass(DyeColor.RED), st(Blocks.IRON_BLOCK), st(Blocks.RED_NETHER_BRICKS),
                        st(Blocks.NETHERRACK), st(Blocks.RED_NETHER_BRICK_WALL));
                case "void", "awn", "eyes" -> new Pal(
                        st(Blocks.POLISHED_BLACKSTONE), concrete(DyeColor.BLACK), st(Blocks.OBSIDIAN),
                        st(Blocks.SEA_LANTERN), concrete(DyeColor.WHITE), st(Blocks.OBSIDIAN),
                        glass(DyeColor.BLACK), st(Blocks.NETHERITE_BLOCK), concrete(DyeColor.BLACK),
                        st(Blocks.BLACKSTONE), st(Blocks.POLISHED_BLACKSTONE_WALL));
                default -> roofed ? new Pal(
                        st(Blocks.POLISHED_BLACKSTONE_BRICKS), st(Blocks.BLACKSTONE), st(Blocks.GILDED_BLACKSTONE),
                        st(Blocks.SHROOMLIGHT), st(Blocks.MAGMA_BLOCK), st(Blocks.BASALT),
                        glass(DyeColor.RED), st(Blocks.IRON_BLOCK), st(Blocks.POLISHED_BLACKSTONE),
                        st(Blocks.BLACKSTONE), st(Blocks.BLACKSTONE_WALL))
                        : new Pal(
                        st(Blocks.STONE_BRICKS), st(Blocks.COBBLESTONE), st(Blocks.POLISHED_ANDESITE),
                        st(Blocks.LANTERN), concrete(DyeColor.CYAN), st(Blocks.DEEPSLATE_BRICKS),
                        glass(DyeColor.LIGHT_BLUE), st(Blocks.IRON_BLOCK), st(Blocks.GRAVEL),
                        st(Blocks.STONE), st(Blocks.STONE_BRICK_WALL));
            };
        }
    }

    // ------------------------------------------------------------ dispatch

    public static void build(LB b) {
        // Switches on the same kind strings that plan and box use, passing the whole builder to
        // the chosen case.
        switch (b.m.kind()) {
            case "drop" -> Kinds.drop(b);
            case "extract" -> Kinds.extract(b);
            case "arena" -> Kinds.arena(b);
            case "bridge" -> Kinds.bridge(b);
            case "skybridge" -> Kinds.skybridge(b);
            case "lava_bridge" -> Kinds.lavaBridge(b);
            case "rail_bridge" -> Kinds.railBridge(b);
            case "highway" -> Kinds.highway(b);
            case "tower" -> Kinds.tower(b);
            case "ship" -> Kinds.ship(b);
            case "boardwalk" -> Kinds.boardwalk(b);
            case "chapel" -> Kinds.chapel(b);
            case "ruins" -> Kinds.ruins(b);
            case "factory" -> Kinds.factory(b);
            case "pumps" -> Kinds.pumps(b);
            case "dam" -> Kinds.dam(b);
            case "bloom_tree" -> Kinds.bloomTree(b);
            case "hive" -> Kinds.hive(b);
            case "wall" -> Kinds.wall(b);
            case "monoliths" -> Kinds.monoliths(b);
            case "throne" -> Kinds.throne(b);
            case "vessel_rows" -> Kinds.vesselRows(b);
            case "outpost" -> Kinds.outpost(b);
            case "stone_circle" -> Kinds.stoneCircle(b);
            case "camp" -> Kinds.camp(b);
            default -> { /* unknown kinds build nothing */ }
        }
        // finish runs for every kind, unknown ones included, after the builder has placed
        // everything.
        b.finish();
    }
}
