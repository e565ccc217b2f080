// Stand-in for Minecraft's MouseHandler: keeps the pointer (window px) and sends presses to the open screen in GUI px.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private double xpos, ypos;

    /** The pointer moved to x, y in window px (the last two values are not used here). */
    public void onMove(long window, double x, double y, double unused1, double unused2) {
        xpos = x;
        ypos = y;
    }

    /** A button went down (GLFW_PRESS) or up; a press clicks the open screen where the pointer is. */
    public void onButton(long window, MouseButtonInfo button, int action) {
        Screen screen = Minecraft.getInstance().gui.screen();
        if (action != GLFW.GLFW_PRESS || screen == null) return;
        screen.mouseClicked(new MouseButtonEvent(guiX(), guiY(), button), false);
    }

    /** Stand-in: the pointer in GUI px. */
    public double guiX() {
        Window w = Minecraft.getInstance().getWindow();
        return xpos * w.getGuiScaledWidth() / w.getScreenWidth();
    }

    public double guiY() {
        Window w = Minecraft.getInstance().getWindow();
        return ypos * w.getGuiScaledHeight() / w.getScreenHeight();
    }
}
