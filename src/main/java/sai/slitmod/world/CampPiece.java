/*
 * Builds one of two hand-made camps as a single structure piece, placing every block at
 * coordinates relative to an origin corner. The camp name picks the layout: "nightwood" builds a
 * 41-block-square site with a clearing, trails, five cabins, a gate and props, and any other name
 * builds a 13-block-square camp. postProcess runs once for each chunk the piece overlaps. Each run
 * stores the level, that chunk's box and the random source in fields that all helpers read, so
 * every placement is clipped to the current chunk. The camp name, the origin and a Spawned flag
 * are saved to NBT and read back, so each camp's NPC is created only by the chunk that holds its
 * spot.
 */
package sai.slitmod.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

import sai.slitmod.entity.HoodedStranger;
import sai.slitmod.entity.SlitNpc;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.reg.ModWorld;

public class CampPiece extends StructurePiece {
    /**
     * Loot tables in the slitmod namespace: one for ordinary cabins, one for the counselor cabin
     * and one for the small camp.
     */
    private static final ResourceKey<LootTable> CABIN_LOOT =
            loot("chests/camp_cabin");
    private static final ResourceKey<LootTable> COUNSELOR_LOOT =
            loot("chests/camp_counselor");
    private static final ResourceKey<LootTable> SLIT_LOOT =
            loot("chests/slits_camp");

