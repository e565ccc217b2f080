/*
 * Runs an automated in-game check on the client tick. Once the title screen appears, it creates a
 * fresh survival world. When the player and the integrated server exist, it builds one queue of
 * timed steps and plays them one at a time. Each step runs on the client thread and usually hands
 * work to the server thread through server() or cmd(), takes screenshots with shot(), or polls
 * server state through until(). buildScript() picks the script once from the part property, and
 * every script ends with a step that stops the client. All progress lives in static fields that
 * are never reset.
 */
package sai.slitmod.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;

import sai.slitmod.SlitMod;
import sai.slitmod.entity.GeoMob;
import sai.slitmod.entity.Infected;
import sai.slitmod.entity.Prop;
import sai.slitmod.entity.boss.KingSporecula;
import sai.slitmod.reg.ModItems;
import sai.slitmod.rpg.Expedition;
import sai.slitmod.rpg.Foe;
import sai.slitmod.rpg.Heroes;
import sai.slitmod.rpg.Jobs;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.RpgData;
import sai.slitmod.rpg.Virus;
import sai.slitmod.rpg.Zone;
import sai.slitmod.smoke.Smoke;
import sai.slitmod.smoke.SmokeForm;
import sai.slitmod.world.Sanctum;

/**
 * Dev-only self-test: {@code -Dslitmod.selftest=true} creates a fresh survival world from the
 * title screen, runs a scripted sequence of commands and server actions, screenshots each beat,
 * and quits. {@code -Dslitmod.selftest.part} picks one of the partial scripts instead.
 */
public final class SelfTest {
    /**
     * Read once, when the class loads, from the JVM system property. Boolean.getBoolean is true
     * only when the property text equals true, ignoring case, so an absent property leaves it
     * false.
     */
    public static final boolean ENABLED = Boolean.getBoolean("slitmod.selftest");
    /** The world slot shared by every run — created fresh each time. */
    private static final String WORLD = "slitmod_selftest";

    /**
     * Entity ids in the slitmod namespace. The default script summons each one in this order as
     * slitmod:<id> and photographs it four times.
     */
    private static final String[] CREATURES = {"slit", "blade", "hooded_stranger", "nightwood",
            "oculaspora", "mother_eye", "chibbie", "bbk", "toy_pierce", "true_pierce", "piercex",
            "baine", "haxbe", "regret"};

    /**
     * One scripted beat: run executes on the client thread, then delay ticks are skipped. A delay
     * of d therefore starts the next step d + 1 ticks later, as traced in tick.
     */
    private record Step(int delay, Consumer<Minecraft> run) {
    }

    /**
     * Pending steps, taken from the front by tick. then() appends at the back, while until() puts
     * its retries back at the front, so a pending check runs before anything queued behind it.
     */
    private static final Deque<Step> SCRIPT = new ArrayDeque<>();
    /**
     * Set when world creation is requested, so createFreshLevel is called a single time even if
     * the title screen is still shown on later ticks.
     */
    private static boolean started;
    /**
     * Set once buildScript has filled SCRIPT. Before that, any open screen holds back the start;
     * afterwards, screens opened by the script no longer block it.
     */
    private static boolean scripted;
    /**
     * Ticks left to skip before the next step. tick post-decrements it, so it ends at -1 when a
     * step fires.
     */
    private static int wait;
    /**
     * Block-centred X and Z where the default script started, used by home() as the return point.
     * Only the default script sets them; other scripts leave them at 0.
     */
    private static double px;
    private static double pz;

    private SelfTest() {
    }

