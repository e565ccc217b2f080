/*
 * Builds the block layout of each landmark kind by calling placement helpers on the LB argument
 * (set, fill, air, down, disc, ring, cylinder, ellipsoid, line, pad), in x and z offsets centred
 * on 0. Most builders take only that argument and read three things from it: b.m.style() to pick a
 * variant, b.pal for most materials and b.roofed to cap some heights. Heights come from b.base(),
 * from entries of b.p or, column by column, from b.top. tower only dispatches on style to one of
 * nine tower builders, while carriage, building and bossColour are helpers called from inside
 * other builders. Many steps place blocks where an earlier step already filled or cleared, so the
 * order of calls inside each method decides which block ends up at a spot.
 */
package sai.slitmod.world;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Structure builders, one method per landmark kind. */
final class Kinds {

    /**
     * The class holds only static builders, and the private constructor keeps it from being
     * instantiated.
     */
    private Kinds() {}

    /**
     * These shared states serve placements that do not depend on b.pal: hollowing shells, flooding
     * channels and filling lava pools.
     */
    static final BlockState AIR = Landmarks.st(Blocks.AIR);
    static final BlockState WATER = Landmarks.st(Blocks.WATER);
    static final BlockState LAVA = Landmarks.st(Blocks.LAVA);

    // ========================================================= SPAWN AREA