    /**
     * Wraps a path into a loot table key, so "chests/camp_cabin" becomes
     * slitmod:chests/camp_cabin.
     */
    private static ResourceKey<LootTable> loot(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("slitmod", path));
    }

    /**
     * Only "nightwood" is matched by name; every other value builds the small camp.
     */
    private final String camp;
    /**
     * Minimum corner of the piece. Local y = 0 is the layer objects stand on, and y = -1 is the
     * floor.
     */
    private final BlockPos origin;
    /**
     * Saved with the piece, so a piece that is reloaded after its NPC was created does not create
     * it again.
     */
    private boolean spawned;

    /**
     * These three fields are only valid during a postProcess call. They are reassigned for each
     * chunk and read by every helper below.
     */
    private WorldGenLevel level;
    private BoundingBox box;
    private RandomSource random;

    /**
     * Edge length of the square footprint. For "nightwood", 41 covers local 0..40, and the outer
     * gate sign sits on the last row, z = 40.
     */
    public static int size(String camp) {
        return camp.equals("nightwood") ? 41 : 13;
    }

    /**
     * The box is size × 10 × size from the origin. A nightwood origin at (100, 64, 200) gives
     * (100, 64, 200) to (140, 73, 240).
     */
    public CampPiece(String camp, BlockPos origin) {
        super(ModWorld.CAMP_PIECE.get(), 0, new BoundingBox(origin.getX(), origin.getY(),
                origin.getZ(), origin.getX() + size(camp) - 1, origin.getY() + 9,
                origin.getZ() + size(camp) - 1));
        this.camp = camp;
        this.origin = origin;
    }

    /**
     * Missing keys fall back to nightwood, origin (0, 64, 0) and not spawned. The key names must
     * match addAdditionalSaveData.
     */
    public CampPiece(CompoundTag tag) {
        super(ModWorld.CAMP_PIECE.get(), tag);
        this.camp = tag.getStringOr("Camp", "nightwood");
        this.origin = new BlockPos(tag.getIntOr("OX", 0), tag.getIntOr("OY", 64),
                tag.getIntOr("OZ", 0));
        this.spawned = tag.getBooleanOr("Spawned", false);
    }

    /**
     * Writes the same keys the tag constructor reads, so the camp, its origin and the spawn state
     * survive a save.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putString("Camp", camp);
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
        tag.putBoolean("Spawned", spawned);
    }

    /**
     * Fields are set first because every helper reads them. synchronized stops two concurrent
     * chunk calls on the same piece from overwriting each other's level, box and random.
     */
    @Override
    public synchronized void postProcess(WorldGenLevel level, StructureManager structures,
                            ChunkGenerator generator, RandomSource random, BoundingBox chunkBB,
                            ChunkPos chunkPos, BlockPos referencePos) {
        this.level = level;
        this.box = chunkBB;
        this.random = random;
        if (camp.equals("nightwood")) {
            nightwood();
        } else {
            slitsCamp();
        }
    }

    private BlockPos at(int x, int y, int z) {
        // Turns local layout coordinates into world coordinates.
        return origin.offset(x, y, z);
    }

    private void put(int x, int y, int z, BlockState state) {
        BlockPos pos = at(x, y, z);
        // Blocks outside the current chunk's box are skipped here and placed when that chunk's own
        // postProcess runs. Flag 2 sends the change to clients.
        if (box.isInside(pos)) level.setBlock(pos, state, 2);
    }

    private void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        // All three ranges are inclusive, and a reversed range places nothing. For example,
        // fill(19,0,17,21,0,17) places three blocks.
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) put(x, y, z, state);
            }
        }
    }

    private void air(int x0, int y0, int z0, int x1, int y1, int z1) {
        // Clears a region so terrain or vegetation does not poke through the built parts.
        fill(x0, y0, z0, x1, y1, z1, Blocks.AIR.defaultBlockState());
    }

    private void footing(int x, int z, BlockState state) {
        // Starts just under the ground layer and walks down, filling gaps so floors and posts do
        // not float over caves, water or slopes.
        BlockPos.MutableBlockPos pos = at(x, -1, z).mutable();
        // Only the starting position is checked against the chunk box. The column below it keeps
        // the same x and z.
        if (!box.isInside(pos)) return;
        // Stops at the first block that is not air, liquid, fluid-holding or replaceable, or after
        // 8 blocks. Deeper holes stay partly open.
        for (int i = 0; i < 8 && (level.getBlockState(pos).isAir()
                || level.getBlockState(pos).liquid()
                || !level.getBlockState(pos).getFluidState().isEmpty()
                || level.getBlockState(pos).canBeReplaced()); i++) {
            level.setBlock(pos, state, 2);
            pos.move(Direction.DOWN);
        }
    }

    /** Lays a floor at y = -1 over the area, filling gaps beneath it with dirt. */
    private void ground(int x0, int z0, int x1, int z1, BlockState state) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // footing may first put dirt at y = -1 itself. The put right after then overwrites
                // that top block with the requested floor.
                footing(x, z, Blocks.DIRT.defaultBlockState());
                put(x, -1, z, state);
            }
        }
    }

    private void chest(int x, int y, int z, Direction facing, ResourceKey<LootTable> table) {
        // createChest is given the chunk box, so it handles clipping itself. It places the chest
        // with the given loot table.
        createChest(level, box, random, at(x, y, z), table,
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing));
    }

    private void bed(int x, int y, int z, Direction head, BlockState bed) {
        // The foot goes at the given spot and the head one step in the head direction. For
        // example, head NORTH at z gives a head at z - 1. Each half is clipped on its own.
        put(x, y, z, bed.setValue(BedBlock.FACING, head)
                .setValue(BedBlock.PART, BedPart.FOOT));
        put(x + head.getStepX(), y, z + head.getStepZ(), bed.setValue(BedBlock.FACING, head)
                .setValue(BedBlock.PART, BedPart.HEAD));
    }

    private void door(int x, int y, int z, Direction facing) {
        // Both halves share one facing. The lower half goes at y and the upper half at y + 1.
        BlockState d = Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, facing);
        put(x, y, z, d.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        put(x, y + 1, z, d.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    private static BlockState log(Direction.Axis axis) {
        return Blocks.SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    private static BlockState stairs(Direction facing) {
        // Dark oak stairs with a chosen facing, used for roof slopes and the lean-to.
        return Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    /** Places a wall sign at local coords with up to four lines of text on its front. */
    private void sign(int x, int y, int z, Direction facing, String... lines) {
        BlockPos pos = at(x, y, z);
        // The sign is written only in the chunk that owns its position, because its block entity
        // must exist there.
        if (!box.isInside(pos)) return;
        level.setBlock(pos, Blocks.SPRUCE_WALL_SIGN.defaultBlockState()
                .setValue(WallSignBlock.FACING, facing), 2);
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            SignText.Mutable m = sign.getText(SignTextSlot.FRONT).asMutable();
            // Only the first four lines are used. If fewer are given, the rest of the sign's
            // existing lines are left as they are.
            for (int i = 0; i < lines.length && i < 4; i++) {
                m.setLine(i, Component.literal(lines[i]));
            }
            // The edited copy is written back as the sign's front text component.
            sign.applyComponents(DataComponentMap.builder()
                    .set(DataComponents.SIGN_TEXT_FRONT, m.asImmutable()).build(),
                    DataComponentPatch.EMPTY);
        }
    }

    /**
     * A plank cabin with log corners, a gabled roof, a door, windows, beds and a
     * chest. {@code counselor} swaps the beds for a study.
     */
    private void cabin(int x0, int z0, int w, int d, boolean doorNorth, boolean counselor) {
        // The far corners are inclusive. For example, x0 = 2 and w = 7 give x1 = 8.
        final int x1 = x0 + w - 1;
        final int z1 = z0 + d - 1;
        BlockState planks = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState dark = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        // Clears one block past the walls on x and two on z, up to y = 8, which covers the roof's
        // eave stairs.
        air(x0 - 1, 0, z0 - 2, x1 + 1, 8, z1 + 2);
        ground(x0, z0, x1, z1, planks);
        // Fill in the ground around the cabin's rim.
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                // Only the one-block ring outside the walls gets coarse dirt footing. The inside
                // already has plank flooring.
                if (x < x0 || x > x1 || z < z0 || z > z1) {
                    footing(x, z, Blocks.COARSE_DIRT.defaultBlockState());
                }
            }
        }
        // Walls are four blocks high, y = 0..3, on all four sides.
        for (int y = 0; y <= 3; y++) {
            fill(x0, y, z0, x1, y, z0, planks);
            fill(x0, y, z1, x1, y, z1, planks);
            fill(x0, y, z0, x0, y, z1, planks);
            fill(x1, y, z0, x1, y, z1, planks);
        }
        // Log columns replace the plank corners.
        for (int[] c : new int[][]{{x0, z0}, {x1, z0}, {x0, z1}, {x1, z1}}) {
            fill(c[0], 0, c[1], c[0], 3, c[1], log(Direction.Axis.Y));
        }
        // Hollows the inside after the walls are up. Furniture is placed later.
        air(x0 + 1, 0, z0 + 1, x1 - 1, 3, z1 - 1);
        BlockState pane = Blocks.GLASS_PANE.defaultBlockState();
        // Windows go every second block along the east and west walls. For z0 = 17 and d = 7, that
        // is z = 19 and 21. The pane is joined north and south to sit in the wall.
        for (int z = z0 + 2; z <= z1 - 2; z += 2) {
            put(x0, 1, z, pane.setValue(IronBarsBlock.NORTH, true)
                    .setValue(IronBarsBlock.SOUTH, true));
            put(x1, 1, z, pane.setValue(IronBarsBlock.NORTH, true)
                    .setValue(IronBarsBlock.SOUTH, true));
        }
        // The door is centred on the width. For x0 = 16 and w = 9, that gives x = 20.
        int doorX = x0 + w / 2;
        int doorZ = doorNorth ? z0 : z1;
        // The door sits in the chosen wall and faces into the cabin.
        door(doorX, 0, doorZ, doorNorth ? Direction.SOUTH : Direction.NORTH);
        // Gabled roof, stepping up toward the ridge.
        int rows = d / 2 + 1;
        for (int i = 0; i < rows; i++) {
            int y = 4 + i;
            int zn = z0 - 1 + i;
            int zs = z1 + 1 - i;
            // If the two slopes meet or cross, one flat dark plank row goes a level lower and the
            // roof stops.
            if (zn >= zs) {
                fill(x0 - 1, y - 1, zn, x1 + 1, y - 1, zs, dark);
                break;
            }
            fill(x0 - 1, y, zn, x1 + 1, y, zn, stairs(Direction.SOUTH));
            fill(x0 - 1, y, zs, x1 + 1, y, zs, stairs(Direction.NORTH));
            // From the second row on, the wall ends are filled up to the slope, which forms the
            // gables.
            if (i > 0) {
                fill(x0, y - 1, zn, x0, y - 1, zs, planks);
                fill(x1, y - 1, zn, x1, y - 1, zs, planks);
            }
            if (zs - zn == 2) {
                fill(x0 - 1, y, zn + 1, x1 + 1, y, zn + 1,
                        Blocks.DARK_OAK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            }
        }

        // A hanging soul lantern under a fence stub, centred just below the ceiling.
        BlockState soul = Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
        put(x0 + w / 2, 3, z0 + d / 2, Blocks.SPRUCE_FENCE.defaultBlockState());
        put(x0 + w / 2, 2, z0 + d / 2, soul);
        put(x0 + 1, 3, z0 + 1, Blocks.COBWEB.defaultBlockState());
        put(x1 - 1, 3, z1 - 1, Blocks.COBWEB.defaultBlockState());

        if (counselor) {
            fill(x0 + 1, 0, z0 + 1, x0 + 1, 2, z0 + 3, Blocks.BOOKSHELF.defaultBlockState());
            put(x1 - 1, 0, z0 + 1, Blocks.LECTERN.defaultBlockState());
            put(x1 - 1, 0, z0 + 2, Blocks.CRAFTING_TABLE.defaultBlockState());
            put(x1 - 1, 0, z0 + 3, Blocks.GRINDSTONE.defaultBlockState());
            // The chest stands against the wall opposite the door and faces it. With a south door,
            // it goes at z0 + 1 facing south.
            chest(x0 + w / 2, 0, doorNorth ? z1 - 1 : z0 + 1, doorNorth ? Direction.NORTH : Direction.SOUTH, COUNSELOR_LOOT);
            // Red carpet covers the inner floor. It stops two blocks in from each wall, so it
            // avoids the bookshelves, work blocks and chest.
            fill(x0 + 2, 0, z0 + 2, x1 - 2, 0, z1 - 2,
                    Blocks.CARPET.pick(DyeColor.RED).defaultBlockState());
            put(x0 + 2, 0, z1 - 1, Blocks.REDSTONE_WIRE.defaultBlockState());
            put(x0 + 3, 0, z1 - 1, Blocks.REDSTONE_WIRE.defaultBlockState());
            bed(x1 - 1, 0, z1 - 2, Direction.NORTH, Blocks.BED.pick(DyeColor.BLACK).defaultBlockState());
        } else {
            // Both beds have their feet at z0 + 2 and their heads at z0 + 1, against the back
            // wall.
            bed(x0 + 1, 0, z0 + 2, Direction.NORTH, Blocks.BED.pick(DyeColor.RED).defaultBlockState());
            bed(x1 - 1, 0, z0 + 2, Direction.NORTH, Blocks.BED.pick(DyeColor.RED).defaultBlockState());
            chest(x0 + w / 2, 0, doorNorth ? z1 - 1 : z0 + 1, doorNorth ? Direction.NORTH : Direction.SOUTH, CABIN_LOOT);
            // Uses the chunk's generation random, so some cabins get this extra wire and some
            // don't.
            if (random.nextBoolean()) {
                put(x0 + 1, 0, z1 - 1, Blocks.REDSTONE_WIRE.defaultBlockState());
            }
        }
    }

    /** A fence lamp post, either lit or dark. */
    private void lampPost(int x, int z, boolean lit) {
        footing(x, z, Blocks.DIRT.defaultBlockState());
        // A three-high fence post. A lit post gets a soul lantern on top at y = 3.
        fill(x, 0, z, x, 2, z, Blocks.SPRUCE_FENCE.defaultBlockState());
        if (lit) put(x, 3, z, Blocks.SOUL_LANTERN.defaultBlockState());
    }

    /** A small wool tent with a bed. */
    private void tent(int x0, int z0, BlockState wool) {
        // Clears a 3 × 4 area and floors it before the wool goes up.
        air(x0, 0, z0, x0 + 2, 3, z0 + 3);
        ground(x0, z0, x0 + 2, z0 + 3, Blocks.COARSE_DIRT.defaultBlockState());
        // The side walls are on the two outer columns, with a ridge one block up over the middle
        // column.
        fill(x0, 0, z0, x0, 0, z0 + 3, wool);
        fill(x0 + 2, 0, z0, x0 + 2, 0, z0 + 3, wool);
        fill(x0 + 1, 1, z0, x0 + 1, 1, z0 + 3, wool);
        // Closes the north end. The bed's head then sits at z0 + 1, just inside it.
        put(x0 + 1, 0, z0, wool);
        bed(x0 + 1, 0, z0 + 2, Direction.NORTH, Blocks.BED.pick(DyeColor.WHITE).defaultBlockState());
    }

    /** Camp Nightwood: a central clearing with trails, cabins, a gate and the hooded stranger. */
    private void nightwood() {
        BlockState path = Blocks.DIRT_PATH.defaultBlockState();
        BlockState coarse = Blocks.COARSE_DIRT.defaultBlockState();

        // Round central clearing.
        for (int x = 11; x <= 29; x++) {
            for (int z = 11; z <= 29; z++) {
                // Each column is measured by its distance from the centre (20, 20). For example,
                // (20, 25) has r = 5 and gives 7·20 + 13·25 = 465, which is divisible by 5, so it
                // gets podzol.
                double r = Math.hypot(x - 20, z - 20);
                if (r <= 9.2) {
                    air(x, 0, z, x, 9, z);
                    footing(x, z, Blocks.DIRT.defaultBlockState());
                    put(x, -1, z, r < 4.2 ? coarse :
                            ((x * 7 + z * 13) % 5 == 0 ? Blocks.PODZOL.defaultBlockState() :
                                    Blocks.GRASS_BLOCK.defaultBlockState()));
                }
            }
        }

        // Trails: south, west to east, then north.
        for (int z = 24; z <= 39; z++) {
            // South trail, three wide from z = 24 to 39. Coarse dirt goes where (z + 1) % 4 == 0,
            // which means z = 27, 31, 35 and 39.
            air(19, 0, z, 21, 6, z);
            ground(19, z, 21, z, ((z + 1) % 4 == 0) ? coarse : path);
        }
        // The east-west corridor is cleared three wide, but only its centre row, z = 20, is paved.
        for (int x = 9; x <= 31; x++) {
            air(x, 0, 19, x, 5, 21);
            ground(x, 20, x, 20, path);
        }
        // North trail along x = 20, ending at the counselor cabin's door, which is at (20, 0, 7).
        for (int z = 9; z <= 16; z++) {
            air(20, 0, z, 20, 5, z);
            ground(20, z, 20, z, path);
        }

        // Fire pit with slab seats.
        put(20, 0, 20, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        // Cobblestone slabs on the four diagonals next to the campfire. They are placed after the
        // trail paving, so they sit on the path.
        for (int[] s : new int[][]{{19, 19}, {21, 19}, {19, 21}, {21, 21}}) {
            put(s[0], 0, s[1], Blocks.COBBLESTONE_SLAB.defaultBlockState());
        }

        // Log benches around the fire pit.
        fill(19, 0, 17, 21, 0, 17, log(Direction.Axis.X));
        // Benches three blocks out on each side of the fire. Logs on the north and south benches
        // run along x, and logs on the west and east benches run along z.
        fill(19, 0, 23, 21, 0, 23, log(Direction.Axis.X));
        fill(17, 0, 19, 17, 0, 21, log(Direction.Axis.Z));
        fill(23, 0, 19, 23, 0, 21, log(Direction.Axis.Z));
        // Two loose redstone wire bits beside the north-east bench.
        put(22, 0, 17, Blocks.REDSTONE_WIRE.defaultBlockState());
        put(23, 0, 18, Blocks.REDSTONE_WIRE.defaultBlockState());

        // The cabins.
        cabin(2, 17, 7, 7, false, false);
        // Every call passes doorNorth = false, so all doors are in south walls. This cabin spans x
        // 32..38 and z 17..23, with its door at (35, 0, 23).
        cabin(32, 17, 7, 7, false, false);
        cabin(6, 4, 7, 6, false, false);
        // The study cabin is 9 × 7 and spans x 16..24, z 1..7.
        cabin(16, 1, 9, 7, false, true);    // Counselor cabin.
        cabin(29, 4, 7, 6, false, false);

        // Entrance gate with signs.
        for (int x : new int[]{18, 22}) {
            // Gate posts at x = 18 and 22 on the south edge, five high, joined by a lintel at y =
            // 5.
            footing(x, 39, Blocks.DIRT.defaultBlockState());
            fill(x, 0, 39, x, 4, 39, log(Direction.Axis.Y));
        }
        fill(18, 5, 39, 22, 5, 39, log(Direction.Axis.X));
        // A plank block between the posts backs two wall signs: one on its outer south face at z =
        // 40 and one on its inner north face at z = 38.
        put(20, 4, 39, Blocks.SPRUCE_PLANKS.defaultBlockState());
        sign(20, 4, 40, Direction.SOUTH, "", "CAMP", "NIGHTWOOD", "");
        sign(20, 4, 38, Direction.NORTH, "", "LIGHTS OUT", "AT NINE", "");
        put(18, 5, 40, Blocks.COBWEB.defaultBlockState());

        // Lamp posts, some of them unlit.
        lampPost(18, 34, true);
        // Lit and unlit posts alternate along the south trail.
        lampPost(22, 34, false);
        lampPost(18, 28, false);
        lampPost(22, 28, true);
        lampPost(14, 22, false);
        lampPost(26, 18, true);

        // Flagpole with a red flag.
        footing(26, 25, Blocks.DIRT.defaultBlockState());
        // An eight-high pole. The flag covers x 27..28 at y 6..7, plus x = 29 at y = 6, so it
        // narrows at its tip.
        fill(26, 0, 25, 26, 7, 25, Blocks.SPRUCE_FENCE.defaultBlockState());
        fill(27, 6, 25, 28, 7, 25, Blocks.WOOL.pick(DyeColor.RED).defaultBlockState());
        put(29, 6, 25, Blocks.WOOL.pick(DyeColor.RED).defaultBlockState());

        // Archery range: targets on hay bales, with a fence line.
        air(30, 0, 28, 37, 4, 34);
        // Targets on hay bales at x = 31, 33 and 35, all on z = 29.
        for (int x = 31; x <= 35; x += 2) {
            footing(x, 29, Blocks.DIRT.defaultBlockState());
            put(x, 0, 29, Blocks.HAY_BLOCK.defaultBlockState());
            put(x, 1, 29, Blocks.TARGET.defaultBlockState());
        }
        // A fence line at z = 34 closes the range on its south side.
        for (int x = 30; x <= 36; x++) {
            footing(x, 34, Blocks.DIRT.defaultBlockState());
            put(x, 0, 34, Blocks.SPRUCE_FENCE.defaultBlockState());
        }

        // Tents.
        tent(5, 28, Blocks.WOOL.pick(DyeColor.WHITE).defaultBlockState());
        // This tent spans x 10..12 and z 31..34.
        tent(10, 31, Blocks.WOOL.pick(DyeColor.RED).defaultBlockState());

        // Log pile.
        fill(13, 0, 26, 15, 0, 26, log(Direction.Axis.X));
        // A two-layer pile: three logs below and two on top.
        fill(13, 1, 26, 14, 1, 26, log(Direction.Axis.X));

        // Scarecrow.
        footing(8, 36, Blocks.DIRT.defaultBlockState());
        // A two-high post with a carved pumpkin head facing east and fence arms at y = 1.
        fill(8, 0, 36, 8, 1, 36, Blocks.SPRUCE_FENCE.defaultBlockState());
        put(8, 2, 36, Blocks.CARVED_PUMPKIN.defaultBlockState().setValue(
                CarvedPumpkinBlock.FACING, Direction.EAST));
        put(7, 1, 36, Blocks.SPRUCE_FENCE.defaultBlockState());
        put(9, 1, 36, Blocks.SPRUCE_FENCE.defaultBlockState());

        // The hooded stranger is spawned once, by the chunk holding his spot.
        if (!spawned) {
            // The stranger's spot is between the counselor cabin and the north-east cabin.
            BlockPos pos = at(27, 0, 2);
            // Chunks that do not hold the spot skip this and leave spawned false.
            if (box.isInside(pos)) {
                // The flag is set before the entity is created, so it stays true even if creation
                // returns null.
                spawned = true;
                // Clears the block the stranger stands in and the two above it.
                air(27, 0, 2, 27, 2, 2);
                footing(27, 2, Blocks.DIRT.defaultBlockState());
                HoodedStranger stranger = ModEntities.HOODED_STRANGER.get()
                        .create(level.getLevel(), EntitySpawnReason.STRUCTURE);
                if (stranger != null) {
                    stranger.setAtCamp();
                    // Centred on the block, facing yaw 0.
                    stranger.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
                    level.addFreshEntityWithPassengers(stranger);
                }
            }
        }
    }

    /** Slit's small camp. */
    private void slitsCamp() {
        // A small clearing floored in podzol and coarse dirt.
        air(1, 0, 1, 11, 6, 11);
        // The floor disc is centred at (6, 6) with radius under 4.6. (2, 6) at r = 4 is inside,
        // while (2, 2) at r ≈ 5.66 is not.
        for (int x = 2; x <= 10; x++) {
            for (int z = 2; z <= 10; z++) {
                if (Math.hypot(x - 6, z - 6) < 4.6) {
                    // Coarse dirt goes where x + z is divisible by 3, and podzol everywhere else.
                    ground(x, z, x, z, ((x + z) % 3 == 0) ? Blocks.COARSE_DIRT.defaultBlockState() :
                            Blocks.PODZOL.defaultBlockState());
                }
            }
        }
        put(6, 0, 6, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));

        // A lean-to over a bed, a stair seat and work blocks.
        for (int x = 4; x <= 8; x++) {
            // The lean-to's back row is z = 3: planks at y = 0, a stair at y = 1, and a top slab
            // one block south as the roof over the bed.
            footing(x, 3, Blocks.DIRT.defaultBlockState());
            put(x, 0, 3, Blocks.SPRUCE_PLANKS.defaultBlockState());
            put(x, 1, 3, stairs(Direction.NORTH).setValue(StairBlock.HALF, Half.BOTTOM));
            put(x, 1, 4, Blocks.DARK_OAK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        }
        // Fence posts at both ends of the roof's front edge.
        put(4, 0, 4, Blocks.SPRUCE_FENCE.defaultBlockState());
        put(8, 0, 4, Blocks.SPRUCE_FENCE.defaultBlockState());
        // The foot is at (6, 0, 4) and the head at (5, 0, 4).
        bed(6, 0, 4, Direction.WEST, Blocks.BED.pick(DyeColor.RED).defaultBlockState());
        // A spruce stair beside the fire, used as a seat.
        put(8, 0, 7, Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST));
        put(4, 0, 7, Blocks.CRAFTING_TABLE.defaultBlockState());
        put(4, 0, 8, Blocks.GRINDSTONE.defaultBlockState());

        // Loot chest, a barrel and a lantern on a log.
        chest(5, 0, 9, Direction.NORTH, SLIT_LOOT);
        // The barrel, log and lantern sit in a row next to the loot chest.
        put(7, 0, 9, Blocks.BARREL.defaultBlockState());
        put(8, 0, 9, log(Direction.Axis.X));
        put(8, 1, 9, Blocks.LANTERN.defaultBlockState());
        put(3, 0, 5, Blocks.REDSTONE_WIRE.defaultBlockState());

        // The same once-only pattern as the stranger: the NPC goes beside the fire at (7, 0, 7),
        // and only the chunk holding that spot creates it.
        if (!spawned) {
            BlockPos pos = at(7, 0, 7);
            if (box.isInside(pos)) {
                spawned = true;
                Mob slit = ModEntities.SLIT.get().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
                // The type check also rejects a null result, so nothing is added when creation
                // fails.
                if (slit instanceof SlitNpc) {
                    // Centred on the block, with yaw 90.
                    slit.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 90.0F, 0.0F);
                    level.addFreshEntityWithPassengers(slit);
                }
            }
        }
    }
}
