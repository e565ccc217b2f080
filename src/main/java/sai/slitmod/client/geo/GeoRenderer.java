package sai.slitmod.client.geo;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

import sai.slitmod.geo.AnimTracker;
import sai.slitmod.geo.GeoAnimated;

/**
 * Renders a mob from a {@link GeoModel}, with a glow layer and, for models with fx bones, a
 * full-bright translucent fx layer.
 */
public class GeoRenderer<T extends Mob & GeoAnimated> extends MobRenderer<T, GeoRenderState, GeoEntityModel> {

    /** Time over which a new animation blends in from the previous one. */
    private static final float FADE_SECONDS = 0.14f;

    private final Identifier texture;
    private final GeoModel geo;

    public GeoRenderer(EntityRendererProvider.Context context, String model, float shadow) {
        super(context, new GeoEntityModel(GeoModel.load(model), false), shadow);
        // load caches by resolved name, so this is the same instance the main model was built
        // from.
        this.geo = GeoModel.load(model);
        model = GeoModel.resolve(model); // textures follow the stand-in when the model file is missing
        this.texture = Identifier.fromNamespaceAndPath("slitmod", "textures/entity/" + model + ".png");
        addLayer(new Glow(this, Identifier.fromNamespaceAndPath("slitmod", "textures/entity/" + model + "_glow.png")));
        if (geo.hasFx) // no fx layer for models without fx bones
            addLayer(new Fx(this, new GeoEntityModel(geo, true), texture));
    }

    @Override public GeoRenderState createRenderState() { return new GeoRenderState(); }

    /** Copies both animations and their times into the render state. */
    @Override
    public void extractRenderState(T entity, GeoRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        AnimTracker t = entity.animTracker();
        state.anim = t.current;
        // time() gives seconds, which is the unit FADE_SECONDS is measured in.
        state.animTime = t.time(entity.tickCount, partialTicks);
        state.prevAnim = t.previous;
        state.prevTime = t.previousTime;
        // Example: 0.07 s into the current animation gives fade 0.5. From 0.14 s on it stays 1.
        state.fade = Mth.clamp(state.animTime / FADE_SECONDS, 0f, 1f);
        // The mask is only recomputed when the group string changes.
        String groups = entity.geoGroups();
        // One renderer serves every entity of its type. Entities with different group strings
        // drawn in turn therefore recompute the mask each time. The initial null forces a
        // computation on the first frame.
        if (!groups.equals(lastGroups)) { lastGroups = groups; lastMask = geo.groupMask(groups); }
        state.groupMask = lastMask;
    }

    private String lastGroups = null;
    private int lastMask;

    @Override
    public Identifier getTextureLocation(GeoRenderState state) { return texture; }

    /** Draws the glow texture through {@code eyes()}. */
    private static final class Glow extends RenderLayer<GeoRenderState, GeoEntityModel> {
        private final Identifier glow;

        Glow(RenderLayerParent<GeoRenderState, GeoEntityModel> parent, Identifier glow) {
            super(parent);
            this.glow = glow;
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                GeoRenderState state, float yRot, float xRot) {
            if (state.isInvisible) return;
            // Order 1 draws the glow after the main model. The fx pass uses order 2.
            collector.order(1).submitModel(getParentModel(), state, poseStack,
                RenderTypes.eyes(glow), lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        }
    }

    /** Draws the fx model full-bright and translucent with the main texture. */
    private static final class Fx extends RenderLayer<GeoRenderState, GeoEntityModel> {
        private final GeoEntityModel model;
        private final Identifier texture;

        Fx(RenderLayerParent<GeoRenderState, GeoEntityModel> parent, GeoEntityModel model, Identifier texture) {
            super(parent);
            this.model = model;
            this.texture = texture;
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                GeoRenderState state, float yRot, float xRot) {
            if (state.isInvisible) return;
            collector.order(2).submitModel(model, state, poseStack,
                RenderTypes.entityTranslucentEmissive(texture), 15728880,
                OverlayTexture.NO_OVERLAY, state.outlineColor);
        }
    }
}
