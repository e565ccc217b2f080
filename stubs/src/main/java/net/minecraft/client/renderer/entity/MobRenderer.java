// Stand-in for Minecraft's MobRenderer (with its LivingEntityRenderer part): one model plus layers, posed from a living render state.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected final M model;
    private final List<RenderLayer<S, M>> layers = new ArrayList<>();

    /**
     * shadowRadius is ignored in this stub, unlike Minecraft, which uses it as the size of the
     * entity's shadow.
     */
    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    @Override
    public M getModel() { return model; }

    protected boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.bodyRot = entity.yBodyRot;
        state.yRot = entity.yHeadRot - entity.yBodyRot;
        state.xRot = entity.getXRot();
        double speed = Math.sqrt(entity.getDeltaMovement().horizontalDistanceSqr());
        // Walk speed here is horizontal motion times 4, capped at 1, and the position is age times
        // that speed; Minecraft reads both from the entity's walk animation state.
        state.walkAnimationSpeed = (float) Math.min(1.0, speed * 4.0);
        state.walkAnimationPos = state.ageInTicks * state.walkAnimationSpeed;
        state.scale = entity.getScale();
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTicks : 0f;
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    /** Turns to the body's yaw, flips into model space, submits the model, then each layer. */
    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        poseStack.rotateDegrees(Axis.YP, 180f - state.bodyRot);
        poseStack.scale(-1f, -1f, 1f);
        poseStack.translate(0f, -1.501f, 0f);
        int overlay = OverlayTexture.pack(OverlayTexture.u(0f), OverlayTexture.v(state.hasRedOverlay));
        if (!state.isInvisible) {
            collector.submitModel(model, state, poseStack, getTextureLocation(state), state.lightCoords, overlay,
                    state.outlineColor);
        }
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
