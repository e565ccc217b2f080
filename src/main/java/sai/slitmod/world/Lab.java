/*
 * Builds the lab into a ServerLevel once and switches its redstone lamps. ensure checks a marker
 * block, stores the level in the static field that the fill, put and staff helpers write through,
 * and clears nearby props and NPCs and the whole volume. It then runs the room builders in a fixed
 * order and places the marker last. The helpers work only while ensure has the level set, because
 * it is reset to null afterwards. lamps works on its own, and it finds lamps only at the
 * coordinates the shell, atrium and hangar builders used. Public coordinate constants give other
 * code the arrival point, hangar pad, spots and breaches.
 */
package sai.slitmod.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import sai.slitmod.entity.BladeNpc;
import sai.slitmod.entity.Infected;
import sai.slitmod.entity.Prop;
import sai.slitmod.rpg.Foe;

/**
 * The lab floor, built block by block at runtime. A marker block under the
 * floor records that the build is done, so it only happens once.
 */
public final class Lab {

    /** Where a fresh subject arrives. */
    public static final Vec3 ARRIVE = new Vec3(0.5, 64, 13.5);

    /** Centre of the hangar pad. */
    public static final Vec3 HANGAR = new Vec3(22.5, 64, -13.5);

    /**
     * Block type of the build marker. ensure treats the lab as built only when exactly this block
     * sits at MARK.
     */
    private static final Block VERSION = Blocks.RESPAWN_ANCHOR;
    /**
     * Lies inside the concrete foundation (y 59 to 62), where players standing at y 64 cannot
     * reach it easily.
     */
    private static final BlockPos MARK = new BlockPos(0, 59, 0);

    /**
     * Half-extents and ceiling height. Walls stand at x ±28 and z ±20, so the floor spans 57 by 41
     * blocks, and the ceiling is at y 72.
     */
    public static final int W = 28, D = 20, TOP = 72;

    /**
     * Copied into an ArrayList, so unlike BREACHES this public list can be changed at runtime.
     */
    public static final List<Vec3> SPOTS = new ArrayList<>(List.of(new Vec3[]{new Vec3(0.5, 64, 2.5),
            new Vec3(-5.5, 64, -3.5), new Vec3(6.5, 64, -2.5), new Vec3(-2.5, 64, 9.5), new Vec3(3.5, 64, 15.5),
            new Vec3(-1.5, 64, 17.5), new Vec3(-18.5, 64, -2.5), new Vec3(-21.5, 64, 6.5),
            new Vec3(18.5, 64, 0.5), new Vec3(16.5, 64, -6.5), new Vec3(-12.5, 64, 14.5),
            new Vec3(12.5, 64, 12.5), new Vec3(-4.5, 64, -12.5), new Vec3(10.5, 64, -14.5),
            new Vec3(20.5, 64, -10.5), new Vec3(8.5, 64, 6.5), new Vec3(-9.5, 64, 6.5)}));

    /**
     * Immutable. The first entry is the same point as HANGAR.
     */
    public static final List<Vec3> BREACHES = List.of(new Vec3(22.5, 64, -13.5), new Vec3(-25.5, 64, -15.5),
            new Vec3(25.5, 64, 17.5), new Vec3(-25.5, 64, 17.5));

    private Lab() {}

