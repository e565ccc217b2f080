// Stand-in for Minecraft's SubmitNodeCollector: records what renderers submit (model, render type, parts drawn, where) instead of drawing it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    /** Stand-in: one line per submission, in order. */
    public final List<String> submitted;
    private final int order;

    public SubmitNodeCollector() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeCollector(List<String> submitted, int order) {
        this.submitted = submitted;
        this.order = order;
    }

    /** The same collector, for things drawn after (on top of) order 0. */
    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(submitted, order);
    }

    /** Poses the model from the state, then records it. */
    public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack pose,
            RenderType renderType, int lightCoords, int overlay, int outlineColor) {
        model.setupAnim(state);
        record("model " + model.getClass().getSimpleName() + " " + renderType
                + " cubes " + model.root().drawnCubes(), pose, lightCoords, overlay);
    }

    public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack pose,
            Identifier texture, int lightCoords, int overlay, int outlineColor) {
        submitModel(model, state, pose, model.renderType(texture), lightCoords, overlay, outlineColor);
    }

    /** One part on its own, as posed now (the last argument, a sprite, is unused). */
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType renderType, int lightCoords, int overlay,
            Object sprite) {
        record("part " + renderType + " cubes " + part.drawnCubes(), pose, lightCoords, overlay);
    }

    /** Stand-in: an item stack in hand (ItemStackRenderState.submit). */
    public void submitItem(ItemStack stack, PoseStack pose, int lightCoords, int overlay, int outlineColor) {
        record("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()), pose, lightCoords, overlay);
    }

    private void record(String what, PoseStack pose, int lightCoords, int overlay) {
        Vector3f at = pose.origin();
        submitted.add(String.format(Locale.ROOT, "order %d %s at %.2f %.2f %.2f light %x overlay %x",
                order, what, at.x, at.y, at.z, lightCoords, overlay));
    }
}
