package sai.slitmod.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.SlitMod;

/**
 * The five arenas of the Colored Virus dimension, built block by block in code
 * and spaced {@link #SPACING} blocks apart along X so the five can never
 * overlap. Each build is stamped with a {@link #VERSION} block; change it and
 * every arena rebuilds itself on its next {@link #ensure}.
 *
 * <p>Arena 4 (index 4) is the throne room.
 */
public final class VirusArenas {
    private VirusArenas() {}

    public static final ResourceKey<Level> KEY = ResourceKey.create(
            Registries.DIMENSION, Identifier.fromNamespaceAndPath("slitmod", "virus"));

    public static final int COUNT = 5;
    /** Playable radius; beyond it stand the wall and a barrier ring. */
    public static final int R = 30;
    /** Arena floor Y. */
    public static final int FLOOR = 63;
    /** Arena spacing along X — far larger than any arena, so no overlap. */
    public static final int SPACING = 512;

    /** Version stamp position (offset by the arena centre); change VERSION to force a rebuild. */
    private static final BlockPos MARK = new BlockPos(0, 40, 0);
    private static final net.minecraft.world.level.block.Block VERSION = Blocks.LODESTONE;

    /** Parkour start pad (Y = floor) and the colour-room tile grid centre,
     *  both built along with arena 3. */
    public static final BlockPos PARKOUR = new BlockPos(1536, 120, 400);
    public static final BlockPos COLOURS = new BlockPos(1536, 120, 700);
    /** Colour room is 15×15 blocks in 3×3 tiles: offsets -7..7 on each axis. */
    public static final int COLOUR_HALF = 7;

    /**
     * These are non-null only while ensure or ensureParkour runs. Every put, fill and load, and
     * paintColours(RandomSource), goes through them.
     */
    private static ServerLevel level;
    private static RandomSource rnd;
    /** Index of the checkpoint pad on the parkour path. */
    private static final int CHECKPOINT = 7;

    public static boolean isVirus(Level l) { return l.dimension().equals(KEY); }

    public static int centreX(int arena) { return arena * SPACING; }

    public static Vec3 arrive(int arena) {
        return arena == 4
                ? new Vec3(centreX(arena) + 0.5, FLOOR + 1, 24.5)
                : new Vec3(centreX(arena) + 0.5, FLOOR + 1, 22.5);
    }

    /** Where the way out of an arena stands. */
    public static BlockPos extract(int arena) {
        // For other arenas the way out stands off-centre to the east, at x + 20, z -6.
        return arena == 4
                ? new BlockPos(centreX(arena), FLOOR + 1, 20)
                : new BlockPos(centreX(arena) + 20, FLOOR + 1, -6);
    }

    /** Where the boss mob stands. */
    public static Vec3 bossAt(int arena) {
        // In the throne room the boss is placed over the dais front, whose z runs -29..-23.
        return arena == 4 ? new Vec3(centreX(arena) + 0.5, FLOOR + 3, -22.5)
                : new Vec3(centreX(arena) + 0.5, FLOOR + 1, -10.5);
    }

    /** Enemy spawn points per arena. */
    public static List<Vec3> spawns(int arena) {
        List<Vec3> out = new ArrayList<>();
        int cx = centreX(arena);
        if (arena == 4) {
            // Throne room: two rows flanking the aisle.
            for (int i = 0; i < 6; i++) {
                // The rows are at ±25 from the hall centre, clear of the pillars at ±21..23. There
                // are six spawns per side at z -20.5..19.5, 8 apart.
                out.add(new Vec3(cx - 24.5, FLOOR + 1, -20.5 + i * 8));
                out.add(new Vec3(cx + 25.5, FLOOR + 1, -20.5 + i * 8));
            }
        } else {
            for (int i = 0; i < 12; i++) {
                // Twelve points, 30° apart, on radius 26, inside the wall at R.
                double a = i * Math.PI * 2 / 12;
                out.add(new Vec3(cx + 0.5 + Math.cos(a) * 26, FLOOR + 1,
                        0.5 + Math.sin(a) * 26));
            }
        }
        return out;
    }

    /** Inside the playable bounds (round, or a rectangle in the throne room). */
    public static boolean inside(int arena, double x, double z) {
        // The offset is measured from the middle of the centre block.
        double dx = x - centreX(arena) - 0.5;
        double dz = z - 0.5;
        // The throne room gives |dx| < 29 and |dz| < 31, matching the hall's 28 × 30 half-sizes.
        // Round arenas allow radius 31, one past the wall's inner edge.
        return arena == 4 ? Math.abs(dx) < R - 1 && Math.abs(dz) < R + 1
                : dx * dx + dz * dz < (R + 1) * (R + 1);
    }

    // --- build ---

    private static void put(int x, int y, int z, BlockState s) {
        // Only clients are notified. No neighbour-update flag is passed, so placed blocks are not
        // told about adjacent changes.
        level.setBlock(new BlockPos(x, y, z), s, Block.UPDATE_CLIENTS);
    }