    static void drop(Landmarks.LB b) {
        // The plaza's surface sits at base()-1, so y is the first open layer above it.
        int y = b.base();
        int r = 6;
        // Landing plaza.
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double d = Math.sqrt(x * x + z * z);
                // Only columns within radius 6.2 that b.col accepts are paved. The 0.2 slack lets
                // points such as (6,1), at distance about 6.08, in and rounds off the edge.
                if (d > r + 0.2 || !b.col(x, z)) continue;
                b.down(x, y - 2, z, b.pal.fill);
                // The outer band (d > 5.2) is trim. Inside it, blocks are cyan where (x+z)%4 == 0,
                // which gives diagonal stripes every four blocks. Java's remainder is also 0 for
                // negative multiples such as x+z = -4.
                b.set(x, y - 1, z, d > r - 0.8 ? b.pal.trim : (x + z) % 4 == 0 ? Landmarks.concrete(DyeColor.CYAN) : b.pal.floor);
                // Eight layers, y to y+7, are cleared above every paved column.
                b.air(x, y, z, x, y + 7, z);
            }
        }
        // This runs after the loop so that the lantern replaces the centre floor block at (0,0).
        b.set(0, y - 1, 0, Landmarks.st(Blocks.SEA_LANTERN));
        // Four light pillars at the corners.
        for (int[] c : new int[][]{{4, 4}, {-4, 4}, {4, -4}, {-4, -4}}) {
            b.set(c[0], y, c[1], b.pal.trim);
            b.set(c[0], y + 1, c[1], b.pal.light);
        }
        // Supply crates off to one side, and a departure gate.
        b.set(5, y, -2, Blocks.BARREL);
        b.set(5, y, -1, Blocks.BARREL);
        b.set(5, y + 1, -2, Blocks.BARREL);
        // The gate post at (-5,-5) rises from y to y+5. The cyan banner runs from it toward +x (x
        // -4..-2) at y+4..y+5, with one white block at (-3, y+4).
        b.fill(-5, y, -5, -5, y + 5, -5, b.pal.rail);
        b.fill(-4, y + 4, -5, -2, y + 5, -5, Landmarks.wool(DyeColor.CYAN));
        b.set(-3, y + 4, -5, Landmarks.wool(DyeColor.WHITE));
    }

    static void extract(Landmarks.LB b) {
        int y = b.base();
        int r = 8;
        // Extraction pad with a lime rim.
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > r + 0.2 || !b.col(x, z)) continue;
                b.down(x, y - 2, z, b.pal.fill);
                // The surface ring is chosen by distance: a lime rim for d > 7.2, trim for 6.2 < d
                // ≤ 7.2, then white where |x|+|z| is a multiple of 3, else floor. That makes
                // diamond bands, e.g. (3,0) is white and (2,0) is floor.
                b.set(x, y - 1, z, d > r - 0.8 ? Landmarks.concrete(DyeColor.LIME)
                        : d > r - 1.8 ? b.pal.trim : (Math.abs(x) + Math.abs(z)) % 3 == 0
                        ? Landmarks.concrete(DyeColor.WHITE) : b.pal.floor);
                // Thirteen layers of headroom, from y to y+12, are cleared over the pad.
                b.air(x, y, z, x, y + 12, z);
            }
        }
        // The lime disc goes in first and the lantern second, so the lantern takes the disc's
        // middle block.
        b.disc(0, y - 1, 0, 1.5, Landmarks.concrete(DyeColor.LIME));
        b.set(0, y - 1, 0, Landmarks.st(Blocks.SEA_LANTERN));
        // Four pylons stand at distance 6 on the axes: metal from y to y+5, lime glass at y+6 and
        // a froglight at y+7.
        for (int[] c : new int[][]{{6, 0}, {-6, 0}, {0, 6}, {0, -6}}) {
            b.fill(c[0], y, c[1], c[0], y + 5, c[1], b.pal.metal);
            b.set(c[0], y + 6, c[1], Landmarks.glass(DyeColor.LIME));
            b.set(c[0], y + 7, c[1], Landmarks.st(Blocks.VERDANT_FROGLIGHT));
        }
    }

    // ============================================================= ARENA

    /**
     * Boss arena. One shell for every boss; the style picks the centrepiece
     * and the pennant colour.
     */
    static void arena(Landmarks.LB b) {
        // The arena's level comes from b.p[1] rather than base(). The gate at the far end reads
        // b.p[2] when it exists.
        int y = b.p[1];
        String style = b.m.style();
        int r = 24;
        BlockState floorA = b.pal.floor;
        BlockState floorB = b.pal.path;
        BlockState wallS = b.pal.wall;
        // pit and basin sink the inner floor five below the rim, so fy = y-5. Every other style
        // keeps fy = y.
        boolean sunken = style.equals("pit") || style.equals("basin");
        boolean island = style.equals("island");
        int fy = sunken ? y - 5 : y;

        // Floor, walls and a cleared headroom inside the rim.
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if (!b.col(x, z)) continue;
                double d = Math.sqrt(x * x + z * z);
                if (d > r + 0.5) continue;
                // Columns fall into three bands by distance. d ≤ 20.5 is floor. 20.5 < d ≤ 24.5 is
                // the rim, or a moat for island. Beyond 24.5 the column is not touched.
                if (d <= r - 3.5) {
                    b.down(x, fy - 2, z, b.pal.fill);
                    // Trim rings sit at radii 12 and 6 (r/2 and r/4), each within ±0.6.
                    boolean ring = Math.abs(d - r / 2.0) < 0.6 || Math.abs(d - r / 4.0) < 0.6;
                    // The checkerboard uses 3-block cells made by integer division. x/3 truncates
                    // toward zero, so the cells touching each axis span -2..2 and are five blocks
                    // wide.
                    b.set(x, fy - 1, z, ring ? b.pal.trim
                            : ((x / 3 + z / 3) & 1) == 0 ? floorA : floorB);
                    b.air(x, fy, z, x, fy + 18, z);
                } else if (island) {
                    // The island itself is the floor; water below.
                    b.air(x, y - 1, z, x, y + 18, z);
                    // In the island's outer band, water fills y-6 to y-2 on a two-block bed of
                    // fill at y-8..y-7, and the air is open from y-1 up.
                    b.fill(x, y - 6, z, x, y - 2, z, WATER);
                    b.fill(x, y - 8, z, x, y - 7, z, b.pal.fill);
                } else {
                    // Raised rim, with one gap on the approach side.
                    boolean gap = x > r - 6 && Math.abs(z) < 5;
                    b.down(x, y - 2, z, b.pal.fill);
                    b.set(x, y - 1, z, b.pal.trim);
                    // Sunken arenas get a rim two high. Otherwise atan2 splits the circle into 30°
                    // sectors: round(angle*6/π) even gives 6 and odd gives 4 (a negative odd
                    // remainder is -1, so it is also not 0). E.g. (0,24) has angle π/2, index 3
                    // and height 4.
                    int h = sunken ? 2 : (int) Math.round(Math.atan2(z, x) * 6 / Math.PI) % 2 == 0 ? 6 : 4;
                    // A wall column is filled from y to y+h-1, while a gap column is cleared to
                    // y+12. Both are then cleared up to y+16.
                    if (!gap) b.fill(x, y, z, x, y + h - 1, z, wallS); else b.air(x, y, z, x, y + 12, z);
                    b.air(x, y + (gap ? 0 : h), z, x, y + 16, z);
                }
            }
        }
        // Steps up out of the sunken floor towards the gap.
        if (sunken) {
            // Six steps, each seven wide (z -3..3). i=0 puts trim at x=20 on layer fy+4 = y-1,
            // level with the rim surface. i=5 puts it at x=15 on the floor layer fy-1.
            for (int i = 0; i < 6; i++) b.fill(r - 4 - i, fy - 1 + 5 - i, -3, r - 4 - i, fy - 1 + 5 - i, 3, b.pal.trim);
        }

        // Ring of lit pillars around the rim.
        for (int i = 0; i < 12; i++) {
            // Twelve pillars stand 30° apart at radius 22.
            double a = i * Math.PI / 6;
            int px = (int) Math.round(Math.cos(a) * (r - 2));
            int pz = (int) Math.round(Math.sin(a) * (r - 2));
            // Only i=0, at (22,0), falls in this gap. i=1 lands at (19,11) and stays.
            if (px > r - 6 && Math.abs(pz) < 6) continue; // keep the approach open
            // Every third pillar is four taller, topping out at y+12 instead of y+8, and its light
            // sits one block above.
            int h = y + 8 + (i % 3 == 0 ? 4 : 0);
            b.fill(px, y, pz, px, h, pz, b.pal.trim);
            b.set(px, h + 1, pz, b.pal.light);
        }

        // Style-specific centrepiece.
        switch (style) {
            // A style matching no case adds no centrepiece. The shell, pillars, causeway and gate
            // are built regardless.
            case "grove", "nest" -> {
                // Six huge mushrooms ringing the centre.
                for (int i = 0; i < 6; i++) {
                    // The mushrooms stand at radius 16, turned by 0.4 rad.
                    double a = i * Math.PI / 3 + 0.4;
                    int mx = (int) Math.round(Math.cos(a) * (r - 8));
                    int mz = (int) Math.round(Math.sin(a) * (r - 8));
                    // Stems rise 9, 12 and 15 blocks in turn. The cap is centred one layer above
                    // the stem top, and a shroomlight replaces the top stem block.
                    int h = 9 + (i % 3) * 3;
                    b.cylinder(mx, fy, fy + h, mz, 1.2, Landmarks.st(Blocks.MUSHROOM_STEM), false);
                    b.ellipsoid(mx, fy + h + 1, mz, 5, 2.2, 5,
                            style.equals("nest") ? Landmarks.concrete(DyeColor.PURPLE)
                                    : Landmarks.st(Blocks.RED_MUSHROOM_BLOCK), 1.2);
                    b.set(mx, fy + h, mz, Landmarks.st(Blocks.SHROOMLIGHT));
                }
                // An extra stump stands at (-14,0), with a stem wall beside it at x=-16 (z -2..2,
                // fy+4..fy+8). The mud disc replaces the centre floor.
                b.cylinder(-14, fy, fy + 3, 0, 3, Landmarks.st(Blocks.MUSHROOM_STEM), false);
                b.fill(-16, fy + 4, -2, -16, fy + 8, 2, Landmarks.st(Blocks.MUSHROOM_STEM));
                b.disc(0, fy - 1, 0, 4, Landmarks.st(Blocks.MUD));
            }
            case "pit" -> {
                // Sand pit ringed with bone ribs.
                b.disc(0, fy - 1, 0, 5, Landmarks.st(Blocks.SAND));
                for (int i = 0; i < 8; i++) {
                    double a = i * Math.PI / 4;
                    // Eight ribs slant inward and up, from radius 19 on the floor to radius 15 six
                    // blocks higher.
                    b.line(Math.cos(a) * (r - 5), fy, Math.sin(a) * (r - 5),
                            Math.cos(a) * (r - 9), fy + 6, Math.sin(a) * (r - 9), 0.6,
                            Landmarks.st(Blocks.BONE_BLOCK));
                }
            }
            case "ring" -> {
                // Ring of dark-oak trunks around a soul campfire.
                b.disc(0, fy - 1, 0, 3, Landmarks.st(Blocks.SOUL_SOIL));
                b.set(0, fy, 0, Landmarks.st(Blocks.SOUL_CAMPFIRE));
                for (int i = 0; i < 8; i++) {
                    double a = i * Math.PI / 4 + 0.2;
                    int tx = (int) Math.round(Math.cos(a) * (r - 9));
                    int tz = (int) Math.round(Math.sin(a) * (r - 9));
                    b.cylinder(tx, fy, fy + 12 + (i % 3) * 2, tz, 1, Landmarks.st(Blocks.DARK_OAK_LOG), false);
                    b.line(tx, fy + 10, tz, tx * 0.6, fy + 16, tz * 0.6, 0.5, Landmarks.st(Blocks.DARK_OAK_LOG));
                }
            }
            case "plaza" -> {
                // Plinth in the middle, a shopfront on the far side and a few coloured blocks.
                b.fill(-2, fy, -2, 2, fy, 2, b.pal.trim);
                b.fill(-1, fy + 1, -1, 1, fy + 4, 1, Landmarks.st(Blocks.STONE_BRICKS));
                b.fill(-2, fy + 5, -2, 2, fy + 5, 2, Landmarks.st(Blocks.SMOOTH_STONE_SLAB));
                // The shopfront fills x -22..-20 across z -9..9. A yellow fascia sits at x=-19
                // from fy+7, and a light-blue window at x=-19, z -3..3, up to fy+4.
                b.fill(-22, fy, -9, -20, fy + 9, 9, Landmarks.concrete(DyeColor.RED));
                b.fill(-19, fy + 7, -9, -19, fy + 9, 9, Landmarks.concrete(DyeColor.YELLOW));
                b.fill(-19, fy, -3, -19, fy + 4, 3, Landmarks.glass(DyeColor.LIGHT_BLUE));
                // The blocks alternate sides because i%2*26 is (i%2)*26: i=0 spans x -14..-12 at z
                // 12..14, and i=1 spans x -8..-6 at z -14..-12. Colours index values() at
                // (5i+1)%16, which gives 1, 6, 11 and 0.
                for (int i = 0; i < 4; i++) {
                    b.fill(-14 + i * 6, fy, 12 - i % 2 * 26, -12 + i * 6, fy + 2, 14 - i % 2 * 26,
                            Landmarks.concrete(DyeColor.values()[(i * 5 + 1) % 16]));
                }
            }
            case "island" -> {
                // Bare island summit with a single light pole.
                b.fill(-1, fy, -1, 1, fy + 14, 1, Landmarks.concrete(DyeColor.WHITE));
                for (int y2 = fy + 2; y2 < fy + 14; y2 += 4)
                    b.fill(-1, y2, -1, 1, y2 + 1, 1, Landmarks.concrete(DyeColor.RED));
                b.set(0, fy + 15, 0, Landmarks.st(Blocks.SEA_LANTERN));
            }
            // Seven cyan stripes run at x = -18..18, step 6, across z -19..19 in the floor layer.
            case "basin" -> {
                // Cyan floor stripes and scattered coloured blocks.
                for (int x = -18; x <= 18; x += 6)
                    b.fill(x, fy - 1, -19, x, fy - 1, 19, Landmarks.concrete(DyeColor.CYAN));
                // Forty single blocks are scattered. b.rnd keyed on i gives the angle fraction
                // (second argument 0) and the fraction of radius r-8 = 16 (second argument 1).
                // Colours cycle through values() by i%16.
                for (int i = 0; i < 40; i++) {
                    double a = b.rnd(i, 0, 0, 5) * Math.PI * 2;
                    double rr = b.rnd(i, 1, 0, 5) * (r - 8);
                    b.set((int) (Math.cos(a) * rr), fy, (int) (Math.sin(a) * rr),
                            Landmarks.concrete(DyeColor.values()[i % 16]));
                }
            }
            case "stage", "vat", "core" -> {
                // Machinery stage: a console wall, and vats or a core beside it.
                b.fill(-r + 4, fy, -8, -r + 10, fy + 2, 8, b.pal.trim);
                b.fill(-r + 3, fy + 3, -9, -r + 3, fy + 12, 9, b.pal.wall);
                for (int z = -6; z <= 6; z += 4)
                    b.set(-r + 4, fy + 8, z, style.equals("stage")
                            ? Landmarks.st(Blocks.OCHRE_FROGLIGHT) : Landmarks.redLight());
                // vat and core add four vats at (±9,±9): i<2 picks x=-9 and even i picks z=-9.
                // Each is a hollow wall ring three high, with lava (core) or magma one layer up
                // inside.
                if (!style.equals("stage")) for (int i = 0; i < 4; i++) {
                    int vx = i < 2 ? -9 : 9;
                    int vz = i % 2 == 0 ? -9 : 9;
                    b.cylinder(vx, fy, fy + 2, vz, 2.5, b.pal.wall, true);
                    b.disc(vx, fy + 1, vz, 1.5, style.equals("core") ? LAVA
                            : Landmarks.st(Blocks.MAGMA_BLOCK));
                }
                // core also gets a hollow red glass column at the centre, from fy to fy+10.
                if (style.equals("core"))
                    b.cylinder(0, fy, fy + 10, 0, 2, Landmarks.glass(DyeColor.RED), true);
            }
            case "throne" -> {
                // A throne against the far wall, and red banners.
                b.fill(-r + 3, fy, -4, -r + 9, fy + 2, 4, b.pal.wall);
                b.fill(-r + 3, fy + 3, -2, -r + 4, fy + 14, 2, b.pal.wall);
                b.fill(-r + 5, fy + 3, -2, -r + 7, fy + 3, 2, Landmarks.concrete(DyeColor.RED));
                // Three spikes at z -2, 0 and 2 fan out to z*1.6 as they rise six blocks from the
                // top of the back.
                for (int z = -2; z <= 2; z += 2)
                    b.line(-r + 3, fy + 14, z, -r + 2, fy + 20, z * 1.6, 0.5, Landmarks.st(Blocks.BLACKSTONE));
                // Five red banners stand at x -12..12, step 6, along z = -18, each eleven high.
                for (int x = -12; x <= 12; x += 6)
                    b.fill(x, fy, -r + 6, x, fy + 10, -r + 6, Landmarks.concrete(DyeColor.RED));
            }
            case "clock" -> {
                // Gold clock face with twelve hour marks and two hands.
                b.ring(0, fy - 1, 0, r - 15, r - 14, Landmarks.st(Blocks.GOLD_BLOCK));
                for (int i = 0; i < 12; i++)
                    b.set((int) Math.round(Math.cos(i * Math.PI / 6) * (r - 16)), fy - 1,
                            (int) Math.round(Math.sin(i * Math.PI / 6) * (r - 16)),
                            Landmarks.concrete(DyeColor.BLACK));
                b.line(0, fy - 1, 0, 6, fy - 1, 0, 0, Landmarks.concrete(DyeColor.BLACK));
                b.line(0, fy - 1, 0, 0, fy - 1, -4, 0, Landmarks.concrete(DyeColor.BLACK));
                b.set(0, fy - 1, 0, Landmarks.st(Blocks.VERDANT_FROGLIGHT));
            }
            case "cathedral", "temple", "gate" -> {
                // Columns and a back wall, of stained glass for the cathedral.
                for (int z = -r + 12; z <= r - 12; z += 6) {
                    if (z != 0) b.fill(-r + 6, fy, z, -r + 6, fy + 14, z, b.pal.trim);
                }
                b.fill(-r + 5, fy + 15, -r + 12, -r + 5, fy + 15, r - 12, b.pal.trim);
                // The back panel at x=-20, z -3..3, is eleven high: blue glass for cathedral,
                // pal.dark for temple and gate.
                b.fill(-r + 4, fy, -3, -r + 4, fy + 10, 3,
                        style.equals("cathedral") ? Landmarks.glass(DyeColor.BLUE) : b.pal.dark);
            }
            case "broken" -> {
                // Rubble chunks hanging in the air.
                for (int i = 0; i < 9; i++) {
                    // Nine chunks: b.rnd with second arguments 3, 4 and 5 picks the angle, a
                    // radius of 6 plus a share of 12, and a height of fy+6 plus a share of 8.
                    double a = b.rnd(i, 3, 3, 9) * Math.PI * 2;
                    double rr = 6 + b.rnd(i, 4, 4, 9) * (r - 12);
                    b.ellipsoid(Math.cos(a) * rr, fy + 6 + b.rnd(i, 5, 5, 9) * 8,
                            Math.sin(a) * rr, 2, 1.5, 2, b.pal.wall, 0);
                }
            }
            case "origin" -> {
                // Workbench corner with a crying-obsidian anchor.
                b.fill(-r + 6, fy, -6, -r + 10, fy + 1, 6, Landmarks.st(Blocks.SPRUCE_PLANKS));
                for (int z = -5; z <= 5; z += 5)
                    b.set(-r + 8, fy + 2, z, Landmarks.st(Blocks.CRAFTING_TABLE));
                b.cylinder(0, fy, fy + 1, 0, 3, Landmarks.st(Blocks.CRYING_OBSIDIAN), false);
            }
            case "awn" -> {
                // White oval with a black centre.
                b.ellipsoid(0, fy - 1, 0, r - 16, 0.6, r - 19, Landmarks.concrete(DyeColor.WHITE), 0);
                b.disc(0, fy - 1, 0, 2.5, Landmarks.concrete(DyeColor.BLACK));
            }
        }

        // Entry causeway on the +x side, edged and lit.
        for (int x = r; x <= r + 62; x++) {
            int half = x > r + 56 ? 4 : 2;
            for (int z = -half; z <= half; z++) {
                if (!b.col(x, z)) continue;
                int t = b.top(x, z);
                // The surface goes at t-1 with trim edges, and five layers are cleared above it.
                b.set(x, t - 1, z, Math.abs(z) == half ? b.pal.trim : b.pal.path);
                b.air(x, t, z, x, t + 4, z);
            }
            // Lamp posts stand at each x divisible by 8, at z = ±4: three trim blocks with a light
            // on top.
            if (x % 8 == 0) for (int side = -1; side <= 1; side += 2) {
                int z = side * 4;
                if (!b.col(x, z)) continue;
                int t = b.top(x, z);
                b.fill(x, t, z, x, t + 2, z, b.pal.trim);
                b.set(x, t + 3, z, b.pal.light);
            }
            // Wall stubs appear at x = 31, 44, 57, 70 and 83 (x%13 == 5), at z = ±7. Each is three
            // long in x, and its height is 1 plus a b.rnd value times 4, truncated.
            if (x % 13 == 5) for (int side = -1; side <= 1; side += 2) {
                int z = side * 7;
                if (b.col(x, z)) {
                    int t = b.top(x, z);
                    int h = 1 + (int) (b.rnd(x, 0, z, 2) * 4);
                    b.fill(x, t, z, x + 2, t + h - 1, z, b.pal.wall);
                }
            }
        }

        // Gate at the far end of the causeway, hung with the boss's colour.
        int gy = b.p.length > 2 ? b.p[2] : y;
        // Two posts, three wide in z, stand at z 5..7 and -7..-5, spanning x 84..88 from gy-3 to
        // gy+10. Each has a trim cap at gy+11 and a light at gy+12. The boss-coloured wool strip
        // hangs on the x=83 face, from gy+3 to gy+8.
        for (int side = -1; side <= 1; side += 2) {
            b.fill(r + 60, gy - 3, side * 6 - 1, r + 64, gy + 10, side * 6 + 1, b.pal.wall);
            b.fill(r + 60, gy + 11, side * 6 - 1, r + 64, gy + 11, side * 6 + 1, b.pal.trim);
            b.set(r + 62, gy + 12, side * 6, b.pal.light);
            b.fill(r + 59, gy + 3, side * 6, r + 59, gy + 8, side * 6, Landmarks.wool(bossColour(style)));
        }
        // The lintel joins the posts across z -5..5 at gy+9..gy+10.
        b.fill(r + 60, gy + 9, -5, r + 64, gy + 10, 5, b.pal.trim);
    }

    /** Pennant wool for the arena gate, by arena style. */
    static DyeColor bossColour(String style) {
        return switch (style) {
            case "grove", "nest", "origin" -> DyeColor.PURPLE;
            case "pit" -> DyeColor.ORANGE;
            case "plaza" -> DyeColor.YELLOW;
            case "ring", "throne", "stage", "vat", "core" -> DyeColor.RED;
            case "island", "basin", "cathedral" -> DyeColor.LIGHT_BLUE;
            case "clock" -> DyeColor.LIME;
            case "awn", "gate", "broken" -> DyeColor.WHITE;
            default -> DyeColor.BLACK;
        };
    }

    // =========================================================== BRIDGES

    /** River crossing: a channel cut under the span, arched piers, a deck with a fallen stretch, gate towers at both ends. */
    static void bridge(Landmarks.LB b) {
        // Three levels are read from b.p here: p[1] is used as the deck, p[2] as the channel floor
        // and p[3] as the water surface.
        int deck = b.p[1];
        int floor = b.p[2];
        int water = b.p[3];
        // Cut the channel; the banks rise steeply near its edges.
        for (int x = -76; x <= 76; x++) {
            for (int z = -110; z <= 110; z++) {
                if (!b.col(x, z)) continue;
                // The half-width is full for |z| ≤ 64, then tapers linearly to zero at |z| = 110.
                // E.g. |z| = 87 gives 0.5, a half-width of 32.
                double taper = Math.abs(z) <= 64 ? 1.0 : Math.max(0.0, (110 - Math.abs(z)) / 46.0);
                // b.rnd is keyed on z/6, so rows in the same band share the same shift of
                // (value-0.5)*6. That roughens the bank line.
                double hw = 64 * taper + (b.rnd(0, 0, z / 6, 1) - 0.5) * 6;
                double ax = Math.abs(x);
                if (ax > hw) continue;
                double edge = hw - ax;
                // The bed is flat at floor more than 10 blocks from the edge, then climbs 3.2 per
                // block toward it. E.g. edge 5 gives floor+16 and edge 0 gives floor+32.
                int bottom = edge > 10 ? floor : floor + (int) ((10 - edge) * 3.2);
                // t is the surface before cutting. The stripe loop below runs up to it only when
                // edge < 3, turning every fourth layer ((yy&3)==0) into stone, or orange clay for
                // the sand style.
                int t = b.top(x, z);
                // Columns whose surface is already at or below the bed are left alone.
                if (t <= bottom) continue;
                b.air(x, bottom, z, x, t + 6, z);
                // Only beds at or below the water level get a gravel layer and water up to p[3].
                if (bottom <= water) {
                    b.fill(x, bottom - 1, z, x, bottom - 1, z, Landmarks.st(Blocks.GRAVEL));
                    b.fill(x, bottom, z, x, water, z, WATER);
                }
                // Striped stone along the steep bank.
                for (int yy = bottom - 1; yy < t && edge < 3; yy++)
                    if ((yy & 3) == 0) b.set(x, yy, z,
                            b.m.style().equals("sand") ? Landmarks.clay(DyeColor.ORANGE)
                                    : Landmarks.st(Blocks.STONE));
            }
        }
        // Piers from the channel floor up to the deck.
        int[] truss = {-54, -27, 0, 27, 54};
        for (int px : truss) {
            for (int x = px - 2; x <= px + 2; x++) for (int z = -3; z <= 3; z++) {
                if (!b.col(x, z)) continue;
                b.fill(x, floor - 3, z, x, deck - 2, z,
                        Math.abs(z) == 3 || Math.abs(x - px) == 2 ? b.pal.trim : b.pal.wall);
            }
            // Lanterns hang from deck-3 on both sides, just off the pier at z ±4.
            b.set(px, deck - 3, -4, Landmarks.hanging());
            b.set(px, deck - 3, 4, Landmarks.hanging());
        }
        // Arches between the piers.
        for (int i = 0; i < truss.length - 1; i++) {
            // An arch spans from 3 past one pier to 3 before the next, e.g. x -51..-30.
            int a = truss[i] + 3, c = truss[i + 1] - 3;
            for (int x = a; x <= c; x++) {
                double t = (double) (x - a) / (c - a);
                // sag is 6 at the piers and 0 mid-span. The fill from deck-2-sag to deck-2 is
                // therefore seven deep at the ends and one deep in the middle.
                int sag = (int) Math.round(Math.sin(t * Math.PI) * -6 + 6);
                for (int z = -3; z <= 3; z++) b.fill(x, deck - 2 - sag, z, x, deck - 2, z, b.pal.wall);
            }
        }
        // Deck strip and rails, with one side fallen away over a short stretch.
        for (int x = -88; x <= 88; x++) {
            // For x 30..35 the -z half of the deck and its rail side are skipped.
            boolean broken = x >= 30 && x <= 35;
            for (int z = -4; z <= 4; z++) {
                if (broken && z < 0) continue;
                b.set(x, deck - 1, z, z == 0 ? b.pal.trim : b.pal.floor);
                b.air(x, deck, z, x, deck + 5, z);
            }
            for (int side = -1; side <= 1; side += 2) {
                if (broken && side < 0) continue;
                b.set(x, deck - 1, side * 5, b.pal.wall);
                // Every twelfth x gets a trim post three high with a light; other columns get a
                // single rail block.
                if (x % 12 != 0) b.set(x, deck, side * 5, b.pal.rail);
                else {
                    b.fill(x, deck, side * 5, x, deck + 2, side * 5, b.pal.trim);
                    b.set(x, deck + 3, side * 5, b.pal.light);
                }
            }
        }
        // Fallen deck pieces on the channel floor below the gap.
        for (int i = 0; i < 18; i++) b.set(30 + (int) (b.rnd(i, 1, 1, 7) * 6),
                floor + (int) (b.rnd(i, 2, 2, 7) * 3), -4 + (int) (b.rnd(i, 3, 3, 7) * 5), b.pal.floor);
        // Gate towers at both ends.
        for (int end = -1; end <= 1; end += 2) {
            // Towers stand at x = ±86, two per end at z = ±7. Each is 5x5, from deck-1 to deck+10,
            // with trim outer faces and a b.down footing from deck-2.
            int gx = end * 86;
            for (int side = -1; side <= 1; side += 2) {
                for (int x = gx - 2; x <= gx + 2; x++) for (int z = side * 7 - 2; z <= side * 7 + 2; z++) {
                    b.down(x, deck - 2, z, b.pal.fill);
                    b.fill(x, deck - 1, z, x, deck + 10, z,
                            Math.abs(x - gx) == 2 || Math.abs(z - side * 7) == 2 ? b.pal.trim : b.pal.wall);
                }
                b.set(gx, deck + 11, side * 7, b.pal.light);
            }
            // A beam across the deck between the towers fills deck+8..deck+10, with a trim strip
            // at deck+7 under it.
            b.fill(gx - 1, deck + 8, -5, gx + 1, deck + 10, 5, b.pal.wall);
            b.fill(gx, deck + 7, -4, gx, deck + 7, 4, b.pal.trim);
        }
    }

    /** Narrow walkway sloping from one height to another, with half-slab steps. */
    static void skybridge(Landmarks.LB b) {
        int ya = b.p[1];
        int yb = b.p[2];
        for (int x = -90; x <= 90; x++) {
            // The height runs linearly from p[1] at x=-90 to p[2] at x=90. E.g. from 70 to 80 it
            // gives 75.0 at x=0 and 75.5 at x=9.
            double h = ya + (yb - ya) * (x + 90) / 180.0;
            int y = (int) Math.floor(h);
            // A fractional part of 0.5 or more adds a half slab on layer y over the inner three
            // blocks, and clearing then starts one layer higher.
            boolean half = h - y >= 0.5;
            for (int z = -2; z <= 2; z++) {
                if (!b.col(x, z)) continue;
                b.set(x, y - 1, z, Math.abs(z) == 2 ? b.pal.trim : b.pal.floor);
                if (half && Math.abs(z) < 2) b.set(x, y, z, Landmarks.slab(Blocks.SMOOTH_QUARTZ_SLAB));
                b.air(x, y + (half ? 1 : 0), z, x, y + 4, z);
            }
            // Rails, with a lamp post every ten blocks.
            for (int side = -1; side <= 1; side += 2) {
                if (!b.col(x, side * 3)) continue;
                b.set(x, y, side * 3, b.pal.rail);
                // Every tenth x gets a three-high trim post with a light; other columns get one
                // rail block at y.
                if (x % 10 == 0) {
                    b.fill(x, y, side * 3, x, y + 2, side * 3, b.pal.trim);
                    b.set(x, y + 3, side * 3, b.pal.light);
                }
            }
            // Every 16 x a three-wide support goes down from y-2. Where x%8 == 4, a lantern hangs
            // under the centre.
            if (x % 16 == 0) for (int z = -1; z <= 1; z++) b.down(x, y - 2, z, b.pal.trim);
            if (x % 8 == 4) b.set(x, y - 2, 0, Landmarks.hanging());
        }
    }

    /** Bridge over a lava (or soul sand) lake, hung from chains. */
    static void lavaBridge(Landmarks.LB b) {
        int deck = b.p[1];
        // The soul and mist styles swap the lava layer for soul sand.
        boolean soul = b.m.style().equals("soul") || b.m.style().equals("mist");
        // The lake, narrowing towards both ends.
        for (int x = -72; x <= 72; x++) {
            for (int z = -30; z <= 30; z++) {
                if (!b.col(x, z)) continue;
                // The lake's half-width is 30 for |x| ≤ 58 and tapers beyond that, e.g. |x| = 63
                // gives 30*9/14 ≈ 19.3. Columns with |x| ≥ 64 are skipped.
                double reach = 30 * Math.min(1.0, (72 - Math.abs(x)) / 14.0);
                if (Math.abs(z) > reach || Math.abs(x) >= 64) continue;
                // These layers are fixed, not tied to the deck: a dark bed at 24..27, lava or soul
                // sand at 28..31, and air from 32 up to deck+6.
                b.fill(x, 24, z, x, 27, z, b.pal.dark);
                b.fill(x, 28, z, x, 31, z, soul ? Landmarks.st(Blocks.SOUL_SAND) : LAVA);
                b.air(x, 32, z, x, deck + 6, z);
            }
        }
        for (int x = -74; x <= 74; x++) {
            for (int z = -3; z <= 3; z++) {
                if (!b.col(x, z)) continue;
                b.set(x, deck - 1, z, Math.abs(z) == 3 ? b.pal.trim : b.pal.floor);
                b.air(x, deck, z, x, deck + 5, z);
            }
            for (int side = -1; side <= 1; side += 2) {
                b.set(x, deck, side * 3, b.pal.rail);
                // Hangers stand at x = -60..60, step 12, on both rails.
                if (x % 12 == 0 && Math.abs(x) < 62 && b.col(x, side * 3)) {
                    // Chain up through the open air above, lamp at its foot.
                    for (int y = deck + 1; y < deck + 40 && b.get(x, y, side * 3).isAir(); y++)
                        b.set(x, y, side * 3, Landmarks.st(Blocks.IRON_CHAIN));
                    // This runs after the chain loop, so the light replaces the bottom link at
                    // deck+1. The chain climbs while blocks are air and stops at the first non-air
                    // block or at deck+39.
                    b.set(x, deck + 1, side * 3, b.pal.light);
                }
            }
            // Piers stand at x = -48, -24, 0, 24 and 48, five wide (z -2..2), from the lava bed at
            // 26 up to deck-2.
            if (x % 24 == 0 && Math.abs(x) < 62)
                for (int z = -2; z <= 2; z++) b.fill(x, 26, z, x, deck - 2, z, b.pal.wall);
        }
    }

    /** Railway viaduct with one carriage on the track, one fallen below, and a platform. */
    static void railBridge(Landmarks.LB b) {
        int deck = b.p[1];
        for (int x = -102; x <= 102; x++) {
            for (int z = -3; z <= 3; z++) {
                if (!b.col(x, z)) continue;
                // Sleepers are dark-oak planks on even x within |z| < 3; everything else is floor.
                b.set(x, deck - 1, z,
                        (x & 1) == 0 && Math.abs(z) < 3 ? Landmarks.st(Blocks.DARK_OAK_PLANKS) : b.pal.floor);
                b.air(x, deck, z, x, deck + 5, z);
            }
            // The two rails.
            b.set(x, deck, -1, b.pal.metal);
            b.set(x, deck, 1, b.pal.metal);
            // Supports go down from deck-2 every 10 x. Lamp posts at z ±3 stand where x%20 == 10.
            if (x % 10 == 0) for (int z = -2; z <= 2; z++) b.down(x, deck - 2, z, b.pal.wall);
            if (x % 20 == 10) for (int side = -1; side <= 1; side += 2) {
                b.fill(x, deck, side * 3, x, deck + 3, side * 3, b.pal.trim);
                b.set(x, deck + 4, side * 3, b.pal.light);
            }
        }
        // A red carriage sits on the deck from x 20. A blue one lies at b.sea-3 from x -46, offset
        // to z 7.
        carriage(b, 20, deck, 0, Landmarks.concrete(DyeColor.RED));
        carriage(b, -46, b.sea - 3, 7, Landmarks.concrete(DyeColor.BLUE));
        // Station platform with a roof.
        b.fill(84, deck - 1, 4, 102, deck - 1, 9, b.pal.trim);
        b.fill(84, deck + 4, 4, 102, deck + 4, 9, b.pal.dark);
        for (int x = 86; x <= 100; x += 7) b.fill(x, deck, 9, x, deck + 3, 9, b.pal.metal);
    }

    /** Hollow 16-long carriage shell with a row of windows on each side. */
    static void carriage(Landmarks.LB b, int x0, int y, int z0, BlockState body) {
        // The box spans x0..x0+15, z0±2 and y..y+4. Only shell blocks are placed, so whatever the
        // interior already holds stays.
        for (int x = x0; x < x0 + 16; x++) for (int z = z0 - 2; z <= z0 + 2; z++) {
            for (int yy = y; yy < y + 5; yy++) {
                boolean shell = x == x0 || x == x0 + 15 || Math.abs(z - z0) == 2 || yy == y || yy == y + 4;
                if (!shell) continue;
                // Windows sit on the two long sides at y+2 where (x-x0)%3 != 0. The end columns x0
                // and x0+15 (15 is divisible by 3) stay solid.
                boolean window = yy == y + 2 && Math.abs(z - z0) == 2 && (x - x0) % 3 != 0;
                b.set(x, yy, z, window ? Landmarks.glass(DyeColor.LIGHT_BLUE) : body);
            }
        }
    }

    /** Elevated highway with stalled cars and a sign gantry; the conveyor style carries barrels instead. */
    static void highway(Landmarks.LB b) {
        int deck = b.p[1];
        // conveyor swaps the road markings for a metal-striped belt and the cars for barrels.
        boolean belt = b.m.style().equals("conveyor");
        for (int x = -102; x <= 102; x++) {
            for (int z = -6; z <= 6; z++) {
                if (!b.col(x, z)) continue;
                // Surface precedence is: trim edge at |z|=6; a belt with metal every 4th x; else
                // yellow dashes on z=0 where (x&7)<4 (four on, four off, with negative x handled
                // by two's complement); white edge lines at |z|=5; black elsewhere.
                BlockState s = Math.abs(z) == 6 ? b.pal.trim
                        : belt ? (x % 4 == 0 ? b.pal.metal : b.pal.dark)
                        : z == 0 && (x & 7) < 4 ? Landmarks.concrete(DyeColor.YELLOW)
                        : Math.abs(z) == 5 ? Landmarks.concrete(DyeColor.WHITE) : Landmarks.concrete(DyeColor.BLACK);
                b.set(x, deck - 1, z, s);
                b.air(x, deck, z, x, deck + 5, z);
            }
            for (int side = -1; side <= 1; side += 2) {
                b.set(x, deck, side * 6, b.pal.rail);
                // Every 24 x a metal pole rises from deck to deck+5 at z ±6, and its light sits
                // one block inward at z ±5.
                if (x % 24 == 0) {
                    b.fill(x, deck, side * 6, x, deck + 5, side * 6, b.pal.metal);
                    b.set(x, deck + 5, side * 5, b.pal.light);
                }
            }
            // Supports go down at three points across the deck where x%16 == 8.
            if (x % 16 == 8) for (int z = -3; z <= 3; z += 3) b.down(x, deck - 2, z, b.pal.wall);
        }
        // Stalled cars, or crates on the belt.
        for (int i = 0; i < 7; i++) {
            // Seven vehicles stand about 28 apart starting near x -90, each shifted by b.rnd times
            // 10. Lanes alternate between z -3..-2 and z 2..3, and each body is 5x2 at deck level.
            int cx = -90 + i * 28 + (int) (b.rnd(i, 0, 0, 3) * 10);
            int cz = i % 2 == 0 ? -3 : 2;
            BlockState body = belt ? Landmarks.st(Blocks.BARREL)
                    : Landmarks.concrete((new DyeColor[]{DyeColor.RED, DyeColor.BLUE, DyeColor.WHITE,
                    DyeColor.GREEN, DyeColor.YELLOW})[i % 5]);
            b.fill(cx, deck, cz, cx + 4, deck, cz + 1, body);
            if (!belt) {
                // Cars get a grey glass cabin one layer up, then one body block at cx+2 on the cz
                // side.
                b.fill(cx + 1, deck + 1, cz, cx + 3, deck + 1, cz + 1, Landmarks.glass(DyeColor.GRAY));
                b.set(cx + 2, deck + 1, cz, body);
            }
        }
        // Overhead sign gantry.
        if (!belt) {
            // The gantry stands at x=-2: metal legs at z ±7, a green board from deck+7 to deck+9,
            // and a white line at deck+8.
            b.fill(-2, deck, -7, -2, deck + 7, -7, b.pal.metal);
            b.fill(-2, deck, 7, -2, deck + 7, 7, b.pal.metal);
            b.fill(-2, deck + 7, -7, -2, deck + 9, 7, Landmarks.concrete(DyeColor.GREEN));
            b.fill(-2, deck + 8, -4, -2, deck + 8, 4, Landmarks.concrete(DyeColor.WHITE));
        }
    }

    // ============================================================= TOWERS

    static void tower(Landmarks.LB b) {
        // Dispatches on style to one builder. Any unlisted style falls to spire.
        switch (b.m.style()) {
            case "watch" -> watchtower(b);
            case "radio", "crane" -> mast(b, b.m.style().equals("crane"));
            case "billboard" -> billboard(b);
            case "skyscraper" -> skyscraper(b);
            case "lighthouse" -> lighthouse(b);
            case "water" -> waterTower(b);
            case "clock" -> clockTower(b);
            case "white" -> pillar(b);
            default -> spire(b);
        }
    }

    static void watchtower(Landmarks.LB b) {
        int y = b.base();
        BlockState log = b.log(Blocks.SPRUCE_LOG, Direction.Axis.Y);
        // Four spruce legs stand at (±3,±3) from base up to y+20, with footings down from y-1.
        for (int[] c : new int[][]{{-3, -3}, {3, -3}, {-3, 3}, {3, 3}}) {
            b.down(c[0], y - 1, c[1], log);
            b.fill(c[0], y, c[1], c[0], y + 20, c[1], log);
        }
        // Cross-braces climbing the legs.
        for (int h = 4; h < 18; h += 6) {
            // Plank braces ring the legs at y+4, y+10 and y+16.
            for (int i = -3; i <= 3; i++) {
                b.set(i, y + h, -3, Landmarks.st(Blocks.SPRUCE_PLANKS));
                b.set(i, y + h, 3, Landmarks.st(Blocks.SPRUCE_PLANKS));
                b.set(-3, y + h, i, Landmarks.st(Blocks.SPRUCE_PLANKS));
                b.set(3, y + h, i, Landmarks.st(Blocks.SPRUCE_PLANKS));
            }
        }
        // The deck is 9x9 at y+18, with a fence ring at y+19.
        b.fill(-4, y + 18, -4, 4, y + 18, 4, Landmarks.st(Blocks.SPRUCE_PLANKS));
        for (int i = -4; i <= 4; i++) {
            b.set(i, y + 19, -4, Landmarks.st(Blocks.SPRUCE_FENCE));
            b.set(i, y + 19, 4, Landmarks.st(Blocks.SPRUCE_FENCE));
            b.set(-4, y + 19, i, Landmarks.st(Blocks.SPRUCE_FENCE));
            b.set(4, y + 19, i, Landmarks.st(Blocks.SPRUCE_FENCE));
        }
        // Stepped roof and a hanging lantern.
        for (int r = 0; r < 4; r++)
            b.fill(-4 + r, y + 23 + r, -4 + r, 4 - r, y + 23 + r, 4 - r, Landmarks.st(Blocks.SPRUCE_PLANKS));
        // The roof steps from 9x9 at y+23 to 3x3 at y+26. The lantern hangs below it at y+22.
        b.set(0, y + 22, 0, Landmarks.hanging());
        // The ladder runs up the -z side of the centre from y to y+18. Clearing its top block
        // after the deck is laid opens a hatch in the deck.
        b.fill(0, y, -2, 0, y + 18, -2, b.ladder(Direction.SOUTH));
        b.air(0, y + 18, -2, 0, y + 18, -2);
    }

    static void mast(Landmarks.LB b, boolean crane) {
        int y = b.base();
        // The crane is 48 tall from base. The radio mast is 72, and its lattice starts above the
        // hut at y+6.
        int h = crane ? 48 : 72;
        b.pad(-4, -4, 4, 4, y, b.pal.floor, 4);
        if (!crane) {
            // Hut at the base with a doorway.
            b.fill(-4, y, -4, 4, y + 4, 4, b.pal.wall);
            // The hut is a solid 9x5x9 block hollowed to 7x4x7, with a three-high door at x=-4,
            // z=0 and a trim roof at y+5.
            b.air(-3, y, -3, 3, y + 3, 3);
            b.air(-4, y, 0, -4, y + 2, 0);
            b.fill(-4, y + 5, -4, 4, y + 5, 4, b.pal.trim);
        }
        int start = crane ? y : y + 6;
        for (int yy = start; yy < y + h; yy++) {
            for (int[] c : new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}}) {
                // The legs use metal where the absolute height is a multiple of 6, and iron bars
                // elsewhere.
                b.set(c[0], yy, c[1], yy % 6 == 0 ? b.pal.metal : Landmarks.st(Blocks.IRON_BARS));
            }
        }
        // A metal ring every six blocks from the start, open in the middle for the ladder.
        for (int yy = start; yy < y + h; yy += 6) {
            b.fill(-1, yy, -1, 1, yy, 1, b.pal.metal);
            // Each ring's centre is cleared, and the ladder filled next takes that column from
            // start to y+h-1.
            b.air(0, yy, 0, 0, yy, 0);
        }
        b.fill(0, start, 0, 0, y + h - 1, 0, b.ladder(Direction.NORTH));
        // Halfway platform and tip beacon.
        b.fill(-3, y + h / 2, -3, 3, y + h / 2, 3, b.pal.trim);
        // The 7x7 platform sits at y+h/2 (y+36 for radio, y+24 for crane), and its centre block is
        // cleared after it is placed.
        b.air(0, y + h / 2, 0, 0, y + h / 2, 0);
        // A cap goes at y+h, a metal post above it and a red light at y+h+2.
        b.fill(-1, y + h, -1, 1, y + h, 1, b.pal.metal);
        b.set(0, y + h + 1, 0, b.pal.metal);
        b.set(0, y + h + 2, 0, Landmarks.redLight());
        // The jib runs from x -12 to 30 at y+h with bars above it. The gray counterweight fills x
        // -14..-10, z -1..1, hanging three below.
        if (crane) {
            // Jib with a counterweight, and a load hanging from a chain.
            b.fill(-12, y + h, 0, 30, y + h, 0, b.pal.metal);
            b.fill(-12, y + h + 1, 0, 30, y + h + 1, 0, Landmarks.st(Blocks.IRON_BARS));
            b.fill(-14, y + h - 3, -1, -10, y + h - 1, 1, Landmarks.concrete(DyeColor.GRAY));
            // The chain runs at x=26 from y+h-1 down to y+h-17, and the 3x3x3 load sits directly
            // below at y+h-20..y+h-18.
            for (int yy = y + h - 1; yy > y + h - 18; yy--) b.set(26, yy, 0, Landmarks.st(Blocks.IRON_CHAIN));
            b.fill(25, y + h - 20, -1, 27, y + h - 18, 1, b.pal.accent);
        }
    }

    static void billboard(Landmarks.LB b) {
        int y = b.base();
        // The legs stand at x=0, z ±8, up to y+18. The board is a single x=0 plane over z -12..12
        // and y+12..y+22, with the red panel and yellow bar toward +z.
        for (int z : new int[]{-8, 8}) { // two legs
            b.down(0, y - 1, z, b.pal.metal);
            b.fill(0, y, z, 0, y + 18, z, b.pal.metal);
        }
        b.fill(0, y + 12, -12, 0, y + 22, 12, Landmarks.concrete(DyeColor.YELLOW));
        b.fill(0, y + 13, 5, 0, y + 20, 10, Landmarks.concrete(DyeColor.RED));
        b.fill(0, y + 16, 6, 0, y + 17, 9, Landmarks.concrete(DyeColor.YELLOW)); // brand bar
        // Four block letters across the board.
        int[][] letters = {{-10, 0}, {-6, 1}, {-2, 2}, {2, 3}};
        for (int[] l : letters) {
            b.fill(-1, y + 14, l[0], -1, y + 19, l[0], Landmarks.concrete(DyeColor.BLACK));
            b.fill(-1, y + 19, l[0], -1, y + 19, l[0] + 2, Landmarks.concrete(DyeColor.BLACK));
            b.fill(-1, y + 14, l[0], -1, y + 14, l[0] + 2, Landmarks.concrete(DyeColor.BLACK));
        }
        // The catwalk runs behind the board at x=1, y+11. Lamps sit at x=-1, y+23, at z -10..10,
        // step 5.
        b.fill(1, y + 11, -12, 1, y + 11, 12, b.pal.metal); // catwalk
        for (int z = -10; z <= 10; z += 5) b.set(-1, y + 23, z, b.pal.light);
    }

    static void skyscraper(Landmarks.LB b) {
        int y = b.base();
        int foot = 10;
        // The pad is one block wider on each side than the 21x21 footprint.
        b.pad(-foot - 1, -foot - 1, foot + 1, foot + 1, y, b.pal.floor, 3);
        for (int x = -foot; x <= foot; x++) {
            for (int z = -foot; z <= foot; z++) {
                if (!b.col(x, z)) continue;
                boolean edge = Math.abs(x) == foot || Math.abs(z) == foot;
                boolean corner = Math.abs(x) == foot && Math.abs(z) == foot;
                // The roof slopes with x+z at 0.9 per step, truncated: (-10,-10) gives y+26 and
                // (5,-5) gives y+44, each plus b.rnd times 6 keyed on x/3, z/3. The quadrant x>5,
                // z>5 is cut to y+18 plus b.rnd times 8.
                int top = y + 44 + (int) ((x + z) * 0.9) + (int) (b.rnd(x / 3, 0, z / 3, 4) * 6);
                // One corner has collapsed to a lower stump.
                if (x > foot / 2 && z > foot / 2) top = y + 18 + (int) (b.rnd(x, 1, z, 4) * 8);
                for (int yy = y; yy < top; yy++) {
                    boolean floorLevel = (yy - y) % 5 == 0;
                    // Corner columns are solid wall. Other edge columns are wall on every fifth
                    // layer (the floor levels) and glass between, with the glass left as air where
                    // b.rnd < 0.18.
                    if (corner || (edge && floorLevel)) { b.set(x, yy, z, b.pal.wall); continue; }
                    if (edge) {
                        b.set(x, yy, z, b.rnd(x, yy, z, 5) < 0.18 ? AIR : b.pal.glass);
                    } else if (floorLevel && b.rnd(x, yy, z, 6) > 0.12) {
                        b.set(x, yy, z, b.pal.floor);
                    }
                }
            }
        }
        // Open stair zig-zagging up inside, and a ground-floor doorway.
        for (int yy = 0; yy < 40; yy++) {
            // The stair pattern repeats every 16 layers. For s<8 it walks x from -6 to 1 at z=-6;
            // for s≥8 it walks z from -6 to 1 at x=2; then s wraps and it restarts at (-6,-6).
            // Three blocks above each step are cleared.
            int s = yy % 16;
            int sx = -foot + 4 + (s < 8 ? s : 8);
            int sz = -foot + 4 + (s < 8 ? 0 : s - 8);
            b.set(sx, y + yy, sz, b.pal.trim);
            b.air(sx, y + yy + 1, sz, sx, y + yy + 3, sz);
        }
        // The doorway is cut in the -x wall, z -2..2, four high.
        b.air(-foot, y, -2, -foot, y + 3, 2);
        // Scattered fallen rubble around the foot.
        for (int i = 0; i < 30; i++) {
            // Thirty rubble blocks land at foot-2 plus b.rnd times 14 on each axis, at the b.top
            // height, for columns b.col accepts.
            int rx = foot - 2 + (int) (b.rnd(i, 0, 0, 8) * 14);
            int rz = foot - 2 + (int) (b.rnd(i, 1, 0, 8) * 14);
            if (!b.col(rx, rz)) continue;
            b.set(rx, b.top(rx, rz), rz, b.pal.wall);
        }
    }

    static void lighthouse(Landmarks.LB b) {
        int y = b.base();
        int h = 34;
        // Rocky base.
        b.ellipsoid(0, y - 3, 0, 9, 4, 9, Landmarks.st(Blocks.STONE), 0);
        b.disc(0, y - 1, 0, 6, b.pal.floor);
        for (int yy = y; yy < y + h; yy++) {
            // The hollow wall lies between radii 3.6 and 4.8. Its colour switches every four
            // layers: white where (yy-y)/4 is even.
            b.ring(0, yy, 0, 3.6, 4.8, (yy - y) / 4 % 2 == 0
                    ? Landmarks.concrete(DyeColor.WHITE) : Landmarks.concrete(DyeColor.RED));
        }
        // Spiral stair up the interior and a door at the base.
        b.air(-5, y, 0, -3, y + 2, 0);
        // The door cut from x -5 to -3 at z=0, three high, runs before the stair. The stair places
        // one step per layer.
        for (int yy = y; yy < y + h; yy++) {
            // Steps are at radius 2.5, eight per turn. The angle uses the absolute yy, so where
            // each turn starts depends on the base height.
            double a = (yy % 8) * Math.PI / 4;
            int sx = (int) Math.round(Math.cos(a) * 2.5), sz = (int) Math.round(Math.sin(a) * 2.5);
            b.set(sx, yy, sz, b.pal.floor);
        }
        // The gallery is a trim disc of radius 6 at y+h, with a rail ring from 5 to 6 above it.
        // Over that sits a hollow glass lantern room of radius 3 from y+h+1 to y+h+4 around a
        // sea-lantern column, capped by two red discs.
        b.disc(0, y + h, 0, 6, b.pal.trim);
        b.ring(0, y + h + 1, 0, 5, 6, b.pal.rail);
        b.cylinder(0, y + h + 1, y + h + 4, 0, 3, b.pal.glass, true);
        b.fill(0, y + h + 1, 0, 0, y + h + 3, 0, Landmarks.st(Blocks.SEA_LANTERN));
        b.disc(0, y + h + 5, 0, 3.5, Landmarks.concrete(DyeColor.RED));
        b.disc(0, y + h + 6, 0, 2, Landmarks.concrete(DyeColor.RED));
    }

    static void waterTower(Landmarks.LB b) {
        int y = b.base();
        // Four metal legs stand at (±4,±4) up to y+20, cross-braced by iron bars at y+10.
        for (int[] c : new int[][]{{-4, -4}, {4, -4}, {-4, 4}, {4, 4}}) {
            b.down(c[0], y - 1, c[1], b.pal.metal);
            b.fill(c[0], y, c[1], c[0], y + 20, c[1], b.pal.metal);
        }
        b.fill(-5, y + 10, 0, 5, y + 10, 0, Landmarks.st(Blocks.IRON_BARS));
        b.fill(0, y + 10, -5, 0, y + 10, 5, Landmarks.st(Blocks.IRON_BARS));
        // The tank is a hollow cylinder of radius 7 from y+21 to y+30, with a floor disc at y+21,
        // a lid at y+31 and a cap at y+32. A white panel sits on the -z side.
        b.cylinder(0, y + 21, y + 30, 0, 7, Landmarks.concrete(DyeColor.LIGHT_BLUE), true);
        b.disc(0, y + 21, 0, 7, Landmarks.concrete(DyeColor.LIGHT_BLUE));
        b.disc(0, y + 31, 0, 6, Landmarks.concrete(DyeColor.LIGHT_GRAY));
        b.disc(0, y + 32, 0, 3, Landmarks.concrete(DyeColor.LIGHT_GRAY));
        b.fill(-1, y + 25, -7, 1, y + 27, -7, Landmarks.concrete(DyeColor.WHITE)); // painted panel
        // The ladder runs beside the (4,4) leg at x=3, z=4.
        b.fill(3, y, 4, 3, y + 20, 4, b.ladder(Direction.WEST));
    }

    static void clockTower(Landmarks.LB b) {
        int y = b.base();
        // The shell is 11x11, with walls from y to y+56 inclusive.
        int half = 5, h = 56;
        b.pad(-half - 1, -half - 1, half + 1, half + 1, y, b.pal.floor, 4);
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                // Only perimeter columns are filled, and the four corners are trim.
                if (Math.abs(x) != half && Math.abs(z) != half) continue;
                b.fill(x, y, z, x, y + h, z, Math.abs(x) == half && Math.abs(z) == half ? b.pal.trim : b.pal.wall);
            }
        }
        // The doorway is cut in the -x wall, z -1..1, four high.
        b.air(-half, y, -1, -half, y + 3, 1);
        for (int yy = y; yy < y + h; yy++) {
            int s = (yy - y) % 16;
            // One step per layer, each moving two blocks around the square at ±4. s 0..3 runs
            // along z=-4 toward +x, 4..7 along x=4, 8..11 back along z=4, and 12..15 along x=-4.
            // E.g. s=5 gives (4,-2).
            int sx = s < 4 ? -4 + s * 2 : s < 8 ? 4 : s < 12 ? 4 - (s - 8) * 2 : -4;
            int sz = s < 4 ? -4 : s < 8 ? -4 + (s - 4) * 2 : s < 12 ? 4 : 4 - (s - 12) * 2;
            // Clamping to -4..4 keeps every step inside the walls.
            b.set(Math.max(-half + 1, Math.min(4, sx)), yy, Math.max(-half + 1, Math.min(4, sz)), b.pal.floor);
        }
        // Clock faces on all four sides.
        for (int face = 0; face < 4; face++) {
            for (int dx = -4; dx <= 4; dx++) for (int dy = -4; dy <= 4; dy++) {
                // The face disc covers points with dx²+dy² ≤ 18: gold where the value is above 12,
                // white inside. E.g. (3,3) gives 18 and is gold; (2,2) gives 8 and is white.
                if (dx * dx + dy * dy > 18) continue;
                BlockState s = dx * dx + dy * dy > 12 ? Landmarks.st(Blocks.GOLD_BLOCK)
                        : Landmarks.concrete(DyeColor.WHITE);
                // Hands: one pointing up, one to the side.
                if ((dx == 0 && dy >= 0 && dy <= 3) || (dy == 0 && dx >= 0 && dx <= 2))
                    s = Landmarks.concrete(DyeColor.BLACK);
                if (dx == 0 && dy == 0) s = Landmarks.st(Blocks.VERDANT_FROGLIGHT);
                // Faces are centred at y+46, one block outside each wall. dy runs upward, while dx
                // maps to x on the ±z faces and to z on the ±x faces.
                int cy = y + 46 + dy;
                switch (face) {
                    case 0 -> b.set(dx, cy, -half - 1, s);
                    case 1 -> b.set(dx, cy, half + 1, s);
                    case 2 -> b.set(-half - 1, cy, dx, s);
                    default -> b.set(half + 1, cy, dx, s);
                }
            }
        }
        // The roof pyramid shrinks from 13x13 at y+h+1 by one block a side per layer to 1x1 at
        // y+h+7, with a light at y+h+8.
        for (int r = 0; r < half + 2; r++)
            b.fill(-half - 1 + r, y + h + 1 + r, -half - 1 + r, half + 1 - r,
                    y + h + 1 + r, half + 1 - r, b.pal.dark);
        b.set(0, y + h + 8, 0, Landmarks.st(Blocks.VERDANT_FROGLIGHT));
    }

    static void pillar(Landmarks.LB b) {
        int y = b.base();
        int h = 60;
        b.disc(0, y - 1, 0, 7, b.pal.floor);
        for (int yy = y; yy < y + h; yy++) {
            // The radius shrinks 0.02 per layer, from 3.5 at the base to 2.32 at layer 59. Every
            // tenth layer ((yy-y)%10 == 9) is light.
            double r = 3.5 - (yy - y) * 0.02;
            b.disc(0, yy, 0, r, (yy - y) % 10 == 9 ? b.pal.light : b.pal.wall);
        }
        b.disc(0, y + h, 0, 5, b.pal.trim);
    }

    /** Tapering spire with red lights spiralling up and buttresses around the base. */
    static void spire(Landmarks.LB b) {
        int y = b.base();
        // Roofed sites get a 44-tall spire; others get 64.
        int h = b.roofed ? 44 : 64;
        b.disc(0, y - 1, 0, 8, b.pal.floor);
        for (int yy = y; yy < y + h; yy++) {
            double t = (double) (yy - y) / h;
            // The radius narrows linearly from 7.1 at the base to about 0.7 near the top.
            double r = 6.5 * (1 - t) + 0.6;
            // Dark bands fall where the absolute yy%7 == 0.
            b.disc(0, yy, 0, r, yy % 7 == 0 ? b.pal.dark : b.pal.wall);
            // On every fifth layer while r > 1.5, four red lights sit 90° apart on the edge, and
            // the set turns 0.3 rad per layer.
            if (yy % 5 == 0 && r > 1.5) for (int i = 0; i < 4; i++) {
                double a = i * Math.PI / 2 + yy * 0.3;
                b.set((int) Math.round(Math.cos(a) * r), yy, (int) Math.round(Math.sin(a) * r),
                        Landmarks.redLight());
            }
        }
        for (int i = 0; i < 8; i++) { // buttresses
            double a = i * Math.PI / 4;
            double hy = y + 8 + i * 4;
            // Buttress i starts at y+8+4i on the taper radius (without the 0.6 margin) and runs 6
            // out and 4 up.
            double r = 6.5 * (1 - (hy - y) / h);
            b.line(Math.cos(a) * r, hy, Math.sin(a) * r, Math.cos(a) * (r + 6), hy + 4,
                    Math.sin(a) * (r + 6), 0, b.pal.wall);
        }
        // The door is cut on the -x side, x -7..-4, z -1..1, four high.
        b.air(-7, y, -1, -4, y + 3, 1);
    }

    // ================================================================ SHIP

    /** Crashed ship half buried in the ground, bow raised, one side torn open. */
    static void ship(Landmarks.LB b) {
        int y = b.base();
        int len = 48;
        // The nemek style uses blackstone bricks for the hull; other styles use deepslate tiles.
        BlockState hull = b.m.style().equals("nemek")
                ? Landmarks.st(Blocks.POLISHED_BLACKSTONE_BRICKS)
                : Landmarks.st(Blocks.DEEPSLATE_TILES);
        BlockState plate = Landmarks.st(Blocks.POLISHED_DEEPSLATE);
        for (int x = -len / 2; x <= len / 2; x++) {
            double t = (double) (x + len / 2) / len;          // 0 stern .. 1 bow
            // The centre line rises from y-1 at the stern (t=0) to y+3 at the bow.
            double cy = y + 3 - (1 - t) * 4;                   // nose rises above the ground
            // The vertical radius grows from about 1.9 at t=0 to 5 once 1.6t+0.25 reaches 1 (t ≥
            // 0.47). The half-width grows from about 2.7 to 6, reaching it at t=0.5.
            double ry = 5 * Math.sin(Math.min(1, t * 1.6 + 0.25) * Math.PI / 2);
            double rz = 6 * Math.sin(Math.min(1, t * 1.4 + 0.3) * Math.PI / 2);
            for (int z = -7; z <= 7; z++) {
                if (!b.col(x, z)) continue;
                for (int yy = (int) (cy - ry); yy <= (int) (cy + ry); yy++) {
                    // This is the normalised ellipse distance: d ≤ 1 is inside the hull section.
                    double d = Landmarks.sq(z / rz) + Landmarks.sq((yy - cy) / ry);
                    if (d > 1) continue;
                    // The outer part, d > 0.62, is shell, and everything inside it becomes air. In
                    // the torn zone (z > 2, -6 < x < 6, below cy+2) the shell is air too, which
                    // opens the +z side.
                    boolean shell = d > 0.62;
                    boolean torn = z > 2 && x > -6 && x < 6 && yy < cy + 2; // the torn-off side
                    // Every sixth x is a plate rib.
                    if (shell && !torn) b.set(x, yy, z, x % 6 == 0 ? plate : hull);
                    else b.set(x, yy, z, AIR);
                }
            }
        }
        // Strip lights along the top of the hull.
        for (int x = -len / 2 + 6; x <= len / 2 - 6; x += 6) {
            double t = (double) (x + len / 2) / len;
            // Lights go at z=0 on the hull top, cy+ry from the same formulas, every six x from -18
            // to 18.
            b.set(x, (int) (y + 3 - (1 - t) * 4 + 5 * Math.sin(Math.min(1, t * 1.6 + 0.25) * Math.PI / 2)), 0,
                    Landmarks.redLight());
        }
        // Loose hull plates lying around.
        b.fill(4, y + 1, -14, 12, y + 1, -7, plate);
        // The loose plates are a 9x8 patch at y+1 on the -z side (x 4..12, z -14..-7) and an 8x7
        // patch at y on the +z side.
        b.fill(6, y, 9, 13, y, 15, plate);
        // Two engine nozzles glowing with magma.
        for (int z = -3; z <= 3; z += 6) {
            // The nozzles sit at the +x end (x=24), z ±3: a single-layer metal disc of radius 2
            // each, with magma one block beyond.
            b.cylinder(len / 2, y + 1, y + 1, z, 2, b.pal.metal, false);
            b.set(len / 2 + 1, y + 1, z, Landmarks.st(Blocks.MAGMA_BLOCK));
        }
        // Scorched ground past the end of the hull.
        for (int x = len / 2 + 1; x <= len / 2 + 6; x++) {
            for (int z = -4; z <= 4; z++) {
                if (!b.col(x, z)) continue;
                int t = b.top(x, z);
                // The six columns past the end get a magma surface where b.rnd < 0.4 and coarse
                // dirt otherwise.
                b.set(x, t - 1, z, b.rnd(x, 0, z, 11) < 0.4
                        ? Landmarks.st(Blocks.MAGMA_BLOCK) : Landmarks.st(Blocks.COARSE_DIRT));
            }
        }
        b.set(0, y, 3, b.pal.light); // cabin lamp
    }

    // ====================================================== SETTLEMENTS

    /** Boardwalk: raised plank paths with huts on stilts. */
    static void boardwalk(Landmarks.LB b) {
        // The deck level comes from b.p[1], with planks at y-1.
        int y = b.p[1];
        BlockState plank = b.pal.floor;
        BlockState post = b.log(Blocks.SPRUCE_LOG, Direction.Axis.Y);
        int[][] huts = {{-32, 0}, {-18, -32}, {-18, 32}, {6, -32}, {6, 32}, {24, 26}};
        // Plank runs, three wide, with posts underneath.
        int[][] runs = {{-32, 0, 32, 0}, {-18, -32, -18, 32}, {6, -32, 6, 32}, {24, -20, 24, 26}};
        // Each run is a straight segment. Equal x means it runs along z and widens in x by w;
        // otherwise it runs along x and widens in z.
        for (int[] r : runs) {
            int x0 = Math.min(r[0], r[2]), x1 = Math.max(r[0], r[2]);
            int z0 = Math.min(r[1], r[3]), z1 = Math.max(r[1], r[3]);
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
                for (int w = -1; w <= 1; w++) {
                    int px = r[0] == r[2] ? x + w : x, pz = r[0] == r[2] ? z : z + w;
                    if (!b.col(px, pz)) continue;
                    b.set(px, y - 1, pz, plank);
                    b.air(px, y, pz, px, y + 3, pz);
                    // Posts go only under the two side strips, where (px+pz)%5 == 0.
                    if ((px + pz) % 5 == 0 && w != 0) b.down(px, y - 2, pz, post);
                }
            }
        }
        // Huts: stilted, a doorway on each side, stepped roof, hanging lantern.
        for (int[] h : huts) {
            int hx = h[0], hz = h[1];
            // Each hut is 9x9, centred on a listed point, with posts at the four corners going
            // down from y-2.
            for (int x = hx - 4; x <= hx + 4; x++) for (int z = hz - 4; z <= hz + 4; z++) {
                b.set(x, y - 1, z, plank);
                if (Math.abs(x - hx) == 4 && Math.abs(z - hz) == 4) b.down(x, y - 2, z, post);
                boolean wall = Math.abs(x - hx) == 4 || Math.abs(z - hz) == 4;
                // Door columns are the middle of each side. The wall fill writes air for all four
                // layers there, and the air call clears y..y+2 again.
                boolean door = (x == hx && Math.abs(z - hz) == 4) || (z == hz && Math.abs(x - hx) == 4);
                if (wall) b.fill(x, y, z, x, y + 3, z,
                        door ? AIR : Math.abs(x - hx) == 4 && Math.abs(z - hz) == 4
                                ? post : Landmarks.st(Blocks.SPRUCE_PLANKS));
                if (door) b.air(x, y, z, x, y + 2, z);
            }
            // The roof steps from 11x11 at y+4 to 5x5 at y+7, and the lantern hangs at y+3 in the
            // middle.
            for (int r = 0; r < 4; r++)
                b.fill(hx - 5 + r, y + 4 + r, hz - 5 + r, hx + 5 - r, y + 4 + r, hz + 5 - r,
                        Landmarks.st(Blocks.DARK_OAK_PLANKS));
            b.set(hx, y + 3, hz, Landmarks.hanging());
        }
        // Lantern posts along the main run, just off the boards.
        for (int x = -30; x <= 30; x += 10) for (int side = -1; side <= 1; side += 2) {
            // The posts at z ±2 stand just outside the main run's z -1..1 boards, at x -30..30,
            // step 10, with a light at y+3.
            b.fill(x, y, side * 2, x, y + 2, side * 2, post);
            b.set(x, y + 3, side * 2, b.pal.light);
        }
    }

    /** Chapel: pew rows, an altar, a bell tower — or the hall, cathedral and flooded variants. */
    static void chapel(Landmarks.LB b) {
        String style = b.m.style();
        boolean sunken = style.equals("sunken");
        boolean cathedral = style.equals("cathedral");
        // The sunken style lowers the whole chapel four below base.
        int hy = b.base() - (sunken ? 4 : 0);
        // len and wid are half-extents, so the shell spans x -8..8 and z -14..14. Walls are 22
        // high for cathedral, 18 when it is roofed, and 9 otherwise.
        int len = 14, wid = 8, h = cathedral ? (b.roofed ? 18 : 22) : 9;
        BlockState wallS = b.pal.wall;
        BlockState trim = b.pal.trim;
        // hall swaps in white concrete walls and quartz pillars for trim.
        if (style.equals("hall")) {
            wallS = Landmarks.concrete(DyeColor.WHITE);
            trim = Landmarks.st(Blocks.QUARTZ_PILLAR);
        }
        b.pad(-wid, -len, wid, len, hy, b.pal.floor, h + 2);
        // Shell with windows and a doorway at the entrance (-z side).
        for (int x = -wid; x <= wid; x++) for (int z = -len; z <= len; z++) {
            boolean edge = Math.abs(x) == wid || Math.abs(z) == len;
            if (!edge) continue;
            for (int yy = hy; yy < hy + h; yy++) {
                // Windows sit on the long sides at z multiples of 4, between hy+2 and hy+h-3.
                boolean window = Math.abs(x) == wid && z % 4 == 0 && yy > hy + 1 && yy < hy + h - 2;
                // The doorway is three wide on the -z end and four high.
                boolean door = z == -len && Math.abs(x) <= 1 && yy < hy + 4;
                // In sunken chapels, wall blocks above hy+3 become holes where b.rnd < 0.15.
                boolean broken = sunken && b.rnd(x, yy, z, 13) < 0.15 && yy > hy + 3;
                if (door || broken) { b.set(x, yy, z, AIR); continue; }
                b.set(x, yy, z, window ? (cathedral ? Landmarks.glass(DyeColor.BLUE) : b.pal.glass)
                        : (Math.abs(x) == wid && Math.abs(z) == len) ? trim : wallS);
            }
        }
        // Pitched roof; the sunken one is full of holes.
        for (int r = 0; r <= wid + 1; r++) for (int z = -len - 1; z <= len + 1; z++) {
            for (int side = -1; side <= 1; side += 2) {
                // Roof row r sits at hy+h+r and x = ±(9-r). That gives a 1:1 pitch from the eaves
                // at x ±9 to the ridge at x=0, nine up, with each row spanning z -15..15.
                int x = side * (wid + 1 - r);
                // Sunken roofs skip tiles where b.rnd < 0.25.
                if (sunken && b.rnd(x, r, z, 14) < 0.25) continue;
                b.set(x, hy + h + r, z, b.pal.dark);
            }
        }
        // Columns out front for the hall; pews and an altar otherwise.
        if (style.equals("hall")) {
            // hall gets four columns at x -6, -2, 2 and 6 in front of the door, at z -17..-16.
            for (int x = -wid + 2; x <= wid - 2; x += 4)
                b.fill(x, hy, -len - 3, x, hy + h - 1, -len - 2, trim);
        } else {
            // Pews stand at z -10, -7, -4, -1, 2 and 5, split by a centre aisle at x -1..1.
            for (int z = -len + 4; z <= len - 8; z += 3) {
                b.fill(-wid + 2, hy, z, -2, hy, z, Landmarks.st(Blocks.SPRUCE_SLAB));
                b.fill(2, hy, z, wid - 2, hy, z, Landmarks.st(Blocks.SPRUCE_SLAB));
            }
            b.fill(-2, hy, len - 3, 2, hy + 1, len - 2, trim); // altar
            // The cathedral altar gets a soul lantern; other altars get a candle.
            b.set(0, hy + 2, len - 2, cathedral ? Landmarks.st(Blocks.SOUL_LANTERN) : Landmarks.st(Blocks.CANDLE));
        }
        // Bell tower over the entrance.
        int ty = hy + h, th = cathedral ? 16 : 12;
        // The tower is 7x7, centred on the entrance wall (z -17..-11), and rises to ty+th, where
        // th is 16 for cathedral and 12 otherwise.
        for (int x = -3; x <= 3; x++) for (int z = -len - 3; z <= -len + 3; z++) {
            // Only the outline is built: x = ±3 or the two z ends.
            if (Math.abs(x) != 3 && z != -len - 3 && z != -len + 3) continue;
            b.fill(x, hy, z, x, ty + th, z, Math.abs(x) == 3 && (z == -len - 3 || z == -len + 3) ? trim : wallS);
        }
        // The passage runs through both tower faces and the entrance wall between them, at x
        // -1..1.
        b.air(-1, hy, -len - 3, 1, hy + 3, -len + 3); // doorway through the tower
        // The belfry opening is in the outer face at z -17, five wide and three high. The bell
        // hangs at the tower centre, (0, -14).
        b.air(-2, ty + th - 4, -len - 3, 2, ty + th - 2, -len - 3);
        b.set(0, ty + th - 3, -len, Landmarks.st(Blocks.BELL));
        // The tower roof has five layers, from 7x7 down to 1x1, starting at ty+th+1.
        for (int r = 0; r < 5; r++)
            b.fill(-3 + r, ty + th + 1 + r, -len - 3 + r, 3 - r, ty + th + 1 + r, -len + 3 - r, b.pal.dark);
        // Flooding runs last and replaces only air inside the walls, from hy up to b.sea-1, so the
        // pews and altar stay in place.
        if (sunken) {
            // Flood the inside up to sea level.
            for (int x = -wid + 1; x <= wid - 1; x++) for (int z = -len + 1; z <= len - 1; z++)
                for (int yy = hy; yy <= b.sea - 1; yy++)
                    if (b.get(x, yy, z).isAir()) b.set(x, yy, z, WATER);
        }
    }

    // ============================================================= RUINS

    /** Dead city: crossing roads and eight ruined buildings with scattered intact floors. */
    static void ruins(Landmarks.LB b) {
        String style = b.m.style();
        int y = b.base();
        // adobe and suburb use heights of 6 plus b.rnd times 4; other styles use 10 plus b.rnd
        // times 26.
        boolean low = style.equals("adobe") || style.equals("suburb");
        BlockState street = style.equals("adobe") ? Landmarks.st(Blocks.SMOOTH_SANDSTONE)
                : Landmarks.concrete(DyeColor.GRAY);
        int half = 40;
        // Two roads crossing through the grid.
        for (int x = -half; x <= half; x++) for (int z = -half; z <= half; z++) {
            // Yellow dashes run on both centre lines, four on and four off.
            boolean yellow = (x == 0 && (z & 7) < 4) || (z == 0 && (x & 7) < 4);
            // The roads are the two 9-wide bands |x| ≤ 4 and |z| ≤ 4. Each column is surfaced at
            // b.top-1 and cleared five layers above.
            boolean road = Math.abs(x) <= 4 || Math.abs(z) <= 4;
            if (!road || !b.col(x, z)) continue;
            int t = b.top(x, z);
            b.set(x, t - 1, z, yellow ? Landmarks.concrete(DyeColor.YELLOW) : street);
            b.air(x, t, z, x, t + 4, z);
        }
        // Street lamps.
        for (int i = -36; i <= 36; i += 12) {
            for (int side = -1; side <= 1; side += 2) {
                // The lamps skip i=0, which leaves six pairs at x ±12, ±24 and ±36, z ±5, along
                // the x road.
                if (Math.abs(i) < 6) continue;
                int tx = i, tz = side * 5;
                int t = b.top(tx, tz);
                b.fill(tx, t, tz, tx, t + 4, tz, b.pal.metal);
                b.set(tx, t + 5, tz, b.pal.light);
            }
        }
        int n = 0;
        // Two buildings per quadrant, with n counting 0..7 so each one gets its own b.rnd keys and
        // suburb colour.
        for (int qx = -1; qx <= 1; qx += 2) for (int qz = -1; qz <= 1; qz += 2) {
            for (int k = 0; k < 2; k++) {
                int bw = 8 + (int) (b.rnd(n, 0, 0, 21) * 6), bd = 8 + (int) (b.rnd(n, 1, 0, 21) * 6);
                // k=0 sits nearer in x and further in z; k=1 is the reverse. E.g. k=0 with bw 8
                // gives bx = ±14 and a footprint at x 10..18, clear of the road that ends at 4.
                int bx = qx * (10 + k * 15 + bw / 2), bz = qz * (10 + (1 - k) * 12 + bd / 2);
                int bh = low ? 6 + (int) (b.rnd(n, 2, 0, 21) * 4)
                        : 10 + (int) (b.rnd(n, 2, 0, 21) * 26);
                building(b, bx, bz, bw, bd, y, bh, n++, style);
            }
        }
        // Red wreck with grey glass beside the crossing.
        b.fill(6, y, -3, 10, y, -2, Landmarks.concrete(DyeColor.RED));
        b.fill(7, y + 1, -3, 9, y + 1, -2, Landmarks.glass(DyeColor.GRAY));
    }

    static void building(Landmarks.LB b, int cx, int cz, int w, int d, int y, int h, int n, String style) {
        // The wall material depends on style. The default alternates brick and light-grey concrete
        // by the parity of n.
        BlockState wallS = switch (style) {
            case "adobe" -> Landmarks.st(Blocks.SMOOTH_SANDSTONE);
            case "suburb" -> Landmarks.concrete((new DyeColor[]{DyeColor.WHITE, DyeColor.LIGHT_BLUE,
                    DyeColor.YELLOW, DyeColor.PINK})[n % 4]);
            case "station" -> Landmarks.st(Blocks.STONE_BRICKS);
            case "frozen" -> Landmarks.st(Blocks.PACKED_ICE);
            case "broken" -> Landmarks.st(Blocks.CALCITE);
            default -> n % 2 == 0 ? Landmarks.st(Blocks.BRICKS) : Landmarks.concrete(DyeColor.LIGHT_GRAY);
        };
        // The half-extents use w/2 and d/2, so footprints always have an odd width: w 8 and w 9
        // both give 9 blocks.
        int x0 = cx - w / 2, x1 = cx + w / 2, z0 = cz - d / 2, z1 = cz + d / 2;
        b.pad(x0, z0, x1, z1, y, b.pal.floor, 3);
        // Broken buildings have their upper half lifted off the lower.
        int lift = style.equals("broken") ? 3 + (int) (b.rnd(n, 7, 7, 22) * 6) : 0;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            if (!b.col(x, z)) continue;
            boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
            boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
            // Each column's height drops by b.rnd times h/3, keyed on x/2 and z/2, so 2x2 cells
            // share a top.
            int top = y + h - (int) (b.rnd(x / 2, n, z / 2, 23) * (h / 3.0));
            for (int yy = y; yy < top; yy++) {
                // broken lifts every layer above y+h/2 by 3 plus b.rnd times 6; for other styles
                // lift is 0.
                int ly = yy + (yy > y + h / 2 ? lift : 0);
                // Floors go at (yy-y)%5 == 4. Window rows are rows 1 and 2 of every five, where
                // (x+z)%3 != 0.
                boolean floorLevel = (yy - y) % 5 == 4;
                if (corner) b.set(x, ly, z, b.pal.trim);
                else if (edge) {
                    boolean window = (yy - y) % 5 >= 1 && (yy - y) % 5 <= 2 && (x + z) % 3 != 0;
                    // Doors are the middle column of each wall, three high.
                    boolean door = yy < y + 3 && ((x == cx && (z == z0 || z == z1)) || (z == cz && (x == x0 || x == x1)));
                    b.set(x, ly, z, door ? AIR : window
                            ? (style.equals("frozen") ? Landmarks.st(Blocks.ICE) : b.pal.glass) : wallS);
                } else if (floorLevel && b.rnd(x, yy, z, 24) > 0.2) b.set(x, ly, z, b.pal.floor);
            }
            // Suburb gets a brown roof at top on interior columns. top varies per cell, so the
            // roof is uneven.
            if (style.equals("suburb") && !edge) b.set(x, top, z, Landmarks.concrete(DyeColor.BROWN)); // flat roof
        }
        if (style.equals("frozen")) {
            b.set(cx, y + 2, cz, Landmarks.st(Blocks.VERDANT_FROGLIGHT)); // light inside
        }
    }

    // =========================================================== FACTORY

    /** Factory hall: a conveyor, furnace bays, catwalks and stacks; the core style has a core. */
    static void factory(Landmarks.LB b) {
        String style = b.m.style();
        int y = b.base();
        // The hall spans x -26..26 and z -18..18, 16 high when roofed and 18 otherwise.
        int len = 26, wid = 18, h = b.roofed ? 16 : 18;
        b.pad(-len, -wid, len, wid, y, b.pal.floor, h + 1);
        for (int x = -len; x <= len; x++) for (int z = -wid; z <= wid; z++) {
            boolean edge = Math.abs(x) == len || Math.abs(z) == wid;
            if (!edge) continue;
            // Doors are cut in both end walls at z -4..4, eight high.
            boolean door = Math.abs(x) == len && Math.abs(z) <= 4;
            for (int yy = y; yy < y + h; yy++) {
                if (door && yy < y + 8) { b.set(x, yy, z, AIR); continue; }
                boolean strip = yy == y + h - 4 && x % 3 == 0;
                // x%6==0 columns and the four corners are trim. Row y+h-4 gets glass at x%3==0,
                // which leaves glass at x ≡ 3 mod 6, between the trim posts.
                b.set(x, yy, z, x % 6 == 0 || Math.abs(z) == wid && Math.abs(x) == len ? b.pal.trim
                        : strip ? b.pal.glass : b.pal.wall);
            }
        }
        // Roof, with skylight strips every eight blocks unless roofed.
        for (int x = -len; x <= len; x++) for (int z = -wid; z <= wid; z++) {
            // Skylights are gaps left unset at x%8 == 0 across |z| ≤ 14, and only when the site is
            // not roofed.
            if (x % 8 != 0 || Math.abs(z) > wid - 4 || b.roofed) b.set(x, y + h, z, b.pal.dark);
        }
        // Main conveyor belt with barrels riding it.
        for (int x = -len + 2; x <= len - 2; x++) {
            // The belt has a dark base three wide, metal and trapdoor alternating on the centre
            // line, and barrels at y+2 where x%7 == 0.
            b.fill(x, y, -1, x, y, 1, b.pal.dark);
            b.set(x, y + 1, 0, x % 2 == 0 ? b.pal.metal : Landmarks.st(Blocks.IRON_TRAPDOOR));
            if (x % 7 == 0) b.set(x, y + 2, 0, Landmarks.st(Blocks.BARREL));
        }
        // Furnace bays: pits with a ring of low walls.
        for (int x = -18; x <= 18; x += 12) for (int side = -1; side <= 1; side += 2) {
            // Eight bays sit at x -18, -6, 6 and 18 and z ±10. Each is a hollow wall ring from y
            // to y+3 with a pool of radius 2 at y+2: soul sand, mud for assembly, else lava.
            b.cylinder(x, y, y + 3, side * 10, 3, b.pal.wall, true);
            b.disc(x, y + 2, side * 10, 2, style.equals("soul") ? Landmarks.st(Blocks.SOUL_SAND)
                    : style.equals("assembly") ? Landmarks.st(Blocks.MUD) : LAVA);
        }
        // Catwalk overhead along each side.
        for (int x = -len + 1; x <= len - 1; x++) for (int side = -1; side <= 1; side += 2) {
            // The catwalk is two slab rows at z ±16 and ±17 on y+8, with lights under it every six
            // x.
            b.set(x, y + 8, side * 16, Landmarks.slab(Blocks.SMOOTH_STONE_SLAB));
            b.set(x, y + 8, side * 17, Landmarks.slab(Blocks.SMOOTH_STONE_SLAB));
            if (x % 6 == 0) b.set(x, y + 7, side * 17, b.pal.light);
        }
        // Exhaust stacks on the roof.
        for (int x = -len + 8; x <= len - 8; x += 18) {
            // Stacks stand at x -18, 0 and 18 on the +z side (z=14): 6 tall when roofed, 16
            // otherwise, with magma on top.
            b.cylinder(x, y + h, y + h + (b.roofed ? 6 : 16), 14, 2.5, b.pal.dark, true);
            b.set(x, y + h + (b.roofed ? 6 : 16), 14, Landmarks.st(Blocks.MAGMA_BLOCK));
        }
        // Core style: a glowing column in the middle.
        if (style.equals("core")) {
            // The core is hollow red glass of radius 4 around a solid shroomlight column of radius
            // 2, from floor to roof.
            b.cylinder(0, y, y + h - 1, 0, 4, Landmarks.glass(DyeColor.RED), true);
            b.cylinder(0, y, y + h - 1, 0, 2, Landmarks.st(Blocks.SHROOMLIGHT), false);
        }
    }

    /** Pump house with two pipes and three storage tanks. */
    static void pumps(Landmarks.LB b) {
        int y = b.base();
        int len = 10, wid = 8, h = 9;
        b.pad(-len, -wid, len, wid, y, b.pal.floor, h + 1);
        for (int x = -len; x <= len; x++) for (int z = -wid; z <= wid; z++) {
            if (Math.abs(x) != len && Math.abs(z) != wid) continue;
            // The perimeter walls run from y to y+9. Column (0,-8) is air, and the air call then
            // widens the door to x -1..1, four high.
            b.fill(x, y, z, x, y + h, z, x == 0 && z == -wid ? AIR
                    : Math.abs(x) == len && Math.abs(z) == wid ? b.pal.trim : b.pal.wall);
        }
        b.air(-1, y, -wid, 1, y + 3, -wid);
        // The roof at y+10 covers the whole footprint.
        b.fill(-len, y + 10, -wid, len, y + 10, wid, b.pal.dark);
        for (int z = -4; z <= 4; z += 8) {
            // Pipe out of the +x wall, on supports.
            for (int x = len; x <= len + 18; x++)
                for (int yy = -2; yy <= 2; yy++) for (int zz = -2; zz <= 2; zz++) {
                    // The pipe section within yy²+zz² ≤ 5 is a rounded 5x5. Values 3 to 5 are
                    // metal shell and 0 to 2 the 3x3 bore, e.g. (2,1) is shell and (1,1) is bore.
                    if (yy * yy + zz * zz > 5) continue;
                    b.set(x, y + 4 + yy, z + zz, yy * yy + zz * zz >= 3 ? b.pal.metal : AIR);
                }
            // Supports go down from y+1 at x 12, 18 and 24.
            for (int x = len + 1; x <= len + 18; x++) if (x % 6 == 0) b.down(x, y + 1, z, b.pal.trim);
        }
        // Storage tanks.
        for (int i = 0; i < 3; i++) {
            // Tanks stand at x -18, -9 and 0, z 18: hollow, radius 4, eleven high, with trim discs
            // at y+11 and y-1.
            int cx = -18 + i * 9;
            b.cylinder(cx, y, y + 10, len + 8, 4, b.pal.accent, true);
            b.disc(cx, y + 11, len + 8, 4, b.pal.trim);
            b.disc(cx, y - 1, len + 8, 4, b.pal.trim);
        }
    }

    /** Dam with a walkway on top, a reservoir behind and two spillways. */
    static void dam(Landmarks.LB b) {
        // p[1] gives the foot level, low, and p[2] the crest, top.
        int low = b.p[1], top = b.p[2];
        double span = 8;
        for (int x = -70; x <= 70; x++) {
            // Body, narrowing towards the crest.
            for (int z = -8; z <= 8; z++) {
                if (!b.col(x, z)) continue;
                for (int yy = low - 3; yy <= top; yy++) {
                    // The half-thickness is 8 at low and shrinks linearly to 3 at the crest. E.g.
                    // low 60, top 80: yy 70 gives 5.5, so |z| ≤ 5. max(1, ...) keeps the divisor
                    // nonzero when top equals low.
                    double r = span - (yy - low) * 5.0 / Math.max(1, top - low);
                    if (Math.abs(z) > r) continue;
                    b.set(x, yy, z, (yy - low) % 6 == 0 ? b.pal.trim : b.pal.wall);
                }
                b.air(x, top + 1, z, x, top + 6, z);
            }
            // Rails.
            b.set(x, top + 1, -3, b.pal.rail);
            b.set(x, top + 1, 3, b.pal.rail);
            // Lamp posts stand every 14 x on the +z rail.
            if (x % 14 == 0) {
                b.fill(x, top + 1, 3, x, top + 3, 3, b.pal.metal);
                b.set(x, top + 4, 3, b.pal.light);
            }
        }
        // Reservoir on the +z side, up to three below the crest.
        for (int x = -68; x <= 68; x++) for (int z = 9; z <= 58; z++) {
            if (!b.col(x, z)) continue;
            int t = b.top(x, z);
            // Water fills each column from its b.top up to top-3, so columns whose surface is
            // higher stay dry.
            for (int yy = t; yy <= top - 3; yy++) b.set(x, yy, z, WATER);
        }
        // Spillways down the -z face and out along a channel.
        for (int sx : new int[]{-20, 20}) {
            for (int x = sx - 2; x <= sx + 2; x++) {
                // Each spillway is five wide: a water sheet on z -8..-7 from low to top-3, then a
                // channel with a trim floor at z -20..-9 and water on it.
                b.fill(x, low, -8, x, top - 3, -7, WATER);
                b.fill(x, low - 1, -20, x, low - 1, -9, b.pal.trim);
                b.fill(x, low, -20, x, low, -9, WATER);
            }
        }
    }

    // ========================================================= MUSHROOMS

    /** Giant mushroom tree, with dead, warped, bloom and origin variants. */
    static void bloomTree(Landmarks.LB b) {
        String style = b.m.style();
        int y = b.base();
        boolean dead = style.equals("dead"), warped = style.equals("warped"), origin = style.equals("origin");
        // origin is 54 tall with a cap radius of 22, dead is 34 tall, and the others are 40 tall
        // with radius 15.
        int h = origin ? 54 : dead ? 34 : 40;
        double capR = origin ? 22 : 15;
        BlockState stem = dead ? Landmarks.st(Blocks.STRIPPED_DARK_OAK_WOOD)
                : warped ? Landmarks.st(Blocks.WARPED_STEM) : Landmarks.st(Blocks.MUSHROOM_STEM);
        BlockState capS = warped ? Landmarks.st(Blocks.WARPED_WART_BLOCK)
                : origin ? Landmarks.concrete(DyeColor.PURPLE)
                : style.equals("bloom") ? Landmarks.concrete(DyeColor.MAGENTA)
                : Landmarks.st(Blocks.RED_MUSHROOM_BLOCK);
        BlockState vein = dead ? Landmarks.redLight() : Landmarks.st(Blocks.SHROOMLIGHT);
        // Stem: a leaning column tapering up, with glowing bands.
        double lean = b.rnd(0, 0, 0, 31) * 6 - 3; // fixed-per-structure lean
        for (int yy = 0; yy < h; yy++) {
            double t = (double) yy / h;
            // The stem radius shrinks to 55% by the top: 4 to 2.2, or 6 to 3.3 for origin. Where
            // yy%9 == 4, the layer is a glowing band.
            double r = (origin ? 6.0 : 4.0) * (1 - t * 0.45);
            // The lean in x follows sin(tπ), which returns to 0 at the top. z uses sin(0.7πt),
            // ending near 0.8 times half the lean.
            double ox = Math.sin(t * Math.PI) * lean, oz = Math.sin(t * Math.PI * 0.7) * lean * 0.5;
            b.disc(ox, y + yy, oz, r, yy % 9 == 4 ? vein : stem);
        }
        // Roots spreading from the base.
        for (int i = 0; i < 7; i++) {
            // Seven roots are spaced evenly with a b.rnd angle jitter. Each runs from radius 3 at
            // y+2 down to a length of 12 plus b.rnd times 8 at y-2.
            double a = i * Math.PI * 2 / 7 + b.rnd(i, 1, 1, 32);
            double len = 12 + b.rnd(i, 2, 2, 32) * 8;
            b.line(Math.cos(a) * 3, y + 2, Math.sin(a) * 3, Math.cos(a) * len, y - 2, Math.sin(a) * len,
                    1.4, stem);
        }
        // sin(Math.PI) is about 1.2e-16, so tx is effectively 0 and the crown centres on x=0, z=0
        // at y+h.
        double tx = Math.sin(Math.PI) * lean, ty = y + h;
        if (dead) {
            // Bare branches instead of a cap.
            for (int i = 0; i < 9; i++) {
                double a = i * Math.PI * 2 / 9;
                double up = 4 + b.rnd(i, 3, 3, 33) * 10, out = 7 + b.rnd(i, 4, 4, 33) * 8;
                // Branches start between 55% and 75% of the height, set by i%5. Each has a thick
                // first segment and a thinner tip turned 0.4 rad further.
                double sy = y + h * (0.55 + 0.05 * (i % 5));
                b.line(tx, sy, 0, tx + Math.cos(a) * out, sy + up, Math.sin(a) * out, 0.8, stem);
                b.line(tx + Math.cos(a) * out, sy + up, Math.sin(a) * out, tx + Math.cos(a + 0.4) * (out + 4),
                        sy + up + 4, Math.sin(a + 0.4) * (out + 4), 0, stem);
            }
        } else {
            // Dome cap: flattened ellipsoid with gills underneath and glow spots on top.
            b.ellipsoid(tx, ty, 0, capR, capR * 0.45, capR, capS, 2);
            for (int i = 0; i < 24; i++) {
                double a = i * Math.PI / 12;
                // The cap ellipsoid is 0.45 times as tall as it is wide. Twenty-four gills run
                // under it from radius 3 out to capR-2, and every third one glows.
                b.line(tx + Math.cos(a) * 3, ty - 1, Math.sin(a) * 3,
                        tx + Math.cos(a) * (capR - 2), ty - 2, Math.sin(a) * (capR - 2), 0, i % 3 == 0 ? vein : Landmarks.st(Blocks.MUSHROOM_STEM));
            }
            for (int i = 0; i < 14; i++) {
                double a = b.rnd(i, 5, 5, 34) * Math.PI * 2, r = b.rnd(i, 6, 6, 34) * capR * 0.8;
                // Spots sit on the cap's upper surface at height 0.45·capR·sqrt(1-(r/capR)²). E.g.
                // capR 15 and r 9 give 5.4, so cy = ty+5.
                double cy = ty + capR * 0.45 * Math.sqrt(Math.max(0, 1 - Landmarks.sq(r / capR)));
                b.disc(tx + Math.cos(a) * r, (int) cy, Math.sin(a) * r, 1.4, vein);
            }
        }
    }

    /** Hollow hive mound with four tunnels, glowing bulbs and a crying-obsidian core. */
    static void hive(Landmarks.LB b) {
        int y = b.base();
        int r = 13;
        b.ellipsoid(0, y, 0, r, r - 2, r, Landmarks.concrete(DyeColor.PURPLE), 2.5);
        // The air ellipsoid, placed after the shell and raised by 2, hollows it out and leaves
        // walls 3 thick at the sides.
        b.ellipsoid(0, y + 2, 0, r - 3, r - 5, r - 3, AIR, 0);
        // The mycelium floor has radius 10 at y-1.
        b.disc(0, y - 1, 0, r - 3, Landmarks.st(Blocks.MYCELIUM));
        // Four tunnels out through the shell.
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2 + 0.3;
            // The tunnels run at y+1 with radius 1.5, from radius 8 inside out to 14, just past
            // the shell. Their angles are 0.3 + i·90°.
            b.line(Math.cos(a) * (r - 5), y + 1, Math.sin(a) * (r - 5), Math.cos(a) * (r + 1),
                    y + 1, Math.sin(a) * (r + 1), 1.5, AIR);
        }
        // Glowing bulbs on the shell.
        for (int i = 0; i < 12; i++) {
            // Twelve bulbs sit on the shell at radius 11, at heights of y plus b.rnd times 9.
            double a = b.rnd(i, 0, 0, 41) * Math.PI * 2, up = b.rnd(i, 1, 0, 41) * (r - 4);
            b.ellipsoid(Math.cos(a) * (r - 2), y + up, Math.sin(a) * (r - 2), 1.5, 1.5, 1.5,
                    Landmarks.st(Blocks.SHROOMLIGHT), 0);
        }
        b.cylinder(0, y, y + 4, 0, 2, Landmarks.st(Blocks.CRYING_OBSIDIAN), false);
    }

    // ============================================================== WALLS

    /** Long ice-topped wall with towers and a gate in the middle. */
    static void wall(Landmarks.LB b) {
        int y = b.base();
        int len = 108, h = 18;
        for (int x = -len; x <= len; x++) {
            // The wall runs from x -108 to 108. |x| ≤ 4 is the gate, open up to y+9, with wall
            // from y+10 to y+h.
            boolean gate = Math.abs(x) <= 4;
            for (int z = -2; z <= 2; z++) {
                if (!b.col(x, z)) continue;
                b.down(x, y - 1, z, b.pal.wall);           // buried footing
                int top = gate ? y + 10 : y;
                if (gate) b.air(x, y, z, x, y + 9, z);
                // Every sixth x is a dark band.
                b.fill(x, top, z, x, y + h, z, x % 6 == 0 ? b.pal.dark : b.pal.wall);
            }
            // Ice spikes along both edges of the top.
            if (x % 3 == 0) for (int side = -1; side <= 1; side += 2) {
                // Spikes stand every third x on both edges, 4 tall above y+h, or 6 on even x.
                b.line(x, y + h + 1, side * 2, x, y + h + 4 + (x % 2 == 0 ? 2 : 0), side * 2,
                        0, Landmarks.st(Blocks.PACKED_ICE));
            }
            // Towers every 36 blocks.
            if (x % 36 == 0 && !gate) {
                // Towers stand at x = ±36, ±72 and ±108 (x=0 is the gate), 7 by 9, up to y+h+6,
                // with a soul lantern above at y+h+7.
                for (int tx = x - 3; tx <= x + 3; tx++) for (int tz = -4; tz <= 4; tz++) {
                    b.down(tx, y - 1, tz, b.pal.wall);
                    b.fill(tx, y, tz, tx, y + h + 6, tz, Math.abs(tx - x) == 3 || Math.abs(tz) == 4
                            ? b.pal.dark : b.pal.wall);
                }
            }
            if (x % 36 == 0 && !gate) {
                b.set(x, y + h + 7, 0, Landmarks.st(Blocks.SOUL_LANTERN));
            }
        }
        // Portcullis grille and banners beside the gate.
        for (int x = -4; x <= 4; x += 2) b.fill(x, y + 4, -3, x, y + 9, -3, Landmarks.st(Blocks.IRON_BARS));
        // The grille bars stand at x -4..4, step 2, from y+4 to y+9 on the -z face. The banners
        // cover x 7..9 and -9..-7 there, red from y+4 to y+15, with white at y+10 and black at
        // y+11 written over it.
        for (int side = -1; side <= 1; side += 2) for (int x = side * 7; Math.abs(x) <= 9; x += side) {
            b.fill(x, y + 4, -3, x, y + h - 3, -3, Landmarks.wool(DyeColor.RED));
            b.set(x, y + 11, -3, Landmarks.wool(DyeColor.BLACK));
            b.set(x, y + 10, -3, Landmarks.wool(DyeColor.WHITE));
        }
    }

    // ========================================================= MONUMENTS

    /** Monoliths: a ring of nine standing stones around a central gateway. */
    static void monoliths(Landmarks.LB b) {
        String style = b.m.style();
        int y = b.base();
        int r = 26;
        b.disc(0, y - 1, 0, r, b.pal.floor);
        for (int i = 0; i < 9; i++) {
            double a = i * Math.PI * 2 / 9;
            // Nine stones stand 40° apart at radius 22.
            int mx = (int) Math.round(Math.cos(a) * (r - 4));
            int mz = (int) Math.round(Math.sin(a) * (r - 4));
            int h = 18 + (int) (b.rnd(i, 0, 0, 51) * 14);
            // broken lifts each stone's upper half by 3, 4 or 5, set by i%3.
            int gap = style.equals("broken") ? 3 + (i % 3) : 0;
            for (int yy = 0; yy < h; yy++) {
                double width = 2.2 - yy * 0.04; // thick at base, slight taper up
                int ly = y + yy + (yy > h / 2 ? gap : 0);
                b.disc(mx, ly, mz, width, yy % 7 == 6 ? b.pal.trim : b.pal.wall);
                // eyes puts a sea lantern every sixth layer from layer 3, one block toward the
                // centre from the stone's axis (mx - signum(mx)), e.g. (21,0) for the stone at
                // (22,0).
                if (style.equals("eyes") && yy % 6 == 3)
                    b.set(mx - (int) Math.signum(mx), ly, mz - (int) Math.signum(mz), Landmarks.st(Blocks.SEA_LANTERN));
            }
            // The foundation goes down from y-1 under the centre column only.
            b.down(mx, y - 1, mz, b.pal.fill);
        }
        // Central gateway with a light on top.
        for (int side = -1; side <= 1; side += 2)
            b.fill(-1, y, side * 6 - 1, 1, y + 20, side * 6 + 1, b.pal.trim);
        // The posts stand at z ±6, three wide, up to y+20, under a lintel across z -7..7 at
        // y+21..y+23, with a light at y+24.
        b.fill(-1, y + 21, -7, 1, y + 23, 7, b.pal.wall);
        // glass fills x=0 from z -5 to 5, up to y+20.
        if (style.equals("glass")) b.fill(0, y, -5, 0, y + 20, 5, Landmarks.glass(DyeColor.BLACK));
        b.set(0, y + 24, 0, b.pal.light);
    }

    /** Throne on a stepped dais, with a tall back set with lights and a ring of columns. */
    static void throne(Landmarks.LB b) {
        int y = b.base();
        int R = 34;
        b.pad(-R, -R, R, R, y, b.pal.floor, 4);
        // Stepped dais.
        for (int s = 0; s < 8; s++)
            b.fill(-14 + s * 2, y + s, -12 + s, 14, y + s, 12 - s, b.pal.dark);
        // The dais has eight layers, each stepping back 2 on -x and 1 on each z side. The top
        // layer at y+7 spans x 0..14 and z -5..5, and the seat starts at sy = y+8.
        int sy = y + 8;
        // The seat fills x 6..14 and z -10..10, seven high. The back fills x 12..16 from sy+7 to
        // sy+46.
        b.fill(6, sy, -10, 14, sy + 6, 10, b.pal.wall);
        b.fill(12, sy + 7, -10, 16, sy + 46, 10, b.pal.wall); // back
        // Arms.
        for (int side = -1; side <= 1; side += 2) {
            // The arms run from x 4 to 14 and sy+6 to sy+12, two wide at z 9..10 and -10..-9.
            b.fill(4, sy + 6, side * 10, 14, sy + 12, side * 10 - side, b.pal.dark);
        }
        // Eyes scattered over the back: a lantern with a white block beside it.
        for (int i = 0; i < 40; i++) {
            // Forty eyes sit on the back's front face at x=11, each offset from z -8 and y sy+9 by
            // b.rnd, with a white block on the +z side.
            int ez = -8 + (int) (b.rnd(i, 0, 0, 61) * 17);
            int ey = sy + 9 + (int) (b.rnd(i, 1, 0, 61) * 35);
            b.set(11, ey, ez, Landmarks.st(Blocks.SEA_LANTERN));
            b.set(11, ey, ez + 1, Landmarks.concrete(DyeColor.WHITE));
        }
        // Ring of columns.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            // Eight columns stand at radius 30, 31 high, each with a lantern on top.
            int cx = (int) Math.round(Math.cos(a) * (R - 4)), cz = (int) Math.round(Math.sin(a) * (R - 4));
            b.cylinder(cx, y, y + 30, cz, 2, b.pal.wall, false);
            b.set(cx, y + 31, cz, Landmarks.st(Blocks.SEA_LANTERN));
        }
    }

    /** Vessel rows: black glass vessels on pedestals, in a grid. */
    static void vesselRows(Landmarks.LB b) {
        int y = b.base();
        b.pad(-34, -26, 34, 26, y, b.pal.floor, 9);
        for (int row = 0; row < 6; row++) {
            for (int i = 0; i < 8; i++) {
                // 48 vessels sit in an 8 by 6 grid, 8 apart, over x -28..28 and z -20..20.
                int vx = -28 + i * 8, vz = -20 + row * 8;
                // Pedestal, glass shell, dark core, cap and a light above.
                b.fill(vx - 1, y, vz - 1, vx + 1, y, vz + 1, b.pal.trim);
                // The hollow black glass has radius 1.5 from y+1 to y+6, around a black concrete
                // core up to y+3 and blackstone at y+4. A light sits above at y+7.
                b.cylinder(vx, y + 1, y + 6, vz, 1.5, Landmarks.glass(DyeColor.BLACK), true);
                b.fill(vx, y + 1, vz, vx, y + 3, vz, Landmarks.concrete(DyeColor.BLACK));
                b.set(vx, y + 4, vz, Landmarks.st(Blocks.BLACKSTONE));
                b.set(vx, y + 7, vz, b.pal.light);
            }
        }
        // Dark aisle stripes between the rows.
        for (int x = -32; x <= 32; x++) {
            // Dark stripes lie in the floor at z -16, -8, 0, 8 and 16, midway between rows.
            for (int z = -20; z < 20; z += 8) b.set(x, y - 1, z + 4, b.pal.dark);
        }
    }

    /** Outposts by kind. */
    static void outpost(Landmarks.LB b) {
        String style = b.m.style();
        int y = b.base();
        // gas builds a filling station. Every other style builds a tented camp, with nemek
        // choosing black cloth, red stripes, blackstone and a cage.
        if (style.equals("gas")) {
            int len = 14, wid = 12;
            b.pad(-len, -wid, len, wid, y, Landmarks.concrete(DyeColor.GRAY), 8);
            // Canopy posts stand at (±8,±6) up to y+6. The red canopy covers x -10..10 and z -8..8
            // at y+7, with white over it.
            for (int[] c : new int[][]{{-8, -6}, {8, -6}, {-8, 6}, {8, 6}}) { // canopy posts
                b.fill(c[0], y, c[1], c[0], y + 6, c[1], Landmarks.concrete(DyeColor.WHITE));
            }
            b.fill(-len + 4, y + 7, -wid + 4, len - 4, y + 7, wid - 4, Landmarks.concrete(DyeColor.RED));
            b.fill(-len + 4, y + 8, -wid + 4, len - 4, y + 8, wid - 4, Landmarks.concrete(DyeColor.WHITE));
            for (int x = -3; x <= 3; x += 6)
                b.fill(x, y, -1, x, y + 2, 1, Landmarks.concrete(DyeColor.RED)); // pump units
            // The shop along the back.
            b.fill(-len + 2, y, wid - 2, len - 2, y + 5, wid, Landmarks.concrete(DyeColor.WHITE));
            // The shop block fills x -12..12 and z 10..12, six high. The glass front runs along
            // z=10 over x -6..6, with a red band at y+6..y+7 above.
            b.fill(-6, y, wid - 2, 6, y + 3, wid - 2, Landmarks.glass(DyeColor.LIGHT_BLUE));
            b.fill(-8, y + 6, wid - 2, 8, y + 7, wid - 2, Landmarks.concrete(DyeColor.RED));
        } else {
            boolean nemek = style.equals("nemek");
            BlockState cloth = nemek ? Landmarks.wool(DyeColor.BLACK) : Landmarks.wool(DyeColor.WHITE);
            BlockState stripe = nemek ? Landmarks.wool(DyeColor.RED) : Landmarks.wool(DyeColor.CYAN);
            b.pad(-14, -14, 14, 14, y, b.pal.path, 6);
            // Three tents.
            for (int t = 0; t < 3; t++) {
                // Tents stand at x -8, 0 and 8: the middle one at z -6, the others at z 6.
                int tx = -8 + t * 8, tz = t == 1 ? -6 : 6;
                for (int r = 0; r < 4; r++)
                    for (int x = tx - 3; x <= tx + 3; x++) {
                        // Layer r places both slopes at tz-3+r and tz+3-r, seven long in x. At r=3
                        // they meet at tz as the striped ridge.
                        b.set(x, y + r, tz - 3 + r, r == 3 ? stripe : cloth);
                        b.set(x, y + r, tz + 3 - r, r == 3 ? stripe : cloth);
                    }
            }
            // Barrels sit at (10,-10), (11,-9), (10,-8), (11,-7) and (10,-6), rising one layer
            // every two.
            for (int i = 0; i < 5; i++) b.set(10 + i % 2, y + i / 2, -10 + i, Landmarks.st(Blocks.BARREL));
            // Low wall along the -z edge, open in the middle.
            for (int x = -13; x <= 13; x++) if (Math.abs(x) > 3)
                b.set(x, y, -13, nemek ? Landmarks.st(Blocks.BLACKSTONE) : Landmarks.st(Blocks.SANDSTONE));
            // Flag.
            b.fill(12, y, 12, 12, y + 7, 12, b.pal.rail);
            // The flagpole at (12,12) rises to y+7, and the flag covers x 9..11 at y+5..y+7.
            b.fill(9, y + 5, 12, 11, y + 7, 12, stripe);
            if (nemek) {
                // A small cage.
                b.fill(-12, y, 10, -10, y + 3, 12, Landmarks.st(Blocks.IRON_BARS));
                // The cage fills x -12..-10 and z 10..12, four high, with its middle column
                // cleared three high.
                b.air(-11, y, 11, -11, y + 2, 11);
            } else {
                // Signal post with a red light.
                b.fill(-12, y, -12, -12, y + 9, -12, b.pal.metal);
                b.set(-12, y + 10, -12, Landmarks.redLight());
            }
        }
    }

    /** Stone circle (standing stones + altar) and the sundial. */
    static void stoneCircle(Landmarks.LB b) {
        boolean dial = b.m.style().equals("sundial");
        int y = b.base();
        if (dial) {
            // The sundial lays a 29x29 pad and a smooth quartz disc of radius 14, and the method
            // returns after the dial.
            b.pad(-14, -14, 14, 14, y, Landmarks.st(Blocks.SMOOTH_QUARTZ), 4);
            b.disc(0, y - 1, 0, 14, Landmarks.st(Blocks.SMOOTH_QUARTZ));
            // Hour marks and a stepped gnomon.
            for (int i = 0; i < 12; i++) {
                double a = i * Math.PI / 6;
                // Twelve marks sit at radius 12, 30° apart.
                b.set((int) Math.round(Math.cos(a) * 12), y, (int) Math.round(Math.sin(a) * 12),
                        Landmarks.st(Blocks.POLISHED_DEEPSLATE));
            }
            // Column -i of the gnomon rises to y+10-i, a stair from 11 high at x=0 down to 2 at
            // x=-9.
            for (int i = 0; i < 10; i++) b.fill(-i, y, 0, -i, y + 10 - i, 0, Landmarks.st(Blocks.STONE_BRICKS));
            return;
        }
        b.disc(0, y - 1, 0, 14, Landmarks.st(Blocks.COARSE_DIRT));
        // Ten standing stones, each with a red light halfway up.
        for (int i = 0; i < 10; i++) {
            // Ten stones stand 36° apart at radius 12, each h+1 blocks tall (y..y+h), with h = 5
            // plus b.rnd times 4. The red light replaces the block at y+h/2.
            double a = i * Math.PI / 5;
            int sx = (int) Math.round(Math.cos(a) * 12), sz = (int) Math.round(Math.sin(a) * 12);
            int h = 5 + (int) (b.rnd(i, 0, 0, 71) * 4);
            b.down(sx, y - 1, sz, Landmarks.st(Blocks.STONE));
            b.fill(sx, y, sz, sx, y + h, sz, Landmarks.st(Blocks.MOSSY_COBBLESTONE));
            b.set(sx, y + h / 2, sz, Landmarks.redLight());
        }
        // Central altar dais with a firepit.
        b.fill(-1, y, -1, 1, y, 1, Landmarks.st(Blocks.BLACKSTONE));
        b.set(0, y + 1, 0, Landmarks.st(Blocks.SOUL_CAMPFIRE));
        // Red lines on the ground, out from the altar.
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            // Six red lines run 60° apart from radius 2 to 11 in the ground layer.
            b.line(Math.cos(a) * 2, y - 1, Math.sin(a) * 2, Math.cos(a) * 11, y - 1, Math.sin(a) * 11,
                    0, Landmarks.redLight());
        }
    }

    /** Camp: a campfire ringed by four huts, doors facing the fire. */
    static void camp(Landmarks.LB b) {
        int y = b.base();
        int r = 15;
        b.disc(0, y - 1, 0, 4, Landmarks.st(Blocks.COARSE_DIRT));
        b.set(0, y, 0, Landmarks.st(Blocks.CAMPFIRE));
        for (int i = 0; i < 4; i++) {
            // 0.785 is close to π/4, so the huts sit on the diagonals, where radius 15 rounds to
            // (±11,±11).
            double a = i * Math.PI / 2 + 0.785;
            int cx = (int) Math.round(Math.cos(a) * r), cz = (int) Math.round(Math.sin(a) * r);
            // A four-wall hut, doorway toward the fire.
            b.pad(cx - 4, cz - 3, cx + 4, cz + 3, y, Landmarks.st(Blocks.SPRUCE_PLANKS), 6);
            for (int x = cx - 4; x <= cx + 4; x++) for (int z = cz - 3; z <= cz + 3; z++) {
                if (Math.abs(x - cx) != 4 && Math.abs(z - cz) != 3) continue;
                // The door is the centre of the x wall that faces x=0. For cx=11, signum(-11) is
                // -1, which matches x-cx = -4, so the door opens at x=7.
                boolean door = Math.abs(x - cx) == 4 && z == cz && Integer.signum(-cx) == Integer.signum(x - cx);
                b.fill(x, y, z, x, y + 3, z, door ? AIR
                        : Math.abs(x - cx) == 4 && Math.abs(z - cz) == 3
                        ? b.log(Blocks.SPRUCE_LOG, Direction.Axis.Y) : Landmarks.st(Blocks.SPRUCE_PLANKS));
                if (door) b.air(x, y, z, x, y + 2, z);
            }
            // The gabled roof layers run from cx±5 to cx±2, each spanning z cz-4..cz+4, from y+4
            // to y+7.
            for (int rr = 0; rr < 4; rr++) // pitched roof
                b.fill(cx - 5 + rr, y + 4 + rr, cz - 4, cx + 5 - rr, y + 4 + rr, cz + 4, Landmarks.st(Blocks.DARK_OAK_PLANKS));
        }
        // Log seats around the fire.
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2;
            // Four seats sit at radius 3 on the axes: logs along z for even i (at x ±3) and along
            // x for odd i.
            b.set((int) Math.round(Math.cos(a) * 3), y, (int) Math.round(Math.sin(a) * 3),
                    b.log(Blocks.SPRUCE_LOG, i % 2 == 0 ? Direction.Axis.Z : Direction.Axis.X));
        }
    }
}
