/*
 * Places blocks for expedition sites. stand and around find a spot with solid ground and two open
 * blocks above it, and claim lays a floor at a found or fallback spot. pad, ruin, bloom, mast and
 * arena build small structures around a feet position, taking their blocks from palette by tier.
 * Most of them start with floor, which patches the ground and clears headroom. Each write goes
 * through set with flag 3.
 */
package sai.slitmod.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tiny construction toolkit for the expedition world: stand-spot finding, pads, ruins, mushroom
 * growth, the mast. Pure block-placing.
 */
public final class Sites {
    private Sites() {
    }

    /**
     * Solid means something to stand on: a non-empty collision shape and no fluid, so waterlogged
     * or liquid blocks never count.
     */
    private static boolean solid(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        return !s.getCollisionShape(level, pos).isEmpty() && s.getFluidState().isEmpty();
    }

    /**
     * Open means passable and dry: shapeless blocks such as air pass, water does not.
     */
    private static boolean open(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        return s.getCollisionShape(level, pos).isEmpty() && s.getFluidState().isEmpty();
    }

    /** Stand position at (x,z) — on the heightmap outdoors, or the first floor found scanning down around a Y for roofed interiors. */
    public static BlockPos stand(ServerLevel level, int x, int z, boolean roofed, int aroundY) {
        // An unloaded column gives null instead of loading a chunk; only Y 64 of the column is
        // tested.
        if (!level.isLoaded(new BlockPos(x, 64, z))) return null;
        if (!roofed) {
            // The heightmap gives the first free Y above the top motion-blocking non-leaf block,
            // so outdoors there is one candidate, and a bad one fails rather than searching
            // further.
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            return solid(level, feet.below()) && open(level, feet) && open(level, feet.above()) ? feet : null;
        }
        // Roofed scans run top-down from aroundY + 14, capped at 118, to aroundY - 18, never lower
        // than 6 above the world floor. For aroundY 40 the scan goes from 54 down to 22, so the
        // highest fitting floor wins.
        int top = Math.min(118, aroundY + 14), bottom = Math.max(level.getMinY() + 6, aroundY - 18);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y >= bottom; y--) {
            p.setY(y);
            // The immutable copy is needed because p is reused for every Y.
            if (solid(level, p.below()) && open(level, p) && open(level, p.above())) return p.immutable();
        }
        return null;
    }

    /** A reachable stand spot {@code near}..{@code far} blocks from {@code centre}, or null. */
    public static BlockPos around(ServerLevel level, BlockPos centre, double near, double far, boolean roofed) {
        var rnd = level.getRandom();
        // Ten random tries, each with a uniform angle and a uniform distance between near and far,
        // rounded to a block column; if all ten fail, the result is null.
        for (int i = 0; i < 10; i++) {
            double a = rnd.nextDouble() * Math.PI * 2;
            double d = near + rnd.nextDouble() * (far - near);
            BlockPos at = stand(level, centre.getX() + (int) Math.round(Math.cos(a) * d),
                centre.getZ() + (int) Math.round(Math.sin(a) * d), roofed, centre.getY());
            // Roofed scans stay within +14 and -18 of the centre, so this check can only reject
            // outdoor spots.
            if (at != null && Math.abs(at.getY() - centre.getY()) < 24) return at;
        }
        return null;
    }

    /** Find a stand spot (or fall back to the given Y) and lay the site's pad there. */
    public static BlockPos claim(ServerLevel level, int x, int z, boolean roofed, int aroundY, int half, int tier) {
        BlockPos made = stand(level, x, z, roofed, aroundY);
        // The fallback always gives a position. Roofed uses aroundY clamped to 34..100; outdoors
        // uses the heightmap but never below sea level + 1. floor then builds ground under
        // whatever is there.
        if (made == null)
            made = new BlockPos(x, roofed ? Math.max(34, Math.min(100, aroundY))
                : Math.max(level.getSeaLevel() + 1, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)), z);
        floor(level, made, half, palette(tier)[0]);
        return made;
    }

    // ---------- palettes ----------
    // [0] floor  [1] wall  [2] pillar/light  [3] trim

    public static BlockState[] palette(int tier) {
        // Tiers 1 to 4 have their own sets; 0, negative numbers and anything above 4 share the
        // default.
        return switch (tier) {
            case 1 -> states(Blocks.MOSSY_COBBLESTONE, Blocks.COBBLESTONE, Blocks.LANTERN, Blocks.SPRUCE_PLANKS);
            case 2 -> states(Blocks.CRACKED_STONE_BRICKS, Blocks.STONE_BRICKS, Blocks.LANTERN, Blocks.MOSSY_STONE_BRICKS);
            case 3 -> states(Blocks.POLISHED_DEEPSLATE, Blocks.DEEPSLATE_BRICKS, Blocks.SOUL_LANTERN, Blocks.CHISELED_DEEPSLATE);
            case 4 -> states(Blocks.POLISHED_BLACKSTONE, Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.SOUL_LANTERN, Blocks.CRYING_OBSIDIAN);
            default -> states(Blocks.SMOOTH_QUARTZ, Blocks.CALCITE, Blocks.SEA_LANTERN, Blocks.OBSIDIAN);
        };
    }

    private static BlockState[] states(Block a, Block b, Block c, Block d) {
        return new BlockState[]{a.defaultBlockState(), b.defaultBlockState(), c.defaultBlockState(), d.defaultBlockState()};
    }

    private static void set(ServerLevel level, BlockPos pos, BlockState s) {
        // Flag 3 both notifies neighbours and sends the change to clients.
        level.setBlock(pos, s, 3);
    }

    // ---------- structures ----------

    /** {@code (2*half+1)}-square floor under the feet; carves 3 blocks of headroom. */
    public static void floor(ServerLevel level, BlockPos feet, int half, BlockState floor) {
        for (int dx = -half; dx <= half; dx++)
            for (int dz = -half; dz <= half; dz++) {
                BlockPos f = feet.offset(dx, -1, dz);
                // Existing solid ground inside is kept, but the centre and the outer ring are
                // always replaced so the outline shows, and any non-solid spot is filled, which
                // bridges gaps.
                if (!solid(level, f) || (dx == 0 && dz == 0) || Math.abs(dx) == half || Math.abs(dz) == half)
                    set(level, f, floor);
                // Clears the feet level and the two blocks above it, rewriting only non-air blocks
                // to avoid needless updates.
                for (int dy = 0; dy < 3; dy++)
                    if (!level.getBlockState(feet.offset(dx, dy, dz)).isAir())
                        set(level, feet.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
            }
    }

    /** Floor with a trim ring (lime concrete for extraction) and corner posts topped with lights. */
    public static void pad(ServerLevel level, BlockPos feet, int tier, boolean extraction) {
        BlockState[] p = palette(tier);
        // Extraction pads are 7 by 7, others 5 by 5.
        int half = extraction ? 3 : 2;
        floor(level, feet, half, p[0]);
        // Rewrites the outer ring with lime concrete or the trim block, replacing what floor put
        // there.
        for (int dx = -half; dx <= half; dx++)
            for (int dz = -half; dz <= half; dz++)
                if (Math.abs(dx) == half || Math.abs(dz) == half)
                    set(level, feet.offset(dx, -1, dz), extraction ? net.minecraft.world.level.block.Blocks.CONCRETE.pick(net.minecraft.world.item.DyeColor.LIME).defaultBlockState() : p[3]);
        // sx and sz take -1 and 1, which gives the four corners; each corner gets a wall block at
        // feet level with a light on top.
        for (int sx = -1; sx <= 1; sx += 2)
            for (int sz = -1; sz <= 1; sz += 2) {
                set(level, feet.offset(sx * half, 0, sz * half), p[1]);
                set(level, feet.offset(sx * half, 1, sz * half), p[2]);
            }
    }

    /** Crumbling walls with gaps around a small floor, and a light in one corner. */
    public static void ruin(ServerLevel level, BlockPos feet, int tier) {
        BlockState[] p = palette(tier);
        var rnd = level.getRandom();
        floor(level, feet, 2, p[0]);
        // Walls stand on the ring three blocks out, just outside the 5 by 5 floor; each corner is
        // visited by two sides and may be built twice.
        for (int i = -3; i <= 3; i++)
            for (int side = 0; side < 4; side++) {
                if (rnd.nextInt(3) == 0) continue; // gaps
                BlockPos base = side == 0 ? feet.offset(i, 0, -3) : side == 1 ? feet.offset(i, 0, 3)
                    : side == 2 ? feet.offset(-3, 0, i) : feet.offset(3, 0, i);
                // The middle of each side is always left open as a doorway, though its gap roll
                // has already been drawn.
                if (i == 0) continue;
                // Walls reach 1 to 3 blocks above the floor. The loop starts at -1 so the ground
                // block under each wall is replaced too, and the top block is trim half the time.
                int h = 1 + rnd.nextInt(3);
                for (int y = -1; y < h; y++) set(level, base.above(y), y == h - 1 && rnd.nextBoolean() ? p[3] : p[1]);
            }
        set(level, feet.offset(2, 0, 2), p[2]);
    }

    /** A mushroom glade: mycelium floor patches with shroomlights, mushroom stems of varying height with caps. */
    public static void bloom(ServerLevel level, BlockPos feet) {
        var rnd = level.getRandom();
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                if (dx * dx + dz * dz <= 9 + rnd.nextInt(3)) {
                    BlockPos g = feet.offset(dx, -1, dz);
                    // Only ground with room above it is recoloured; holes and covered spots are
                    // left alone, so the glade follows the terrain.
                    if (!solid(level, g) || !open(level, g.above())) continue;
                    set(level, g, rnd.nextInt(5) == 0 ? net.minecraft.world.level.block.Blocks.SHROOMLIGHT.defaultBlockState() : net.minecraft.world.level.block.Blocks.MYCELIUM.defaultBlockState());
                }
        for (int i = 0; i < 3; i++) {
            // Three tries within two blocks of the feet. The feet column itself and blocked spots
            // are skipped, so fewer than three stems may grow.
            BlockPos stem = feet.offset(rnd.nextInt(5) - 2, 0, rnd.nextInt(5) - 2);
            if (stem.equals(feet) || !open(level, stem)) continue;
            // Stems are 1 to 3 tall with a red or brown cap; only the base block is checked before
            // placing.
            int h = 1 + rnd.nextInt(3);
            for (int y = 0; y < h; y++) set(level, stem.above(y), net.minecraft.world.level.block.Blocks.MUSHROOM_STEM.defaultBlockState());
            set(level, stem.above(h), (rnd.nextBoolean() ? net.minecraft.world.level.block.Blocks.RED_MUSHROOM_BLOCK : net.minecraft.world.level.block.Blocks.BROWN_MUSHROOM_BLOCK).defaultBlockState());
        }
    }

    /** A small floor with four corner posts of iron bars, each topped with a light. */
    public static void mast(ServerLevel level, BlockPos feet, int tier) {
        BlockState[] p = palette(tier);
        floor(level, feet, 2, p[0]);
        // Posts sit on the floor's corners, two blocks out: three iron bars, then the tier light
        // at height 3.
        for (int sx = -1; sx <= 1; sx += 2)
            for (int sz = -1; sz <= 1; sz += 2) {
                for (int y = 0; y < 3; y++)
                    set(level, feet.offset(sx * 2, y, sz * 2), net.minecraft.world.level.block.Blocks.IRON_BARS.defaultBlockState());
                set(level, feet.offset(sx * 2, 3, sz * 2), p[2]);
            }
    }

    /** The arena: square checkered floor, trim border, four corner pillars with lights. */
    public static void arena(ServerLevel level, BlockPos feet, int tier) {
        BlockState[] p = palette(tier);
        // A 21 by 21 arena. Unlike floor, it replaces every floor block whatever is there.
        int half = 10;
        for (int dx = -half; dx <= half; dx++)
            for (int dz = -half; dz <= half; dz++) {
                // The rim gets trim. Inside, (dx + dz) % 2 is 0 for every even sum, negative ones
                // included, and -1 or 1 for odd sums, so testing against 0 gives a true
                // checkerboard.
                boolean rim = Math.abs(dx) == half || Math.abs(dz) == half;
                set(level, feet.offset(dx, -1, dz), rim ? p[3] : ((dx + dz) % 2 == 0 ? p[0] : p[1]));
                // Clears seven blocks of headroom, more than the six-block corner pillars.
                for (int dy = 0; dy < 7; dy++)
                    if (!level.getBlockState(feet.offset(dx, dy, dz)).isAir())
                        set(level, feet.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
            }
        // Pillars stand on the rim corners: five wall blocks with the light at height 5.
        for (int sx = -1; sx <= 1; sx += 2)
            for (int sz = -1; sz <= 1; sz += 2) {
                for (int y = 0; y < 5; y++) set(level, feet.offset(sx * half, y, sz * half), p[1]);
                set(level, feet.offset(sx * half, 5, sz * half), p[2]);
            }
    }
}
