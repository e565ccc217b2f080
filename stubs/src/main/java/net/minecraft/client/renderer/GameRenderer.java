// Stand-in for Minecraft's GameRenderer: holds the main frame (a RenderTarget that nothing is drawn into).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class GameRenderer {
    private final RenderTarget mainRenderTarget = new RenderTarget();

    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
}
