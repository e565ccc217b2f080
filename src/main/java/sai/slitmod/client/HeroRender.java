/*
 * Swaps the player model for a per-character Geo model, in third person and for the first-person
 * arm. The character id comes from the avatar's LOOK data, copied onto the render state by a
 * registered modifier. For the local player it can also come from the chosen hero in View.data.
 * Models and textures are loaded once per id and cached, and one GeoRenderState per entity id is
 * reused each frame. render poses the model from the vanilla avatar state and then places held
 * items on the hand bones. arm draws just one arm bone from a separate copy of the model.
 */
package sai.slitmod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

import sai.slitmod.SlitMod;
import sai.slitmod.client.geo.GeoEntityModel;
import sai.slitmod.client.geo.GeoModel;
import sai.slitmod.client.geo.GeoRenderState;
import sai.slitmod.reg.ModData;
import sai.slitmod.rpg.Hero;
import sai.slitmod.rpg.View;

/** Draws each character's own model in place of the player model. Held items
 *  ride the model's hand bones, along with their swings. The bare first person arm
 *  becomes the hero's arm. */
public final class HeroRender {

    /** The character id rides the avatar's render state. */
    private static final ContextKey<String> HERO =
            new ContextKey<>(Identifier.fromNamespaceAndPath("slitmod", "hero"));

    private record Baked(GeoEntityModel main, GeoEntityModel fx, GeoEntityModel arms,
                         Identifier texture, Identifier glow) {}

    /**
     * Failures are cached too, as a Baked with null models, so a missing model is tried and logged
     * only once per character id.
     */
    private static final Map<String, Baked> BAKED = new HashMap<>();
    /**
     * Keyed by entity id and reused each frame, with every copied field overwritten in render.
     */
    private static final Map<Integer, GeoRenderState> STATES = new HashMap<>();

    private HeroRender() {}

