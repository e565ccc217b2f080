// Stand-in for Minecraft's LivingEntityRenderState: body and head turn, walk cycle, size, death and hurt flash.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    /** Head turn relative to the body, and head pitch, in degrees. */
    public float yRot, xRot;
    public float walkAnimationPos, walkAnimationSpeed;
    public float scale = 1f;
    public float deathTime;
    public boolean hasRedOverlay;
}
