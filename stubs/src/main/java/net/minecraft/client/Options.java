// Stand-in for Minecraft's Options: the movement keys (W A S D) and the camera view.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    private static final KeyMapping.Category MOVEMENT = new KeyMapping.Category(
            net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "movement"));
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * Only stores the view; unlike the game's Options, there is no getCameraType to read it back.
     */
    public void setCameraType(CameraType type) { cameraType = type; }
}