    /**
     * Copies each avatar's LOOK data into the render state under HERO, which heroOf reads first.
     */
    static void modifiers(RegisterRenderStateModifiersEvent event) {
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity>
            void accept(T avatar, AvatarRenderState state) {
                state.setRenderData(HERO, avatar.getData(ModData.LOOK));
            }
        });
    }

    private static Baked baked(String hero) {
        return BAKED.computeIfAbsent(hero, id -> {
            try {
                String name = Hero.of(id).model();
                GeoModel geo = GeoModel.load(name);
                return new Baked(
                        new GeoEntityModel(geo, false),
                        geo.hasFx ? new GeoEntityModel(geo, true) : null,
                        new GeoEntityModel(geo, false),     // its own tree, for the arm poses
                        Identifier.fromNamespaceAndPath("slitmod",
                                "textures/entity/" + name + ".png"),
                        Identifier.fromNamespaceAndPath("slitmod",
                                "textures/entity/" + name + "_glow.png"));
            } catch (RuntimeException e) {
                SlitMod.LOGGER.error("No model for character {}; drawing the player's own skin instead", id, e);
                return new Baked(null, null, null, null, null);
            }
        });
    }

    /**
     * Falls back from the render data to the entity's own LOOK data. For the local player only, it
     * then falls back to the chosen hero once started is set and opt.skin is not. An empty string
     * means the vanilla model should draw.
     */
    private static String heroOf(AvatarRenderState st) {
        String hero = st.getRenderData(HERO);
        if (hero != null && !hero.isEmpty()) return hero;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return "";
        Entity e = mc.level.getEntity(st.id);
        if (e instanceof Player p) {
            String look = p.getData(ModData.LOOK);
            if (look != null && !look.isEmpty()) return look;
            if (p == mc.player && View.data.has("started") && !View.data.has("opt.skin"))
                return View.data.hero().id;
        }
        return "";
    }

    static void render(RenderPlayerEvent.Pre<?> event) {
        AvatarRenderState st = event.getRenderState();
        String hero = heroOf(st);
        if (hero.isEmpty() || st.isSpectator || st.isInvisible) return;
        Baked b = baked(hero);
        // Cancelling only after a model is known keeps the vanilla player model as the fallback.
        if (b.main == null) return;                 // no model -> the player's own skin draws
        event.setCanceled(true);

        GeoRenderState gs = STATES.computeIfAbsent(st.id, i -> new GeoRenderState());
        gs.ageInTicks = st.ageInTicks;
        gs.walkAnimationPos = st.walkAnimationPos;
        gs.walkAnimationSpeed = st.walkAnimationSpeed;
        gs.yRot = st.yRot;
        gs.xRot = st.xRot;
        gs.lightCoords = st.lightCoords;
        gs.outlineColor = st.outlineColor;
        gs.hasRedOverlay = st.hasRedOverlay;
        // The fields are reset every frame because the state object is shared across frames for
        // this entity.
        gs.groupMask = 0;
        gs.prevAnim = "";
        gs.fade = 1f;

        // A swing wins over item use; swingAnimation is scaled by 0.4 to give the animation time,
        // and aiming holds a fixed time of 0.2.
        if (st.swingAnimation > 0) {
            gs.anim = "swing";
            gs.animTime = st.swingAnimation * 0.4f;
        } else if (st.isUsingItem) {
            gs.anim = "aim";
            gs.animTime = 0.2f;
        } else {
            gs.anim = "";
            gs.animTime = 0f;
        }

        PoseStack pose = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();
        pose.pushPose();
        pose.scale(st.scale, st.scale, st.scale);
        // Turns the model to face the body's heading, in the same frame vanilla uses for its
        // player model.
        pose.rotateDegrees(Axis.YP, 180 - st.bodyRot);
        if (st.deathTime > 0) {
            // A dying body tips over sideways, up to a full 90 degrees once the square root
            // reaches 1.
            float f = Math.min(1, Mth.sqrt((st.deathTime - 1) / 20 * 1.6f));
            pose.rotateDegrees(Axis.ZP, f * 90);
        } else if (st.isVisuallySwimming || st.isFallFlying) {
            pose.translate(0, 0.4f, 0);
            pose.rotateDegrees(Axis.XP, -80);
        }
        // Flip into model space; crouching sits lower.
        pose.scale(-1, -1, 1);
        pose.translate(0, st.isCrouching ? -1.38f : -1.501f, 0);

        // Adds the red hurt tint to the base pass only; the glow and fx passes use NO_OVERLAY.
        int overlay = OverlayTexture.pack(OverlayTexture.u(0), OverlayTexture.v(st.hasRedOverlay));
        collector.submitModel(b.main, gs, pose, b.texture, st.lightCoords, overlay, st.outlineColor);
        // Pass 1 draws the glow texture over the base; pass 2 draws the fx parts at full
        // brightness (0xF000F0), so they ignore the world light.
        collector.order(1).submitModel(b.main, gs, pose, RenderTypes.eyes(b.glow),
                st.lightCoords, OverlayTexture.NO_OVERLAY, st.outlineColor);
        if (b.fx != null)
            collector.order(2).submitModel(b.fx, gs, pose, RenderTypes.entityTranslucentEmissive(b.texture),
                    0xF000F0, OverlayTexture.NO_OVERLAY, st.outlineColor);

        // Held items ride the hand bones, and pick up their swings with them.
        b.main.setupAnim(gs);
        held(b, st, st.rightHandItemState, "fore_r", false, pose, collector);
        held(b, st, st.leftHandItemState, "fore_l", true, pose, collector);

        pose.popPose();
    }

    /** First person: the hero's own arm in place of the vanilla one. */
    static void arm(RenderArmEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        String hero = player.getData(ModData.LOOK);
        // Uses the same chosen-hero fallback as heroOf for the local player.
        if ((hero == null || hero.isEmpty()) && View.data.has("started") && !View.data.has("opt.skin"))
            hero = View.data.hero().id;
        if (hero == null || hero.isEmpty()) return;
        Baked b = baked(hero);
        if (b.arms == null) return;
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        // Uses the arms copy of the model, so resetting its pose here leaves the third-person tree
        // untouched.
        ModelPart arm = b.arms.part(right ? "arm_r" : "arm_l");
        if (arm == null) return;                    // no arm bone -> the vanilla arm draws
        event.setCanceled(true);

        // Clears any pose left on the bone and its children, then zeroes the arm's own offset and
        // rotation so it draws at the origin of the pose set up below.
        for (ModelPart p : arm.getAllParts()) p.resetPose();
        arm.z = arm.y = arm.x = 0;
        arm.zRot = arm.yRot = arm.xRot = 0;

        PartPose at = event.getArmPart().getInitialPose();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The vanilla arm's initial pose is in pixels; dividing by 16 turns it into block units so
        // the hero arm starts where the vanilla one would.
        pose.translate(at.x() / 16, at.y() / 16, at.z() / 16);
        // Tilt the arm ~5.7deg outward.
        pose.rotateDegrees(Axis.ZP, right ? 5.73f : -5.73f);
        // The model's own scale is applied last, after the move and the tilt.
        float s = b.arms.geo.scale;
        pose.scale(s, s, s);
        event.getSubmitNodeCollector().submitModelPart(arm, pose,
                RenderTypes.entityCutout(b.texture), event.getLightCoords(),
                OverlayTexture.NO_OVERLAY, null);
        pose.popPose();
    }

    /** A held item, carried on the hand bone: back to pixel units, point forward,
     *  grip between the fingers. */
    private static void held(Baked b, AvatarRenderState st, ItemStackRenderState item,
                             String forearm, boolean left,
                             PoseStack pose, SubmitNodeCollector collector) {
        if (item.isEmpty()) return;
        pose.pushPose();
        // If toHand finds no bone, nothing is drawn, but the pop still runs so the pose stack
        // stays balanced.
        if (b.main.toHand(pose, forearm)) {
            // Dividing by the model's scale undoes it, so the item keeps its normal size.
            float k = 1 / b.main.geo.scale;
            pose.scale(k, k, k);                    // back to the item renderer's pixel units
            pose.rotateDegrees(Axis.XP, -90);
            pose.rotateDegrees(Axis.YP, 180);
            // Shifts the grip 1/16 block outward along x, mirrored for the left hand, and 0.125
            // along y.
            pose.translate((left ? -1f : 1f) / 16, 0.125f, 0);
            item.submit(pose, collector, st.lightCoords, OverlayTexture.NO_OVERLAY, st.outlineColor);
        }
        pose.popPose();
    }
}