    private static void put(int x, int y, int z, net.minecraft.world.level.block.Block b) {
        put(x, y, z, b.defaultBlockState());
    }

    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState s) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                    put(x, y, z, s);
    }

    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1,
                             net.minecraft.world.level.block.Block b) {
        fill(x0, y0, z0, x1, y1, z1, b.defaultBlockState());
    }

    private static BlockState hanging() {
        return Blocks.LANTERN.defaultBlockState().setValue(
                LanternBlock.HANGING, true);
    }

    private static BlockState soulHanging() {
        return Blocks.SOUL_LANTERN.defaultBlockState().setValue(
                LanternBlock.HANGING, true);
    }

    /** Load every chunk touching the square of radius r around (cx, cz). */
    private static void load(int cx, int cz, int r) {
        // >> 4 is an arithmetic shift, so negative coordinates floor correctly. For cx 0 and r 38,
        // this loads chunks -3..2 on each axis.
        for (int x = (cx - r) >> 4; x <= (cx + r) >> 4; x++)
            for (int z = (cz - r) >> 4; z <= (cz + r) >> 4; z++)
                level.getChunk(x, z);
    }

    // ===================================================================
    // Colour room: a floor of 3×3 concrete tiles in the six colours.
    // ===================================================================

    /** Concrete blocks for the six colours. */
    public static final net.minecraft.world.level.block.Block[] COLOUR_BLOCKS = {
            Blocks.CONCRETE.pick(DyeColor.RED), Blocks.CONCRETE.pick(DyeColor.YELLOW),
            Blocks.CONCRETE.pick(DyeColor.LIME), Blocks.CONCRETE.pick(DyeColor.LIGHT_BLUE),
            Blocks.CONCRETE.pick(DyeColor.MAGENTA), Blocks.CONCRETE.pick(DyeColor.WHITE)};
    /**
     * This is indexed in step with COLOUR_BLOCKS and COLOUR_RGB, so all three must keep the same
     * order and length.
     */
    public static final String[] COLOUR_NAMES = {"RED", "YELLOW", "GREEN", "BLUE", "PINK", "WHITE"};
    public static final int[] COLOUR_RGB = {0xE8303A, 0xFFE83A, 0x8AFF3A, 0x3AB8FF, 0xFF3AD8, 0xF4F4F4};

    private static void buildColours() {
        load(COLOURS.getX(), COLOURS.getZ(), 20);
        // Seed 5 gives the same tile layout on every build of arena 3.
        paintColours(RandomSource.create(5));
    }

    /** Paint the tiles into the level being built: the six colours in order,
     *  then random ones. Does nothing outside a build. */
    public static void paintColours(RandomSource r) {
        ServerLevel l = level;
        if (l == null) return;
        int h = COLOUR_HALF;
        int i = 0;
        // Tile starts -7, -4, -1, 2 and 5 give 5 × 5 = 25 full 3 × 3 tiles. The tx + dx <= h guard
        // trims only if COLOUR_HALF stops being 3k + 1.
        for (int tx = -h; tx <= h; tx += 3) for (int tz = -h; tz <= h; tz += 3) {
            // i++ runs before i - 1 is read, so i - 1 is the old index. Tiles 0..5 get the six
            // colours in order, and the other 19 are random.
            var b = COLOUR_BLOCKS[i++ < COLOUR_BLOCKS.length ? i - 1 : r.nextInt(COLOUR_BLOCKS.length)];
            for (int dx = 0; dx < 3 && tx + dx <= h; dx++)
                for (int dz = 0; dz < 3 && tz + dz <= h; dz++)
                    l.setBlock(COLOURS.offset(tx + dx, 0, tz + dz), b.defaultBlockState(),
                            Block.UPDATE_CLIENTS);
        }
    }

    /** Paint the tiles into the given level: every colour at least once, the
     *  rest random, all shuffled with the given RNG. */
    public static void paintColours(ServerLevel l, RandomSource r) {
        ServerLevel was = level;
        level = l;
        // Build the shuffled tile→colour list, then paint it deterministically.
        List<net.minecraft.world.level.block.Block> order = new ArrayList<>();
        int tiles = 0;
        for (int tx = -COLOUR_HALF; tx <= COLOUR_HALF; tx += 3)
            for (int tz = -COLOUR_HALF; tz <= COLOUR_HALF; tz += 3) tiles++;
        // Entries 0..5 are one of each colour and the rest are random. Shuffling afterwards keeps
        // every colour present somewhere.
        for (int i = 0; i < tiles; i++)
            order.add(COLOUR_BLOCKS[i < COLOUR_BLOCKS.length ? i : r.nextInt(COLOUR_BLOCKS.length)]);
        // Collections.shuffle needs a java.util.Random. Seeding it from r keeps the whole layout
        // reproducible from r.
        Collections.shuffle(order, new Random(r.nextLong()));
        int i = 0;
        for (int tx = -COLOUR_HALF; tx <= COLOUR_HALF; tx += 3) {
            for (int tz = -COLOUR_HALF; tz <= COLOUR_HALF; tz += 3) {
                var b = order.get(i++);
                for (int dx = 0; dx < 3 && tx + dx <= COLOUR_HALF; dx++)
                    for (int dz = 0; dz < 3 && tz + dz <= COLOUR_HALF; dz++)
                        l.setBlock(COLOURS.offset(tx + dx, 0, tz + dz), b.defaultBlockState(),
                                net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
            }
        }
        level = was;
    }

    /** Clear every tile that is not the given colour. */
    public static void dropAllBut(ServerLevel l, int colour) {
        // colour must be 0..5. The whole block state is compared with the default state, so a tile
        // counts only if it is that exact concrete.
        var keep = COLOUR_BLOCKS[colour].defaultBlockState();
        for (int dx = -COLOUR_HALF; dx <= COLOUR_HALF; dx++)
            for (int dz = -COLOUR_HALF; dz <= COLOUR_HALF; dz++) {
                var at = COLOURS.offset(dx, 0, dz);
                if (!l.getBlockState(at).equals(keep)) l.setBlock(at, net.minecraft.world.level.block.Blocks
                        .AIR.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
            }
    }

    // ===================================================================
    // The throne room: a walled blackstone hall with a carpet aisle, pillars,
    // a raised throne at the north end and banners along the side walls.
    // ===================================================================

    private static void throne(int cx) {
        int hw = 28, hd = 30, h = 16; // hall half-width, half-depth, wall height
        // The loops run to ±30 by ±32 while the hall is ±28 by ±30, so the outer wall is two
        // blocks thick.
        for (int x = -hw - 2; x <= hw + 2; x++) for (int z = -hd - 2; z <= hd + 2; z++) {
            for (int y = 57; y < FLOOR; y++) put(cx + x, y, z, Blocks.BLACKSTONE);
            boolean edge = Math.abs(x) > hw || Math.abs(z) > hd;
            // Java's % keeps the sign, but any even sum still gives 0, so the checkerboard holds
            // across negative x + z.
            put(cx + x, FLOOR, z, edge ? Blocks.BLACKSTONE
                    : (x + z) % 2 == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.POLISHED_BLACKSTONE);
            for (int y = FLOOR + 1; y <= FLOOR + h; y++) put(cx + x, y, z,
                    edge ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.AIR);
            // ceiling with a red skylight every 8 blocks
            put(cx + x, FLOOR + h + 1, z, !edge && x % 8 == 0 && z % 8 == 0
                    ? Blocks.STAINED_GLASS.pick(DyeColor.RED) : Blocks.BLACKSTONE);
        }
        // red carpet aisle with black edges
        for (int z = -hd + 4; z <= hd; z++) for (int x = -2; x <= 2; x++)
            put(cx + x, FLOOR + 1, z, Math.abs(x) == 2
                    ? Blocks.CARPET.pick(DyeColor.BLACK) : Blocks.CARPET.pick(DyeColor.RED));
        // blackstone pillars along the aisle
        for (int z = -hd + 4; z <= hd - 4; z += 8) for (int side = -1; side <= 1; side += 2) {
            // Pillars at x ±22 fill ±21..23 at z -26, -18, … 22. The shroomlight at ±20 sits on
            // the aisle face, and the crying obsidian replaces the top pillar block.
            int x = side * (hw - 6);
            fill(cx + x - 1, FLOOR + 1, z - 1, cx + x + 1, FLOOR + h, z + 1, Blocks.POLISHED_BLACKSTONE);
            put(cx + x - side * 2, FLOOR + 6, z, Blocks.SHROOMLIGHT);
            put(cx + x, FLOOR + h, z, Blocks.CRYING_OBSIDIAN);
        }

        // ---- the throne dais at the north end
        fill(cx - 6, FLOOR + 1, -hd + 1, cx + 6, FLOOR + 1, -hd + 7, Blocks.CRIMSON_PLANKS);
        fill(cx - 4, FLOOR + 2, -hd + 1, cx + 4, FLOOR + 2, -hd + 5, Blocks.CRIMSON_PLANKS);
        // The stairs are at z -22, just in front of the lower dais layer that ends at -23.
        for (int x = -2; x <= 2; x++)
            put(cx + x, FLOOR + 1, -hd + 8, Blocks.CRIMSON_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.NORTH));
        fill(cx - 1, FLOOR + 3, -hd + 2, cx + 1, FLOOR + 3, -hd + 2, Blocks.GOLD_BLOCK);
        fill(cx - 1, FLOOR + 4, -hd + 1, cx + 1, FLOOR + 8, -hd + 1, Blocks.CONCRETE.pick(DyeColor.RED));
        put(cx - 2, FLOOR + 4, -hd + 2, Blocks.GOLD_BLOCK);
        put(cx + 2, FLOOR + 4, -hd + 2, Blocks.GOLD_BLOCK);
        fill(cx - 1, FLOOR + 9, -hd + 1, cx + 1, FLOOR + 9, -hd + 1, Blocks.GOLD_BLOCK);
        put(cx, FLOOR + 10, -hd + 1, Blocks.CRYING_OBSIDIAN);

        // banners along the walls, each with a lantern
        for (int z = -hd + 6; z <= hd - 6; z += 6) for (int side = -1; side <= 1; side += 2) {
            // x ±28 is the last cell inside the hall, so the banners hang against the inner face
            // of the wall.
            fill(cx + side * hw, FLOOR + 7, z, cx + side * hw, FLOOR + 11, z, Blocks.WOOL.pick(DyeColor.RED));
            put(cx + side * hw, FLOOR + 12, z, Blocks.WOOL.pick(DyeColor.BLACK));
            put(cx + side * (hw - 1), FLOOR + 13, z, hanging());
        }
        // crimson panel set into the south wall
        fill(cx - 2, FLOOR + 1, hd + 1, cx + 2, FLOOR + 4, hd + 1, Blocks.CRIMSON_PLANKS);
    }

    // ===================================================================
    // Builds an arena unless its version mark is already in place.
    // ===================================================================

    public static void ensure(ServerLevel s, int arena) {
        int cx = centreX(arena);
        BlockPos mark = MARK.offset(cx, 0, 0);
        // The mark's block is compared with VERSION, so swapping VERSION for another block makes
        // every existing arena fail this check and rebuild.
        if (s.getBlockState(mark).is(VERSION)) return;
        level = s;
        // A fixed seed per arena makes each rebuild identical. Every rnd draw in the build
        // functions is taken in a fixed order, so adding or reordering one shifts all later
        // speckles, pools and trees in that arena.
        rnd = RandomSource.create(4242 + arena);
        // The load covers a square of radius 38, wider than the yard's 33 and the hall's 30 × 32
        // footprint.
        load(cx, 0, R + 8);
        switch (arena) {
            case 0 -> outskirts(cx);
            case 1 -> mall(cx);
            case 2 -> camp(cx);
            case 3 -> forest(cx);
            // Any index other than 0..3, not only 4, builds the throne room.
            default -> throne(cx);
        }
        // The mark is placed last, so a build that throws leaves no mark and reruns on the next
        // ensure.
        put(mark.getX(), mark.getY(), mark.getZ(), VERSION);
        SlitMod.LOGGER.info("Colored Virus: built arena {}", arena);
        level = null;
    }

    // --- shared scene parts ---

    /** A round field: stone base, a speckled top, a wall of the given height
     *  at the rim and a barrier ring just outside it. */
    private static void yard(int cx, net.minecraft.world.level.block.Block top,
                             net.minecraft.world.level.block.Block[] speckle,
                             net.minecraft.world.level.block.Block wall, int wallH) {
        for (int x = -(R + 3); x <= R + 3; x++) for (int z = -(R + 3); z <= R + 3; z++) {
            double d = Math.sqrt(x * x + z * z);
            // Columns over R are stone. R..R + 1.5 holds the wall, and R + 1.5..R + 2.5 holds a
            // 24-high barrier ring.
            if (d > R + 2.5) continue;
            for (int y = 57; y < FLOOR; y++) put(cx + x, y, z, Blocks.STONE);
            // One rnd draw per column, plus one more when the speckle is picked. Both happen only
            // for columns inside R + 2.5.
            var b = speckle.length > 0 && rnd.nextInt(6) == 0
                    ? speckle[rnd.nextInt(speckle.length)] : top;
            put(cx + x, FLOOR, z, d > R ? Blocks.STONE : b);
            if (d > R && d <= R + 1.5) for (int y = FLOOR + 1; y <= FLOOR + wallH; y++)
                put(cx + x, y, z, wall);
            if (d > R + 1.5 && d <= R + 2.5) for (int y = FLOOR + 1; y <= FLOOR + 24; y++)
                put(cx + x, y, z, Blocks.BARRIER);
        }
    }

    /** Sprinkle colour pools (concrete blobs) over a yard. */
    private static void splashes(int cx, int count) {
        var cols = new net.minecraft.world.level.block.Block[] {
                Blocks.CONCRETE.pick(DyeColor.MAGENTA), Blocks.CONCRETE.pick(DyeColor.LIGHT_BLUE),
                Blocks.CONCRETE.pick(DyeColor.LIME), Blocks.CONCRETE.pick(DyeColor.YELLOW)};
        for (int i = 0; i < count; i++) {
            // Pool centres fall in -R..R-1. Cells beyond radius R - 1 are dropped, and one in four
            // is left out for a ragged edge. That last draw happens only when the geometry test
            // passes.
            int x = rnd.nextInt(2 * R) - R, z = rnd.nextInt(2 * R) - R;
            int r = 1 + rnd.nextInt(2);
            var b = cols[rnd.nextInt(cols.length)];
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++)
                if (dx * dx + dz * dz <= r * r && (x + dx) * (x + dx) + (z + dz) * (z + dz) < (R - 1) * (R - 1)
                        && rnd.nextInt(4) != 0)
                    put(cx + x + dx, FLOOR, z + dz, b);
        }
    }

    private static void lampPost(int x, int z, BlockState lamp) {
        for (int y = FLOOR + 1; y <= FLOOR + 4; y++) put(x, y, z, Blocks.IRON_BARS);
        put(x, FLOOR + 5, z, Blocks.IRON_BARS);
        put(x, FLOOR + 5, z + 1, Blocks.IRON_BARS);
        // The lamp hangs under the arm that sticks out one block toward +z.
        put(x, FLOOR + 4, z + 1, lamp);
    }

    // --- Main Street Outskirts: a grassy yard with a tower landmark ---

    private static void outskirts(int cx) {
        yard(cx, Blocks.GRASS_BLOCK,
                new net.minecraft.world.level.block.Block[] {Blocks.COARSE_DIRT, Blocks.GRAVEL, Blocks.PODZOL},
                Blocks.STONE_BRICKS, 3);
        // an iron-bar railing on top of the wall
        for (int x = -(R + 2); x <= R + 2; x++) for (int z = -(R + 2); z <= R + 2; z++) {
            double d = Math.sqrt(x * x + z * z);
            if (d > R && d <= R + 1) put(cx + x, FLOOR + 4, z, Blocks.IRON_BARS);
        }
        splashes(cx, 26);
        // the tower: iron corner posts, bar rings every 5 blocks, sea-lantern crown
        int top = FLOOR + 30;
        for (int y = FLOOR + 1; y <= top; y++) {
            // The tower is 5 wide below FLOOR + 12 and 3 wide above. Bar rings fill between the
            // corners wherever y is a multiple of 5.
            int w = y < FLOOR + 12 ? 2 : 1;
            for (var c : new int[][] {{-w, -w}, {w, -w}, {-w, w}, {w, w}})
                put(cx + c[0], y, c[1], Blocks.IRON_BLOCK);
            if (y % 5 == 0) for (int i = -w + 1; i < w; i++) {
                put(cx + i, y, -w, Blocks.IRON_BARS); put(cx + i, y, w, Blocks.IRON_BARS);
                put(cx - w, y, i, Blocks.IRON_BARS); put(cx + w, y, i, Blocks.IRON_BARS);
            }
        }
        fill(cx - 2, top + 1, -2, cx + 2, top + 1, 2, Blocks.SMOOTH_STONE);
        fill(cx - 1, top + 2, -1, cx + 1, top + 2, 1, Blocks.STAINED_GLASS.pick(DyeColor.MAGENTA));
        put(cx, top + 2, 0, Blocks.SEA_LANTERN);
        for (int y = top + 3; y <= top + 7; y++) put(cx, y, 0, Blocks.END_ROD);
        // a quartz panel on the tower's side
        fill(cx + 2, top - 4, -2, cx + 2, top, 2, Blocks.SMOOTH_QUARTZ);
        fill(cx + 3, top - 3, -1, cx + 3, top - 1, 1, Blocks.SMOOTH_QUARTZ);
        // a tiny shack
        int sx = cx - 18, sz = 8;
        fill(sx - 4, FLOOR + 1, sz - 3, sx + 4, FLOOR + 4, sz + 3, Blocks.BRICKS);
        fill(sx - 3, FLOOR + 1, sz - 2, sx + 3, FLOOR + 3, sz + 2, Blocks.AIR);
        fill(sx - 4, FLOOR + 5, sz - 3, sx + 4, FLOOR + 5, sz + 3, Blocks.DARK_OAK_SLAB);
        // This opens a 3-wide, 2-high door in the shack's east wall.
        fill(sx + 4, FLOOR + 1, sz - 1, sx + 4, FLOOR + 2, sz + 1, Blocks.AIR);
        put(sx - 2, FLOOR + 1, sz - 1, Blocks.JUKEBOX);
        put(sx - 2, FLOOR + 1, sz + 1, Blocks.NOTE_BLOCK);
        put(sx, FLOOR + 3, sz, hanging());
        // an iron crate with an end rod, and sandstone kerbs for dressing
        fill(cx + 14, FLOOR + 1, 12, cx + 16, FLOOR + 2, 13, Blocks.IRON_BLOCK);
        put(cx + 15, FLOOR + 3, 12, Blocks.END_ROD);
        for (var c : new int[][] {{-8, -10}, {9, -12}, {-10, 14}, {12, 6}, {2, -20}, {-22, -6}})
            for (int i = -2; i <= 2; i++) put(cx + c[0] + i, FLOOR + 1, c[1], Blocks.SANDSTONE);
        // lamp posts
        for (var c : new int[][] {{-14, -16}, {16, -14}, {-20, 16}, {18, 18}})
            lampPost(cx + c[0], c[1], hanging());
    }

    // --- Front Mall Parking: a lot ringed by storefronts ---

    private static void mall(int cx) {
        yard(cx, Blocks.SMOOTH_QUARTZ,
                new net.minecraft.world.level.block.Block[] {Blocks.CONCRETE_POWDER.pick(DyeColor.WHITE),
                        Blocks.CONCRETE.pick(DyeColor.LIGHT_GRAY)},
                Blocks.CONCRETE.pick(DyeColor.LIGHT_GRAY), 9);
        // painted parking lines
        for (int x = -R; x <= R; x++) for (int z = -R; z <= R; z++)
            if (x * x + z * z < R * R && (x % 6 == 0 || z % 6 == 0))
                put(cx + x, FLOOR, z, Blocks.CONCRETE.pick(DyeColor.GRAY));
        splashes(cx, 18);
        // storefronts round the edge, each with a coloured sign
        var signs = new DyeColor[] {DyeColor.RED, DyeColor.ORANGE, DyeColor.YELLOW, DyeColor.LIME,
                DyeColor.CYAN, DyeColor.PURPLE, DyeColor.PINK, DyeColor.BLUE};
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI * 2 / 16;
            // Storefronts stand at radius 29 on 16 angles. Every third one, i = 0, 3, … 15, is
            // left open with no glass.
            int x = (int) Math.round(Math.cos(a) * (R - 1)), z = (int) Math.round(Math.sin(a) * (R - 1));
            for (int y = FLOOR + 1; y <= FLOOR + 3; y++)
                put(cx + x, y, z, i % 3 == 0 ? Blocks.AIR : Blocks.GLASS_PANE);
            put(cx + x, FLOOR + 5, z, Blocks.WOOL.pick(signs[i % signs.length]));
            put(cx + x, FLOOR + 6, z, Blocks.GLOWSTONE);
        }
        // fountain centrepiece: a slab rim round a cyan pool
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
            int d2 = x * x + z * z;
            // The rim ring is 16 < d² ≤ 25, one block up. The pool, d² ≤ 16, replaces the floor
            // itself.
            if (d2 <= 25 && d2 > 16) put(cx + x, FLOOR + 1, z, Blocks.SMOOTH_STONE_SLAB);
            else if (d2 <= 16) put(cx + x, FLOOR, z, Blocks.CONCRETE.pick(DyeColor.CYAN));
        }
        fill(cx, FLOOR + 1, 0, cx, FLOOR + 3, 0, Blocks.QUARTZ_PILLAR);
        put(cx, FLOOR + 4, 0, Blocks.SEA_LANTERN);
        // stalls: birch base, fence posts and a red wool roof
        for (var c : new int[][] {{-12, -10}, {12, -10}, {-12, 12}, {13, 11}}) {
            fill(cx + c[0] - 1, FLOOR + 1, c[1] - 1, cx + c[0] + 1, FLOOR + 1, c[1] + 1, Blocks.STRIPPED_BIRCH_LOG);
            fill(cx + c[0] - 1, FLOOR + 4, c[1] - 1, cx + c[0] + 1, FLOOR + 4, c[1] + 1,
                    Blocks.WOOL.pick(DyeColor.RED));
            for (var p : new int[][] {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}})
                fill(cx + c[0] + p[0], FLOOR + 2, c[1] + p[1], cx + c[0] + p[0], FLOOR + 3, c[1] + p[1],
                        Blocks.BIRCH_FENCE);
        }
        // benches with a flower pot at the cardinal points
        for (var c : new int[][] {{0, -16}, {0, 18}, {-18, 0}, {19, 0}}) {
            // Benches on the x axis, where c[1] is 0, run along z; the others run along x. The pot
            // sits 3 further along the same line.
            for (int i = -1; i <= 1; i++) put(cx + c[0] + (c[1] == 0 ? 0 : i), FLOOR + 1, c[1] + (c[1] == 0 ? i : 0),
                    Blocks.OAK_STAIRS);
            put(cx + c[0] + (c[1] == 0 ? 0 : 3), FLOOR + 1, c[1] + (c[1] == 0 ? 3 : 0), Blocks.FLOWER_POT);
        }
        // moss blocks with azaleas
        for (var c : new int[][] {{-8, 4}, {8, -4}, {-4, -8}, {4, 8}}) {
            put(cx + c[0], FLOOR + 1, c[1], Blocks.MOSS_BLOCK);
            put(cx + c[0], FLOOR + 2, c[1], Blocks.AZALEA);
        }
    }

    // --- Camp Corrupted: a forest camp clearing ---

    private static void camp(int cx) {
        yard(cx, Blocks.GRASS_BLOCK,
                new net.minecraft.world.level.block.Block[] {Blocks.PODZOL, Blocks.COARSE_DIRT, Blocks.MOSS_BLOCK},
                Blocks.SPRUCE_LOG, 2);
        splashes(cx, 14);
        // tree line ringing the clearing
        for (int i = 0; i < 22; i++) {
            double a = i * Math.PI * 2 / 22 + rnd.nextDouble() * 0.1;
            int x = (int) Math.round(Math.cos(a) * (R - 2)), z = (int) Math.round(Math.sin(a) * (R - 2));
            spruce(cx + x, z, 7 + rnd.nextInt(5));
        }
        // four cabins + three low tents
        for (var c : new int[][] {{-14, -10, 0}, {13, -12, 0}, {-12, 13, 1}, {15, 10, 1}})
            cabin(cx + c[0], c[1], c[2] == 1);
        for (var c : new int[][] {{-4, -18}, {6, 18}, {-20, 2}})
            tent(cx + c[0], c[1]);
        put(cx, FLOOR + 1, 0, Blocks.CAMPFIRE);
        for (var c : new int[][] {{-3, 0}, {3, 0}, {0, -3}, {0, 3}})
            put(cx + c[0], FLOOR + 1, c[1], Blocks.STRIPPED_SPRUCE_LOG);
        for (var c : new int[][] {{-8, -2}, {8, 3}, {2, -10}, {-3, 9}}) lampPost(cx + c[0], c[1], hanging());
    }

    private static void spruce(int x, int z, int h) {
        for (int y = FLOOR + 1; y <= FLOOR + h; y++) put(x, y, z, Blocks.SPRUCE_LOG);
        for (int y = FLOOR + 3; y <= FLOOR + h + 1; y++) {
            // The leaf radius shrinks going up. For h 7, it is 2 at FLOOR + 3 and 0 at the top
            // layer FLOOR + 8, where the y > FLOOR + h test lets the single cap block sit over the
            // trunk.
            int r = Math.max(0, (FLOOR + h + 1 - y) / 2);
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++)
                if ((dx != 0 || dz != 0 || y > FLOOR + h) && Math.abs(dx) + Math.abs(dz) <= r + 1)
                    put(x + dx, y, z + dz, Blocks.SPRUCE_LEAVES);
        }
    }

    private static void cabin(int x, int z, boolean facesNorth) {
        // 7×7 plank hut with a stepped roof, a door, two windows and a lantern
        fill(x - 3, FLOOR + 1, z - 3, x + 3, FLOOR + 3, z + 3, Blocks.SPRUCE_PLANKS);
        fill(x - 2, FLOOR + 1, z - 2, x + 2, FLOOR + 3, z + 2, Blocks.AIR);
        for (var c : new int[][] {{-3, -3}, {3, -3}, {-3, 3}, {3, 3}})
            fill(x + c[0], FLOOR + 1, z + c[1], x + c[0], FLOOR + 3, z + c[1], Blocks.SPRUCE_LOG);
        // Each roof layer shrinks by one. It runs from a 9 × 9 ring overhanging the walls at FLOOR
        // + 4 up to a 3 × 3 ring at FLOOR + 7.
        for (int r = 0; r <= 3; r++) for (int dx = -4 + r; dx <= 4 - r; dx++)
            for (int dz = -4 + r; dz <= 4 - r; dz++)
                if (Math.abs(dx) == 4 - r || Math.abs(dz) == 4 - r)
                    put(x + dx, FLOOR + 4 + r, z + dz, Blocks.DARK_OAK_PLANKS);
        // The door, sign and windows go in the north wall (-3) or the south wall (+3).
        int dz = facesNorth ? -3 : 3;
        fill(x, FLOOR + 1, z + dz, x, FLOOR + 2, z + dz, Blocks.AIR); // door
        put(x, FLOOR + 3, z + dz, Blocks.WOOL.pick(DyeColor.RED));
        put(x - 2, FLOOR + 2, z + dz, Blocks.GLASS_PANE);
        put(x + 2, FLOOR + 2, z + dz, Blocks.GLASS_PANE);
        put(x, FLOOR + 3, z, hanging());
    }

    private static void tent(int x, int z) {
        // The two slopes step inward and meet in a single ridge at x, FLOOR + 3.
        for (int dz = -2; dz <= 2; dz++) for (int h = 0; h < 3; h++) {
            put(x - 2 + h, FLOOR + 1 + h, z + dz, Blocks.WOOL.pick(DyeColor.GREEN));
            put(x + 2 - h, FLOOR + 1 + h, z + dz, Blocks.WOOL.pick(DyeColor.GREEN));
        }
    }

    // --- Memorial Forest: warped trees on nylium ground ---

    private static void forest(int cx) {
        yard(cx, Blocks.WARPED_NYLIUM,
                new net.minecraft.world.level.block.Block[] {Blocks.MOSS_BLOCK, Blocks.SOUL_SOIL},
                Blocks.WARPED_WART_BLOCK, 2);
        splashes(cx, 8);
        // trees stand just inside the wall
        for (int i = 0; i < 18; i++) {
            double a = i * Math.PI * 2 / 18 + rnd.nextDouble() * 0.15;
            // The distance is 24..27, just inside the wall.
            double d = (R - 3) - rnd.nextInt(4);
            int x = (int) Math.round(Math.cos(a) * d), z = (int) Math.round(Math.sin(a) * d);
            blueTree(cx + x, z, 9 + rnd.nextInt(6));
        }
        for (var c : new int[][] {{-10, -8}, {11, 9}, {-6, 14}})
            blueTree(cx + c[0], c[1], 7 + rnd.nextInt(3));
        // scattered soul fires
        for (int i = 0; i < 10; i++) {
            // Offsets fall in -25..24. Only those between radius 6 and 24 get a fire.
            int x = rnd.nextInt(50) - 30 + 5, z = rnd.nextInt(50) - 30 + 5;
            if (x * x + z * z > 36 && x * x + z * z < (R - 6) * (R - 6)) {
                put(cx + x, FLOOR, z, Blocks.SOUL_SOIL);
                put(cx + x, FLOOR + 1, z, Blocks.SOUL_FIRE);
            }
        }
        // a ring of blue ice north of the centre
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
            int d2 = x * x + z * z;
            if (d2 <= 36 && d2 >= 25) put(cx + x, FLOOR, z - 10, Blocks.BLUE_ICE);
        }
        // ── Colour Room: the tile floor, built in its own region.
        buildColours();
        // ── Parkour of Dreams: a line of floating pads.
        buildParkour();
    }

    private static void blueTree(int x, int z, int h) {
        for (int y = FLOOR + 1; y <= FLOOR + h; y++) put(x, y, z, Blocks.WARPED_STEM);
        for (int y = FLOOR + h - 2; y <= FLOOR + h + 2; y++) {
            int r = y > FLOOR + h ? 1 : 2;
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++)
                if (Math.abs(dx) + Math.abs(dz) <= r + 1 && level.getBlockState(new BlockPos(x + dx, y, z + dz)).isAir())
                    put(x + dx, y, z + dz, rnd.nextInt(4) == 0
                            ? Blocks.STAINED_GLASS.pick(DyeColor.LIGHT_BLUE) : Blocks.WARPED_WART_BLOCK);
        }
        put(x, FLOOR + h - 3, z + 1, soulHanging());
    }

    // ===================================================================
    // Parkour of Dreams — 14 floating pads climbing away from an amethyst
    // start pad, with an emerald checkpoint pad midway and a gold finish pad
    // with a beacon.
    // ===================================================================

    /** Marker under the start pad, showing the course is built. */
    private static final net.minecraft.world.level.block.Block PARKOUR_VERSION = Blocks.CRYING_OBSIDIAN;

    /** The pad centres along the path. Indexed 0..13. */
    private static List<BlockPos> parkourPath() {
        List<BlockPos> out = new ArrayList<>();
        int x = PARKOUR.getX(), y = PARKOUR.getY(), z = PARKOUR.getZ();
        var r = RandomSource.create(77);
        // The seed is fixed because parkourEnd and parkourCheckpoint rebuild this list on every
        // call and must land on the pads that were built; any draw from r added before the weave
        // changes every later x.
        for (int i = 0; i < 14; i++) {
            // pads sit 4-5 blocks apart
            z += (i % 3 == 2) ? 5 : 4;
            // weave sideways and climb a block, each every fourth pad
            if (i % 4 == 1) x += r.nextBoolean() ? 2 : -2;
            // The path climbs at i = 3, 7 and 11, so the last pad sits three blocks above PARKOUR.
            if (i % 4 == 3) y += 1;
            out.add(new BlockPos(x, y, z));
        }
        return out;
    }

    /** Build (or rebuild) the parkour course. Chunks pre-loaded. */
    private static void buildParkour() {
        // The loaded square reaches z 385..485 and x ±50, covering the cleared volume to z + 80 =
        // 480 and the finish pad at 464..468. The clear includes Y - 1, which wipes the marker,
        // and the marker goes back only after a full build.
        load(PARKOUR.getX(), PARKOUR.getZ() + 35, 50);
        // clear the course volume first
        fill(PARKOUR.getX() - 12, PARKOUR.getY() - 1, PARKOUR.getZ() - 3,
                PARKOUR.getX() + 12, PARKOUR.getY() + 12, PARKOUR.getZ() + 80, Blocks.AIR);
        // pad colours, cycled along the path
        var dream = new net.minecraft.world.level.block.Block[]{Blocks.CONCRETE.pick(DyeColor.MAGENTA),
                Blocks.CONCRETE.pick(DyeColor.LIGHT_BLUE), Blocks.CONCRETE.pick(DyeColor.PURPLE),
                Blocks.CONCRETE.pick(DyeColor.PINK)};
        fill(PARKOUR.getX() - 2, PARKOUR.getY(), PARKOUR.getZ() - 2,
                PARKOUR.getX() + 2, PARKOUR.getY(), PARKOUR.getZ() + 2, Blocks.AMETHYST_BLOCK);
        var path = parkourPath();
        for (int i = 0; i < path.size(); i++) {
            BlockPos p = path.get(i);
            // The checkpoint pad's emerald replaces its cycle colour. The pad colours only mark
            // the course; where the checkpoint stands comes from parkourCheckpoint, not the block.
            var b = i == CHECKPOINT ? Blocks.EMERALD_BLOCK : dream[i % dream.length];
            fill(p.getX() - 1, p.getY(), p.getZ() - 1, p.getX() + 1, p.getY(), p.getZ() + 1, b);
        }
        // the finish: a gold pad with a beacon on it
        BlockPos last = path.get(path.size() - 1);
        // The finish pad starts 4 past the last pad, at z 464..468. The beacon at z + 2 is 6 past
        // the last pad, which is the offset parkourEnd assumes.
        int x = last.getX(), y = last.getY(), z = last.getZ() + 4;
        fill(x - 2, y, z, x + 2, y, z + 4, Blocks.GOLD_BLOCK);
        put(x, y + 1, z + 2, Blocks.BEACON);
        // marker so we know it built
        put(PARKOUR.getX(), PARKOUR.getY() - 1, PARKOUR.getZ(), PARKOUR_VERSION);
    }

    public static void ensureParkour(ServerLevel s) {
        // The marker is put after all the pads, so a partial course is built again.
        if (s.getBlockState(PARKOUR.below()).is(PARKOUR_VERSION)) return;
        level = s; buildParkour(); level = null;
    }

    /** The standing cell atop the beacon at the finish pad's centre. */
    public static BlockPos parkourEnd() {
        // Index 13 is the last pad. The +2 / +6 offsets must track the beacon placement in
        // buildParkour: one above the pad for the beacon, one more to stand on it.
        var p = parkourPath().get(13);
        return new BlockPos(p.getX(), p.getY() + 2, p.getZ() + 6);
    }

    /** The checkpoint pad's standing cell. */
    public static BlockPos parkourCheckpoint() {
        var c = parkourPath().get(CHECKPOINT);
        return c.above();
    }
}
