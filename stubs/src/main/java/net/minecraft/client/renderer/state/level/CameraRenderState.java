// Stand-in for Minecraft's CameraRenderState: the camera entities are submitted for (no fields are read).
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
