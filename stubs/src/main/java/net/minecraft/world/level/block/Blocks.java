// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    /**
     * Walls below get IronBarsBlock's boolean join flags, unlike vanilla, where each wall side
     * takes none, low or tall and the wall also has an up flag; fences and panes use boolean sides
     * in both.
     */
    private static final Property<?>[] JOINS = { IronBarsBlock.NORTH, IronBarsBlock.SOUTH, IronBarsBlock.EAST, IronBarsBlock.WEST };

    public static final Block AIR = reg(new Block("air").noCollision().replaceable());
    public static final Block ALLIUM = reg(new Block("allium").noCollision());
    public static final Block AMETHYST_BLOCK = reg(new Block("amethyst_block"));
    /**
     * Tags are set in code here, unlike vanilla, where block tags such as walls, fences, logs and
     * leaves are filled from data-pack tag files.
     */
    public static final Block ANDESITE_WALL = reg(new Block("andesite_wall", JOINS).tagged(BlockTags.WALLS));
    public static final Block ANVIL = reg(new Block("anvil"));
    public static final Block AZALEA = reg(new Block("azalea"));
    public static final Block AZURE_BLUET = reg(new Block("azure_bluet").noCollision());
    public static final Block BARREL = reg(new Block("barrel"));
    public static final Block BARRIER = reg(new Block("barrier"));
    public static final Block BASALT = reg(new RotatedPillarBlock("basalt"));
    public static final Block BEACON = reg(new Block("beacon"));
    /**
     * Vanilla has one field per colour, such as WHITE_BED; here one Dyed makes and registers a
     * block for every DyeColor value, and pick returns the one for a colour.
     */
    public static final Dyed BED = new Dyed(c -> reg(new BedBlock(String.format("%s_bed", c))));
    public static final Block BELL = reg(new Block("bell"));
    public static final Block BIRCH_FENCE = reg(new Block("birch_fence", JOINS).tagged(BlockTags.FENCES));
    public static final Block BIRCH_PLANKS = reg(new Block("birch_planks"));
    public static final Block BLACKSTONE = reg(new Block("blackstone"));
    public static final Block BLACKSTONE_WALL = reg(new Block("blackstone_wall", JOINS).tagged(BlockTags.WALLS));
    public static final Block BLAST_FURNACE = reg(new Block("blast_furnace"));
    public static final Block BLUE_ICE = reg(new Block("blue_ice"));
    public static final Block BONE_BLOCK = reg(new RotatedPillarBlock("bone_block"));
    public static final Block BOOKSHELF = reg(new Block("bookshelf"));
    public static final Block BREWING_STAND = reg(new Block("brewing_stand"));
    public static final Block BRICKS = reg(new Block("bricks"));
    public static final Block BROWN_MUSHROOM_BLOCK = reg(new Block("brown_mushroom_block"));
    public static final Block CALCITE = reg(new Block("calcite"));
    /**
     * Vanilla campfires also have facing, signal_fire and waterlogged properties; this stub gives
     * them only lit.
     */
    public static final Block CAMPFIRE = reg(new CampfireBlock("campfire"));
    public static final Block CANDLE = reg(new Block("candle"));
    public static final Dyed CARPET = new Dyed(c -> reg(new Block(String.format("%s_carpet", c))));
    public static final Block CARVED_PUMPKIN = reg(new CarvedPumpkinBlock("carved_pumpkin"));
    public static final Block CAULDRON = reg(new Block("cauldron"));
    /**
     * Vanilla leaves are a LeavesBlock with distance and persistent properties; here they are a
     * plain Block without them.
     */
    public static final Block CHERRY_LEAVES = reg(new Block("cherry_leaves").tagged(BlockTags.LEAVES));
    public static final Block CHERRY_LOG = reg(new RotatedPillarBlock("cherry_log").tagged(BlockTags.LOGS));
    public static final Block CHERRY_PLANKS = reg(new Block("cherry_planks"));
    /**
     * Vanilla chests also have a type (single, left or right) and waterlogged; this stub gives
     * only facing.
     */
    public static final Block CHEST = reg(new ChestBlock("chest"));
    public static final Block CHISELED_BOOKSHELF = reg(new Block("chiseled_bookshelf"));
    public static final Block CHISELED_DEEPSLATE = reg(new Block("chiseled_deepslate"));
    public static final Block CHISELED_RESIN_BRICKS = reg(new Block("chiseled_resin_bricks"));
    public static final Block CHISELED_SANDSTONE = reg(new Block("chiseled_sandstone"));
    public static final Block CHISELED_TUFF_BRICKS = reg(new Block("chiseled_tuff_bricks"));
    public static final Block COAL_ORE = reg(new Block("coal_ore"));
    public static final Block COARSE_DIRT = reg(new Block("coarse_dirt"));
    public static final Block COBBLESTONE = reg(new Block("cobblestone"));
    public static final Block COBBLESTONE_SLAB = reg(new SlabBlock("cobblestone_slab"));
    public static final Block COBWEB = reg(new Block("cobweb").noCollision());
    public static final Dyed CONCRETE = new Dyed(c -> reg(new Block(String.format("%s_concrete", c))));
    public static final Dyed CONCRETE_POWDER = new Dyed(c -> reg(new Block(String.format("%s_concrete_powder", c))));
    public static final Copper COPPER_BLOCK = new Copper(reg(new Block("copper_block")), reg(new Block("exposed_copper")), reg(new Block("weathered_copper")), reg(new Block("oxidized_copper")));
    public static final Block COPPER_ORE = reg(new Block("copper_ore"));
    public static final Block CORNFLOWER = reg(new Block("cornflower").noCollision());
    public static final Block CRACKED_STONE_BRICKS = reg(new Block("cracked_stone_bricks"));
    public static final Block CRAFTING_TABLE = reg(new Block("crafting_table"));
    public static final Block CRIMSON_HYPHAE = reg(new RotatedPillarBlock("crimson_hyphae").tagged(BlockTags.LOGS));
    public static final Block CRIMSON_PLANKS = reg(new Block("crimson_planks"));
    /**
     * Vanilla stairs also have shape and waterlogged properties; here they have only facing and
     * half.
     */
    public static final Block CRIMSON_STAIRS = reg(new StairBlock("crimson_stairs"));
    public static final Block CRYING_OBSIDIAN = reg(new Block("crying_obsidian"));
    public static final Copper CUT_COPPER = new Copper(reg(new Block("cut_copper")), reg(new Block("exposed_cut_copper")), reg(new Block("weathered_cut_copper")), reg(new Block("oxidized_cut_copper")));
    public static final Block CUT_SANDSTONE = reg(new Block("cut_sandstone"));
    public static final Block DANDELION = reg(new Block("dandelion").noCollision());
    public static final Block DARK_OAK_FENCE = reg(new Block("dark_oak_fence", JOINS).tagged(BlockTags.FENCES));
    public static final Block DARK_OAK_LOG = reg(new RotatedPillarBlock("dark_oak_log").tagged(BlockTags.LOGS));
    public static final Block DARK_OAK_PLANKS = reg(new Block("dark_oak_planks"));
    public static final Block DARK_OAK_SLAB = reg(new SlabBlock("dark_oak_slab"));
    public static final Block DARK_OAK_STAIRS = reg(new StairBlock("dark_oak_stairs"));
    public static final Block DEEPSLATE_BRICKS = reg(new Block("deepslate_bricks"));
    public static final Block DEEPSLATE_BRICK_WALL = reg(new Block("deepslate_brick_wall", JOINS).tagged(BlockTags.WALLS));
    public static final Block DEEPSLATE_TILES = reg(new Block("deepslate_tiles"));
    public static final Block DIAMOND_ORE = reg(new Block("diamond_ore"));
    public static final Block DIORITE = reg(new Block("diorite"));
    public static final Block DIORITE_WALL = reg(new Block("diorite_wall", JOINS).tagged(BlockTags.WALLS));
    public static final Block DIRT = reg(new Block("dirt"));
    public static final Block DIRT_PATH = reg(new Block("dirt_path"));
    public static final Dyed DYED_TERRACOTTA = new Dyed(c -> reg(new Block(String.format("%s_terracotta", c))));
    public static final Block EMERALD_BLOCK = reg(new Block("emerald_block"));
    public static final Block EMERALD_ORE = reg(new Block("emerald_ore"));
    public static final Block END_ROD = reg(new Block("end_rod"));
    public static final Block FARMLAND = reg(new Block("farmland"));
    public static final Block FLOWERING_AZALEA_LEAVES = reg(new Block("flowering_azalea_leaves").tagged(BlockTags.LEAVES));
    public static final Block FLOWER_POT = reg(new Block("flower_pot"));
    public static final Block GILDED_BLACKSTONE = reg(new Block("gilded_blackstone"));
    public static final Block GLASS = reg(new Block("glass"));
    public static final Block GLASS_PANE = reg(new IronBarsBlock("glass_pane"));
    public static final Block GLOWSTONE = reg(new Block("glowstone"));
    public static final Block GOLD_BLOCK = reg(new Block("gold_block"));
    public static final Block GOLD_ORE = reg(new Block("gold_ore"));
    public static final Block GRASS_BLOCK = reg(new Block("grass_block"));
    public static final Block GRAVEL = reg(new Block("gravel"));
    public static final Block GRINDSTONE = reg(new Block("grindstone"));
    public static final Block HAY_BLOCK = reg(new RotatedPillarBlock("hay_block"));
    public static final Block ICE = reg(new Block("ice"));
    public static final Block IRON_BARS = reg(new IronBarsBlock("iron_bars"));
    public static final Block IRON_BLOCK = reg(new Block("iron_block"));
    public static final Block IRON_CHAIN = reg(new Block("iron_chain"));
    public static final Block IRON_ORE = reg(new Block("iron_ore"));
    public static final Block IRON_TRAPDOOR = reg(new Block("iron_trapdoor"));
    public static final Block JUKEBOX = reg(new Block("jukebox"));
    public static final Block LADDER = reg(new LadderBlock("ladder"));
    public static final Block LANTERN = reg(new LanternBlock("lantern"));
    /**
     * Vanilla lava and water are LiquidBlocks with a level property; here both are plain Blocks
     * that only carry a fluid state.
     */
    public static final Block LAVA = reg(new Block("lava").fluid(FluidState.LAVA));
    public static final Block LECTERN = reg(new Block("lectern"));
    public static final Block LILY_OF_THE_VALLEY = reg(new Block("lily_of_the_valley").noCollision());
    public static final Block LODESTONE = reg(new Block("lodestone"));
    public static final Block MAGMA_BLOCK = reg(new Block("magma_block"));
    public static final Block MANGROVE_FENCE = reg(new Block("mangrove_fence", JOINS).tagged(BlockTags.FENCES));
    public static final Block MANGROVE_PLANKS = reg(new Block("mangrove_planks"));
    public static final Block MOSSY_COBBLESTONE = reg(new Block("mossy_cobblestone"));
    public static final Block MOSSY_STONE_BRICKS = reg(new Block("mossy_stone_bricks"));
    public static final Block MOSS_BLOCK = reg(new Block("moss_block"));
    public static final Block MUD = reg(new Block("mud"));
    public static final Block MUD_BRICKS = reg(new Block("mud_bricks"));
    public static final Block MUSHROOM_STEM = reg(new Block("mushroom_stem"));
    public static final Block MYCELIUM = reg(new Block("mycelium"));
    public static final Block NETHERITE_BLOCK = reg(new Block("netherite_block"));
    public static final Block NETHERRACK = reg(new Block("netherrack"));
    public static final Block NETHER_BRICKS = reg(new Block("nether_bricks"));
    public static final Block NOTE_BLOCK = reg(new Block("note_block"));
    public static final Block OAK_STAIRS = reg(new StairBlock("oak_stairs"));
    public static final Block OBSIDIAN = reg(new Block("obsidian"));
    public static final Block OCHRE_FROGLIGHT = reg(new RotatedPillarBlock("ochre_froglight"));
    public static final Block OXEYE_DAISY = reg(new Block("oxeye_daisy").noCollision());
    public static final Block PACKED_ICE = reg(new Block("packed_ice"));
    public static final Block PACKED_MUD = reg(new Block("packed_mud"));
    public static final Block PALE_MOSS_BLOCK = reg(new Block("pale_moss_block"));
    public static final Block PALE_OAK_FENCE = reg(new Block("pale_oak_fence", JOINS).tagged(BlockTags.FENCES));
    public static final Block PALE_OAK_LOG = reg(new RotatedPillarBlock("pale_oak_log").tagged(BlockTags.LOGS));
    public static final Block PALE_OAK_PLANKS = reg(new Block("pale_oak_planks"));
    public static final Block PEARLESCENT_FROGLIGHT = reg(new RotatedPillarBlock("pearlescent_froglight"));
    public static final Block PINK_TULIP = reg(new Block("pink_tulip").noCollision());
    public static final Block PODZOL = reg(new Block("podzol"));
    public static final Block POLISHED_ANDESITE = reg(new Block("polished_andesite"));
    public static final Block POLISHED_BASALT = reg(new RotatedPillarBlock("polished_basalt"));
    public static final Block POLISHED_BLACKSTONE = reg(new Block("polished_blackstone"));
    public static final Block POLISHED_BLACKSTONE_BRICKS = reg(new Block("polished_blackstone_bricks"));
    public static final Block POLISHED_BLACKSTONE_WALL = reg(new Block("polished_blackstone_wall", JOINS).tagged(BlockTags.WALLS));
    public static final Block POLISHED_DEEPSLATE = reg(new Block("polished_deepslate"));
    public static final Block POPPY = reg(new Block("poppy").noCollision());
    public static final Block PRISMARINE_BRICKS = reg(new Block("prismarine_bricks"));
    public static final Block PURPUR_BLOCK = reg(new Block("purpur_block"));
    public static final Block QUARTZ_PILLAR = reg(new RotatedPillarBlock("quartz_pillar"));
    /**
     * The stub's RailShape has only the two straight shapes, while vanilla's also has ascending
     * and curved ones.
     */
    public static final Block RAIL = reg(new RailBlock("rail").noCollision());
    public static final Block REDSTONE_LAMP = reg(new RedstoneLampBlock("redstone_lamp"));
    public static final Block REDSTONE_ORE = reg(new Block("redstone_ore"));
    /**
     * Vanilla redstone wire has power and per-side connection properties; this stub gives it none.
     */
    public static final Block REDSTONE_WIRE = reg(new Block("redstone_wire").noCollision());
    public static final Block RED_MUSHROOM_BLOCK = reg(new Block("red_mushroom_block"));
    public static final Block RED_NETHER_BRICKS = reg(new Block("red_nether_bricks"));
    public static final Block RED_NETHER_BRICK_WALL = reg(new Block("red_nether_brick_wall", JOINS).tagged(BlockTags.WALLS));
    public static final Block RESPAWN_ANCHOR = reg(new Block("respawn_anchor"));
    public static final Block ROOTED_DIRT = reg(new Block("rooted_dirt"));
    public static final Block SAND = reg(new Block("sand"));
    public static final Block SANDSTONE = reg(new Block("sandstone"));
    public static final Block SANDSTONE_WALL = reg(new Block("sandstone_wall", JOINS).tagged(BlockTags.WALLS));
    public static final Block SEA_LANTERN = reg(new Block("sea_lantern"));
    public static final Block SHROOMLIGHT = reg(new Block("shroomlight"));
    public static final Block SMITHING_TABLE = reg(new Block("smithing_table"));
    public static final Block SMOOTH_QUARTZ = reg(new Block("smooth_quartz"));
    public static final Block SMOOTH_QUARTZ_SLAB = reg(new SlabBlock("smooth_quartz_slab"));
    public static final Block SMOOTH_SANDSTONE = reg(new Block("smooth_sandstone"));
    public static final Block SMOOTH_STONE = reg(new Block("smooth_stone"));
    public static final Block SMOOTH_STONE_SLAB = reg(new SlabBlock("smooth_stone_slab"));
    public static final Block SNOW = reg(new Block("snow").noCollision().replaceable());
    public static final Block SNOW_BLOCK = reg(new Block("snow_block"));
    public static final Block SOUL_CAMPFIRE = reg(new CampfireBlock("soul_campfire"));
    public static final Block SOUL_FIRE = reg(new Block("soul_fire").noCollision().replaceable());
    public static final Block SOUL_LANTERN = reg(new LanternBlock("soul_lantern"));
    public static final Block SOUL_SAND = reg(new Block("soul_sand"));
    public static final Block SOUL_SOIL = reg(new Block("soul_soil"));
    /**
     * Vanilla doors also have open, hinge and powered properties; here they have only facing and
     * half.
     */
    public static final Block SPRUCE_DOOR = reg(new DoorBlock("spruce_door"));
    public static final Block SPRUCE_FENCE = reg(new Block("spruce_fence", JOINS).tagged(BlockTags.FENCES));
    public static final Block SPRUCE_LEAVES = reg(new Block("spruce_leaves").tagged(BlockTags.LEAVES));
    public static final Block SPRUCE_LOG = reg(new RotatedPillarBlock("spruce_log").tagged(BlockTags.LOGS));
    public static final Block SPRUCE_PLANKS = reg(new Block("spruce_planks"));
    public static final Block SPRUCE_SLAB = reg(new SlabBlock("spruce_slab"));
    public static final Block SPRUCE_STAIRS = reg(new StairBlock("spruce_stairs"));
    public static final Block SPRUCE_WALL_SIGN = reg(new WallSignBlock("spruce_wall_sign").noCollision());
    public static final Dyed STAINED_GLASS = new Dyed(c -> reg(new Block(String.format("%s_stained_glass", c))));
    public static final Block STONE = reg(new Block("stone"));
    public static final Block STONE_BRICKS = reg(new Block("stone_bricks"));
    public static final Block STONE_BRICK_WALL = reg(new Block("stone_brick_wall", JOINS).tagged(BlockTags.WALLS));
    public static final Block STRIPPED_BIRCH_LOG = reg(new RotatedPillarBlock("stripped_birch_log").tagged(BlockTags.LOGS));
    public static final Block STRIPPED_DARK_OAK_WOOD = reg(new RotatedPillarBlock("stripped_dark_oak_wood").tagged(BlockTags.LOGS));
    public static final Block STRIPPED_SPRUCE_LOG = reg(new RotatedPillarBlock("stripped_spruce_log").tagged(BlockTags.LOGS));
    public static final Block TARGET = reg(new Block("target"));
    public static final Block TERRACOTTA = reg(new Block("terracotta"));
    public static final Block TINTED_GLASS = reg(new Block("tinted_glass"));
    public static final Block VERDANT_FROGLIGHT = reg(new RotatedPillarBlock("verdant_froglight"));
    public static final Block WARPED_NYLIUM = reg(new Block("warped_nylium"));
    public static final Block WARPED_STEM = reg(new RotatedPillarBlock("warped_stem").tagged(BlockTags.LOGS));
    public static final Block WARPED_WART_BLOCK = reg(new Block("warped_wart_block"));
    public static final Block WATER = reg(new Block("water").fluid(FluidState.WATER));
    public static final Dyed WOOL = new Dyed(c -> reg(new Block(String.format("%s_wool", c))));

    /**
     * Only the blocks declared above get registered, while vanilla registers every block; the id
     * path is the block's toString with the minecraft: prefix cut off.
     */
    private static Block reg(Block block) {
        String name = block.toString().substring("minecraft:".length());
        BuiltInRegistries.byKey(Registries.BLOCK).register(Identifier.fromNamespaceAndPath("minecraft", name), block);
        return block;
    }

    /** Stand-in: one block per dye colour (wool, concrete, beds...); {@code pick} gives the one in a colour. */
    public static final class Dyed {
        private final Map<DyeColor, Block> byColour = new EnumMap<>(DyeColor.class);

        Dyed(Function<String, Block> make) {
            for (DyeColor c : DyeColor.values()) byColour.put(c, make.apply(c.name().toLowerCase(Locale.ROOT)));
        }

        public Block pick(DyeColor colour) { return byColour.get(colour); }
    }

    /** Stand-in: a copper block in its four weathering stages; {@code weathering()} gives them. */
    public record Copper(Block unaffected, Block exposed, Block weathered, Block oxidized) {
        public Copper weathering() { return this; }
    }

    private Blocks() {}
}
