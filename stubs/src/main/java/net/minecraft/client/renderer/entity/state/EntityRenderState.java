// Stand-in for Minecraft's EntityRenderState (with NeoForge's render data): what a renderer reads from an entity for one frame.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.context.ContextKey;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public boolean isInvisible;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, T value) {
        renderData.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }
}