    /**
     * Fills an inclusive box whose corners may come in any order, since min and max sort each
     * axis; fill(3,64,0, 1,64,0, s) sets x 1, 2 and 3. UPDATE_CLIENTS sends each change to clients
     * without neighbour block updates.
     */
    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState s) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                    level.setBlock(new BlockPos(x, y, z), s, Block.UPDATE_CLIENTS);
    }

    /**
     * Same box fill with the block's default state.
     */
    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block b) {
        fill(x0, y0, z0, x1, y1, z1, b.defaultBlockState());
    }

    /**
     * Shorthands that pick the dyed variant of a block family for a colour.
     */
    private static Block concrete(DyeColor c) { return Blocks.CONCRETE.pick(c); }
    private static Block glass(DyeColor c) { return Blocks.STAINED_GLASS.pick(c); }
    private static Block clay(DyeColor c) { return Blocks.DYED_TERRACOTTA.pick(c); }

    /**
     * Single-block writes with the same flag as fill. Like fill, they use the static level.
     */
    private static void put(int x, int y, int z, Block b) {
        level.setBlock(new BlockPos(x, y, z), b.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    private static void put(int x, int y, int z, BlockState s) {
        level.setBlock(new BlockPos(x, y, z), s, Block.UPDATE_CLIENTS);
    }

    /**
     * Set only for the duration of ensure. Every private builder and helper reads it, so none of
     * them may be called from outside ensure.
     */
    private static ServerLevel level;

    /** Spawns a staff prop and posts it at its spot. */
    private static Prop staff(Prop.Kind kind, double x, double z, float yaw) {
        // y 64 is standing height, one block above the y 63 floor surface.
        Prop p = Prop.spawn(level, kind, new Vec3(x, 64, z), yaw);
        // If spawning fails, the null is passed back and nothing is posted.
        if (p != null) p.post(BlockPos.containing(x, 64, z), yaw);
        return p;
    }

    /** Build the lab if it isn't already there. Safe to call every boot. */
    public static void ensure(ServerLevel lab) {
        // Already built: return without touching any block or entity.
        if (lab.getBlockState(MARK).is(VERSION)) return;
        // Must be set before the first fill or put below, since they all write through this field.
        level = lab;

        // Load every chunk the build touches before the first fill.
        for (int cx = -3; cx <= 2; cx++)
            for (int cz = -3; cz <= 2; cz++) lab.getChunk(cx, cz);

        // Clear out props and NPCs left from an earlier build.
        for (Entity e : lab.getEntitiesOfClass(Entity.class,
                new AABB(-34, 50, -26, 34, 96, 26),
                x -> x instanceof Prop || x instanceof Infected
                        || x instanceof BladeNpc)) {
            // The filter keeps players and every other entity type. Only props, infected and blade
            // NPCs inside the box are removed, and they are spawned afresh by the builders below.
            e.discard();
        }
        // Clears three blocks beyond each wall, from y 58 up to 76. This includes MARK, so
        // whatever an interrupted earlier build left behind is wiped.
        fill(-31, 58, -23, 31, 76, 23, Blocks.AIR);

        // The order matters. The shell lays the floor, walls and ceiling first, and later rooms
        // overwrite floor tiles at y 63 and, in the hangar, cut the ceiling.
        shell();
        atrium();
        operations();
        research();
        workshop();
        hangar();
        characters();
        mess();
        range();

        // The marker goes down only after every builder returns. If one throws, no marker is
        // placed and the next call rebuilds from scratch.
        put(MARK.getX(), MARK.getY(), MARK.getZ(), VERSION);
        // Resetting the field makes any later helper call fail on null rather than write into a
        // stale level.
        level = null;
    }

    // ---- the shell ----

    private static void shell() {
        // foundation + floor (concrete panels with seams, so it reads built, not poured)
        fill(-W, 59, -D, W, 62, D, concrete(DyeColor.GRAY));
        // The y 63 surface is the layer that the room builders retile.
        fill(-W, 63, -D, W, 63, D, Blocks.SMOOTH_QUARTZ);
        // Seams lie on rows and columns that are multiples of 4, and only where x+z is even, so
        // they come out dashed. For example (4, 2) gets light gray but (4, 1) stays quartz.
        for (int x = -W + 1; x < W; x++)
            for (int z = -D + 1; z < D; z++)
                if ((x % 4 == 0 || z % 4 == 0) && (x + z) % 2 == 0)
                    put(x, 63, z, concrete(DyeColor.LIGHT_GRAY));

        // walls
        fill(-W, 64, -D, W, TOP, -D, concrete(DyeColor.WHITE));
        fill(-W, 64, D, W, TOP, D, concrete(DyeColor.WHITE));
        fill(-W, 64, -D, -W, TOP, D, concrete(DyeColor.WHITE));
        fill(W, 64, -D, W, TOP, D, concrete(DyeColor.WHITE));

        // ceiling + the colour bands
        fill(-W, TOP, -D, W, TOP, D, concrete(DyeColor.LIGHT_GRAY));
        // Four band colours cycle every three blocks on each wall. The +1, +2 and +3 offsets start
        // each wall on a different colour.
        Block[] band = {concrete(DyeColor.RED), concrete(DyeColor.LIME),
                concrete(DyeColor.LIGHT_BLUE), concrete(DyeColor.YELLOW)};
        // x/3 rounds toward zero, so x from -2 to 2 all give 0, and colour 0 runs five blocks wide
        // at the centre. floorMod keeps negative results in range: x = -4 gives -1, which maps to
        // index 3 (yellow).
        for (int x = -W; x <= W; x++) {
            put(x, 66, -D, band[Math.floorMod(x / 3, band.length)]);
            put(x, 66, D, band[Math.floorMod(x / 3 + 2, band.length)]);
        }
        // This loop runs after the north and south loop, so the four corner columns take the side
        // walls' colours.
        for (int z = -D; z <= D; z++) {
            put(-W, 66, z, band[Math.floorMod(z / 3 + 1, band.length)]);
            put(W, 66, z, band[Math.floorMod(z / 3 + 3, band.length)]);
        }

        // the front windows
        for (int x = -24; x < 24; x += 8)
            fill(x, 67, D, x + 2, 69, D, glass(DyeColor.BLACK));

        // ceiling lights on a 5-block grid
        for (int x = -W + 3; x < W; x += 5)
            for (int z = -D + 3; z < D; z += 5)
                put(x, TOP, z, Blocks.SEA_LANTERN);

        // courtyard light-well skylight
        fill(-6, TOP, -7, 6, TOP, 5, glass(DyeColor.LIGHT_BLUE));
        // The glass just laid replaced the grid lanterns inside x -6 to 6 and z -7 to 5, such as
        // (-5, -7). These two lantern strips frame the skylight one row beyond its north and south
        // edges.
        fill(-7, TOP, -8, 7, TOP, -8, Blocks.SEA_LANTERN);
        fill(-7, TOP, 6, 7, TOP, 6, Blocks.SEA_LANTERN);

        // redstone lamps along the north and south walls, switched by lamps()
        for (int x = -22; x < 28; x += 12) {
            // Lamps sit at y 70 for x = -22, -10, 2, 14 and 26. lamps() repeats these coordinates,
            // so changing either loop alone leaves lamps that never switch.
            put(x, TOP - 2, -D + 1, Blocks.REDSTONE_LAMP);
            put(x, TOP - 2, D - 1, Blocks.REDSTONE_LAMP);
        }

        // dividing walls of the side rooms, with gaps so each room reads into the next
        for (int z : new int[]{-10, 7}) {
            // Partitions at z -10 and 7 run from each side wall in to x ±14, five blocks high.
            fill(-W + 1, 64, z, -14, 68, z, concrete(DyeColor.LIGHT_GRAY));
            fill(14, 64, z, W - 1, 68, z, concrete(DyeColor.LIGHT_GRAY));
            // The doorways are four blocks wide and three high, leaving wall above them at y 67
            // and 68.
            fill(-21, 64, z, -18, 66, z, Blocks.AIR);
            fill(18, 64, z, 21, 66, z, Blocks.AIR);
        }
        // the corner returns of the side rooms
        fill(-13, 64, -10, -13, 68, -6, concrete(DyeColor.LIGHT_GRAY));
        fill(13, 64, -10, 13, 68, -6, concrete(DyeColor.LIGHT_GRAY));
        fill(-13, 64, 3, -13, 68, 7, concrete(DyeColor.LIGHT_GRAY));
        fill(13, 64, 3, 13, 68, 7, concrete(DyeColor.LIGHT_GRAY));
    }

    // ================================================== arrival + atrium

    public static final Vec3 ALARM_AT = new Vec3(-5.5, 65, 0.5);
    /**
     * Block under the alarm prop. ALARM_AT is one block above it.
     */
    public static final Block ALARM_STAND = Blocks.POLISHED_ANDESITE;

    private static void atrium() {
        // floor rings around the centre well
        for (int x = -5; x <= 5; x++)
            for (int z = -6; z <= 4; z++) {
                // Distance from the centre tile (0, -1). A radius up to 2.6 is cyan, up to 3.6
                // white, and up to 4.6 light blue. For example (2, 0) at r ≈ 2.24 is cyan, (3, -1)
                // at r = 3 is white, and (4, -1) at r = 4 is light blue. The loop bounds reach
                // five blocks from the centre, enough for r 4.6.
                double r = Math.sqrt(x * x + (z + 1) * (z + 1));
                if (r <= 4.6) {
                    put(x, 63, z, r > 3.6 ? concrete(DyeColor.LIGHT_BLUE)
                            : r > 2.6 ? concrete(DyeColor.WHITE)
                            : concrete(DyeColor.CYAN));
                }
            }
        // Replaces the cyan centre tile with a light source.
        put(0, 63, -1, Blocks.SEA_LANTERN);

        // the terminal with the relay beside it
        Prop.spawn(level, Prop.Kind.TERMINAL, new Vec3(0.5, 64, -3.5), 0);
        // Staff props are posted. The terminal, alarm and other devices are spawned directly and
        // left unposted.
        staff(Prop.Kind.RELAY, 3.5, -4.5, 30);
        // the alarm nook - a wall panel, lamp over it, the stand under it
        fill(-7, 64, 0, -7, 68, 0, concrete(DyeColor.WHITE));
        // This lamp at y 69 is the one that lamps() switches as (-7, TOP - 3, 0).
        put(-7, 69, 0, Blocks.REDSTONE_LAMP);
        // The stand at block (-6, 64, 0) sits directly under ALARM_AT (-5.5, 65, 0.5).
        put(-6, 64, 0, ALARM_STAND);
        Prop.spawn(level, Prop.Kind.ALARM, ALARM_AT, -90);

        // the arrival pad
        fill(-1, 63, 12, 1, 63, 14, concrete(DyeColor.LIME));
        // Centre of the 3 by 3 pad, directly under ARRIVE (0.5, 64, 13.5).
        put(0, 63, 13, Blocks.SEA_LANTERN);
        // sx = -1 and 1 place posts at x -2 and 2, flanking the pad's south edge.
        for (int sx = -1; sx <= 1; sx += 2) {
            fill(sx * 2, 64, 15, sx * 2, 66, 15, Blocks.IRON_BARS);
            put(sx * 2, 67, 15, Blocks.PEARLESCENT_FROGLIGHT);
        }
    }

    // ================================================== the operations bay

    private static void operations() {
        // command wall with screens along the north side
        fill(-9, 64, -19, 5, 69, -19, concrete(DyeColor.BLACK));
        // x = -8, -5, -2, 1 and 4 give five screens, each two wide. The last one ends at x 5, the
        // wall's east end.
        for (int x = -8; x <= 4; x += 3) fill(x, 66, -19, x + 1, 68, -19, glass(DyeColor.CYAN));
        fill(-9, 65, -18, 5, 65, -18, Blocks.SEA_LANTERN);
        fill(-9, 64, -18, 5, 64, -18, concrete(DyeColor.BLACK));

        // FELIX's desk, with a rug beside it
        fill(-5, 64, -15, 1, 64, -15, Blocks.DARK_OAK_PLANKS);
        // The two side pieces turn the desk front into a U, and FELIX stands inside it at block
        // (-2, -17).
        fill(-5, 64, -16, -5, 64, -15, Blocks.DARK_OAK_PLANKS);
        fill(1, 64, -16, 1, 64, -15, Blocks.DARK_OAK_PLANKS);
        put(-4, 65, -15, Blocks.LANTERN);
        put(0, 65, -15, Blocks.CANDLE);
        fill(-8, 64, -13, -7, 64, -12, Blocks.WOOL.pick(DyeColor.PURPLE));
        // The purple rug sits at y 64 on top of this y 63 tile layer, so the order of these two
        // fills does not matter.
        fill(-11, 63, -19, 7, 63, -11, clay(DyeColor.CYAN));
        staff(Prop.Kind.FELIX, -1.5, -16.5, 0);

        // the command bookshelves
        fill(8, 63, -19, 12, 63, -11, clay(DyeColor.YELLOW));
        // Chiseled shelves go at even x (8, 10 and 12) and plain ones at 9 and 11.
        for (int x = 8; x <= 12; x++) fill(x, 64, -19, x, 67, -19, x % 2 == 0 ? Blocks.CHISELED_BOOKSHELF : Blocks.BOOKSHELF);
        fill(8, 66, -18, 12, 66, -18, glass(DyeColor.GRAY));
        Prop.spawn(level, Prop.Kind.ARCHIVE, new Vec3(10.5, 64, -16.5), 0);

        // STATIC in front of the archive
        staff(Prop.Kind.STATIC, 10.5, -13.5, 180);
    }

    // ================================================== research

    private static void research() {
        // specimen tanks along the west wall
        fill(-W + 1, 63, -9, -14, 63, 6, clay(DyeColor.LIME));
        // z = -8, -5, -2 and 1 give four tanks, each two blocks deep, in the two columns next to
        // the west wall.
        for (int z = -8; z <= 2; z += 3) {
            fill(-W + 1, 64, z, -26, 64, z + 1, Blocks.IRON_BLOCK);
            fill(-W + 1, 65, z, -26, 67, z + 1, glass(DyeColor.LIME));
            put(-W + 1, 65, z, Blocks.SHROOMLIGHT);
            // The mushroom block replaces the tank's glass at its inner middle height.
            put(-26, 66, z + 1, Blocks.RED_MUSHROOM_BLOCK);
            fill(-W + 1, 68, z, -26, 68, z + 1, Blocks.IRON_BLOCK);
        }
        fill(-20, 64, -8, -16, 64, -8, Blocks.SMOOTH_QUARTZ_SLAB);
        put(-19, 65, -8, Blocks.BREWING_STAND);
        put(-17, 65, -8, Blocks.FLOWER_POT);
        put(-16, 64, 5, Blocks.CAULDRON);
        staff(Prop.Kind.VESPER, -18.5, -2.5, -90);

        // moss pond
        for (int x = -26; x <= -22; x++)
            for (int z = 8; z <= 12; z++) {
                // x + W - 4 is x + 24, so the pond centres on (-24, 10). It is froglight up to r
                // 1.6 and moss up to 2.6. For example (-24, 10) is froglight, (-22, 10) at r = 2
                // is moss, and the corner (-22, 12) at r ≈ 2.83 is left untouched.
                double r = Math.sqrt((x + W - 4) * (x + W - 4) + (z - 10) * (z - 10));
                if (r <= 2.6) put(x, 63, z, r > 1.6 ? Blocks.MOSS_BLOCK : Blocks.PEARLESCENT_FROGLIGHT);
            }
        // The pillars stand on the four corners of the 5 by 5 box, which lie outside the pond
        // radius.
        for (int[] c : new int[][]{{-26, 8}, {-22, 8}, {-26, 12}, {-22, 12}}) {
            fill(c[0], 64, c[1], c[0], 66, c[1], Blocks.QUARTZ_PILLAR);
            put(c[0], 67, c[1], Blocks.FLOWERING_AZALEA_LEAVES);
        }
        // the teleporter in the middle of the pond
        Prop.spawn(level, Prop.Kind.TELEPORTER, new Vec3(-23.5, 64, 10.5), -90);
    }

    // ================================================== the workshop

    private static void workshop() {
        // The workshop tile covers the east side room between the partitions at z -10 and 7.
        fill(14, 63, -9, 27, 63, 6, clay(DyeColor.ORANGE));
        // Stations line the inside of the east wall at x 27, two blocks apart.
        put(27, 64, -2, Blocks.ANVIL);
        put(27, 64, 0, Blocks.SMITHING_TABLE);
        put(27, 64, 2, Blocks.CRAFTING_TABLE);
        put(27, 64, 4, Blocks.GRINDSTONE);
        put(27, 64, -4, Blocks.BLAST_FURNACE);

        // workbenches
        fill(15, 64, -8, 18, 64, -8, Blocks.IRON_BLOCK);
        // The workbench lamps sit at y 65, which are not positions lamps() switches.
        put(16, 65, -8, Blocks.REDSTONE_LAMP);
        put(18, 65, -8, Blocks.IRON_BARS);
        fill(15, 64, 5, 17, 64, 5, Blocks.IRON_BLOCK);
        put(16, 65, 5, Blocks.REDSTONE_LAMP);
        fill(22, 64, 5, 22, 65, 5, Blocks.WOOL.pick(DyeColor.MAGENTA));
        put(22, 66, 5, Blocks.CARVED_PUMPKIN);
        // TRENDY in the middle of the workshop
        staff(Prop.Kind.TRENDY, 20.5, -1.5, 90);
    }

    // ================================================== the hangar (east door)

    private static void hangar() {
        fill(15, 63, -19, 27, 63, -11, concrete(DyeColor.GRAY));
        // Paints the tiles with |x - 22| == 4 or |z + 14| == 4 inside the loop's range. Here that
        // is x 18, x 26 and z -18, since z -10 lies outside the loop.
        for (int x = 17; x <= 26; x++)
            for (int z = -18; z <= -12; z++)
                if (Math.abs(x - 22) == 4 || Math.abs(z + 14) == 4)
                    put(x, 63, z, concrete(DyeColor.YELLOW));
        // Directly under HANGAR (22.5, 64, -13.5).
        put(22, 63, -14, Blocks.SEA_LANTERN);
        // the door posts, an opening in the roof and lamps down both sides
        fill(15, 64, -10, 16, 68, -10, concrete(DyeColor.LIGHT_GRAY));
        fill(27, 64, -10, 27, 68, -10, concrete(DyeColor.LIGHT_GRAY));
        // Removes the shell's ceiling, and the grid lanterns in it, over the pad.
        fill(17, TOP, -18, 26, TOP, -11, Blocks.AIR);
        fill(16, TOP, -19, 27, TOP, -19, Blocks.SEA_LANTERN);
        for (int z = -18; z <= -12; z += 3) {
            // Lamps at y 67 for z -18, -15 and -12 on both sides, matching the hangar loop in
            // lamps().
            put(16, TOP - 5, z, Blocks.REDSTONE_LAMP);
            put(27, TOP - 5, z, Blocks.REDSTONE_LAMP);
        }
        // a row of barrels
        for (int i = 0; i < 3; i++) put(26, 64, -18 + i, Blocks.BARREL);
    }

    // ================================================== the cryo bays

    private static void characters() {
        // Purple tile for the southwest room, south of the partition at z 7.
        fill(-W + 1, 63, 8, -5, 63, 19, clay(DyeColor.PURPLE));
        // tinted windows down the south wall, the pod at centre
        for (int x = -23; x <= -15; x += 4) {
            fill(x, 64, 19, x + 1, 67, 19, Blocks.TINTED_GLASS);
            put(x, 68, 19, Blocks.PEARLESCENT_FROGLIGHT);
        }
        Prop.spawn(level, Prop.Kind.POD, new Vec3(-19.5, 64, 14.5), 180);
        // MORROW's storage corner
        fill(-12, 64, 19, -6, 66, 19, Blocks.BARREL);
        put(-11, 67, 19, Blocks.CHEST);
        put(-7, 67, 19, Blocks.CHEST);
        staff(Prop.Kind.MORROW, -9.5, 16.5, 180);
    }

    // ================================================== the mess

    private static void mess() {
        fill(-4, 63, 16, 6, 63, 19, clay(DyeColor.LIGHT_GRAY));
        // x = -2 and 4 give two 2 by 2 tables, each with spruce slab seats at opposite corners.
        for (int x = -2; x <= 4; x += 6) {
            fill(x, 64, 17, x + 1, 64, 18, Blocks.SMOOTH_QUARTZ_SLAB);
            put(x - 1, 64, 17, Blocks.SPRUCE_SLAB);
            put(x + 2, 64, 18, Blocks.SPRUCE_SLAB);
        }
        // the vending machine
        Prop.spawn(level, Prop.Kind.VENDING, new Vec3(-3.5, 64, 18.5), 180);

        // MASON's counter
        fill(5, 64, 17, 9, 64, 17, Blocks.SMOOTH_STONE);
        put(6, 65, 17, Blocks.BARREL);
        put(8, 65, 17, Blocks.LANTERN);
        // MASON stands at block (7, 18), behind the counter row at z 17.
        staff(Prop.Kind.MASON, 7.5, 18.5, 180);
    }

    // ================================================== the firing range

    private static void range() {
        // The yellow tile covers the southeast room.
        fill(10, 63, 8, 27, 63, 19, clay(DyeColor.YELLOW));
        fill(10, 64, 8, 10, 64, 12, Blocks.POLISHED_BLACKSTONE);
        put(10, 65, 8, Blocks.GOLD_BLOCK);
        put(10, 65, 12, Blocks.GOLD_BLOCK);
        Prop.spawn(level, Prop.Kind.TROPHY, new Vec3(11.5, 64, 10.5), 90);
        // Sand overwrites the tile from x 16 eastward, leaving a clay strip at x 10 to 15 for the
        // trophy area.
        fill(16, 63, 9, 27, 63, 19, Blocks.SAND);
        fill(27, 64, 9, 27, 66, 19, Blocks.TARGET);

        // training dummies
        Foe dummy = Foe.of("training_dummy");
        if (dummy != null)
            for (double[] at : new double[][]{{20.5, 11.5}, {23.5, 15.5}, {19.5, 17.5}})
                Infected.spawn(level, dummy, new Vec3(at[0], 64, at[1]), null, 1);
    }

    /** Switches the lab's redstone lamps on or off. */
    public static void lamps(ServerLevel lab, boolean on) {
        // These coordinates repeat the shell's lamps: y 70, x from -22 to 26 in steps of 12, z
        // ±19.
        for (int x = -22; x < 28; x += 12)
            for (int z : new int[]{-19, 19})
                setLamp(lab, new BlockPos(x, TOP - 2, z), on);
        // the alarm lamp and the hangar lamps
        setLamp(lab, new BlockPos(-7, TOP - 3, 0), on);
        // The same y 67 and z positions as hangar().
        for (int z = -18; z <= -12; z += 3) {
            setLamp(lab, new BlockPos(16, TOP - 5, z), on);
            setLamp(lab, new BlockPos(27, TOP - 5, z), on);
        }
    }

    /** Sets LIT on a redstone lamp; anything else at pos is left alone. */
    private static void setLamp(ServerLevel lab, BlockPos pos, boolean on) {
        BlockState s = lab.getBlockState(pos);
        // Any other block leaves the position untouched, with no error. This includes air in a
        // level where the lab has not been built.
        if (s.is(Blocks.REDSTONE_LAMP))
            lab.setBlock(pos, s.setValue(RedstoneLampBlock.LIT, on),
                    Block.UPDATE_CLIENTS);
    }
}
