// Stand-in for Minecraft's ModelPart: a posed node of cubes with named children; nothing is drawn.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.core.Direction;

public final class ModelPart {
    /** A box: texture offset u, v; corner x, y, z; size; growth; which faces it has. */
    public record Cube(int u, int v, float x, float y, float z, float width, float height, float depth,
            float growX, float growY, float growZ, boolean mirror, float textureWidth, float textureHeight,
            Set<Direction> faces) {
    }

    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose getInitialPose() { return initialPose; }

    public void setInitialPose(PartPose pose) { initialPose = pose; }

    /** Back to the initial pose. */
    public void resetPose() {
        PartPose p = initialPose;
        x = p.x(); y = p.y(); z = p.z();
        xRot = p.xRot(); yRot = p.yRot(); zRot = p.zRot();
        xScale = p.xScale(); yScale = p.yScale(); zScale = p.zScale();
    }

    /** Moves the pose stack into this part's frame: offset (px / 16), rotation z-y-x, scale. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (zRot != 0) pose.rotateDegrees(Axis.ZP, (float) Math.toDegrees(zRot));
        if (yRot != 0) pose.rotateDegrees(Axis.YP, (float) Math.toDegrees(yRot));
        if (xRot != 0) pose.rotateDegrees(Axis.XP, (float) Math.toDegrees(xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) pose.scale(xScale, yScale, zScale);
    }

    /** This part and all below it, parents first. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>();
        all.add(this);
        for (ModelPart child : children.values()) all.addAll(child.getAllParts());
        return all;
    }

    /** Stand-in: the cubes that would be drawn here and below (visible, not skipped), for the render record. */
    public int drawnCubes() {
        if (!visible) return 0;
        int n = skipDraw ? 0 : cubes.size();
        for (ModelPart child : children.values()) n += child.drawnCubes();
        return n;
    }
}
