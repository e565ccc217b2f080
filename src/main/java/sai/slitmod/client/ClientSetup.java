/*
 * Wires the mod's client side into NeoForge: it registers the key mappings, the entity renderers,
 * three GUI layers, the server-to-client payload handlers and the movement and music hooks. During
 * play, the client tick first advances the self-test when it is enabled, then dialogue, call-ins
 * and cues, and then drains every key mapping. Ability presses go to the server as AbilityPayload,
 * and other actions go as ActionPayload through act(). Handled payloads write into View, which the
 * HUD classes read when they draw.
 */
package sai.slitmod.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;

import sai.slitmod.client.geo.GeoRenderer;
import sai.slitmod.client.geo.GeoThingRenderer;
import sai.slitmod.reg.ModData;
import sai.slitmod.reg.ModEntities;
import sai.slitmod.rpg.Foe;
import sai.slitmod.rpg.View;

@EventBusSubscriber(modid = "slitmod", value = Dist.CLIENT)
public final class ClientSetup {
    // The ability keys, in their own category so they can be rebound together
    private static final KeyMapping.Category KEYS = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath("slitmod", "smoke"));
    /** First ability. */
    public static final KeyMapping ABILITY_1 = new KeyMapping(
            "key.slitmod.ability1", 82, KEYS);
    /** Second ability. Call-ins are typed through CallinHud instead. */
    public static final KeyMapping ABILITY_2 = new KeyMapping(
            "key.slitmod.ability2", 71, KEYS);

    // The RPG keys
    private static final KeyMapping.Category RPG_KEYS = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath("slitmod", "slit"));
    /** The signature move. */
    public static final KeyMapping SIGNATURE = new KeyMapping(
            "key.slitmod.signature", 86, RPG_KEYS);
    /** The dodge. */
    public static final KeyMapping DODGE = new KeyMapping(
            "key.slitmod.dodge", 67, RPG_KEYS);
    /** Swap to your duo partner. */
    public static final KeyMapping DUO = new KeyMapping(
            "key.slitmod.duo", 66, RPG_KEYS);
    /** The lab menu. */
    public static final KeyMapping MENU = new KeyMapping(
            "key.slitmod.menu", 74, RPG_KEYS);
    /** Held to type a call-in code; the player stands still meanwhile. */
    public static final KeyMapping CALLIN = new KeyMapping(
            "key.slitmod.callin", 90, RPG_KEYS);
    /** Toggles the radio chatter, a setting of this computer. */
    public static final KeyMapping COMMS = new KeyMapping(
            "key.slitmod.comms", 75, RPG_KEYS);

    private ClientSetup() {}

    /**
     * Each category must be registered alongside its keys; the controls screen groups ABILITY_1
     * and ABILITY_2 under one category and the other six keys under the other.
     */
    @SubscribeEvent
    static void keys(RegisterKeyMappingsEvent event) {
        event.registerCategory(KEYS);
        event.register(ABILITY_1);
        event.register(ABILITY_2);
        event.registerCategory(RPG_KEYS);
        event.register(SIGNATURE);
        event.register(DODGE);
        event.register(DUO);
        event.register(MENU);
        event.register(CALLIN);
        event.register(COMMS);
    }

    @SubscribeEvent
    static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The string names the model each GeoRenderer loads; the float is a per-entity size value
        // passed to GeoRenderer.
        event.registerEntityRenderer(ModEntities.SLIT.get(), c -> new GeoRenderer<>(c, "slit", 0.35f));
        // The hooded stranger shares the Nightwood model
        event.registerEntityRenderer(ModEntities.HOODED_STRANGER.get(),
                c -> new GeoRenderer<>(c, "nightwood", 0.45f));
        event.registerEntityRenderer(ModEntities.NIGHTWOOD.get(), c -> new GeoRenderer<>(c, "nightwood", 0.45f));
        event.registerEntityRenderer(ModEntities.OCULASPORA.get(), c -> new GeoRenderer<>(c, "oculaspora", 1.6f));
        event.registerEntityRenderer(ModEntities.TOY_PIERCE.get(), c -> new GeoRenderer<>(c, "toy_pierce", 0.5f));
        event.registerEntityRenderer(ModEntities.TRUE_PIERCE.get(), c -> new GeoRenderer<>(c, "true_pierce", 0.5f));
        event.registerEntityRenderer(ModEntities.PIERCEX.get(), c -> new GeoRenderer<>(c, "piercex", 0.5f));
        event.registerEntityRenderer(ModEntities.BAINE.get(), c -> new GeoRenderer<>(c, "baine", 0.55f));
        event.registerEntityRenderer(ModEntities.HAXBE.get(), c -> new GeoRenderer<>(c, "haxbe", 0.45f));
        event.registerEntityRenderer(ModEntities.REGRET.get(), c -> new GeoRenderer<>(c, "regret", 0.55f));
        event.registerEntityRenderer(ModEntities.BLADE.get(), c -> new GeoRenderer<>(c, "blade", 0.4f));
        event.registerEntityRenderer(ModEntities.MOTHER_EYE.get(), c -> new GeoRenderer<>(c, "mother_eye", 1.2f));
        event.registerEntityRenderer(ModEntities.CHIBBIE.get(), c -> new GeoRenderer<>(c, "chibbie", 0.9f));
        event.registerEntityRenderer(ModEntities.BBK.get(), c -> new GeoRenderer<>(c, "bbk", 0.45f));
        // The decoy reuses the "bbk" model with the same size, so it looks like the real one.
        event.registerEntityRenderer(ModEntities.BBK_DECOY.get(), c -> new GeoRenderer<>(c, "bbk", 0.45f));
        // Residents and creeps are registered from maps, and each entry's key supplies the model
        // id, so a new map entry gets a renderer without any change here.
        ModEntities.RESIDENTS.forEach((who, type) ->
                event.registerEntityRenderer(type.get(), c -> new GeoRenderer<>(c, who.id, 0.4f)));
        ModEntities.CREEPS.forEach((kind, type) ->
                event.registerEntityRenderer(type.get(), c -> new GeoRenderer<>(c, kind.id, 0.4f)));
        event.registerEntityRenderer(ModEntities.KLAUTS.get(), c -> new GeoRenderer<>(c, "klauts", 0.6f));
        event.registerEntityRenderer(ModEntities.BAD_RABBIT.get(), c -> new GeoRenderer<>(c, "bad_rabbit", 0.5f));
        event.registerEntityRenderer(ModEntities.WAFFLEBOT.get(), c -> new GeoRenderer<>(c, "wafflebot", 0.5f));
        event.registerEntityRenderer(ModEntities.KING_SPORECULA.get(),
                c -> new GeoRenderer<>(c, "king_sporecula", 1.0f));
        event.registerEntityRenderer(ModEntities.PROJECTILE.get(), GeoThingRenderer::new);
        event.registerEntityRenderer(ModEntities.FX.get(), GeoThingRenderer::new);
        // The infected: each foe with its own model, sized by its width
        for (Foe foe : Foe.ALL) {
            event.registerEntityRenderer(ModEntities.INFECTED.get(foe.id).get(),
                    c -> new GeoRenderer<>(c, foe.model, foe.width * 0.6f));
        }
        // Props use their kind's model, with half the width as the size value: a width of 1.0
        // gives 0.5.
        ModEntities.PROPS.forEach((kind, type) ->
                event.registerEntityRenderer(type.get(), c -> new GeoRenderer<>(c, kind.model, kind.width * 0.5f)));
    }

    @SubscribeEvent
    static void layers(RegisterGuiLayersEvent event) {
        // The RPG HUD first, then dialogue, then call-ins on top
        event.registerAboveAll(Identifier.fromNamespaceAndPath("slitmod", "rpg"), RpgHud::render);
        event.registerAboveAll(Identifier.fromNamespaceAndPath("slitmod", "dialogue"), DialogueHud::render);
        event.registerAboveAll(Identifier.fromNamespaceAndPath("slitmod", "callins"), CallinHud::render);
    }

    @SubscribeEvent
    static void modifiers(RegisterRenderStateModifiersEvent event) {
        HeroRender.modifiers(event);
    }

    @SubscribeEvent
    static void setup(FMLClientSetupEvent event) {
        // Player rendering goes through HeroRender
        NeoForge.EVENT_BUS.addListener(RenderPlayerEvent.Pre.class, HeroRender::render);
    }

    @SubscribeEvent
    static void arm(RenderArmEvent event) {
        HeroRender.arm(event);
    }

    @SubscribeEvent
    static void payloads(RegisterClientPayloadHandlersEvent event) {
        // The whole View.data object is replaced on each sync, and CallinHud reads the loadout
        // from it on every tap and frame.
        event.register(ModData.SyncPayload.TYPE,
                (payload, ctx) -> View.data = payload.data());
        event.register(ModData.HudPayload.TYPE,
                (payload, ctx) -> View.hud(payload.numbers(), payload.text()));
        // The server picks which lab tab opens; the menu key opens tab 1 on its own.
        event.register(ModData.OpenPayload.TYPE,
                (payload, ctx) -> Minecraft.getInstance().gui.setScreen(new LabScreen(payload.tab())));
        event.register(ModData.TalkPayload.TYPE, (payload, ctx) -> DialogueHud.add(payload));
        // Cues travel by name and are played here
        event.register(ModData.CuePayload.TYPE,
                (payload, ctx) -> Cues.cue(payload.what(), payload.n()));
    }

    @SubscribeEvent
    static void movement(MovementInputUpdateEvent event) {
        // The player stands still while a call-in code is typed
        CallinHud.movement(event);
    }

    @SubscribeEvent
    static void music(SelectMusicEvent event) {
        MusicDirector.select(event);
    }

    private static void act(String action, int n) {
        // The id field is always empty for these actions; only call-ins fill it.
        ClientPacketDistributor.sendToServer(new ModData.ActionPayload(action, "", n));
    }

    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (SelfTest.ENABLED) SelfTest.tick(mc);
        DialogueHud.tick();
        // Call-ins are updated before the key mappings are drained, so the typing state is current
        // for this tick.
        CallinHud.tick(mc);
        Cues.tick(mc);
        // Each loop drains every queued click, so two presses within one tick send two packets.
        while (ABILITY_1.consumeClick()) {
            ClientPacketDistributor.sendToServer(new ModData.AbilityPayload(0));
        }
        while (ABILITY_2.consumeClick()) {
            ClientPacketDistributor.sendToServer(new ModData.AbilityPayload(1));
        }
        // Actions are sent to the server, which handles them
        while (SIGNATURE.consumeClick()) act("sig", 0);
        while (DUO.consumeClick()) act("duo", 0);
        while (DODGE.consumeClick()) {
            // Direction from the held movement key: forward 0, left 2, right 3, otherwise back 1
            int dir = mc.options.keyUp.isDown() ? 0
                    : mc.options.keyLeft.isDown() ? 2
                    : mc.options.keyRight.isDown() ? 3 : 1;
            act("dodge", dir);
        }
        while (COMMS.consumeClick()) ClientPrefs.toggleComms();
        while (MENU.consumeClick()) {
            // The menu only opens when no screen is already up; presses made while a screen is
            // open are consumed and lost.
            if (mc.gui.screen() == null) mc.gui.setScreen(new LabScreen(1));
        }
    }
}
