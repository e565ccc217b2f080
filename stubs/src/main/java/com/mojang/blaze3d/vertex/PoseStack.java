// Stand-in for Mojang's PoseStack: a stack of joml 4x4 matrices that renderers translate, turn and scale.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.math.Axis;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }

    public void popPose() { stack.pop(); }

    public void translate(float x, float y, float z) { stack.peek().translate(x, y, z); }

    public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }

    public void rotateDegrees(Axis axis, float degrees) {
        stack.peek().rotate((float) Math.toRadians(degrees), axis.x(), axis.y(), axis.z());
    }

    /** Stand-in: where the current pose puts the origin. */
    public Vector3f origin() { return stack.peek().transformPosition(new Vector3f()); }
}
