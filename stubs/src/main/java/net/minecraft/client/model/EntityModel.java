// Stand-in for Minecraft's EntityModel: a ModelPart tree posed from a render state each frame.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public abstract class EntityModel<S extends EntityRenderState> {
    private final ModelPart root;
    private final Function<Identifier, RenderType> renderType;

    protected EntityModel(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public ModelPart root() { return root; }

    /** The render type this model draws a texture with. */
    public RenderType renderType(Identifier texture) { return renderType.apply(texture); }

    /** Resets every part to its initial pose; subclasses pose from the state after this. */
    public void setupAnim(S state) {
        for (ModelPart part : root.getAllParts()) part.resetPose();
    }
}
