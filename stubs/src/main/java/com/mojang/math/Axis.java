// Stand-in for Mojang's Axis: a rotation axis given by its unit vector (XP, YP, ZP point along +x, +y, +z).
package com.mojang.math;

public record Axis(float x, float y, float z) {
    public static final Axis XP = new Axis(1, 0, 0);
    public static final Axis YP = new Axis(0, 1, 0);
    public static final Axis ZP = new Axis(0, 0, 1);
}
