package sai.slitmod.client.geo;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Per-frame state for {@link GeoRenderer}: the current animation and its time, the previous
 * animation and its time, and the blend factor between them.
 */
public class GeoRenderState extends LivingEntityRenderState {
    public String anim = "";
    public float animTime;
    public String prevAnim = "";
    public float prevTime;
    /**
     * Ranges 0 to 1. GeoRenderer sets it from how far the current animation has run into
     * FADE_SECONDS.
     */
    public float fade = 1f;
    public int groupMask; // bitmask of the visibility groups shown this frame
}
