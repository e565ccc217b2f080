// Stand-in for Minecraft's MinecraftServer: its levels (overworld + the data pack's), players, commands and the tick.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import com.mojang.serialization.MapCodec;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Stand-in: made with the no-argument constructor, then {@link #start(long)} once the registries are filled. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /** The one biome each data-pack level's JSON names; the overworld (not listed) holds every vanilla biome. */
    private final Map<ResourceKey<Level>, String> biomes = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;
    private long seed;

    /**
     * Stand-in: starts the server: gives the mod the command dispatcher, then makes the overworld (solid ground)
     * and every level and structure set the data packs on the class path declare.
     */
    public void start(long seed) {
        this.seed = seed;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        // The overworld here is plain solid ground rather than Minecraft's generated terrain.
        addLevel(new ServerLevel(this, Level.OVERWORLD, ChunkGenerator.solidGround()));
        forEachJson("dimension", (id, tree) -> {
            addLevel(new ServerLevel(this, ResourceKey.create(Registries.DIMENSION, id), generator(tree)));
            biomes.put(ResourceKey.create(Registries.DIMENSION, id), biome(map(tree.get("generator"))));
        });
        forEachJson("worldgen/structure", (id, tree) -> BuiltInRegistries.byKey(Registries.STRUCTURE).register(id, structure(tree)));
        forEachJson("worldgen/structure_set", (id, tree) -> structureSet(id, tree));
        forEachJson("painting_variant", (id, tree) -> BuiltInRegistries.byKey(Registries.PAINTING_VARIANT).register(id,
                new PaintingVariant(((Number) tree.get("width")).intValue(), ((Number) tree.get("height")).intValue(),
                        Identifier.tryParse((String) tree.get("asset_id")))));
    }

    /** Stand-in: adds a level to the server. */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public long getSeed() { return seed; }
    /**
     * Always NORMAL in this stub, unlike Minecraft, which returns the world's saved difficulty.
     */
    public Difficulty getDifficulty() { return Difficulty.NORMAL; }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }

    /** Queues a task for the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /**
     * Stand-in: one server tick: queued tasks, then every level's clock and entities, then
     * ServerTickEvent.Post and a PlayerTickEvent.Post for each player.
     */
    public void tickServer() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tickLevel();
        // Only Post events are posted here; NeoForge also posts ServerTickEvent.Pre and
        // PlayerTickEvent.Pre, and fires player tick events from each player's own tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
    }

    /** Stand-in: stops the server (posts ServerStoppedEvent). */
    public void stopServer() { NeoForge.EVENT_BUS.post(new ServerStoppedEvent()); }

    // ---- data pack ----

    private static ChunkGenerator generator(Map<String, Object> dimension) {
        Map<String, Object> gen = map(dimension.get("generator"));
        // Any generator type but minecraft:flat becomes solid ground in this stub; Minecraft
        // generates noise or other terrain from the JSON.
        if (!"minecraft:flat".equals(gen.get("type"))) return ChunkGenerator.solidGround();
        List<BlockState> layers = new ArrayList<>();
        for (Object o : (List<?>) map(gen.get("settings")).getOrDefault("layers", List.of())) {
            Map<String, Object> layer = map(o);
            Block block = BuiltInRegistries.byKey(Registries.BLOCK).getValue(Identifier.tryParse((String) layer.get("block")));
            for (int i = 0; i < ((Number) layer.get("height")).intValue(); i++) layers.add(block.defaultBlockState());
        }
        return ChunkGenerator.flat(layers);
    }

    private static Structure structure(Map<String, Object> tree) {
        StructureType<?> type = BuiltInRegistries.byKey(Registries.STRUCTURE_TYPE).getValue(Identifier.tryParse((String) tree.get("type")));
        return type.codec().read(tree);
    }

    /** The fixed biome of a noise generator, or a flat one's. */
    private static String biome(Map<String, Object> gen) {
        Map<String, Object> source = map(gen.getOrDefault("biome_source", gen.get("settings")));
        return (String) source.get("biome");
    }

    /** Stand-in for biome tags: a level holds a structure's biome if it is the level's one, or vanilla in the overworld. */
    private boolean holds(ServerLevel level, Object structureBiomes) {
        String mine = biomes.get(level.dimension());
        for (Object b : structureBiomes instanceof List<?> l ? l : List.of(String.valueOf(structureBiomes))) {
            if (mine == null ? ((String) b).replace("#", "").startsWith("minecraft:") : b.equals(mine)) return true;
        }
        return false;
    }

    /** Adds each structure of the set, with the set's placement, to every level that has ground and its biome. */
    private void structureSet(Identifier id, Map<String, Object> tree) {
        Map<String, Object> placementTree = map(tree.get("placement"));
        MapCodec<? extends StructurePlacement> codec = BuiltInRegistries.byKey(Registries.STRUCTURE_PLACEMENT)
                .getValue(Identifier.tryParse((String) placementTree.get("type")));
        if (codec == null) {
            System.out.println("[server] structure set " + id + ": placement " + placementTree.get("type") + " is not supported");
            return;
        }
        StructurePlacement placement = codec.read(placementTree);
        for (Object entry : (List<?>) tree.get("structures")) {
            Identifier sid = Identifier.tryParse((String) map(entry).get("structure"));
            Holder<Structure> holder = BuiltInRegistries.byKey(Registries.STRUCTURE).getOrThrow(ResourceKey.create(Registries.STRUCTURE, sid));
            for (ServerLevel level : levels.values()) {
                ChunkGenerator gen = level.getChunkSource().getGenerator();
                if (gen.getBaseHeight(0, 0, net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG, level, null) > level.getMinY()
                        && holds(level, holder.value().biomes())) {
                    gen.addStructure(holder, placement);
                }
            }
        }
    }

    /** Reads every data/<namespace>/<folder>/**.json on the class path, as a plain tree, named namespace:path. */
    private static void forEachJson(String folder, BiConsumer<Identifier, Map<String, Object>> use) {
        try {
            // Data packs are read straight from every data folder on the class path, without
            // Minecraft's pack list or resource manager.
            for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                if (url.getProtocol().equals("jar")) {
                    try (FileSystem fs = FileSystems.newFileSystem(url.toURI(), Map.of())) { walk(fs.getPath("/data"), folder, use); }
                } else {
                    walk(Path.of(url.toURI()), folder, use);
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot read the data packs", e);
        }
    }

    private static void walk(Path data, String folder, BiConsumer<Identifier, Map<String, Object>> use) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.sorted().toList()) {
                Path dir = ns.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String path = dir.relativize(f).toString().replace('\\', '/').replaceAll("\\.json$", "");
                        try (Reader r = new InputStreamReader(Files.newInputStream(f), StandardCharsets.UTF_8)) {
                            use.accept(Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""), path),
                                    map(tree(JsonParser.parseReader(r))));
                        }
                    }
                }
            }
        }
    }

    /** JSON to the plain tree codecs read: maps, lists, strings, numbers, booleans. */
    private static Object tree(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(x -> m.put(x.getKey(), tree(x.getValue())));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> l.add(tree(x)));
            return l;
        }
        if (e.isJsonNull()) return null;
        var p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? (Object) p.getAsNumber() : p.getAsString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }
}
