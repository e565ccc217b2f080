// Stand-in for Minecraft's MouseButtonInfo: which mouse button (GLFW numbering) and the modifier keys.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
