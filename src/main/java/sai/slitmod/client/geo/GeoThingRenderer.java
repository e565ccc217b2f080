/*
 * Draws entities that report their own model name, animation, size, lift and orientation, so one
 * renderer instance serves many models. extractRenderState copies those values into State, and
 * submit looks up the baked entry by name and draws up to three passes: the main texture, the glow
 * texture at order 1 and, for models with fx bones, a translucent emissive fx pass at order 2.
 * Baked models and texture identifiers are built on first use per name and kept for the renderer's
 * lifetime; an empty model name draws nothing.
 */
package sai.slitmod.client.geo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import sai.slitmod.geo.GeoThing;

/**
 * Renders a {@link GeoThing}, whose model is chosen per entity by name. Models are built on first
 * use and cached; these entities are never frustum-culled.
 */
public class GeoThingRenderer<T extends Entity & GeoThing> extends EntityRenderer<T, GeoThingRenderer.State> {

    /** Per model name, built on first use. */
    private record Baked(GeoModel geo, GeoEntityModel main, GeoEntityModel fx, Identifier texture, Identifier glow) {}
    /**
     * Keyed by the name the entity reports rather than the resolved one, so two names that fall
     * back to the same model get separate entries sharing one GeoModel.
     */
    private final Map<String, Baked> baked = new HashMap<>();

    /**
     * Returns null for an empty name, which both callers treat as no model. Otherwise it builds
     * the main model, an fx model only when the geo has fx bones, and both texture paths from the
     * resolved name so they match the file actually loaded.
     */
    private Baked baked(String name) {
        if (name.isEmpty()) return null;
        return baked.computeIfAbsent(name, n -> {
            GeoModel geo = GeoModel.load(n);
            return new Baked(geo,
                new GeoEntityModel(geo, false),
                geo.hasFx ? new GeoEntityModel(geo, true) : null,
                Identifier.fromNamespaceAndPath("slitmod", "textures/entity/" + GeoModel.resolve(n) + ".png"),
                Identifier.fromNamespaceAndPath("slitmod", "textures/entity/" + GeoModel.resolve(n) + "_glow.png"));
        });
    }

    /**
     * lift raises the model in blocks before rotation, size scales it uniformly, and aims selects
     * yaw-plus-pitch orientation over yaw alone.
     */
    public static class State extends GeoRenderState {
        public String model = "";
        public float yaw;
        public float pitch;
        public float size = 1f;
        public float lift;
        public boolean aims;
    }

    public GeoThingRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(T entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Everything submit needs is read from the entity here; there is no previous animation to blend from.
        state.model = entity.geoModel();
        state.anim = entity.geoAnim();
        state.animTime = entity.geoAnimTime(partialTicks);
        state.prevAnim = "";
        state.fade = 1f;
        state.size = entity.geoSize();
        state.aims = entity.geoAims();
        // rotLerp interpolates yaw across the 360-degree wrap, while pitch uses a plain lerp.
        state.yaw = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        state.pitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
        state.lift = entity.geoLift();
        Baked b = baked(state.model);
        // The mask is rebuilt from the group string every frame; no model means no groups.
        state.groupMask = b == null ? 0 : b.geo.groupMask(entity.geoGroups());
    }

    /** Never frustum-culled. */
    @Override
    protected boolean affectedByCulling(T entity) { return false; }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        Baked b = baked(state.model);
        if (b != null && !state.isInvisible) {
            poseStack.pushPose();
            poseStack.translate(0, state.lift, 0);
            if (state.aims) { // follows both yaw and pitch
                poseStack.rotateDegrees(Axis.YP, state.yaw + 180f);
                poseStack.rotateDegrees(Axis.XP, state.pitch);
            } else { // the usual entity-model yaw
                poseStack.rotateDegrees(Axis.YP, 180f - state.yaw);
            }
            // Negative x and y flip the model into the orientation entity models are built in;
            // size 2 doubles it on every axis.
            poseStack.scale(-state.size, -state.size, state.size);
            poseStack.translate(0, -1.501f, 0); // offsets the model root's +24 px (1.5 blocks)
            collector.submitModel(b.main, state, poseStack, b.texture, state.lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor);
            collector.order(1).submitModel(b.main, state, poseStack, RenderTypes.eyes(b.glow),
                state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
            if (b.fx != null) // full-bright translucent fx pass
                collector.order(2).submitModel(b.fx, state, poseStack, RenderTypes.entityTranslucentEmissive(b.texture),
                    0xF000F0, OverlayTexture.NO_OVERLAY, state.outlineColor);
            poseStack.popPose();
        }
        // Runs whether or not the model was drawn, so the base renderer's own output is still
        // submitted.
        super.submit(state, poseStack, collector, camera);
    }
}
