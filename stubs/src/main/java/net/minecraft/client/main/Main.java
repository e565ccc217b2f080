// Stands in for Minecraft's client entry: loads the mod as FML would, opens a world and runs typed console lines.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.StreamSupport;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;
import sai.slitmod.SlitMod;
import sai.slitmod.client.ClientSetup;

/**
 * Drives the mod without a game. loadMod posts the mod-bus registration events in a fixed order
 * and keeps the renderers, HUD layers and avatar modifiers they return. openWorld starts an
 * integrated server and logs the operator in. run sends each console line to the server's commands
 * (lines starting with /) or to a verb that ticks, presses keys, inspects screens, uses items or
 * prints renders. The shared static state (server, me, players, ops) is set by openWorld, so a
 * line is refused until a world is open unless its first word is in CLIENT_ONLY. Minecraft's own
 * entry point parses launch options and runs the game loop; this one reads commands from standard
 * input instead.
 */
public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("ESCAPE", GLFW.GLFW_KEY_ESCAPE, "ENTER", GLFW.GLFW_KEY_ENTER,
            "SPACE", GLFW.GLFW_KEY_SPACE, "TAB", GLFW.GLFW_KEY_TAB, "UP", GLFW.GLFW_KEY_UP, "DOWN", GLFW.GLFW_KEY_DOWN,
            "LEFT", GLFW.GLFW_KEY_LEFT, "RIGHT", GLFW.GLFW_KEY_RIGHT, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);
    private static final Set<String> CLIENT_ONLY =
            Set.of("tick", "key", "hold", "release", "screen", "click", "press", "scroll", "hud", "sounds");
    private static final Minecraft mc = Minecraft.getInstance();
    private static final Map<EntityType<?>, EntityRenderer<Entity, ?>> renderers = new HashMap<>();
    private static final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private static final Set<ServerPlayer> ops = new HashSet<>();
    private static List<AvatarRenderStateModifier> avatarModifiers;
    private static IntegratedServer server;
    private static ServerPlayer me;

    private Main() {}

    /**
     * The arguments are ignored, unlike Minecraft's Main, which parses its launch options from
     * them. With the system property slitmod.selftest set to true, no world opens until something
     * calls WorldOpenFlows.opener, so the title screen stays open.
     */
    public static void main(String[] args) throws IOException {
        loadMod();
        mc.gui.setScreen(new TitleScreen());
        WorldOpenFlows.opener = Main::openWorld;
        if (!Boolean.getBoolean("slitmod.selftest")) openWorld("world");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop stops at end of input, at quit, or once the client stops running. An
        // IllegalArgumentException prints only its message, while other runtime errors also print
        // a stack trace; either way the next line is read.
        for (String line; mc.isRunning() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (line.equals("quit")) break;
                run(line);
            } catch (IllegalArgumentException e) {
                System.out.println("[error] " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
                e.printStackTrace();
            }
        }
        if (server != null) server.stopServer();
    }

    /** FML's part: the mod's constructor and subscribers, then the registries and the mod-bus events in order. */
    private static void loadMod() {
        EventBus modBus = new EventBus();
        new SlitMod(modBus, new ModContainer(SlitMod.MODID, modBus));
        EventBus.registerSubscriber(ClientSetup.class, modBus);
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        mc.gui.layers.putAll(modBus.post(new RegisterGuiLayersEvent()).layers());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        avatarModifiers = modBus.post(new RegisterRenderStateModifiersEvent()).avatarModifiers();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        modBus.post(new EntityRenderersEvent.RegisterRenderers()).renderers().forEach((type, provider) ->
                renderers.put(type, cast(provider.create(context))));
        modBus.post(new FMLClientSetupEvent());
        System.out.println("[mod] " + SlitMod.MODID + ": " + ours(Registries.ITEM) + " items, " + ours(Registries.ENTITY_TYPE)
                + " entity types, " + ours(Registries.MOB_EFFECT) + " effects, " + ours(Registries.SOUND_EVENT) + " sounds, "
                + renderers.size() + " renderers, " + mc.gui.layers.size() + " HUD layers");
    }

    private static <T> long ours(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = BuiltInRegistries.byKey(key);
        return StreamSupport.stream(registry.spliterator(), false)
                .filter(t -> registry.getKey(t).getNamespace().equals(SlitMod.MODID)).count();
    }

    /** A fresh world: the integrated server starts, the operator logs in, the client joins. */
    private static void openWorld(String name) {
        server = new IntegratedServer();
        server.start(name.hashCode());
        StringBuilder levels = new StringBuilder("[server] levels:");
        server.getAllLevels().forEach(l -> levels.append(' ').append(l.dimension().identifier()));
        System.out.println(levels);
        ServerLevel level = server.overworld();
        BlockPos spawn = level.getRespawnData().pos();
        me = new ServerPlayer(level, "Player");
        me.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        ops.add(me);
        mc.gui.setScreen(null);
        login(me);
    }

    private static void login(ServerPlayer p) {
        players.put(p.getName().getString(), p);
        server.getPlayerList().add(p);
        p.level().addPlayer(p);
        if (mc.player == null) mc.join(server, p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private static void run(String line) {
        String[] w = line.split(" +");
        String arg = w.length > 1 ? w[1] : "";
        if (me == null && !CLIENT_ONLY.contains(w[0])) throw new IllegalArgumentException("no world is open yet");
        if (line.startsWith("/")) {
            // Players added with op get permission level 4 for slash commands and anyone else gets
            // 0. The source is built from me, so commands run as the player last chosen with as.
            int permission = ops.contains(me) ? 4 : 0;
            server.getCommands().performPrefixedCommand(new CommandSourceStack(server, me, permission), line);
            return;
        }
        switch (w[0]) {
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(arg) : 1);
            case "key" -> { KeyMapping k = key(arg); k.setDown(true); tick(0); k.setDown(false); }
            case "hold", "release" -> { key(arg).setDown(w[0].equals("hold")); tick(0); }
            case "screen" -> print("screen " + (mc.gui.screen() == null ? "none" : mc.gui.screen().getClass().getSimpleName()),
                    mc.gui.drawScreen((int) mc.mouseHandler.guiX(), (int) mc.mouseHandler.guiY()));
            case "click" -> System.out.println("[screen] click " + screen().mouseClicked(new MouseButtonEvent(
                    Double.parseDouble(arg), Double.parseDouble(w[2]), new MouseButtonInfo(0, 0)), false));
            case "press" -> System.out.println("[screen] press " + screen().keyPressed(new KeyEvent(code(arg), 0, 0)));
            case "scroll" -> System.out.println("[screen] scroll " + screen().mouseScrolled(
                    mc.mouseHandler.guiX(), mc.mouseHandler.guiY(), 0, Double.parseDouble(arg)));
            case "hud" -> print("hud", mc.gui.drawHud());
            case "give" -> give(arg, w.length > 2 ? Integer.parseInt(w[2]) : 1);
            // as the game does, an item on cooldown is not used
            case "use" -> System.out.println("[use] " + (me.getCooldowns().isOnCooldown(me.getMainHandItem()) ? InteractionResult.PASS
                    : held().use(me.level(), me, InteractionHand.MAIN_HAND)));
            case "useon" -> {
                BlockPos pos = pos(w);
                Direction face = w.length > 4 ? Direction.valueOf(w[4].toUpperCase()) : Direction.UP;
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
                System.out.println("[use] " + (me.getCooldowns().isOnCooldown(me.getMainHandItem()) ? InteractionResult.PASS
                        : held().useOn(new UseOnContext(me, InteractionHand.MAIN_HAND, hit))));
            }
            case "break" -> System.out.println("[break] " + me.gameMode.destroyBlock(pos(w)));
            case "interact" -> System.out.println("[interact] " + (entity(arg) instanceof Mob mob
                    ? mob.interact(me, InteractionHand.MAIN_HAND) : "nothing to interact with"));
            case "attack" -> me.attack(entity(arg));
            case "sneak" -> me.setShiftKeyDown(arg.equals("on"));
            case "look" -> { me.setYRot(Float.parseFloat(arg)); me.setXRot(Float.parseFloat(w[2])); me.yHeadRot = me.getYRot(); }
            case "entities" -> near(w.length > 1 ? Double.parseDouble(arg) : 16)
                    .forEach(e -> System.out.println("[entity] " + describe(e)));
            case "where" -> where();
            case "block" -> System.out.println("[block] " + me.level().getBlockState(pos(w)));
            case "join" -> {
                ServerPlayer p = new ServerPlayer(me.level(), arg);
                p.setPos(me.getX() + 1, me.getY(), me.getZ());
                login(p);
            }
            case "as" -> {
                me = players.computeIfAbsent(arg, n -> { throw new IllegalArgumentException("no player " + n); });
                mc.join(server, me);
            }
            case "op" -> ops.add(players.computeIfAbsent(arg, n -> { throw new IllegalArgumentException("no player " + n); }));
            case "render" -> { near(16).forEach(Main::render); renderPlayer(); }
            case "sounds" -> {
                mc.getSoundManager().played.forEach(s -> System.out.println("[sound] " + s));
                mc.getSoundManager().played.clear();
                var music = mc.getMusicManager().current;
                System.out.println("[music] " + (music == null ? "none" : music.sound().value()));
            }
            default -> System.out.println("[error] unknown verb " + w[0]);
        }
    }

    /** N ticks of the server then the client (0: only the client, as a key press sees it). */
    private static void tick(int n) {
        // Math.max makes tick 0 still run one pass, and with n of 0 the server is skipped. So tick
        // 0 gives one client tick, one ClientTickEvent and one drawn frame, while tick 3 gives
        // three server-then-client rounds.
        for (int i = 0; i < Math.max(1, n) && mc.isRunning(); i++) {
            if (server != null && n > 0) server.tickServer();
            mc.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            mc.gui.drawScreen((int) mc.mouseHandler.guiX(), (int) mc.mouseHandler.guiY()); // a frame, as the game renders after its ticks
        }
    }

    private static Item held() { return me.getMainHandItem().getItem(); }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    /** The open screen, drawn first: the game draws a frame between any two inputs. */
    private static Screen screen() {
        if (mc.gui.screen() == null) throw new IllegalArgumentException("no screen is open");
        mc.gui.drawScreen((int) mc.mouseHandler.guiX(), (int) mc.mouseHandler.guiY());
        return mc.gui.screen();
    }

    /** A key mapping by its name, or by the key a player presses (a letter, digit or ESCAPE...). */
    private static KeyMapping key(String name) {
        for (KeyMapping k : KeyMapping.ALL) if (k.getName().equals(name)) return k;
        int code = code(name);
        for (KeyMapping k : KeyMapping.ALL) if (k.keyCode() == code) return k;
        throw new IllegalArgumentException("no key mapping for " + name + " (GLFW " + code + ")");
    }

    private static int code(String name) {
        String k = name.toUpperCase();
        // A single character maps to its upper-case char code, so e gives 69, the GLFW code for E.
        // Longer names go through KEYS, and an unknown name gives -1, which key then reports in
        // its error.
        return k.length() == 1 ? k.charAt(0) : KEYS.getOrDefault(k, -1);
    }

    private static void give(String id, int count) {
        // An id without a colon is looked up in the mod's namespace first, then under minecraft.
        // After adding, the stack is selected only if an equal item sits in the hotbar (slots 0 to
        // 8), and the last such slot wins.
        Identifier name = Identifier.tryParse(id.contains(":") ? id : SlitMod.MODID + ":" + id);
        Item item = BuiltInRegistries.ITEM.getValue(name);
        if (item == null) item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", id));
        if (item == null) throw new IllegalArgumentException("no item " + id);
        me.addItem(new ItemStack(item, count));
        Inventory inv = me.getInventory();
        for (int i = 0; i < 9; i++) if (inv.getItem(i).getItem() == item) inv.setSelectedSlot(i);
        System.out.println("[give] " + me.getMainHandItem() + " in hand");
    }

    private static Entity entity(String which) {
        for (Entity e : near(64)) {
            if (String.valueOf(e.getId()).equals(which) || e.getName().getString().equalsIgnoreCase(which)
                    || e.getType().toString().endsWith(":" + which)) return e;
        }
        throw new IllegalArgumentException("no entity " + which + " near " + me.getName().getString());
    }

    private static List<Entity> near(double r) {
        return me.level().entities().stream().filter(e -> e != me && e.distanceTo(me) <= r)
                .sorted(Comparator.comparingDouble(e -> e.distanceTo(me))).toList();
    }

    private static String describe(Entity e) {
        String s = String.format("%d %s \"%s\" at %.1f %.1f %.1f",
                e.getId(), e.getType(), e.getName().getString(), e.getX(), e.getY(), e.getZ());
        return e instanceof LivingEntity l ? s + String.format(" health %.1f/%.1f", l.getHealth(), l.getMaxHealth()) : s;
    }

    private static void where() {
        System.out.println("[where] " + me.getName().getString() + " in " + me.level().dimension().identifier() + " "
                + describe(me).replaceFirst("^.*\" ", ""));
        StringBuilder fx = new StringBuilder();
        for (MobEffectInstance e : me.getActiveEffects()) {
            fx.append(' ').append(BuiltInRegistries.byKey(Registries.MOB_EFFECT).getKey(e.getEffect().value()))
                    .append(" x").append(e.getAmplifier() + 1).append(" (").append(e.getDuration()).append(')');
        }
        System.out.println("[where] effects:" + (fx.length() == 0 ? " none" : fx));
        Inventory inv = me.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            String selected = i == inv.getSelectedSlot() ? "*" : "";
            if (!inv.getItem(i).isEmpty()) System.out.println("[where] slot " + i + selected + " " + inv.getItem(i));
        }
    }

    private static void print(String title, GuiGraphicsExtractor g) {
        System.out.println("[" + title + "]");
        g.drawn.forEach(d -> System.out.println("  " + d));
    }

    private static void render(Entity e) {
        EntityRenderer<Entity, ?> r = renderers.get(e.getType());
        if (r == null) return;
        SubmitNodeCollector out = new SubmitNodeCollector();
        submit(r, e, out);
        System.out.println("[render] " + describe(e));
        out.submitted.forEach(s -> System.out.println("  " + s));
    }

    private static <S extends EntityRenderState> void submit(
            EntityRenderer<Entity, S> r, Entity e, SubmitNodeCollector out) {
        r.submit(r.createRenderState(e, 0f), new PoseStack(), out, new CameraRenderState());
    }

    /** The client's player as the avatar renderer draws it (RenderPlayerEvent), then its bare first-person right arm. */
    private static void renderPlayer() {
        LocalPlayer p = mc.player;
        AvatarRenderState st = new AvatarRenderState();
        st.id = p.getId();
        st.ageInTicks = p.tickCount;
        st.bodyRot = p.yBodyRot;
        st.isCrouching = p.server.isShiftKeyDown();
        st.rightHandItemState.stack = p.getMainHandItem();
        avatarModifiers.forEach(m -> m.accept(p, st));
        SubmitNodeCollector out = new SubmitNodeCollector();
        if (!NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre<>(st, new PoseStack(), out)).isCanceled())
            out.submitted.add("vanilla player model");
        ModelPart arm = new ModelPart(List.of(), Map.of());
        arm.setInitialPose(PartPose.offset(-5, 2, 0));
        if (!NeoForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), out, 0xF000F0, HumanoidArm.RIGHT, arm)).isCanceled())
            out.submitted.add("vanilla arm");
        System.out.println("[render] " + describe(p));
        out.submitted.forEach(s -> System.out.println("  " + s));
    }

    @SuppressWarnings("unchecked")
    private static EntityRenderer<Entity, ?> cast(EntityRenderer<?, ?> r) { return (EntityRenderer<Entity, ?>) r; }
}