    /** Called every client tick; starts from the title screen, then plays the script step by step. */
    public static void tick(Minecraft mc) {
        // First phase: wait for the title screen and request the new world once. Every tick
        // returns here until that has happened.
        if (!started) {
            if (mc.gui.screen() instanceof TitleScreen title) {
                started = true;
                SlitMod.LOGGER.info("SELFTEST creating world");
                // Survival on normal difficulty. The fixed seed in WorldOptions below makes the
                // terrain repeat from run to run.
                LevelSettings settings = new LevelSettings("SlitMod SelfTest", GameType.SURVIVAL,
                        new LevelSettings.DifficultySettings(Difficulty.NORMAL, false, false),
                        true, WorldDataConfiguration.DEFAULT);
                mc.createWorldOpenFlows().createFreshLevel(WORLD, settings,
                        new WorldOptions(20261012L, true, false), WorldPresets::createNormalWorldDimensions,
                        title);
            }
            return;
        }
        // Second phase: wait until the client level, the client player and the integrated server
        // all exist, because any of them can still be null while the world loads.
        if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) {
            return;
        }
        // Before the script exists, any open screen delays the start.
        if (mc.gui.screen() != null && !scripted) {
            return;
        }
        // Builds the script once and sets wait to 80. With the post-decrement below, the first
        // step runs 81 ticks later.
        if (!scripted) {
            scripted = true;
            wait = 80;
            buildScript();
            return;
        }
        // Trace with wait = 2: this tick sees 2 and returns, the next sees 1 and returns, and the
        // third sees 0, falls through and leaves wait at -1. The step that runs then resets wait
        // to its own delay.
        if (wait-- > 0) {
            return;
        }
        // An empty queue makes every later tick do nothing.
        Step step = SCRIPT.poll();
        if (step == null) {
            return;
        }
        // A step that throws on the client thread is logged and skipped, and its delay still
        // applies, so the timing of later steps is kept. Exceptions on the server thread are
        // caught in server() instead.
        try {
            step.run.accept(mc);
        } catch (RuntimeException e) {
            SlitMod.LOGGER.error("SELFTEST step failed", e);
        }
        wait = step.delay;
    }

    /**
     * waitAfter is the pause after run, not before it.
     */
    private static void then(int waitAfter, Consumer<Minecraft> run) {
        SCRIPT.add(new Step(waitAfter, run));
    }

    /**
     * Queues run as a task on the integrated server's thread and returns at once. Its effects show
     * up only on later ticks; the step's delay is what gives the server time. tick checks that the
     * server exists before any step runs.
     */
    private static void server(Minecraft mc, Consumer<net.minecraft.client.server.IntegratedServer> run) {
        var server = mc.getSingleplayerServer();
        // The catch sits here because the task runs on the server thread, outside the try in tick.
        server.execute(() -> {
            try {
                run.accept(server);
            } catch (RuntimeException e) {
                SlitMod.LOGGER.error("SELFTEST server action failed", e);
            }
        });
    }

    /**
     * All commands from one call run in order inside a single server task. The source stack has
     * its output suppressed.
     */
    private static void cmd(Minecraft mc, String... commands) {
        server(mc, server -> {
            for (String c : commands) {
                server.getCommands().performPrefixedCommand(
                        server.createCommandSourceStack().withSuppressedOutput(), c);
            }
        });
    }

    /**
     * Writes name.png through the platform's screenshot helper, relative to the game directory.
     * The callback only logs the name.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                message -> SlitMod.LOGGER.info("SELFTEST screenshot {}", name));
    }

    /**
     * Returns the first online player. In this singleplayer world that is the only one. An empty
     * list throws, and server() logs the error.
     */
    private static net.minecraft.server.level.ServerPlayer player(
            net.minecraft.client.server.IntegratedServer server) {
        return server.getPlayerList().getPlayers().get(0);
    }

    private static String home() {
        return String.format(Locale.ROOT, "tp @p %.1f 201 %.1f 0 8", px, pz);
    }

    /**
     * The RPG go-through (run with {@code -Dslitmod.selftest.part=rpg}): the lab and its tabs,
     * the intro, the blade and raid events, the Sanctum, every hero, an expedition with its
     * bestiary, weapons and extraction, then a boss contract.
     */
    private static void rpgScript() {
        // Setup: fixed daytime, clear weather, strong resistance and saturation, then the mod's
        // unlock and grant commands run as the player through execute as @p.
        then(10, mc -> cmd(mc, "time set 6000", "weather clear",
                "effect give @a minecraft:resistance infinite 255 true",
                "effect give @a minecraft:saturation infinite 0 true",
                "execute as @p run slit unlock", "execute as @p run slit grant 50000"));
        // The long pauses after each teleport give chunks and entities time to reach the client
        // before the next screenshot.
        then(60, mc -> server(mc, s -> Rpg.toLab(player(s))));
        then(100, mc -> shot(mc, "rpg_lab_arrive"));
        // Walk the room: centre-back view, then the windows left and right.
        double[][] views = {{0.5, 68, 14.5, 180, 22}, {-9.5, 67, 3.5, -120, 20},
                {9.5, 67, 3.5, 120, 20}, {0.5, 66, -4.5, 180, 10}};
        // Each row of views is x, y, z, yaw, pitch for an absolute teleport in the lab. v and n
        // are copied into locals because lambdas can only capture effectively final values.
        for (int i = 0; i < views.length; i++) {
            double[] v = views[i];
            int n = i;
            then(30, mc -> server(mc, s -> {
                var p = player(s);
                // An empty relative set makes every coordinate and angle absolute.
                p.teleportTo(p.level(), v[0], v[1], v[2], java.util.Set.of(),
                        (float) v[3], (float) v[4], false);
            }));
            then(10, mc -> shot(mc, "rpg_lab_view" + n));
        }
        // Opens the lab screen on each tab index from 0 to 11 in turn and captures each one.
        for (int t = 0; t < 12; t++) {
            int tab = t;
            then(25, mc -> mc.gui.setScreen(new LabScreen(tab)));
            then(10, mc -> shot(mc, "rpg_menu_" + tab));
        }
        // Keyboard navigation: open on tab 1 and press the key three times.
        then(10, mc -> mc.gui.setScreen(new LabScreen(1)));
        // Sends three key events with the same key code straight to the open screen. If no screen
        // is open, s is null and the call throws; tick logs the error and the script goes on.
        then(10, mc -> {
            Screen s = mc.gui.screen();
            for (int i = 0; i < 3; i++) {
                s.keyPressed(new KeyEvent(258, 0, 0));
            }
        });
        then(10, mc -> shot(mc, "rpg_menu_keyboard"));
        // Closes the lab menu before the intro opens its own screen.
        then(10, mc -> mc.gui.setScreen(null));

        // The intro cinematic (city -> lab -> throne), then skip out of it.
        then(10, mc -> mc.gui.setScreen(new IntroScreen()));
        // The number on each shot is the pause after it. The city shot runs 11 ticks after the
        // intro opens, the lab shot 221 ticks later, and the throne shot 501 ticks after that.
        then(220, mc -> shot(mc, "rpg_intro_city"));
        then(500, mc -> shot(mc, "rpg_intro_lab"));
        then(340, mc -> shot(mc, "rpg_intro_throne"));
        // Sends one key event if a screen is still open. The log then names whatever screen
        // remains, or null.
        then(10, mc -> {
            Screen s = mc.gui.screen();
            if (s != null) {
                s.keyPressed(new KeyEvent(257, 0, 0));
            }
            SlitMod.LOGGER.info("SELFTEST intro skipped: screen now {}", mc.gui.screen());
        });

        // The blade event, triggered by command.
        then(10, mc -> cmd(mc, "slit blade"));
        then(60, mc -> shot(mc, "rpg_lab_blade"));

        // The raid, then clear the raiders by hand so the world stays clean.
        then(10, mc -> cmd(mc, "slit raid"));
        then(200, mc -> shot(mc, "rpg_lab_raid"));
        // Discards every Infected within 80 blocks of the player's box, not only the raid's
        // spawns, and logs how many were removed.
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            int n = 0;
            for (var inf : p.level().getEntitiesOfClass(Infected.class, p.getBoundingBox().inflate(80))) {
                inf.discard();
                n++;
            }
            SlitMod.LOGGER.info("SELFTEST raid: cleared {} raiders", n);
        }));

        // The Sanctum: arrive, look around, count the props and people.
        then(20, mc -> server(mc, s -> Sanctum.enter(player(s))));
        then(120, mc -> shot(mc, "rpg_sanctum_arrive"));
        // Raises the view 6 blocks and moves it 4 blocks toward +Z, facing yaw 180 with a
        // 25-degree downward pitch.
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            p.teleportTo(p.level(), p.getX(), p.getY() + 6, p.getZ() + 4,
                    java.util.Set.of(), 180.0f, 25.0f, false);
        }));
        then(30, mc -> shot(mc, "rpg_sanctum_view"));
        // Only the number of Prop entities within 80 blocks is used; the loop variable itself is
        // not read. The return to the lab happens in the same server task, after the count.
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            int n = 0;
            for (var prop : p.level().getEntitiesOfClass(sai.slitmod.entity.Prop.class,
                    p.getBoundingBox().inflate(80))) {
                n++;
            }
            SlitMod.LOGGER.info("SELFTEST sanctum: {} props/people", n);
            Rpg.toLab(p); // back to the lab before the picks
        }));

        // Every hero: pick it, stand on the stage spot, photograph it from the front.
        then(60, mc -> {});
        // Front third-person view, so each hero's model faces the camera at the fixed stage spot.
        then(10, mc -> mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT));
        // One pick-and-shot pair for each Hero constant, in declaration order. Each pick passes
        // the hero's id to the hero.pick action.
        for (var h : sai.slitmod.rpg.Hero.values()) {
            then(12, mc -> server(mc, s -> {
                var p = player(s);
                Rpg.action(p, "hero.pick", h.id, 0);
                p.teleportTo(p.level(), 0.5, 64, 8.5, java.util.Set.of(), 180f, 0f, false);
            }));
            then(14, mc -> shot(mc, "rpg_hero_" + h.id));
        }
        // Returns to first person and picks the slit hero again before the expedition below.
        then(10, mc -> {
            mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
            server(mc, s -> Rpg.action(player(s), "hero.pick", "slit", 0));
        });

        // An expedition to drowned_outskirts, with a row of infected in front of us.
        then(40, mc -> server(mc, s -> Expedition.launch(player(s), Zone.of("drowned_outskirts"), 0)));
        then(160, mc -> shot(mc, "rpg_exp_land"));
        // Logs the contract title and zone name of the launched expedition, or placeholders when
        // Expedition.of finds none.
        then(20, mc -> server(mc, s -> {
            var p = player(s);
            var ex = Expedition.of(p);
            SlitMod.LOGGER.info("SELFTEST expedition {} on {}",
                    ex == null ? "MISSING" : ex.contract.title(),
                    ex == null ? "-" : ex.zone.name);
            // The bestiary: up to twelve infected, frozen, lined up in two rows.
            int i = 0;
            // Skips DUMMY entries and, once twelve foes are placed, every later entry. The loop
            // still walks the whole list.
            for (var foe : Foe.ALL) {
                if (foe.is("DUMMY") || i >= 12) {
                    continue;
                }
                // Column i % 6 gives X offsets -9, -5.5, -2, 1.5, 5 and 8.5 from the player. Row i
                // / 6 gives Z offsets -7 and -11.
                double x = p.getX() - 9 + (i % 6) * 3.5;
                double z = p.getZ() - 7 - (i / 6) * 4;
                // The foe comes from the index formula: 1 + (i * 3) % (size - 1) stays within 1 to
                // size - 1, so index 0 is never spawned. With 10 foes, i = 0, 1, 2, 3 gives 1, 4,
                // 7, 1.
                var mob = Infected.spawn(p.level(), Foe.ALL.get(1 + (i * 3) % (Foe.ALL.size() - 1)),
                        new net.minecraft.world.phys.Vec3(x, p.getY() + 1, z), ex, 1.0);
                // spawn can return null; only a real mob is frozen with no AI so the row holds
                // still for the bestiary shot.
                if (mob != null) {
                    mob.setNoAi(true);
                }
                i++;
            }
            // Face the row.
            p.teleportTo(p.level(), p.getX(), p.getY() + 0.2, p.getZ(),
                    java.util.Set.of(), 180f, 10f, false);
        }));
        then(40, mc -> shot(mc, "rpg_exp_bestiary"));
        // Unfreeze the row, then fire the hero's signature weapon.
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            // Walks every entity in the level, not only the row, and clears no-AI on each
            // Infected, before firing the current hero's signature.
            for (var e : p.level().getAllEntities()) {
                if (e instanceof Infected inf) {
                    inf.setNoAi(false);
                }
            }
            Heroes.signature(p);
        }));
        then(20, mc -> shot(mc, "rpg_exp_signature"));
        // Fire each listed weapon, switching to its hero first when needed.
        for (String id : new String[]{"slit_katana", "slit_smoke_launcher", "slit_shadow_scythe",
                "felix_drone_swarm", "paneer_tripod_turret"}) {
            // Switches hero only when the weapon belongs to another hero. It then fires the weapon
            // through Arsenal.use and logs the cooldown that call returns.
            then(25, mc -> server(mc, s -> {
                var p = player(s);
                var w = sai.slitmod.rpg.Weapon.of(id);
                if (w.hero != Rpg.data(p).hero()) {
                    Rpg.action(p, "hero.pick", w.hero.id, 0);
                }
                int cd = sai.slitmod.rpg.Arsenal.use(p.level(), p, w);
                SlitMod.LOGGER.info("SELFTEST weapon {} -> cooldown {}", id, cd);
            }));
        }
        then(10, mc -> shot(mc, "rpg_exp_weapons"));
        // Stand beside the expedition's exit spot.
        then(20, mc -> server(mc, s -> {
            var p = player(s);
            var ex = Expedition.of(p);
            if (ex == null) {
                return;
            }
            // Block-to-chunk conversion by arithmetic shift, which floors: x = -37 gives chunk -3
            // and x = 40 gives 2. Loading the chunk first makes the heightmap lookup see the real
            // terrain.
            var at = ex.exitSpot();
            p.level().getChunk(at.getX() >> 4, at.getZ() >> 4); // make sure the chunk is loaded
            // Stands one block above the highest motion-blocking non-leaf block, 3.5 blocks east
            // of the exit spot, facing yaw 90.
            int yy = p.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ());
            p.teleportTo(p.level(), at.getX() + 3.5, yy + 1, at.getZ() + 0.5,
                    java.util.Set.of(), 90f, 15f, false);
        }));
        // Five attempts, each 51 ticks after the previous one. Each attempt uses every extraction
        // prop in range and calls hurry on the expedition, so extraction keeps getting pushed even
        // if an earlier try did nothing. A shot is queued only after the second attempt.
        for (int attempt = 0; attempt < 5; attempt++) {
            int n = attempt;
            then(50, mc -> server(mc, s -> {
                var p = player(s);
                // The filter keeps only EXTRACT props within 48 blocks. With none in range, the
                // loop body never runs.
                for (var prop : p.level().getEntitiesOfClass(sai.slitmod.entity.Prop.class,
                        p.getBoundingBox().inflate(48), x -> x.kind() == sai.slitmod.entity.Prop.Kind.EXTRACT)) {
                    // Stand beside the extraction prop and use it.
                    p.teleportTo(p.level(), prop.getX() + 2.5, prop.getY(), prop.getZ() + 0.5,
                            java.util.Set.of(), 90f, 15f, false);
                    prop.use(p);
                    SlitMod.LOGGER.info("SELFTEST extraction called (try {})", n + 1);
                }
                // Keep pushing the expedition along.
                var ex = Expedition.of(p);
                if (ex != null) {
                    ex.hurry();
                }
            }));
            if (attempt == 1) {
                then(10, mc -> shot(mc, "rpg_exp_extracting"));
            }
        }
        // 121 ticks after the last attempt, logs whether the player is in the lab and reads the
        // n.extractions and scrap counters.
        then(120, mc -> server(mc, s -> {
            var p = player(s);
            var data = Rpg.data(p);
            SlitMod.LOGGER.info("SELFTEST after extraction: in lab {}, extractions {}, scrap {}",
                    Rpg.inLab(p), data.n("n.extractions"), data.n("scrap"));
        }));
        then(10, mc -> shot(mc, "rpg_extracted"));

        // The boss contract: fill the zone's boss meter, launch, then look at the arena.
        then(60, mc -> server(mc, s -> {
            var p = player(s);
            if (!Rpg.inLab(p)) {
                Rpg.toLab(p);
            }
        }));
        then(40, mc -> server(mc, s -> {
            var p = player(s);
            var z = Zone.of("drowned_outskirts");
            // Writes the zone's bossNeed value into the c.map.<zone id> entry, then launches with
            // contract index 2.
            Rpg.data(p).set("c.map." + z.id, z.bossNeed());
            Expedition.launch(p, z, 2); // BOSS contract
        }));
        then(160, mc -> server(mc, s -> {
            var p = player(s);
            var ex = Expedition.of(p);
            SlitMod.LOGGER.info("SELFTEST boss expedition {}", ex == null ? "MISSING" : ex.contract.title());
            // MapPlan.arena can return null, and then the player is not moved. Otherwise the
            // arena's chunk is loaded and the player stands 12.5 blocks south of it, facing north
            // (yaw 180).
            var arena = sai.slitmod.world.MapPlan.arena("drowned_outskirts");
            if (arena != null) {
                p.level().getChunk(arena.x() >> 4, arena.z() >> 4);
                int yy = p.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, arena.x(), arena.z());
                p.teleportTo(p.level(), arena.x() + 0.5, yy + 1, arena.z() + 12.5,
                        java.util.Set.of(), 180f, 10f, false);
            }
        }));
        then(200, mc -> shot(mc, "rpg_boss_arena"));
        // Counts KingSporecula entities and Infected with max health above 200 within 64 blocks.
        // && binds tighter than ||, so the health test applies only to Infected.
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            int n = 0;
            for (var e : p.level().getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                    p.getBoundingBox().inflate(64))) {
                if (e instanceof KingSporecula || e instanceof Infected inf && inf.getMaxHealth() > 200) {
                    n++;
                }
            }
            SlitMod.LOGGER.info("SELFTEST boss near the arena: {}", n);
        }));
        then(20, mc -> SlitMod.LOGGER.info("SELFTEST DONE (rpg)"));
        // Stops the client; the zero delay never comes into play.
        then(0, Minecraft::stop);
    }

    /** A real mouse click at a named Lab button's center, read from the screen's own
     *  layout — sent through the mouse handler, so it goes through every Screen
     *  override like a player's click. */
    private static void realClick(Minecraft mc, String label) {
        // Needs an open LabScreen, otherwise it logs and returns. lab.center gives the button
        // centre in GUI coordinates, or null when the current page has no button with that label.
        if (!(mc.gui.screen() instanceof LabScreen lab)) {
            SlitMod.LOGGER.info("SELFTEST real click {}: no Lab menu open", label);
            return;
        }
        double[] at = lab.center(label);
        if (at == null) {
            SlitMod.LOGGER.info("SELFTEST real click {}: no such button on page {}", label, lab.page());
            return;
        }
        // GUI px → real window px (events deliver the real ones).
        var w = mc.getWindow();
        // Scales GUI coordinates to window pixels. With a 1920-wide window and a GUI-scaled width
        // of 640, GUI x = 200 becomes 600.
        double px = at[0] * w.getScreenWidth() / w.getGuiScaledWidth();
        double py = at[1] * w.getScreenHeight() / w.getGuiScaledHeight();
        // Move there, settle, press and release.
        mc.mouseHandler.onMove(w.handle(), px, py, 0, 0);
        mc.mouseHandler.onMove(w.handle(), px, py, 0, 0);
        mc.mouseHandler.onButton(w.handle(), new net.minecraft.client.input.MouseButtonInfo(0, 0), 1);
        mc.mouseHandler.onButton(w.handle(), new net.minecraft.client.input.MouseButtonInfo(0, 0), 0);
        // Logs the rounded window position and, after the click, whether a LabScreen is still open
        // and on which page, or -1 if it closed.
        SlitMod.LOGGER.info("SELFTEST real click {} at {},{} -> menu {} page {}", label,
                (int) px, (int) py, mc.gui.screen() instanceof LabScreen ? "open" : "closed",
                mc.gui.screen() instanceof LabScreen open ? open.page() : -1);
    }

    /** Real clicks through the Lab flow (Workshop, Characters, Missions, LAUNCH), then a
     *  check that an expedition started. */
    private static void clicksScript() {
        // Only the setup this flow needs: daytime, resistance and unlock.
        then(10, mc -> cmd(mc, "time set 6000", "effect give @a minecraft:resistance infinite 255 true",
                "execute as @p run slit unlock"));
        then(60, mc -> server(mc, s -> Rpg.toLab(player(s))));
        then(80, mc -> mc.gui.setScreen(new LabScreen(1)));
        // Each click depends on the page the previous click led to. A missing button is only
        // logged by realClick, and the script continues.
        then(20, mc -> realClick(mc, "Workshop"));
        then(20, mc -> shot(mc, "check_clicks_workshop"));
        then(20, mc -> realClick(mc, "Characters"));
        then(20, mc -> realClick(mc, "Missions"));
        then(20, mc -> shot(mc, "check_clicks_missions"));
        then(10, mc -> realClick(mc, "LAUNCH"));
        // 201 ticks after the LAUNCH click, checks on the server whether the player now has an
        // expedition.
        then(200, mc -> server(mc, s -> {
            var ex = Expedition.of(player(s));
            SlitMod.LOGGER.info("SELFTEST after real LAUNCH click: expedition {}",
                    ex == null ? "NONE" : ex.zone.name);
        }));
        then(10, mc -> shot(mc, "check_clicks_launched"));
        then(20, mc -> SlitMod.LOGGER.info("SELFTEST DONE (clicks)"));
        then(0, Minecraft::stop);
    }

    /** Hold each listed item and photograph it first-person, from the front and from the
     *  back, as held_<item>_<view>.png. Override the list with -Dslitmod.selftest.items=. */
    private static void weaponsScript() {
        then(10, mc -> cmd(mc, "time set 6000", "effect give @a minecraft:resistance infinite 255 true"));
        then(60, mc -> server(mc, s -> Rpg.toLab(player(s))));
        then(80, mc -> server(mc, s -> {
            var p = player(s);
            p.teleportTo(p.level(), 0.5, 64, 8.5, java.util.Set.of(), 180, 10, false);
        }));
        // Comma-separated item ids, read when the script is built. The default lists one vanilla
        // sword and four mod items.
        String list = System.getProperty("slitmod.selftest.items",
                "minecraft:diamond_sword,"
                        + "slitmod:slit_katana,"
                        + "slitmod:mason_assault_rifle,"
                        + "slitmod:slit_revenant_revolver,"
                        + "slitmod:felix_photon_sniper");
        // Hide the HUD so the held item reads clearly.
        then(10, mc -> {
            // Toggles only when the HUD is visible, so it ends up hidden whatever its earlier
            // state.
            if (!mc.gui.hud.isHidden()) {
                mc.gui.hud.toggle();
            }
        });
        for (String item : list.split(",")) {
            // Drops the namespace for the file names: slitmod:slit_katana becomes slit_katana. An
            // id without a colon gets indexOf -1 and is used whole.
            String name = item.substring(item.indexOf(':') + 1);
            then(10, mc -> {
                mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
                // The slot is replaced by a server command, so the item shows in hand only after
                // the pause that follows.
                cmd(mc, "item replace entity @p weapon.mainhand with " + item);
            });
            // Before each of the three shots, any screen is closed so only the world is captured.
            // The views run first person, then third-person front, then third-person back.
            then(50, mc -> mc.gui.setScreen(null));
            then(2, mc -> shot(mc, "held_" + name + "_first"));
            then(10, mc -> mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT));
            then(30, mc -> mc.gui.setScreen(null));
            then(2, mc -> shot(mc, "held_" + name + "_front"));
            then(10, mc -> mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK));
            then(30, mc -> mc.gui.setScreen(null));
            then(2, mc -> shot(mc, "held_" + name + "_back"));
        }
        // Turns the HUD back on only if it is still hidden.
        then(10, mc -> {
            if (mc.gui.hud.isHidden()) {
                mc.gui.hud.toggle();
            }
        });
        then(20, mc -> SlitMod.LOGGER.info("SELFTEST DONE (weapons)"));
        then(0, Minecraft::stop);
    }

    /** The jobs: stand in the Sanctum, list its props, talk to Chucky to open the job
     *  screen, then work the dummy job. Run with {@code -Dslitmod.selftest.part=jobs}. */
    private static void jobsScript() {
        then(10, mc -> cmd(mc, "time set 6000", "effect give @a minecraft:resistance infinite 255 true"));
        then(60, mc -> server(mc, s -> sai.slitmod.world.Sanctum.enter(player(s))));
        // Lists every Prop inside a fixed box from -60 to 60 on X and Z and 40 to 120 on Y. It
        // logs their kinds with the dimension and block position, then stands 3 blocks west of a
        // Chucky prop facing east (yaw -90) and talks once.
        then(160, mc -> server(mc, s -> {
            var p = player(s);
            var props = p.level().getEntitiesOfClass(sai.slitmod.entity.Prop.class,
                    new net.minecraft.world.phys.AABB(-60, 40, -60, 60, 120, 60));
            StringBuilder kinds = new StringBuilder();
            for (var prop : props) {
                kinds.append(prop.kind()).append(' ');
            }
            SlitMod.LOGGER.info("SELFTEST in {} at {}: props {}", p.level().dimension().identifier(),
                    p.blockPosition(), kinds);
            for (var prop : props) {
                if (prop.kind() == sai.slitmod.entity.Prop.Kind.CHUCKY) {
                    p.teleportTo(p.level(), prop.getX() - 3, prop.getY(), prop.getZ(),
                            java.util.Set.of(), -90f, 5f, false);
                    boolean talked = sai.slitmod.world.Sanctum.talk(p, prop);
                    SlitMod.LOGGER.info("SELFTEST talked to Chucky: {}", talked);
                    // Stops after the first Chucky found, so no other prop is talked to.
                    return;
                }
            }
        }));
        // The talk should have opened the job screen; if not, open it through the cue.
        then(30, mc -> {
            SlitMod.LOGGER.info("SELFTEST job screen open: {}", mc.gui.screen() instanceof JobScreen);
            if (!(mc.gui.screen() instanceof JobScreen)) {
                // Fallback: cues the job screen directly with the dummy job's index from Jobs.
                Cues.cue("job", Jobs.index(Jobs.of("dummy")));
            }
        });
        then(20, mc -> shot(mc, "check_job_screen"));
        // Sends one key event to whatever screen is open, if any, before the dummy work begins.
        then(20, mc -> {
            if (mc.gui.screen() != null) {
                mc.gui.screen().keyPressed(new KeyEvent(257, 0, 0));
            }
        });
        // The dummy job: hit the dummy a dozen times, then look at the HUD tracker.
        then(30, mc -> server(mc, s -> {
            // Twelve hits in one server task, then logs whether the dummy job is on and the
            // sq.dummy counter.
            var p = player(s);
            for (int i = 0; i < 12; i++) {
                sai.slitmod.world.Sanctum.dummyHit(p);
            }
            SlitMod.LOGGER.info("SELFTEST dummy job on: {}, hits {}",
                    sai.slitmod.rpg.Jobs.on(Rpg.data(p), sai.slitmod.rpg.Jobs.of("dummy")), Rpg.data(p).n("sq.dummy"));
        }));
        then(40, mc -> shot(mc, "check_job_tracker"));
        then(20, mc -> SlitMod.LOGGER.info("SELFTEST DONE (jobs)"));
        then(0, Minecraft::stop);
    }

    /** The swamp expedition: land, look from above, check the border, night vision at
     *  night and the foes around. Run with {@code -Dslitmod.selftest.part=swamp}. */
    private static void swampScript() {
        then(10, mc -> cmd(mc, "time set 6000", "weather clear",
                "effect give @a minecraft:resistance infinite 255 true", "execute as @p run slit unlock"));
        then(60, mc -> server(mc, s -> Rpg.toLab(player(s))));
        then(60, mc -> server(mc, s -> Expedition.launch(player(s), Zone.of("drowned_outskirts"), 0)));
        // A 200-tick pause after the launch before the landing shot.
        then(120 + 80, mc -> shot(mc, "check_swamp_land"));
        // Fly up for a view from above, remembering where we stood.
        double[] ground = new double[3];
        // ground is an array so the server-thread lambda can store the position for a later step
        // to read. Steps run in order, so it is filled before it is read.
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            ground[0] = p.getX();
            ground[1] = p.getY();
            ground[2] = p.getZ();
            // Grants flight, turns it on and syncs the abilities to the client, so the player
            // hangs 45 blocks up instead of falling.
            p.getAbilities().mayfly = true;
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
            p.teleportTo(p.level(), p.getX(), p.getY() + 45, p.getZ(), java.util.Set.of(), 135, 50, false);
            SlitMod.LOGGER.info("SELFTEST swamp border {}", p.level().getWorldBorder().getSize());
        }));
        then(120, mc -> shot(mc, "check_swamp_above"));
        // Returns to the stored spot, 0.2 above it, and turns flying off; mayfly stays set.
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            p.teleportTo(p.level(), ground[0], ground[1] + 0.2, ground[2],
                    java.util.Set.of(), 135, 5, false);
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
            SlitMod.LOGGER.info("SELFTEST back on the ground; expedition {}", Expedition.of(p) != null);
        }));
        // Night vision only at night.
        then(10, mc -> cmd(mc, "time set 18000"));
        // Reads the night-vision effect on the client player 161 ticks after the clock moves to
        // night, then takes the night shot.
        then(160, mc -> {
            var p = mc.player;
            SlitMod.LOGGER.info("SELFTEST night vision at night: {}",
                    p.hasEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION));
            shot(mc, "check_swamp_night");
        });
        // Logs the server side for comparison: overworld clock, the mod's isNight for this level,
        // isBrightOutside and the server-side effect. It then logs each Infected within 80 blocks
        // with its foe id, max health and attack damage.
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            SlitMod.LOGGER.info("SELFTEST night? overworld clock {}, isNight {}, map bright {}, server effect {}",
                    s.overworld().getOverworldClockTime(),
                    sai.slitmod.world.BladeVisits.isNight(p.level()),
                    p.level().isBrightOutside(),
                    p.hasEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION));
            // The foes around: id, health, damage.
            for (var inf : p.level().getEntitiesOfClass(Infected.class,
                    p.getBoundingBox().inflate(80))) {
                SlitMod.LOGGER.info("SELFTEST swamp foe {} health {} damage {}", inf.foe.id,
                        inf.getMaxHealth(), inf.getAttributeValue(
                                net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
            }
        }));
        then(20, mc -> SlitMod.LOGGER.info("SELFTEST DONE (swamp)"));
        then(0, Minecraft::stop);
    }

    /** The mine side quest: the tunnel and the cave, Josiah's ore order, digging the ores
     *  nearby, then selling them back to him. Run with {@code -Dslitmod.selftest.part=mine}. */
    private static void mineScript() {
        then(10, mc -> cmd(mc, "time set 6000", "effect give @a minecraft:resistance infinite 255 true",
                "gamemode survival @a"));
        then(60, mc -> server(mc, s -> Sanctum.enter(player(s))));
        // Fixed Sanctum spots: the tunnel at x -30.5 and, next, the cave at x -48.5, both facing
        // yaw 90.
        then(100, mc -> server(mc, s -> {
            var p = player(s);
            p.teleportTo(p.level(), -30.5, 64, 0.5, java.util.Set.of(), 90f, 5f, false);
        }));
        then(60, mc -> shot(mc, "check_mine_tunnel"));
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            p.teleportTo(p.level(), -48.5, 64, 0.5, java.util.Set.of(), 90f, 10f, false);
        }));
        then(60, mc -> shot(mc, "check_mine_cave"));
        // Talk to Josiah, take the ore order, dig, then sell to him.
        then(10, mc -> server(mc, s -> {
            // Talks to every JOSIAH prop in the box X -80 to -30, Y 50 to 90, Z -20 to 20 and logs
            // the sq.pick flag. It then accepts the ore order whether or not a Josiah was found.
            // scrap is kept for the before-and-after log.
            var p = player(s);
            RpgData data = Rpg.data(p);
            for (var prop : p.level().getEntitiesOfClass(Prop.class, new AABB(-80, 50, -20, -30, 90, 20),
                    x -> x.kind() == Prop.Kind.JOSIAH)) {
                Sanctum.talk(p, prop);
                SlitMod.LOGGER.info("SELFTEST Josiah found; pick given {}", data.has("sq.pick"));
            }
            Sanctum.accept(p, "ore");
            int scrap = data.n("scrap");
            // Dig up to 14 ores in the cave, pick in hand, standing by each one.
            int dug = 0;
            // Scans X -76 to -36, Y 64 to 72 and Z -13 to 13 in that nesting order. Every loop
            // level also stops once 14 ores have broken.
            for (int x = -76; x <= -36 && dug < 14; x++) {
                for (int y = 64; y <= 72 && dug < 14; y++) {
                    for (int z = -13; z <= 13 && dug < 14; z++) {
                        BlockPos at = new BlockPos(x, y, z);
                        BlockState st = p.level().getBlockState(at);
                        if (st.is(Blocks.IRON_ORE) || st.is(Blocks.GOLD_ORE) || st.is(Blocks.COPPER_ORE)
                                || st.is(Blocks.COAL_ORE) || st.is(Blocks.DIAMOND_ORE)) {
                            // Puts a new iron pickaxe in the main hand before each break. The
                            // player stands on the ore's column one block below it, but never
                            // below y 64: an ore at y 70 puts the player at 69, one at y 64 at 64.
                            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
                            p.teleportTo(p.level(), x + 0.5, Math.max(64, y - 1), z + 0.5,
                                    java.util.Set.of(), 0f, 0f, false);
                            // Only a true result from destroyBlock counts toward the 14.
                            if (p.gameMode.destroyBlock(at)) {
                                dug++;
                            }
                        }
                    }
                }
            }
            // Logs the sq.ore counter against 12 and the raw iron, gold, copper and diamonds in
            // the inventory.
            SlitMod.LOGGER.info("SELFTEST dug {} ores; order {}/12; carrying iron {} gold {} copper {} diamond {}",
                    dug, data.n("sq.ore"),
                    p.getInventory().countItem(Items.RAW_IRON),
                    p.getInventory().countItem(Items.RAW_GOLD),
                    p.getInventory().countItem(Items.RAW_COPPER),
                    p.getInventory().countItem(Items.DIAMOND));
            // Moves back near Josiah and talks twice to each JOSIAH prop in the same box. The log
            // compares scrap before and after, with the order counter.
            p.teleportTo(p.level(), -52.5, 64, 2.5, java.util.Set.of(), 90f, 5f, false);
            for (var prop : p.level().getEntitiesOfClass(Prop.class, new AABB(-80, 50, -20, -30, 90, 20),
                    x -> x.kind() == Prop.Kind.JOSIAH)) {
                Sanctum.talk(p, prop);
                Sanctum.talk(p, prop);
            }
            SlitMod.LOGGER.info("SELFTEST scrap {} -> {}; order now {}",
                    scrap, data.n("scrap"), data.n("sq.ore"));
        }));
        then(40, mc -> shot(mc, "check_mine_sold"));
        then(20, mc -> SlitMod.LOGGER.info("SELFTEST DONE (mine)"));
        then(0, Minecraft::stop);
    }

    /** The server player, for the wait-loop conditions (which run on the client thread). */
    private static net.minecraft.server.level.ServerPlayer sp() {
        // Unlike player(), returns null instead of throwing when there is no server or no player,
        // so a condition can be checked at any time.
        var s = Minecraft.getInstance().getSingleplayerServer();
        return s == null || s.getPlayerList().getPlayers().isEmpty()
                ? null : s.getPlayerList().getPlayers().get(0);
    }

    /** Poll the live server until the condition holds, or log a failure once the budget
     *  runs out. */
    private static void until(String what, int budget, BooleanSupplier cond) {
        // left and self are one-element arrays so the lambda can decrement its own budget and
        // re-queue itself.
        int[] left = {budget};
        Step[] self = new Step[1];
        // The check repeats every 11 ticks, and each failure takes 10 from the budget. With budget
        // 300 it checks up to 30 times: the 30th failure brings left to 0, logs FAILED, and the
        // script then carries on with the next step.
        self[0] = new Step(10, mc -> {
            boolean now;
            try {
                now = cond.getAsBoolean();
            } catch (RuntimeException e) {
                // A condition that throws counts as not yet true.
                now = false;
            }
            if (now) {
                SlitMod.LOGGER.info("SELFTEST ok: {}", what);
            } else if ((left[0] -= 10) <= 0) {
                SlitMod.LOGGER.warn("SELFTEST FAILED waiting for: {}", what);
            } else {
                SCRIPT.addFirst(self[0]); // re-check next beat
            }
        });
        // Only this first queueing goes to the back; retries go to the front.
        SCRIPT.add(self[0]);
    }

    /** Run one virus level end to end: launch → first wave (+ shot) → skip to the end →
     *  the boss, if the level has one (with Mantis, both dreams), killed outright → the
     *  extraction pad (+ shot) → extracted. */
    private static void virusLevel(int arena, boolean mantis) {
        // Read when the script is built, to decide whether any boss steps are queued at all.
        var lv = Virus.LEVELS[arena];
        then(20, mc -> server(mc, s -> Virus.launch(player(s), arena)));
        // The Virus wave, boss, dream, phase and inRun reads all run on the client thread through
        // sp().
        until("virus " + arena + " first wave", 300, () -> Virus.wave(sp()) >= 1);
        then(80, mc -> shot(mc, "virus_" + arena + "_wave"));
        then(10, mc -> server(mc, s -> Virus.skipToEnd(player(s))));
        if (!lv.boss().isEmpty()) {
            until("virus " + arena + " boss up", 300, () -> Virus.boss(sp()) != null);
            then(40, mc -> shot(mc, "virus_" + arena + "_boss"));
            if (mantis) {
                // Mantis at 60% health starts the parkour dream.
                then(10, mc -> server(mc, s -> Virus.boss(player(s)).setHealth(
                        Virus.boss(player(s)).getMaxHealth() * 0.6f)));
                until("mantis dream one (parkour)", 200, () -> Virus.dream(sp()) == 1);
                then(30, mc -> shot(mc, "virus_dream_parkour"));
                // Stand on the checkpoint, then drop below it a few blocks along the run.
                then(10, mc -> server(mc, s -> {
                    // Stands on the parkour checkpoint. 21 ticks later the player is moved 12
                    // blocks below it and 5 blocks along +Z, and the log shows where the player
                    // ended up next to the checkpoint.
                    var c = sai.slitmod.world.VirusArenas.parkourCheckpoint();
                    player(s).teleportTo(player(s).level(), c.getX() + 0.5, c.getY(), c.getZ() + 0.5,
                            java.util.Set.of(), 0f, 0f, false);
                }));
                then(20, mc -> server(mc, s -> {
                    var c = sai.slitmod.world.VirusArenas.parkourCheckpoint();
                    player(s).teleportTo(player(s).level(), c.getX() + 0.5, c.getY() - 12, c.getZ() + 5.5,
                            java.util.Set.of(), 0f, 0f, false);
                }));
                then(20, mc -> server(mc, s -> SlitMod.LOGGER.info(
                        "SELFTEST after a fall past the checkpoint: at {} (checkpoint {})",
                        player(s).blockPosition(), sai.slitmod.world.VirusArenas.parkourCheckpoint())));
                // Take the other end: wake.
                then(10, mc -> server(mc, s -> {
                    // Teleports to the parkour end, then waits for dream to read 0.
                    var e = sai.slitmod.world.VirusArenas.parkourEnd();
                    player(s).teleportTo(player(s).level(), e.getX() + 0.5, e.getY(), e.getZ() + 0.5,
                            java.util.Set.of(), 0f, 0f, false);
                }));
                until("woke from the parkour", 200, () -> Virus.dream(sp()) == 0);
                // Mantis at 30% health starts the colours dream.
                then(10, mc -> server(mc, s -> Virus.boss(player(s)).setHealth(
                        Virus.boss(player(s)).getMaxHealth() * 0.3f)));
                until("mantis dream two (colours)", 200, () -> Virus.dream(sp()) == 2);
                then(50, mc -> shot(mc, "virus_dream_colours"));
                // Largest budget in the file: 1400 allows up to 140 checks.
                until("woke from the colours", 1400, () -> Virus.dream(sp()) == 0);
            }
            // Kills a remaining boss outright with generic-kill damage of Float.MAX_VALUE; a null
            // boss is skipped.
            then(10, mc -> server(mc, s -> {
                var b = Virus.boss(player(s));
                if (b != null) {
                    b.hurtServer(s.overworld(), b.damageSources().genericKill(), Float.MAX_VALUE);
                }
            }));
        }
        // Waits for phase 2, then stands on the arena's extraction pad for the shot.
        until("virus " + arena + " extraction pad", 300, () -> Virus.phase(sp()) == 2);
        then(10, mc -> server(mc, s -> {
            var p = player(s);
            var pad = sai.slitmod.world.VirusArenas.extract(arena);
            p.teleportTo(p.level(), pad.getX() + 0.5, pad.getY(), pad.getZ() + 0.5,
                    java.util.Set.of(), 0f, 10f, false);
        }));
        then(30, mc -> shot(mc, "virus_" + arena + "_pad"));
        // Waits until the run ends, then logs the level's done flag, whether the player is in the
        // lab, whether the inventory holds acid glans, and whether TRUE_PIERCE is owned.
        until("virus " + arena + " extracted", 500, () -> !Virus.inRun(sp()));
        then(40, mc -> server(mc, s -> {
            var p = player(s);
            var data = Rpg.data(p);
            SlitMod.LOGGER.info("SELFTEST virus {} done: {} in lab {} acid {} truePierce {}",
                    arena, Virus.done(data, arena), Rpg.inLab(p),
                    p.getInventory().contains(new net.minecraft.world.item.ItemStack(
                            sai.slitmod.reg.ModItems.ACID_GLANS.get())),
                    data.owns(sai.slitmod.rpg.Hero.TRUE_PIERCE));
        }));
    }

    /** The virus levels: the menu, level 0, then levels 3 (Mantis) and 4 with 1 and 2
     *  marked done. Run with {@code -Dslitmod.selftest.part=virus}. */
    private static void virusScript() {
        then(10, mc -> cmd(mc, "time set 6000", "effect give @a minecraft:resistance infinite 255 true",
                "effect give @a minecraft:saturation infinite 0 true", "slit unlock"));
        then(40, mc -> server(mc, s -> Rpg.toLab(player(s))));
        then(60, mc -> mc.gui.setScreen(new LabScreen(0)));
        // Scrolls by -30 at a point 150 GUI pixels left of the screen centre before the menu shot.
        // With no screen open, nothing is sent.
        then(20, mc -> {
            Screen sc = mc.gui.screen();
            if (sc != null) {
                sc.mouseScrolled(sc.width / 2.0 - 150.0, sc.height / 2.0, 0.0, -30.0);
            }
        });
        then(20, mc -> shot(mc, "virus_menu"));
        then(10, mc -> mc.gui.setScreen(null));
        virusLevel(0, false);
        // Marks levels 1 and 2 as done in the player's data between level 0 and level 3.
        then(10, mc -> server(mc, s -> {
            var data = Rpg.data(player(s));
            data.set("virus.done.1", 1);
            data.set("virus.done.2", 1);
        }));
        // Only level 3 runs the Mantis branch.
        virusLevel(3, true);
        virusLevel(4, false);
        then(80, mc -> shot(mc, "virus_end_lab"));
        then(20, mc -> SlitMod.LOGGER.info("SELFTEST DONE (virus)"));
        then(0, Minecraft::stop);
    }

    private static void buildScript() {
        // Picks one part script by exact match. An unset or unknown value falls through to the
        // full default script below.
        String part = System.getProperty("slitmod.selftest.part", "");
        if ("virus".equals(part)) {
            virusScript();
            return;
        }
        if ("mine".equals(part)) {
            mineScript();
            return;
        }
        if ("jobs".equals(part)) {
            jobsScript();
            return;
        }
        if ("swamp".equals(part)) {
            swampScript();
            return;
        }
        if ("weapons".equals(part)) {
            weaponsScript();
            return;
        }
        if ("clicks".equals(part)) {
            clicksScript();
            return;
        }
        // Reads the property again without a default; when it is unset, "rpg".equals(null) is
        // false.
        if ("rpg".equals(System.getProperty("slitmod.selftest.part"))) {
            rpgScript();
            return;
        }
        // Records the block-centred start: X 12.87 gives 12.5, and X -3.2 floors to -4, giving
        // -3.5. The fill lays a 33 by 33 smooth-stone platform at y 200 around the player, which
        // home() stands on.
        then(10, mc -> {
            px = Math.floor(mc.player.getX()) + 0.5;
            pz = Math.floor(mc.player.getZ()) + 0.5;
            SlitMod.LOGGER.info("SELFTEST begin at {}, {}", px, pz);
            cmd(mc, "time set 6000", "weather clear",
                    "effect give @a minecraft:resistance infinite 255 true",
                    "effect give @a minecraft:regeneration infinite 255 true",
                    "effect give @a minecraft:saturation infinite 0 true",
                    "effect give @a minecraft:fire_resistance infinite 0 true",
                    "execute at @p run fill ~-16 200 ~-16 ~16 200 ~16 minecraft:smooth_stone");
        });
        // Moves onto the platform once the setup commands have had time to run.
        then(30, mc -> cmd(mc, home()));

        // ---- Creatures: unharmed, wounded, then killed ----
        for (String id : CREATURES) {
            // Returns home, then summons the creature 7 blocks south at platform height. Both
            // commands run in one task, so @p is already at home.
            then(45, mc -> {
                SlitMod.LOGGER.info("SELFTEST creature {}", id);
                cmd(mc, home(), "execute at @p run summon slitmod:" + id + " ~ 201 ~7");
            });
            then(50, mc -> shot(mc, id + "_1"));
            then(40, mc -> shot(mc, id + "_2"));
            // Drop the big creatures to 42% health for the wounded look.
            then(60, mc -> {
                cmd(mc, home());
                server(mc, s -> {
                    for (Entity e : s.getPlayerList().getPlayers().get(0).level().getAllEntities()) {
                        if (e instanceof GeoMob mob && mob.getMaxHealth() > 100) {
                            mob.setHealth(mob.getMaxHealth() * 0.42f);
                        }
                    }
                });
            });
            then(45, mc -> shot(mc, id + "_3"));
            then(15, mc -> {
                shot(mc, id + "_4");
                // Kill everything to reset the field for the next creature.
                server(mc, s -> {
                    var level = s.getPlayerList().getPlayers().get(0).level();
                    for (Entity e : level.getAllEntities()) {
                        if (e instanceof GeoMob mob) {
                            mob.hurtServer(level, level.damageSources().genericKill(), 100000f);
                        }
                    }
                });
            });
            // Removes every non-player entity, dropped items included, and returns home before the
            // next creature.
            then(25, mc -> cmd(mc, "kill @e[type=!minecraft:player]", home()));
        }

        // ---- Smoke forms and their first two abilities ----
        for (SmokeForm form : new SmokeForm[]{SmokeForm.GREY, SmokeForm.YELLOW, SmokeForm.GREEN,
                SmokeForm.RED, SmokeForm.BLUE}) {
            // Each form starts on a cleared field with three husks as targets 6 to 9 blocks south.
            // switchCd is set to 0 just before each toggle.
            then(20, mc -> {
                SlitMod.LOGGER.info("SELFTEST smoke {}", form);
                cmd(mc, "kill @e[type=!minecraft:player]", home(),
                        "execute at @p run summon minecraft:husk ~2 201 ~6",
                        "execute at @p run summon minecraft:husk ~-2 201 ~6",
                        "execute at @p run summon minecraft:husk ~ 201 ~9");
                server(mc, s -> {
                    Smoke.data(s.getPlayerList().getPlayers().get(0)).switchCd = 0;
                    Smoke.toggle(s.getPlayerList().getPlayers().get(0), form);
                });
            });
            // Abilities 0 and 1 fire on the server, each followed by a shot. The lower-cased form
            // name makes the file names, such as smoke_grey_1.
            then(30, mc -> server(mc, s -> Smoke.ability(s.getPlayerList().getPlayers().get(0), 0)));
            then(25, mc -> shot(mc, "smoke_" + form.name().toLowerCase(Locale.ROOT) + "_1"));
            then(30, mc -> {
                cmd(mc, home());
                server(mc, s -> Smoke.ability(s.getPlayerList().getPlayers().get(0), 1));
            });
            then(25, mc -> shot(mc, "smoke_" + form.name().toLowerCase(Locale.ROOT) + "_2"));
        }
        // After the loop, zeroes switchCd and toggles BLUE again, the same form as the loop's last
        // pass.
        then(10, mc -> server(mc, s -> {
            Smoke.data(s.getPlayerList().getPlayers().get(0)).switchCd = 0;
            Smoke.toggle(s.getPlayerList().getPlayers().get(0), SmokeForm.BLUE);
        }));

        // ---- Weapons: held and used ----
        List<Item> weapons = List.of(
                ModItems.SLITS_KATANA.get(), ModItems.SMOKEFORM_KATANA.get(),
                ModItems.EXPLOSIVE_SHURIKEN.get(), ModItems.PERFECTED_SHURIKENS.get(),
                ModItems.CAMP_NIGHTWOOD_SLAUGHTER.get(), ModItems.TOY_MALLET.get(),
                ModItems.LIGHTNING_SPEAR.get(), ModItems.RAZOR_CARDS.get(),
                ModItems.BAINES_FLAIL.get(), ModItems.STOP_SIGN_SPEAR.get(),
                ModItems.REGRETS_WHIP.get(), ModItems.TREACHEROUS_BLADE.get(),
                ModItems.THE_HOT_ROD.get());
        for (Item item : weapons) {
            // For each weapon: go home, put a stack of 4 in the main hand, clear its cooldown
            // group, then use it once on the server. One shot after all uses captures the result.
            then(22, mc -> {
                cmd(mc, home());
                server(mc, s -> {
                    var p = s.getPlayerList().getPlayers().get(0);
                    var stack = new ItemStack(item, 4);
                    p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, stack);
                    p.getCooldowns().removeCooldown(p.getCooldowns().getCooldownGroup(stack));
                    stack.use(p.level(), p, net.minecraft.world.InteractionHand.MAIN_HAND);
                    SlitMod.LOGGER.info("SELFTEST used {}", item);
                });
            });
        }
        then(10, mc -> shot(mc, "weapons"));

        // ---- Camps: find each, then photograph it from above and from the ground ----
        then(20, mc -> cmd(mc, "kill @e[type=!minecraft:player]",
                "give @p slitmod:slits_katana", "give @p slitmod:grey_smoke"));
        for (String camp : new String[]{"slits_camp", "camp_nightwood"}) {
            // Looks up the camp structure by id and asks the generator for the nearest one within
            // a search radius of 100 around the player. getOrThrow throws for an unregistered id,
            // which server() logs. On a hit, the player goes to y 180 above it looking straight
            // down (pitch 90).
            then(200, mc -> server(mc, s -> {
                var p = s.getPlayerList().getPlayers().get(0);
                var level = p.level();
                Holder<Structure> structure = level.registryAccess()
                        .lookupOrThrow(Registries.STRUCTURE)
                        .getOrThrow(ResourceKey.create(Registries.STRUCTURE,
                                Identifier.fromNamespaceAndPath("slitmod", camp)));
                var found = level.getChunkSource().getGenerator().findNearestMapStructure(level,
                        HolderSet.direct(structure), p.blockPosition(), 100, false);
                if (found == null) {
                    SlitMod.LOGGER.error("SELFTEST no {} within range", camp);
                    return;
                }
                // found pairs a position with the structure holder; only the position is used.
                BlockPos at = found.getFirst();
                SlitMod.LOGGER.info("SELFTEST {} at {}", camp, at);
                p.teleportTo(level, at.getX() + 0.5, 180, at.getZ() + 0.5, Set.of(), 0f, 90f, false);
            }));
            // Drops to 34 blocks above the highest motion-blocking block in this column and turns
            // on flight so the player stays there.
            then(20, mc -> server(mc, s -> {
                var p = s.getPlayerList().getPlayers().get(0);
                int y = p.level().getHeight(Heightmap.Types.MOTION_BLOCKING, p.getBlockX(), p.getBlockZ());
                p.teleportTo(p.level(), p.getX(), y + 34, p.getZ(), Set.of(), 0f, 90f, false);
                p.getAbilities().mayfly = true;
                p.getAbilities().flying = true;
                p.onUpdateAbilities();
            }));
            then(10, mc -> shot(mc, camp + "_above"));
            // Moves 14 blocks south, 5 above that column's surface, facing north (yaw 180) back
            // toward the camp with pitch 18.
            then(30, mc -> server(mc, s -> {
                var p = s.getPlayerList().getPlayers().get(0);
                int y = p.level().getHeight(Heightmap.Types.MOTION_BLOCKING, p.getBlockX(), p.getBlockZ() + 14);
                p.teleportTo(p.level(), p.getX(), y + 5, p.getZ() + 14, Set.of(), 180f, 18f, false);
            }));
            then(10, mc -> shot(mc, camp + "_ground"));
        }

        // Counts every LivingEntity the client is rendering, players included, for the final log
        // line.
        then(40, mc -> {
            int living = 0;
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e instanceof LivingEntity) {
                    living++;
                }
            }
            SlitMod.LOGGER.info("SELFTEST DONE ({} living entities in view at the end)", living);
        });
        then(0, Minecraft::stop);
    }
}
