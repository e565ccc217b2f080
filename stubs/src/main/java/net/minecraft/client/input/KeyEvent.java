// Stand-in for Minecraft's KeyEvent: a key press as GLFW reports it (key code, scan code, modifiers).
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() { return key == GLFW.GLFW_KEY_ESCAPE; }
    public boolean isConfirmation() { return key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER; }
    public boolean isSelection() { return key == GLFW.GLFW_KEY_SPACE || isConfirmation(); }
    public boolean isCycleFocus() { return key == GLFW.GLFW_KEY_TAB; }
    public boolean isUp() { return key == GLFW.GLFW_KEY_UP; }
    public boolean isDown() { return key == GLFW.GLFW_KEY_DOWN; }
    public boolean isLeft() { return key == GLFW.GLFW_KEY_LEFT; }
    public boolean isRight() { return key == GLFW.GLFW_KEY_RIGHT; }
    public boolean hasShiftDown() { return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0; }
}
