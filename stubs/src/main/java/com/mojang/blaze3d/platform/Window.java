// Stand-in for Mojang's Window: a fixed 854x480 window at GUI scale 2 (427x240 GUI px); no real window behind it.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 854, height = 480, scale = 2;

    public int getScreenWidth() { return width; }

    public int getScreenHeight() { return height; }

    public int getGuiScaledWidth() { return width / scale; }

    public int getGuiScaledHeight() { return height / scale; }

    /** The GLFW handle; there is no GLFW window in the stand-in. */
    public long handle() { return 0L; }
}
